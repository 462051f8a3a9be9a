/*
 * Checks the prototype's four time-table screens against the StandIn device A000001. Each test
 * opens a screen and checks labels filled from the stored setting, then changes one slot's time,
 * value or on-switch. It sends the result and compares the stored string, then opens the screen
 * again to see the stored values read back. Values move through PickerView dialogs opened from the
 * slot buttons. The stored string holds every slot's fields in order, each followed by &.
 */
package com.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import com.espressif.iot_esptouch_demo.R;
import com.jingchen.timerpicker.PickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The engineering prototype's time-table settings: three slots each, changed through dialogs. */
public class TimetableTest extends AppTest {
	/**
	 * Reads the device's live settings map, which holds exactly what the last config_ send left.
	 */
	private String stored(String setting) {
		return standIn.devices.get("A000001").settings.get(setting);
	}

	private static String label(Activity screen, int button) {
		return ((Button) screen.findViewById(button)).getText().toString();
	}

	/** Opens a slot's temperature or water level dialog, moves it by rows and saves. */
	private static void value(Activity screen, int button, int picker, int save, int rows) {
		click(screen, button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick((PickerView) dialog.findViewById(picker), rows);
		// Pressing save is what carries the moved value back to the slot's button label, which the
		// tests read right after.
		dialog.findViewById(save).performClick();
	}

	@Test
	public void timedWaterFeed() {
		config_dsss screen = settings(R.id.dsssll, config_dsss.class);
		assertEquals("06:30", label(screen, R.id.dsss_time_1));
		assertEquals("80", label(screen, R.id.dsss_sw_1));
		click(screen, R.id.dsss_2);
		time(screen, R.id.dsss_time_2, 1, 1);
		assertEquals("13:10", label(screen, R.id.dsss_time_2));
		value(screen, R.id.dsss_sw_3, R.id.shuiwei, R.id.shuiwei_save, 1);
		assertEquals("80", label(screen, R.id.dsss_sw_3));
		confirm(screen, R.id.config_dsss_confirm, "设置成功");
		// Each slot is stored as on-flag, hour, minute and water level, so three slots make twelve
		// fields. The first slot here is 1&06&30&80&: on, 06:30, level 80.
		assertEquals("1&06&30&80&1&13&10&100&0&18&30&80&", stored("dsss"));

		// A new screen reads the stored string, so the changed time and level have to reappear on
		// its buttons.
		config_dsss again = settings(R.id.dsssll, config_dsss.class);
		assertEquals("13:10", label(again, R.id.dsss_time_2));
		assertEquals("80", label(again, R.id.dsss_sw_3));
	}

	@Test
	public void aShortReplyEndsTheReadLeavingTheValuesShown() {
		// Only the first slot's flag and hour are stored. The screen stops reading there, keeps
		// the labels it already shows, and the send must still succeed.
		standIn.devices.get("A000001").settings.put("dsss", "1&06&");
		config_dsss screen = settings(R.id.dsssll, config_dsss.class);
		confirm(screen, R.id.config_dsss_confirm, "设置成功");
	}

	@Test
	public void timedHeatingKeepsTheTemperatureItReads() {
		config_dsjr screen = settings(R.id.dsjrll, config_dsjr.class);
		assertEquals("50℃", label(screen, R.id.dsjr_wd_1));
		value(screen, R.id.dsjr_wd_1, R.id.wd, R.id.wd_save, 1);
		// One row on moves 50 to 55, so this temperature picker steps by five.
		assertEquals("55℃", label(screen, R.id.dsjr_wd_1));
		time(screen, R.id.dsjr_time_3, -1, 2);
		click(screen, R.id.dsjr_3);
		confirm(screen, R.id.config_dsjr_confirm, "设置成功");
		// Slot three is turned on by the tap after its time moved, giving 1&17&20&60&, while slot
		// two stays off at 0&12&00&55&.
		assertEquals("1&06&00&55&0&12&00&55&1&17&20&60&", stored("dsjr"));

		config_dsjr again = settings(R.id.dsjrll, config_dsjr.class);
		assertEquals("55℃", label(again, R.id.dsjr_wd_1));
		assertEquals("17:20", label(again, R.id.dsjr_time_3));
	}

	@Test
	public void pipeCirculation() {
		config_gdxh screen = settings(R.id.gdxhll, config_gdxh.class);
		assertEquals("30℃", label(screen, R.id.gdxh_wd_1));
		value(screen, R.id.gdxh_wd_1, R.id.wd, R.id.wd_save, 1);
		time(screen, R.id.gdxh_time_4, 1, 0);
		click(screen, R.id.gdxh_1);
		confirm(screen, R.id.config_gdxh_confirm, "设置成功");
		// A circulation slot has six fields: on-flag, start hour and minute, end hour and minute,
		// temperature. The first slot, 0&06&00&08&00&31&, was turned off by the gdxh_1 tap and
		// raised from 30 to 31, so this picker steps by one.
		assertEquals("0&06&00&08&00&31&0&12&00&13&00&35&0&18&00&19&00&40&", stored("gdxh"));

		config_gdxh again = settings(R.id.gdxhll, config_gdxh.class);
		assertEquals("31℃", label(again, R.id.gdxh_wd_1));
		assertEquals("08:00", label(again, R.id.gdxh_time_4));
	}

	@Test
	public void constantTemperatureHeating() {
		config_hwjr screen = settings(R.id.hwjrll, config_hwjr.class);
		assertEquals("55℃", label(screen, R.id.hwjr_wd_2));
		value(screen, R.id.hwjr_wd_2, R.id.wd, R.id.wd_save, -1);
		time(screen, R.id.hwjr_time_2, 0, 3);
		click(screen, R.id.hwjr_2);
		confirm(screen, R.id.config_hwjr_confirm, "设置成功");
		// Slot two, 1&12&30&13&00&54&, was switched on, moved to start at 12:30, and lowered from
		// 55 to 54.
		assertEquals("1&06&00&07&00&50&1&12&30&13&00&54&0&18&00&19&00&60&", stored("hwjr"));

		config_hwjr again = settings(R.id.hwjrll, config_hwjr.class);
		assertEquals("54℃", label(again, R.id.hwjr_wd_2));
		assertEquals("12:30", label(again, R.id.hwjr_time_2));
	}
}
