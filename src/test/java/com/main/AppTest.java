package com.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * Runs each test against the stand-in relay server and devices, started in-process on this
 * machine, with the app's UDP socket opened as LogoActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";
	protected StandIn standIn;

	@Before
	public void startStandIn() throws Exception {
		standIn = StandIn.start("stubs/standin");
		if (gvalue.sockfd == null)
			Robolectric.buildActivity(LogoActivity.class).setup();
		ShadowToast.reset();
	}

	@After
	public void stopStandIn() {
		standIn.stop();
	}

	/** Runs the main looper until the condition holds, as the app's threads answer. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen that activity started last, or fails when it started none. */
	protected static Intent next(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static <T extends Activity> T follow(Intent intent, Class<T> screen) {
		if (!intent.getComponent().getClassName().equals(screen.getName()))
			fail("opened " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Logs in through the login screen, as a user does, and returns the device list it opens. */
	protected static DevList logIn() {
		return logIn(PHONE, PASSWORD);
	}

	protected static DevList logIn(String phone, String password) {
		LoginActvity login = open(LoginActvity.class);
		type(login.getWindow().getDecorView(), com.espressif.iot_esptouch_demo.R.id.username_edit, phone);
		type(login.getWindow().getDecorView(), com.espressif.iot_esptouch_demo.R.id.password_edit, password);
		click(login, com.espressif.iot_esptouch_demo.R.id.denglu);
		return follow(next(login), DevList.class);
	}
}
