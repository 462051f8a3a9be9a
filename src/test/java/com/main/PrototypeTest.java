package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.espressif.iot_esptouch_demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn.Device;

/** The engineering prototype (device type 0): main screen, about, settings list and its screens. */
public class PrototypeTest extends AppTest {
	private Device device() {
		return standIn.devices.get("A000001");
	}

	private static String text(DevMain main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenShowsTheDeviceAndSwitchesItsActions() {
		DevMain main = devMain();
		assertEquals("55℃", text(main, R.id.mainwd1));
		assertEquals("48℃", text(main, R.id.mainwd2));
		assertEquals("未连接", text(main, R.id.mainwd3));
		assertEquals("30℃", text(main, R.id.mainwd4));
		assertEquals(R.drawable.middle_80, shownResource(main, R.id.mainmiddle));

		click(main, R.id.sdss);
		// Each click sends one cmd_ command, and StandIn sets or clears that action's bit (gdhs 1,
		// wcxh 2, sdjr 4, sdss 8). From 0 the total runs 8, 9, then 1 once sdss is cleared, then 5
		// and 7.
		waitFor(() -> shownResource(main, R.id.mainleft) == R.anim.sdss_action);
		assertEquals(8, device().actions);
		click(main, R.id.gdhs);
		waitFor(() -> shownResource(main, R.id.mainright) == R.anim.gdhs_action);
		assertEquals(9, device().actions);
		click(main, R.id.sdss);
		waitFor(() -> device().actions == 1);
		click(main, R.id.sdjr);
		// With gdhs and sdjr both on (1 + 4 = 5), the right side shows the combined picture, and
		// the middle switches to the heating one for level 80.
		waitFor(() -> shownResource(main, R.id.mainright) == R.anim.hs_jr_action);
		assertEquals(R.drawable.jiare_middle_80, shownResource(main, R.id.mainmiddle));
		click(main, R.id.wcxh);
		waitFor(() -> shownResource(main, R.id.mainleft) == R.anim.wcxh_action);
		assertEquals(7, device().actions);
	}

	@Test
	public void readingsShowTheirWordsAndAnUnknownActionIsReported() {
		// Set before the screen opens, so its first read carries 4&112&48&111&30&00, which gives
		// the 短路 word, the 00 heating animation and the sdjr-only picture.
		device().temps[0] = "112";
		device().level = "00";
		device().actions = 4;
		DevMain main = devMain();
		assertEquals("短路", text(main, R.id.mainwd1));
		assertEquals(R.anim.jrsw_00_action, shownResource(main, R.id.mainmiddle));
		assertEquals(R.anim.sdjr_action, shownResource(main, R.id.mainright));

		// 10 is sdss plus wcxh (8 + 2). A new main screen is opened so its first read sees this
		// value, and only the toast is checked.
		device().actions = 10;
		devMain();
		waitForToast("数据错误");
	}

	@Test
	public void settingsNeedThePinTheServerChecks() {
		DevMain main = devMain();
		Dialog dialog = askPin(main, R.id.cssz);
		submitPin(dialog, "9999");
		waitForToast("密码错误 ，请重新输入");

		submitPin(dialog, "1234");
		follow(next(main), DevConfig.class);
		// An accepted PIN is kept in the static gvalue.pin, which later lets the settings rows
		// open without the dialog.
		assertEquals("1234", gvalue.pin);
	}

	@Test
	public void destroyingTheMainScreenStopsItsRefresh() {
		ActivityController<DevMain> screen = Robolectric.buildActivity(DevMain.class, openDevice(0)).setup();
		waitForRead();
		// Robolectric drives the screen through pause, stop and destroy, and by then the refresh
		// timer started after the first read must be cancelled.
		screen.pause().stop().destroy();
		assertCancelled(screen.get().timer);
	}

	@Test
	public void aboutOpensAndGoesBackToTheMainScreen() {
		DevMain main = devMain();
		click(main, R.id.mainabout);
		about about = follow(next(main), about.class);
		// The main screen finishes when it opens about, so going back has to start a new DevMain,
		// which follow checks.
		assertTrue(main.isFinishing());
		click(about, R.id.about_back);
		follow(next(about), DevMain.class);
	}

	@Test
	public void eachSettingsRowOpensItsScreenAskingForThePinFirstWhenNoneIsHeld() {
		DevConfig config = devConfig();
		int[] rows = { R.id.sdssll, R.id.dsssll, R.id.fdbhll, R.id.hswll, R.id.ysbjll, R.id.wcxhll, R.id.gdxhll, R.id.hwjrll,
				R.id.wkjsll, R.id.sdjrll, R.id.dsjrll };
		// Kept in the same order as rows, so index i pairs each row with the screen it must open.
		Class<?>[] screens = { config_sdss.class, config_dsss.class, config_fdbh.class, config_hsw.class, config_ysbj.class,
				config_wcxh.class, config_gdxh.class, config_hwjr.class, config_wkjs.class, config_sdjr.class, config_dsjr.class };
		// First pass: gvalue.pin is still set here, so every row starts its screen at once.
		for (int i = 0; i < rows.length; i++) {
			click(config, rows[i]);
			assertEquals(screens[i].getName(), next(config).getComponent().getClassName());
		}
		gvalue.pin = "";
		for (int i = 0; i < rows.length; i++) {
			click(config, rows[i]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// With no PIN held, each row shows the dialog first; the right PIN must both close it
			// and start that row's screen.
			enterPin(dialog, "1234");
			assertEquals(screens[i].getName(), next(config).getComponent().getClassName());
			assertFalse(dialog.isShowing());
			// Cleared after every row so that the next row asks for the PIN as well.
			gvalue.pin = "";
		}
	}

	@Test
	public void aWrongPinOnASettingsScreenIsReported() {
		DevConfig config = devConfig();
		gvalue.pin = "";
		click(config, R.id.sdjrll);
		enterPin(ShadowDialog.getLatestDialog(), "9999");
		config_sdjr screen = follow(next(config), config_sdjr.class);
		waitForRead();
		confirm(screen, R.id.config_sdjr_confirm, "pin码错误");
		// The stored value is still 55&, so the refused send wrote nothing.
		assertEquals("55&", device().settings.get("sdjr"));
	}

	@Test
	public void manualWaterFeedLevel() {
		config_sdss screen = settings(R.id.sdssll, config_sdss.class);
		pick(screen, R.id.sdss_sw_pv, 1);
		assertEquals(R.drawable.shuiwei_50, shownResource(screen, R.id.sdss_pic));
		confirm(screen, R.id.config_sdss_confirm, "设置成功");
		// StandIn keeps each $-separated field after the command name except the last, each
		// followed by &. A send such as config_sdss$50$ therefore splits into config_sdss, 50 and
		// an empty field, and is stored as 50&.
		assertEquals("50&", device().settings.get("sdss"));
	}

	@Test
	public void frostProtection() {
		config_fdbh screen = settings(R.id.fdbhll, config_fdbh.class);
		pick(screen, R.id.fdbh_start_pv, 1);
		pick(screen, R.id.fdbh_stop_pv, -1);
		confirm(screen, R.id.config_fdbh_confirm, "设置成功");
		// Values travel as two digits, so temperatures 4 and 7 are stored as 04&07&.
		assertEquals("04&07&", device().settings.get("fdbh"));
	}

	@Test
	public void constantWaterLevel() {
		config_hsw screen = settings(R.id.hswll, config_hsw.class);
		// The tap goes through the switch's performClick, which flips it, and the flipped state is
		// the leading 0 stored ahead of the level 100.
		click(screen, R.id.hswsw);
		pick(screen, R.id.hsw_sw_pv, 1);
		assertEquals(R.drawable.sxshow, shownResource(screen, R.id.hsw_pic));
		confirm(screen, R.id.config_hsw_confirm, "设置成功");
		assertEquals("0&100&", device().settings.get("hsw"));
	}

	@Test
	public void abnormalAlarm() {
		config_ysbj screen = settings(R.id.ysbjll, config_ysbj.class);
		click(screen, R.id.ysbj_2);
		pick(screen, R.id.ysbj_sw_pv, 1);
		pick(screen, R.id.ysbj_wd_pv, 1);
		confirm(screen, R.id.config_ysbj_confirm, "设置成功");
		assertEquals("1&20&1&45&1&", device().settings.get("ysbj"));
	}

	@Test
	public void temperatureDifferenceCirculation() {
		config_wcxh screen = settings(R.id.wcxhll, config_wcxh.class);
		pick(screen, R.id.wcxh_start_pv, 1);
		pick(screen, R.id.wcxh_stop_pv, 1);
		pick(screen, R.id.wcxh_protect_pv, -1);
		confirm(screen, R.id.config_wxch_confirm, "设置成功");
		assertEquals("11&04&55&", device().settings.get("wcxh"));
	}

	@Test
	public void temperatureControlledFeed() {
		config_wkjs screen = settings(R.id.wkjsll, config_wkjs.class);
		pick(screen, R.id.wkjs_wkjs_pv, -1);
		pick(screen, R.id.wkjs_gbwc_pv, 1);
		confirm(screen, R.id.config_wkjs_confirm, "设置成功");
		assertEquals("55&09&", device().settings.get("wkjs"));
	}

	/** In a sandbox of its own, so the screens' static selections start as on a fresh start. */
	@Test
	@Config(instrumentedPackages = "com.main")
	public void aFirstOpenWhoseReadFailsSendsWhatThePickersShow() {
		device().settings.remove("wcxh");
		device().settings.remove("wkjs");
		config_wcxh wcxh = settings(R.id.wcxhll, config_wcxh.class);
		confirm(wcxh, R.id.config_wxch_confirm, "设置成功");
		assertEquals("08&03&70&", device().settings.get("wcxh"));
		config_wkjs wkjs = settings(R.id.wkjsll, config_wkjs.class);
		confirm(wkjs, R.id.config_wkjs_confirm, "设置成功");
		assertEquals("70&07&", device().settings.get("wkjs"));
	}

	@Test
	public void manualHeatingTemperature() {
		config_sdjr screen = settings(R.id.sdjrll, config_sdjr.class);
		pick(screen, R.id.sdjr_pv, 1);
		confirm(screen, R.id.config_sdjr_confirm, "设置成功");
		// One row on from the stored 55& gives 60, so this picker moves five degrees a row.
		assertEquals("60&", device().settings.get("sdjr"));
	}
}
