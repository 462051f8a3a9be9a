/*
 * Base for the screen tests. Before each test it starts StandIn from the stubs/standin data; it
 * opens LogoActivity only while gvalue.sockfd is still null, and after each test it stops StandIn.
 * The helpers act as a user would (open, type, click, pick), then call waitFor to poll the main
 * looper until the app's background threads have answered. The navigation helpers build on each
 * other: logIn leads to openDevice, devMain, devConfig and settings, and each step waits for the
 * next started screen and its read.
 */
package com.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.espressif.iot_esptouch_demo.R;
import com.jingchen.timerpicker.PickerView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * Runs each test against the stand-in relay server and devices, started in-process on this
 * machine, with the app's UDP socket opened as LogoActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Account details the standIn data accepts; tests that use other values expect a refusal or a
	 * different list.
	 */
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";
	/**
	 * A new instance for each test, so changes a test makes to its maps do not carry over.
	 */
	protected StandIn standIn;

	@Before
	public void startStandIn() throws Exception {
		standIn = StandIn.start("stubs/standin");
		// gvalue.sockfd is static and outlives a single test, so LogoActivity runs only once per
		// process; next() waits until it has started its following screen, by which point its
		// setup has run.
		if (gvalue.sockfd == null)
			next(open(LogoActivity.class));
		// Clears toasts from LogoActivity or an earlier test, which waitForToast would otherwise
		// match.
		ShadowToast.reset();
	}

	@After
	public void stopStandIn() {
		standIn.stop();
	}

	/** Runs the main looper until the condition holds, as the app's threads answer. */
	protected static void waitFor(BooleanSupplier condition) {
		// A 20-second limit makes a missing answer fail the test instead of hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// idleFor advances Robolectric's paused main looper by 20 ms, so posted handler
			// messages and delayed countdown steps run; the real sleep gives worker threads time
			// to reach the server.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared, so an identical toast left from earlier passes at
		// once; tests that repeat a toast call ShadowToast.reset first.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen that activity started last, or fails when it started none. */
	protected static Intent next(Activity activity) {
		// peek waits without consuming the intent; get then consumes it, so the next call sees
		// only a later start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static <T extends Activity> T follow(Intent intent, Class<T> screen) {
		// Compares class names and fails with the name of the screen that actually started.
		if (!intent.getComponent().getClassName().equals(screen.getName()))
			fail("opened " + intent.getComponent().getClassName());
		// The original intent is passed on, so any extras the app attached reach the screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Logs in and opens the device in the list's row, as a tap on it does. */
	protected static Intent openDevice(int row) {
		DevList list = logIn();
		ListView lv = (ListView) list.findViewById(R.id.dev_lv);
		waitFor(() -> lv.getAdapter() != null);
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.devlistll).performClick();
		return next(list);
	}

	/** Types a PIN into the PIN dialog's four fields. */
	protected static void enterPin(Dialog dialog, String pin) {
		// Puts one character in each field, for example "1234" becomes "1", "2", "3", "4"; a PIN
		// shorter than four characters throws StringIndexOutOfBoundsException.
		int[] fields = { R.id.editText11, R.id.editText12, R.id.editText13, R.id.editText14 };
		for (int i = 0; i < 4; i++)
			((EditText) dialog.findViewById(fields[i])).setText(pin.substring(i, i + 1));
	}

	/** Presses the screen's settings button and returns the PIN dialog it shows. */
	protected static Dialog askPin(Activity main, int button) {
		click(main, button);
		// Relies on the click showing its dialog synchronously; otherwise an older dialog or null
		// comes back.
		return ShadowDialog.getLatestDialog();
	}

	/** Types the PIN into the dialog and presses its submit button. */
	protected static void submitPin(Dialog dialog, String pin) {
		enterPin(dialog, pin);
		dialog.findViewById(R.id.submit).performClick();
	}

	/** Waits until the screen's progress dialog, the last dialog shown, has closed. */
	protected static void waitForRead() {
		// Must be called right after the screen shows its progress dialog; if any later dialog has
		// been shown, this waits on that one instead.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	/** A user's tap on the picker's row that lies offset rows below (or above) the selected one. */
	protected static void pick(Activity screen, int picker, int offset) {
		pick((PickerView) screen.findViewById(picker), offset);
	}

	protected static void pick(PickerView picker, int offset) {
		// Assumes rows 32 dp tall, scaled to pixels by the display density.
		float row = 32 * picker.getResources().getDisplayMetrics().density;
		// Uses integer ROWS / 2 as the centre row; with density 1 and offset 1 this gives y = 32 *
		// (ROWS / 2 + 1) + 16, the middle of the row just below the centre.
		float y = row * (PickerView.ROWS / 2 + offset) + row / 2;
		// Only an up event is sent, at x 10, at time 0.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Opens a slot's time dialog, moves hour and minute by the given rows and saves. */
	protected static void time(Activity screen, int button, int hours, int minutes) {
		click(screen, button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick((PickerView) dialog.findViewById(R.id.hour), hours);
		pick((PickerView) dialog.findViewById(R.id.minute), minutes);
		dialog.findViewById(R.id.time_save).performClick();
	}

	/**
	 * Presses the screen's confirm button, waits for the toast with the device's verdict and for
	 * the thread that sent the settings to end.
	 */
	protected static void confirm(Activity screen, int button, String toast) {
		// Cleared, so a toast from an earlier confirm cannot satisfy the wait.
		ShadowToast.reset();
		click(screen, button);
		waitForToast(toast);
		// Waits until no thread is inside Looper.loop beneath app code, so later checks on standIn
		// do not race the thread still sending.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(AppTest::loopsForAScreen));
	}

	private static boolean loopsForAScreen(StackTraceElement[] stack) {
		// True when the stack shows Looper.loop and also some frame from a com.main class.
		return Arrays.stream(stack).anyMatch(e -> e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop"))
				&& Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith("com.main."));
	}

	protected static void assertCancelled(Timer timer) {
		try {
			// A cancelled Timer throws IllegalStateException on schedule, so a successful schedule
			// means the timer is still live; the 60-second delay keeps the empty task from running
			// during the test.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	/**
	 * Stops the stand-in and answers the next connection to port in its place, after reading the
	 * request: with reply, or with a reset when reply is null.
	 */
	protected void answerOnce(int port, String reply) throws IOException {
		// Stopping standIn frees the port before it is bound again below.
		standIn.stop();
		// Bound on loopback before this method returns, so the app's next connect finds a
		// listener.
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept()) {
				// Reads a single chunk of up to 1024 bytes; the reply is not checked against the
				// request.
				c.getInputStream().read(new byte[1024]);
				if (reply == null)
					c.setSoLinger(true, 0);
				else
					c.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// Thrown on the worker thread, so it does not fail the test directly; the test
				// notices only through the missing toast.
				throw new UncheckedIOException(e);
			}
		}).start();
	}

	/** Stops the stand-in and answers the next datagram to the relay port with reply, as it is. */
	protected void relayOnce(String reply) throws IOException {
		standIn.stop();
		// Binds the relay port on loopback so the app's next datagram arrives here.
		DatagramSocket relay = new DatagramSocket(StandIn.RELAY_PORT, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (DatagramSocket r = relay) {
				DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
				r.receive(p);
				byte[] b = reply.getBytes(StandardCharsets.UTF_8);
				// Replies to the sender's own address and port, with no terminator added.
				r.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}).start();
	}

	protected static int shownResource(Activity screen, int image) {
		// Works only when the image's drawable was set from a resource id.
		return shadowOf(((ImageView) screen.findViewById(image)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the engineering prototype A000001 from the list and waits for its state. */
	protected static DevMain devMain() {
		// Row 0 of the list.
		DevMain main = follow(openDevice(0), DevMain.class);
		waitForRead();
		return main;
	}

	/** Opens the settings list through the main screen's PIN dialog, checked by the server. */
	protected static DevConfig devConfig() {
		DevMain main = devMain();
		// The PIN that standIn accepts for row 0's device.
		submitPin(askPin(main, R.id.cssz), "1234");
		return follow(next(main), DevConfig.class);
	}

	/** Opens a settings screen from its row in the settings list and waits for its values. */
	protected static <T extends Activity> T settings(int row, Class<T> screen) {
		return openRow(devConfig(), row, screen);
	}

	/** Taps a row of a settings list and waits for the screen it opens to read its values. */
	protected static <T extends Activity> T openRow(Activity config, int row, Class<T> screen) {
		click(config, row);
		// follow consumes the started intent; waitForRead then waits for the progress dialog the
		// new screen shows.
		T opened = follow(next(config), screen);
		waitForRead();
		return opened;
	}

	/** Logs in through the login screen, as a user does, and returns the device list it opens. */
	protected static DevList logIn() {
		return logIn(PHONE, PASSWORD);
	}

	protected static DevList logIn(String phone, String password) {
		LoginActvity login = loginWith(phone, password);
		// Fails unless the login screen goes on to DevList.
		return follow(next(login), DevList.class);
	}

	/** Types phone and password into the login screen and presses 登录. */
	protected static LoginActvity loginWith(String phone, String password) {
		LoginActvity login = open(LoginActvity.class);
		type(login.getWindow().getDecorView(), R.id.username_edit, phone);
		type(login.getWindow().getDecorView(), R.id.password_edit, password);
		// Returns without waiting, so callers choose between waiting for a toast and waiting for
		// the next screen.
		click(login, R.id.denglu);
		return login;
	}
}
