/*
 * Holds app-wide state as public static fields, written and read from other screens, plus helpers
 * for display size, connectivity, HTTP GET requests, density conversion, file permissions and the
 * version name. GetData reports its outcome both by its return value and by the Exception and
 * Data_Exception flags, which keep their values until a later call changes them. width and height
 * stay 0 until getDisplayMetrics has run.
 */
package com.org.ihp.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.org.ihp.entity.AlarmInfo;
import com.org.ihp.entity.CameraState;
import com.org.ihp.entity.Person;
import com.org.ihp.entity.PersonCamera;
import com.org.ihp.entity.VersionInfo;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class S {

	public static String ServerURL = "http://203.0.113.10:8888/Example_Service/webServices/mobileService/";

	public static FragmentActivity main;

	public static int width;
	public static int height;

	public static String alarmStart;
	public static String alarmEnd;

	public static String LoginAndGetUserInfo = "loginAndGetUserInfo";
	public static String DoLogin = "doLogin";
	public static String GetAllEquipment = "getAllEquipment";
	public static String GetEquipment = "getEquipment";
	public static String ChangePass = "changePass";
	public static String GetUserInfo = "getUserInfo";
	public static String GetCameraIp = "getCameraIp";
	public static String GetCameraInfo = "getCameraInfo";
	public static String GetAlarmList = "getAlarmList";
	public static String GetAlarmInfo = "getAlarmInfo";
	public static String ArmStatus = "armStatus";
	public static String PutArming = "putArming";
	public static String AwayArming = "awayArming";
	public static String PutListen = "putListen";
	public static String AwayListen = "awayListen";
	public static String Version = "version";

	/**
	 * Milliseconds; GetData applies it as both the connect timeout and the socket read timeout.
	 */
	public static int TimeOut = 10000;
	/**
	 * GetData sets this true when the request throws and false on a 200 response; any other status
	 * leaves it unchanged.
	 */
	public static boolean Exception = false;
	/**
	 * GetData sets this only on a 200 response: true when the entity content is null, false
	 * otherwise.
	 */
	public static boolean Data_Exception = false;

	public static String Name = "woguanjia.apk";

	public static Fragment menuView;

	public static boolean isBack_Help = false;

	public static int versionType;
	public static String versionCode;

	public static String vip_pre = "";
	public static String VPort_pre = "";
	public static String autoLoginUserName_pre = "";
	public static String autoLoginPassword_pre = "";
	public static String cameraName_pre = "";
	public static String id = "";
	public static String vip_play = "";
	public static String VPort_play = "";
	public static String autoLoginUserName_play = "";
	public static String autoLoginPassword_play = "";
	public static String cameraName_play = "";

	public static CameraState state;

	public static Person Person;
	public static int equipmentId = -1;
	public static String userPassword = "";
	public static String cameraId = "";

	public static List<PersonCamera> PersonCameraList;
	public static List<AlarmInfo> alarmList;

	public static VersionInfo version;

	public static int channel_tag;
	public static int playback_tag;

	public static int year_start;
	public static int month_start;
	public static int day_start;
	public static int hour_start;
	public static int mins_start;
	public static int seconds_start;

	public static int year_end;
	public static int month_end;
	public static int day_end;
	public static int hour_end;
	public static int mins_end;
	public static int seconds_end;

	public static int year_alarm;
	public static int month_alarm;
	public static int day_alarm;

	public S() {
	}

	/**
	 * The metrics reflect the display's orientation at call time, so calling while in landscape
	 * swaps width and height.
	 */
	public static void getDisplayMetrics(Activity context) {

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		System.out.println("手机竖屏分辨率：" + width + " * " + height);
	}

	/**
	 * True only when an active network exists and reports itself available; no active network
	 * gives false.
	 */
	public static boolean getNetWorkStatus(Context context) {
		boolean revalue;
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();

		if (info != null && info.isAvailable()) {
			revalue = true;
		}
		else {
			revalue = false;
		}
		return revalue;
	}

	/**
	 * On a 200 response the entity stream is returned with the client still open, so the caller
	 * reads and closes it. Any other status or an exception falls through to the shutdown and a
	 * null result.
	 */
	public static InputStream GetData(String url, List<BasicNameValuePair> params) {

		InputStream is = null;
		// Pairs (a, "1 2") and (b, "x") encode to "a=1+2&b=x". An empty list still leaves a
		// trailing "?" on the url.
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		HttpGet getMethod = new HttpGet(url + "?" + param);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut);
		HttpConnectionParams.setSoTimeout(httpParams, TimeOut);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpResponse response = null;

		try {
			response = httpClient.execute(getMethod);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				if (is == null) {
					S.Data_Exception = true;
				}
				else {
					S.Data_Exception = false;
				}
				S.Exception = false;
				return is;
			}
		}
		catch (Exception e) {
			S.Exception = true;
			e.printStackTrace();
		}
		// No stream is handed on, so the client's connection is closed here.
		httpClient.getConnectionManager().shutdown();
		return null;
	}

	/** px和dip的转换 **/
	public static int convertDIP2PX(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;

		// The cast truncates toward zero, so the added ±0.5 rounds half away from zero. For
		// example, 3 dip at density 1.5 gives 4.5 + 0.5 = 5, and -3 dip gives -4.5 - 0.5 = -5.
		int px = (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));

		return px;
	}

	/**
	 * Runs chmod 755 on destDir as an external process and blocks until it exits. The exit status
	 * is only logged and exceptions are only printed, so callers get no result.
	 */
	public static void PermissionDenied(String destDir) {
		String[] command = { "chmod", "755", destDir };
		Runtime runtime = Runtime.getRuntime();
		try {
			Process p;
			p = runtime.exec(command);
			int status = p.waitFor();
			if (status == 0) {
				System.out.println("chmod succeed");
			}
			else {
				System.out.println("chmod failed");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when context is null or the package lookup throws NameNotFoundException.
	 */
	public static String getVersionName(Context context) {

		String versionName = "";
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			try {
				PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				versionName = packInfo.versionName;
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return versionName;
	}
}
