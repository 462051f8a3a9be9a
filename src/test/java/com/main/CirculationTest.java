/*
 * Opens B000002, row 1 of the list, after logging in. It checks rsxhmain's display against
 * standIn's Device fields, along with power, manual circulation and the refresh timer. Settings
 * screens are reached through the PIN dialog. Each settings test picks values with pick or time,
 * confirms, and reads back the string standIn stored, whose fields are joined by &.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.espressif.iot_esptouch_demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn.Device;

/** The hot-water circulation system (device type 1): main screen, settings list and its screens. */
public class CirculationTest extends AppTest {
	private Device device() {
		// The live Device object, so changes made before a screen opens are what that screen
		// reads.
		return standIn.devices.get("B000002");
	}

	private static rsxhmain rsxhMain() {
		// Row 1 is the second device in the list that standIn returns.
		rsxhmain main = follow(openDevice(1), rsxhmain.class);
		waitForRead();
		return main;
	}

	private static TextView textView(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	/** Opens a settings screen from the settings list, reached through the PIN dialog. */
	private static <T extends Activity> T rsxhSettings(int row, Class<T> screen) {
		rsxhmain main = rsxhMain();
		// This device's PIN; the 1234 accepted for row 0's device is refused here, as a test below
		// shows.
		submitPin(askPin(main, R.id.rsxhset), "5678");
		return openRow(follow(next(main), RsxhConfig.class), row, screen);
	}

	@Test
	public void mainScreenShowsStateTemperatureAndModes() {
		device().modes = 9;
		rsxhmain main = rsxhMain();
		assertEquals(R.drawable.djz, shownResource(main, R.id.rsxhstateimg));
		assertEquals(R.drawable.rsxhpower, shownResource(main, R.id.rsxhpower));
		assertEquals("42℃", textView(main, R.id.rsxhhswdshow).getText().toString());
		assertEquals(Color.parseColor("#FFFFFF"), textView(main, R.id.rsxhsjd).getCurrentTextColor());
		assertEquals(Color.parseColor("#808080"), textView(main, R.id.rsxhsl).getCurrentTextColor());
		assertEquals(Color.parseColor("#808080"), textView(main, R.id.rsxhys).getCurrentTextColor());
		assertEquals(Color.parseColor("#FFFFFF"), textView(main, R.id.rsxhwk).getCurrentTextColor());
	}

	@Test
	public void backStopsTheRefresh() {
		// The controller is kept so the test can drive the screen through destroy itself.
		ActivityController<rsxhmain> screen = Robolectric.buildActivity(rsxhmain.class, openDevice(1)).setup();
		waitForRead();
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		// The timer field is read directly; it must be cancelled once the screen has gone back and
		// been destroyed.
		assertCancelled(screen.get().timer);
	}

	@Test
	public void powerOffAndOn() {
		rsxhmain main = rsxhMain();
		// Each press waits for the button image to change before checking the device's state.
		click(main, R.id.rsxhpower);
		waitFor(() -> shownResource(main, R.id.rsxhpower) == R.drawable.rsxhpoweroff);
		assertEquals(R.drawable.rsxhshutdown, shownResource(main, R.id.rsxhstateimg));
		assertEquals(0, device().state);
		click(main, R.id.rsxhpower);
		waitFor(() -> shownResource(main, R.id.rsxhstateimg) == R.drawable.djz);
		assertEquals(1, device().state);
	}

	@Test
	public void manualCirculationCountsDownThenReadsTheDeviceAgain() {
		// The countdown below must finish within waitFor's 20-second limit, so the test sets its
		// own short stored time.
		device().settings.put("rhssj", "0&2&");
		rsxhmain main = rsxhMain();
		click(main, R.id.rsxhsdxh);
		TextView countdown = textView(main, R.id.rsxhmodetime);
		waitFor(() -> countdown.getVisibility() == View.VISIBLE);
		assertEquals(R.anim.yelun_work, shownResource(main, R.id.rsxhyelun));
		// The device reads 2 while the countdown runs and 1 again once it ends.
		assertEquals(2, device().state);
		waitFor(() -> countdown.getVisibility() == View.INVISIBLE);
		assertEquals(R.drawable.djz, shownResource(main, R.id.rsxhstateimg));
		assertEquals(1, device().state);
	}

	@Test
	public void settingsNeedThePinTheServerChecks() {
		rsxhmain main = rsxhMain();
		Dialog dialog = askPin(main, R.id.rsxhset);
		submitPin(dialog, "1234");
		waitForToast("密码错误 ，请重新输入");
		// The same dialog stays open after a wrong PIN, so it is filled in again.
		submitPin(dialog, "5678");
		RsxhConfig config = follow(next(main), RsxhConfig.class);
		// The accepted PIN is kept in gvalue.pin.
		assertEquals("5678", gvalue.pin);

		int[] rows = { R.id.hswdll, R.id.hssjll, R.id.jxsjll, R.id.sljcll, R.id.sjdll, R.id.yxmsll };
		Class<?>[] screens = { Rconfig_hswd.class, Rconfig_hssj.class, Rconfig_jxsj.class, Rconfig_sljc.class, Rconfig_sjd.class,
				Rconfig_yxms.class };
		// next() consumes each started intent, so every row's screen is checked without being
		// opened.
		for (int i = 0; i < rows.length; i++) {
			click(config, rows[i]);
			assertEquals(screens[i].getName(), next(config).getComponent().getClassName());
		}
		click(config, R.id.rsxhconfig_back);
		follow(next(config), rsxhmain.class);
		// Back finishes the settings list and starts rsxhmain anew.
		assertTrue(config.isFinishing());
	}

	@Test
	public void anOfflineDeviceShowsNothingNew() {
		device().online = false;
		rsxhmain main = rsxhMain();
		// With the device offline, the temperature shows "--" and the state image keeps its
		// default.
		assertEquals("--", textView(main, R.id.rsxhhswdshow).getText().toString());
		assertEquals(R.drawable.djz, shownResource(main, R.id.rsxhstateimg));
	}

	@Test
	public void returnWaterTemperature() {
		Rconfig_hswd screen = rsxhSettings(R.id.hswdll, Rconfig_hswd.class);
		// Moves the stop picker one row below the current selection.
		pick(screen, R.id.hswd_stop_pv, 1);
		confirm(screen, R.id.config_hswwd_confirm, "设置成功");
		assertEquals("41&03&", device().settings.get("rhswd"));
	}

	@Test
	public void returnWaterTimeInSecondsOrMinutes() {
		Rconfig_hssj screen = rsxhSettings(R.id.hssjll, Rconfig_hssj.class);
		assertEquals("秒", textView(screen, R.id.hssjtime).getText().toString());
		pick(screen, R.id.rsxh_hssj_pv, 2);
		// After two rows and then one more, the unit label changes from seconds to minutes, and
		// confirm stores the second form.
		pick(screen, R.id.rsxh_hssj_pv, 1);
		assertEquals("分钟", textView(screen, R.id.hssjtime).getText().toString());
		confirm(screen, R.id.rsxh_hssj_confirm, "设置成功");
		assertEquals("1&0&", device().settings.get("rhssj"));
	}

	@Test
	public void pauseTime() {
		Rconfig_jxsj screen = rsxhSettings(R.id.jxsjll, Rconfig_jxsj.class);
		pick(screen, R.id.rsxh_jxsj_pv, 1);
		confirm(screen, R.id.rsxh_jxsj_confirm, "设置成功");
		assertEquals("06&", device().settings.get("rjxsj"));
	}

	@Test
	public void waterFlowCheck() {
		Rconfig_sljc screen = rsxhSettings(R.id.sljcll, Rconfig_sljc.class);
		// A negative offset picks the row above the selected one.
		pick(screen, R.id.rsxh_sljc_pv_2, -1);
		confirm(screen, R.id.rsxh_sljc_confirm, "设置成功");
		assertEquals("1&02&", device().settings.get("rsljc"));
	}

	@Test
	public void timePeriods() {
		Rconfig_sjd screen = rsxhSettings(R.id.sjdll, Rconfig_sjd.class);
		assertEquals("13:00", ((Button) screen.findViewById(R.id.sjd_time_5)).getText().toString());
		// Moves the hour picker one row and the minute picker two rows, then saves the slot.
		time(screen, R.id.sjd_time_5, 1, 2);
		click(screen, R.id.sjd_3);
		confirm(screen, R.id.config_sjd_confirm, "设置成功");
		assertEquals("1&06&00&08&00&0&12&00&14&20&1&18&00&20&00&", device().settings.get("rsjd"));
	}

	@Test
	public void aShortTimePeriodReplyEndsTheRead() {
		// A reply shorter than a full set of periods; the screen must still finish its read and
		// allow confirm.
		device().settings.put("rsjd", "1&06&");
		Rconfig_sjd screen = rsxhSettings(R.id.sjdll, Rconfig_sjd.class);
		confirm(screen, R.id.config_sjd_confirm, "设置成功");
	}

	@Test
	public void runModes() {
		Rconfig_yxms screen = rsxhSettings(R.id.yxmsll, Rconfig_yxms.class);
		click(screen, R.id.yxms_3);
		confirm(screen, R.id.rsxh_yxms_confirm, "设置成功");
		assertEquals("1&1&", device().settings.get("ryxms"));
	}
}
