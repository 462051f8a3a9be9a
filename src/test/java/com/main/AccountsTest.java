/*
 * Drives the login, registration and forgotten-password screens the way a user does, by typing
 * into fields and pressing buttons, then checks the toast or next screen each one produces. Input
 * errors are asserted at once, with no waiting, because the screens reject them before they
 * contact the server. Server answers come from standIn on other threads, so those are awaited with
 * waitForToast.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.espressif.iot_esptouch_demo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTest {
	@Test
	public void logInOpensTheDeviceListAndRemembersThePassword() {
		LoginActvity login = open(LoginActvity.class);
		// Ticking remember-password before logging in is what makes the second open below prefill
		// both fields.
		click(login, R.id.rempwd);
		type(login.getWindow().getDecorView(), R.id.username_edit, PHONE);
		type(login.getWindow().getDecorView(), R.id.password_edit, PASSWORD);
		click(login, R.id.denglu);
		follow(next(login), DevList.class);
		// Tests that open DevList directly set this same field themselves instead of logging in.
		assertEquals(PHONE, gvalue.phonename);

		// A fresh instance, so the prefilled fields can only come from what was remembered.
		LoginActvity again = open(LoginActvity.class);
		assertEquals(PHONE, ((EditText) again.findViewById(R.id.username_edit)).getText().toString());
		assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.password_edit)).getText().toString());
	}

	@Test
	public void logInChecksPhoneAndPasswordBeforeAsking() {
		// Each row holds a phone number, a password and the expected toast; for example, a
		// 10-digit number gives the 11-digit message, and a 5-digit password gives the 6-digit
		// one.
		String[][] cases = { { "", PASSWORD, "请输入您的手机号码" }, { "1380000000", PASSWORD, "请正确输入11位手机号码" },
				{ PHONE, "", "密码不能为空" }, { PHONE, "12345", "请正确输入6位密码" } };
		for (String[] c : cases) {
			LoginActvity login = loginWith(c[0], c[1]);
			// Checked with no wait, which shows the rejection happens synchronously on the click,
			// before any request.
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void wrongPasswordIsRefused() {
		// A valid-looking password that the server refuses; the refusal arrives from another
		// thread, so the test waits for it.
		LoginActvity login = loginWith(PHONE, "654321");
		waitForToast("登录名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unreachableServerIsReported() {
		// With standIn stopped the connection fails; the later @After stop runs on a server that
		// is already stopped.
		standIn.stop();
		loginWith(PHONE, PASSWORD);
		waitForToast("连接服务器失败");
	}

	@Test
	public void registerWithTheTextedCodeThenLogIn() {
		RegisterActvity register = open(RegisterActvity.class);
		type(register.getWindow().getDecorView(), R.id.u_register_input, "13900000001");
		click(register, R.id.getyzm);
		Button getCode = (Button) register.findViewById(R.id.getyzm);
		// The label counting down shows that the first request started the timer.
		waitFor(() -> getCode.getText().toString().equals("98s"));
		waitFor(() -> standIn.codes.containsKey("13900000001"));
		// asked again while the countdown runs: a new code, and the countdown starts again
		standIn.codes.clear();
		click(register, R.id.getyzm);
		waitFor(() -> getCode.getText().toString().equals("99s"));
		// The map was cleared just before, so this key can only come from the second request.
		waitFor(() -> standIn.codes.containsKey("13900000001"));

		// Typing the most recent code means registration can only succeed with the code from the
		// second request.
		type(register.getWindow().getDecorView(), R.id.yzm_input, standIn.codes.get("13900000001"));
		type(register.getWindow().getDecorView(), R.id.pwd_register_input, "111111");
		type(register.getWindow().getDecorView(), R.id.pwd_register_repeat, "111111");
		click(register, R.id.register);
		follow(next(register), LoginActvity.class);
		assertEquals("注册成功，请登陆", ShadowToast.getTextOfLatestToast());

		// Logging in with the new number proves the server stored the account.
		logIn("13900000001", "111111");
	}

	@Test
	public void registerChecksEachFieldAndTheCode() {
		RegisterActvity register = open(RegisterActvity.class);
		// Each row holds phone, password, repeat, code and expected toast, all typed into the same
		// screen and overwritten each round; the last row has 11 characters but contains a letter,
		// so it fails on content rather than length.
		String[][] cases = { { PHONE, "111111", "", "1234", "请重复密码" }, { PHONE, "", "111111", "1234", "请输入密码" },
				{ PHONE, "111111", "222222", "1234", "密码不一致" }, { PHONE, "11111", "11111", "1234", "密码长度应为6位" },
				{ "", "111111", "111111", "1234", "请输入手机号码" }, { "1390000000", "111111", "111111", "1234", "手机号码应为11位" },
				{ "13900000002", "111111", "111111", "", "请输入验证码" }, { "13900000002", "111111", "111111", "123", "验证码应为4位" },
				{ "1390000000a", "111111", "111111", "1234", "请输入正确的手机号码" } };
		for (String[] c : cases) {
			type(register.getWindow().getDecorView(), R.id.u_register_input, c[0]);
			type(register.getWindow().getDecorView(), R.id.pwd_register_input, c[1]);
			type(register.getWindow().getDecorView(), R.id.pwd_register_repeat, c[2]);
			type(register.getWindow().getDecorView(), R.id.yzm_input, c[3]);
			click(register, R.id.register);
			// Asserted at once, so each check is made on the screen before any request.
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// a code that the server never sent
		type(register.getWindow().getDecorView(), R.id.u_register_input, "13900000002");
		// The password fields still hold the last row's matching 111111 pair and no code was ever
		// requested for this number, so only the server can refuse it.
		type(register.getWindow().getDecorView(), R.id.yzm_input, "1234");
		click(register, R.id.register);
		waitForToast("注册失败");
	}

	@Test
	public void forgottenPasswordSubmitsOnlyAValidMobileNumber() {
		Forget_pwd forget = open(Forget_pwd.class);
		TextView submit = (TextView) forget.findViewById(R.id.btn_getcode);
		type(forget.getWindow().getDecorView(), R.id.phonenumber, "12800000000");
		// Typing alone sets whether the button can be pressed; this 11-digit number leaves it
		// unclickable.
		assertFalse(submit.isClickable());
		type(forget.getWindow().getDecorView(), R.id.phonenumber, PHONE);
		assertTrue(submit.isClickable());
		submit.performClick();
		waitForToast("提交成功");

		// A well-formed number that the server refuses.
		type(forget.getWindow().getDecorView(), R.id.phonenumber, "13700000000");
		submit.performClick();
		waitForToast("提交失败");

		standIn.stop();
		// Reset, so the repeated failure toast must come from the unreachable server and not from
		// the earlier refusal.
		ShadowToast.reset();
		type(forget.getWindow().getDecorView(), R.id.phonenumber, PHONE);
		submit.performClick();
		waitForToast("提交失败");
	}
}
