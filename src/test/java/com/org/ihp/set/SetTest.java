/*
 * Exercises the screens reached from the settings of the main screen's side menu: the update check
 * and download, the password change, help, about and logout. clickSetting logs in once per test,
 * opens the settings fragment and clicks a row of one of its two-row lists. openSetting then
 * builds the activity that click started. restartService swaps the running service for one that
 * serves edited data, so a test can change the server's answers partway through.
 */
package com.org.ihp.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.org.ihp.AppTestBase;
import com.org.ihp.main.LoginActivity;
import com.org.ihp.main.MainActivity;
import com.org.ihp.main.R;
import com.org.ihp.main.S;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mobileservice.MobileService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SetTest extends AppTestBase {

	/**
	 * Null at the start of each test, since JUnit makes a new instance per test. clickSetting
	 * fills it on first use; logOutClearsTheSavedLoginAndReturnsToLogin sets it itself.
	 */
	private MainActivity main;

	/** Logs in, opens the settings from the side menu and clicks row i of the given list. */
	private void clickSetting(int listId, int i) throws Exception {
		if (main == null) {
			main = loginToMain("zhangsan", "123456");
			main.findViewById(R.id.iv_left).performClick();
			main.findViewById(R.id.set_Layout).performClick();
			waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.center_frame) instanceof Set_Fragment);
		}
		ListView list = main.findViewById(listId);
		// Each settings list has two rows, and getChildAt(i) is null until they are laid out, so
		// the click waits for both.
		waitFor(() -> list.getChildCount() == 2);
		// Passes i as both the position and the id.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	private <T extends android.app.Activity> T openSetting(int listId, int i, Class<T> cls) throws Exception {
		clickSetting(listId, i);
		// getNextStartedActivity hands over the intent the click started, and the activity is
		// built from that same intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static AlertDialog waitForDialog(String title) throws Exception {
		// String.valueOf turns a missing title into "null", so the wait keeps polling instead of
		// throwing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Restarts the service on a copy of the data with one piece of text replaced. */
	private void restartService(String text, String replacement) throws Exception {
		File data = File.createTempFile("data", ".json");
		data.deleteOnExit();
		String json = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
		// Fails early when the text is absent; replace() would then leave the data unchanged, and
		// the test would run against the old answers.
		assertTrue(json.contains(text));
		Files.write(data.toPath(), json.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
		service.stop();
		service = MobileService.start(0, data);
		// S.ServerURL is reset from the new service's baseUrl(), so the app's later requests reach
		// it rather than the stopped one.
		S.ServerURL = service.baseUrl();
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndOfferedForInstall() throws Exception {
		clickSetting(R.id.settinglist1, 0);
		// The served data offers version 1.1 against the installed 1.0 (see
		// aboutShowsTheInstalledVersion), so the update dialog appears; accepting it starts the
		// download.
		waitForDialog("软件更新").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog download = waitForDialog("正在更新");
		Intent install = waitForStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), S.Name);
		// The install intent must point at the downloaded file, named S.Name, in external storage.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals("IHP update 1.1 (test stand-in, not a real package)\n",
				new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		// The download dialog's progress bar must stand at 100 once the file is complete.
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
	}

	@Test
	public void versionEqualToTheInstalledOneSaysItIsTheLatest() throws Exception {
		// Serving 1.0, the installed version, must give the no-update toast, with no package
		// request and no install started.
		restartService("\"verName\": \"1.1\"", "\"verName\": \"1.0\"");
		clickSetting(R.id.settinglist1, 0);
		waitForToast(main.getString(R.string.soft_update_no));
		assertFalse(printed().contains("update/"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aVersionReplyThatIsNotJsonToastsAndALateOneIsDroppedOnceTheScreenIsLeft() throws Exception {
		// Replaces the version reply with text that is not JSON, which must end in the
		// load-failure toast.
		service.override("version", "服务器忙");
		clickSetting(R.id.settinglist1, 0);
		waitForToast("数据加载失败");
		// Clears toasts so the final check sees only what the late reply might raise.
		ShadowToast.reset();
		// leaveBeforeTheReply gets the second click and preview_Layout; the null toast afterwards
		// shows that the late reply raised nothing.
		leaveBeforeTheReply(main, () -> {
			clickSetting(R.id.settinglist1, 0);
			return null;
		}, R.id.preview_Layout);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private static void submit(ChangePwd_Activity pwd, String old, String neu, String confirm) {
		((EditText) pwd.findViewById(R.id.edit_oldpwd)).setText(old);
		((EditText) pwd.findViewById(R.id.edit_newpwd)).setText(neu);
		((EditText) pwd.findViewById(R.id.edit_confirmpwd)).setText(confirm);
		pwd.findViewById(R.id.btn_change).performClick();
	}

	@Test
	public void changedPasswordSendsTheUserBackToLogin() throws Exception {
		ChangePwd_Activity pwd = openSetting(R.id.settinglist1, 1, ChangePwd_Activity.class);
		submit(pwd, "123456", "abcdef", "abcdef");
		Intent login = waitForStarted(pwd);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The request carries loginId 1 and the old and new passwords exactly as typed.
		assertTrue(printed().contains("changePass {loginId=1, oldPass=123456, newPass=abcdef}"));
		// Both the password screen and the main screen finish, leaving only the login screen.
		assertTrue(pwd.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void passwordChecksRunInOrderAndSendNothing() throws Exception {
		ChangePwd_Activity pwd = openSetting(R.id.settinglist1, 1, ChangePwd_Activity.class);
		// Each row gives old, new, confirm and the expected toast, and the rows fix the order of
		// the checks. Row four fails as a wrong old password even though its new one equals its
		// old one, so that check runs before the same-as-old check. No row reaches the server.
		String[][] cases = {
				{ "", "x", "y", "请输入原密码" },
				{ "bad", "", "y", "请输入新密码" },
				{ "bad", "x", "", "请确认新密码" },
				{ "bad", "bad", "y", "输入原密码有误" },
				{ "123456", "123456", "y", "修改密码不能为原密码" },
				{ "123456", "x", "y", "两次密码输入不正确" } };
		for (String[] c : cases) {
			submit(pwd, c[0], c[1], c[2]);
			waitForToast(c[3]);
		}
		assertFalse(printed().contains("changePass"));
		assertNull(shadowOf(pwd).getNextStartedActivity());
	}

	@Test
	public void refusedChangeToastsAndStaysOnTheScreen() throws Exception {
		ChangePwd_Activity pwd = openSetting(R.id.settinglist1, 1, ChangePwd_Activity.class);
		// the password was changed meanwhile on another phone
		restartService("\"password\": \"123456\"", "\"password\": \"999999\"");
		submit(pwd, "123456", "abcdef", "abcdef");
		waitForToast("密码修改失败");
		// With the service down, the same submit must give the data-failure toast instead.
		service.stop();
		submit(pwd, "123456", "abcdef", "abcdef");
		waitForToast("数据获取失败");
		assertNull(shadowOf(pwd).getNextStartedActivity());
		assertFalse(pwd.isFinishing());
	}

	@Test
	public void helpShowsTheBundledPage() throws Exception {
		Help_Activity help = openSetting(R.id.settinglist2, 0, Help_Activity.class);
		WebView web = help.findViewById(R.id.help);
		assertEquals("file:///android_asset/helphtml/help.html", shadowOf(web).getLastLoadedUrl());
		// read() returns -1 only at the end of the stream, so the bundled page must have content.
		assertTrue(help.getAssets().open("helphtml/help.html").read() != -1);
	}

	@Test
	public void aboutShowsTheInstalledVersion() throws Exception {
		About_Activity about = openSetting(R.id.settinglist2, 1, About_Activity.class);
		assertEquals("版本信息：1.0", ((TextView) about.findViewById(R.id.text_about_version)).getText().toString());
	}

	@Test
	public void logOutClearsTheSavedLoginAndReturnsToLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		((CheckBox) login.findViewById(R.id.MemoryPwd)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		main = Robolectric.buildActivity(MainActivity.class, waitForStarted(login)).setup().get();
		main.findViewById(R.id.iv_left).performClick();
		main.findViewById(R.id.set_Layout).performClick();
		// Waits until the settings fragment's logout button exists.
		waitFor(() -> main.findViewById(R.id.btn_cancel) != null);

		main.findViewById(R.id.btn_cancel).performClick();
		waitForDialog("注销").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.isFinishing());
		SharedPreferences prefs = main.getSharedPreferences("LoginType", 0);
		// Each default is the opposite of the expected value, so the keys must have been written:
		// the strings as empty and the remember flag as false.
		assertEquals("", prefs.getString("phoneNum", null));
		assertEquals("", prefs.getString("password", null));
		assertFalse(prefs.getBoolean("isRemember", true));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
