/*
 * Tests the login screen against the running service. Good credentials put the person, the
 * password and the new MainActivity into S. Empty fields, a wrong password, or a reply that is not
 * JSON each show a toast and start nothing. A checked remember box stores the typed values even
 * when the login fails. fill builds a fresh LoginActivity and types both fields into it.
 */
package com.org.ihp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.org.ihp.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

	private LoginActivity fill(String user, String password) {
		// A new activity each time, so text typed in an earlier case does not carry over.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText(password);
		return login;
	}

	@Test
	public void goodLoginOpensMainWithThePerson() throws Exception {
		MainActivity main = loginToMain("zhangsan", "123456");
		assertEquals("zhangsan", S.Person.getLoginId());
		assertEquals("123456", S.userPassword);
		// S.main keeps the MainActivity that the login started.
		assertEquals(main, S.main);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordGiveTheirToasts() throws Exception {
		LoginActivity login = fill("", "123456");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		waitForToast("请先输入用户名");
		// Each case uses its own activity; only the last one is checked for a started activity.
		login = fill("zhangsan", "");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		waitForToast("请输入你的密码！");
		login = fill("zhangsan", "wrong");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		waitForToast("登录失败");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aReplyThatIsNotJsonFailsTheLogin() throws Exception {
		// override makes the service answer this method with the given body.
		service.override("loginAndGetUserInfo", "服务器忙");
		LoginActivity login = fill("zhangsan", "123456");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		waitForToast("登录失败");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedPasswordRefillsTheFieldsNextTime() throws Exception {
		// A wrong password is used to show that remembering does not depend on a successful login.
		LoginActivity login = fill("zhangsan", "wrong");
		((CheckBox) login.findViewById(R.id.MemoryPwd)).setChecked(true);
		((Button) login.findViewById(R.id.btn_login)).performClick();
		waitForToast("登录失败");
		// A new activity reads the stored values on creation, with no restart in between.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("zhangsan", ((EditText) next.findViewById(R.id.edit_login_username)).getText().toString());
		assertEquals("wrong", ((EditText) next.findViewById(R.id.edit_login_password)).getText().toString());
		assertEquals(true, ((CheckBox) next.findViewById(R.id.MemoryPwd)).isChecked());
	}
}
