/*
 * Checks for a newer app version and, if the user agrees, downloads and installs it. checkUpdate
 * compares versions, showNoticeDialog asks the user, and showDownloadDialog builds the progress
 * dialog before it starts downloadApkThread. The thread writes the file and posts codes to
 * mHandler. On the main thread, mHandler moves the bar, or closes the dialog and either calls
 * installApk or toasts. progress and cancelUpdate are shared between the UI thread and the
 * download thread, which is why they are volatile. mProgress and mDownloadDialog are only valid
 * once showDownloadDialog has run.
 */
package com.org.Updata;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.org.ihp.main.R;
import com.org.ihp.main.S;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Compares the version record in S.version with the installed version name and, when the server's
 * is newer, offers the update: download with progress to S.Name on external storage, then the
 * install intent.
 */
public class UpdateManager {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载失败 */
	private static final int DOWNLOAD_FAIL = 3;

	/**
	 * Used to build both dialogs and the toasts, and to start the installer activity.
	 */
	private Context mContext;
	/* 下载进度 (percent) */
	private volatile int progress;
	/* 是否取消更新 */
	private volatile boolean cancelUpdate = false;

	/**
	 * Set by showDownloadDialog before the download thread starts, so every handler message finds
	 * them assigned.
	 */
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main looper, so the download thread's messages touch the dialog on the UI
	 * thread. Codes: 1 progress in this.progress, 2 file complete (install), 3 no SD card or the
	 * download threw.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// Reads the latest value of the shared field rather than a value carried in the
				// message, so a late message shows the newest percent.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新. The "no update" toast is only for the settings screen's own check
	 * (S.versionType 1).
	 */
	public void checkUpdate() {
		if (isUpdate()) {
			showNoticeDialog();
		} else if (S.versionType == 1) {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	private boolean isUpdate() {
		String serverName = S.version.getVerName();
		String installedName = S.getVersionName(mContext);
		System.out.println("server version: " + serverName + ", installed: " + installedName);
		// Only a strictly greater server name counts: equal names return 0 and an older server
		// name returns a negative value, and both mean no update. For example "1.10" against "1.9"
		// is positive.
		return new VersionStringComparator().compare(serverName, installedName) > 0;
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(mContext.getString(R.string.soft_update_info) + "\n" + S.version.getVerinfo());
		builder.setPositiveButton(R.string.soft_update_updatebtn, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		// The layout is inflated on every download, so mProgress always points at the bar of the
		// dialog being shown.
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.cancel, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download thread checks this flag between chunks and stops.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Started after the dialog is created, so DOWNLOAD messages never reach a null mProgress.
		new downloadApkThread().start();
	}

	private File getApkFile() {
		// The download writes to this path and installApk reads from it, so both must resolve to
		// the same file.
		return new File(Environment.getExternalStorageDirectory(), S.Name);
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					HttpURLConnection conn = (HttpURLConnection) new URL(S.version.getUrl()).openConnection();
					conn.setConnectTimeout(S.TimeOut);
					conn.setReadTimeout(S.TimeOut);
					conn.connect();
					// getContentLength gives -1 when the server sends no length. Then the progress
					// branch below is skipped and the bar stays where it is until the download
					// finishes.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(getApkFile());
					int count = 0;
					byte buf[] = new byte[1024];
					int numread;
					// 写入到文件中, chunk by chunk, until the end or a cancel
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// Float division avoids integer truncation to 0. For example, 51200 of
							// 204800 bytes gives (0.25 * 100) = 25.
							int percent = (int) (((float) count / length) * 100);
							// A message is posted only when the whole percent changes, so a
							// download sends at most about 101 DOWNLOAD messages instead of one
							// per chunk.
							if (percent != progress) {
								progress = percent;
								mHandler.sendEmptyMessage(DOWNLOAD);
							}
						}
					}
					// Also reached on cancel, leaving the partly written file in place.
					fos.close();
					is.close();
					conn.disconnect();
					// A cancelled download posts nothing, because the cancel button has already
					// dismissed the dialog.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} else {
					System.out.println("UpdateManager: SD card not mounted");
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = getApkFile();
		// Returns silently when the file is missing, with no message to the user.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets the installer start even when mContext is not an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
