/*
 * Opens loglist for chosen device ids. It checks the rows the screen builds from standIn's alarm
 * records, and the toast for each kind of failed read.
 */
package com.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.espressif.iot_esptouch_demo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class AlarmLogTest extends AppTest {
	/** Starts loglist for the device as the system does with an intent. */
	private static loglist logOf(String device) {
		// The intent carries no device, so the id reaches loglist only through gvalue.dev_id,
		// which must be set before the build.
		gvalue.dev_id = device;
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), loglist.class.getName());
		// setup takes the screen through create, start and resume, which starts its read.
		return Robolectric.buildActivity(loglist.class, intent).setup().get();
	}

	@Test
	public void listsTheDevicesAlarmsWithDateAndText() {
		loglist log = logOf("A000001");
		ListView lv = (ListView) log.findViewById(R.id.log_lv);
		// The adapter is set only once the read has answered.
		waitFor(() -> lv.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.logdate)).getText() + " " + ((TextView) row.findViewById(R.id.log)).getText());
		}
		assertEquals(List.of("2026-12-01 08-30-05 水箱温度传感器故障", "2026-12-03 21-10-44 温度异常报警"), rows);
	}

	@Test
	public void noDeviceAnUnknownAlarmTypeAndAnUnknownReplyEachShowTheirToast() throws Exception {
		logOf("Z999999");
		waitForToast("无设备，请添加设备");

		// Adds a record the screen cannot turn into a row, so the whole read reports failure.
		standIn.alarms.get("B000002").add("2026,12,05,10,00,00,137");
		logOf("B000002");
		waitForToast("数据读取失败");

		// Reset, because the same failure toast is expected again and would otherwise match at
		// once.
		ShadowToast.reset();
		answerOnce(StandIn.SERVER_PORT, "ERROR");
		logOf("A000001");
		waitForToast("数据读取失败");
	}
}
