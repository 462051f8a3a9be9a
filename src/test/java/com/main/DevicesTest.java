/*
 * Covers the device list after login: its rows, reload, read errors and the double-back exit. It
 * also covers the modify dialog of each row, which deletes a device or sends new Wi-Fi settings
 * through the relay. Finally it follows the add path, through Wi-Fi setup to devadd and back to
 * the list. Results are checked against standIn's devices and owned maps.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity;
import com.espressif.iot_esptouch_demo.R;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandIn;

public class DevicesTest extends AppTest {
	/** The rows the list shows, each "id type online-state", once it has loaded. */
	private static List<String> rows(DevList list) {
		ListView lv = (ListView) list.findViewById(R.id.dev_lv);
		// The adapter appears only once the list's read has answered, so callers can use rows() to
		// wait for the load.
		waitFor(() -> lv.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(text(row, R.id.devidshow) + " " + text(row, R.id.devtypeshow) + " " + text(row, R.id.onlineshow));
		}
		return rows;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the modify dialog of the list's row i. */
	private static Dialog modify(DevList list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.dev_lv);
		// The dialog is opened by the row's devlist_del view.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.devlist_del).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void listShowsTheUsersDevicesAndReloads() {
		DevList list = logIn();
		// The order follows the standIn data: two devices online, the third offline.
		assertEquals(List.of("A000001 工程样机 在线", "B000002 热水循环系统 在线", "C000003 工程样机 离线"), rows(list));
		standIn.owned.get(PHONE).remove("C000003");
		click(list, R.id.devlist_reload);
		// Each poll rebuilds the rows from the current adapter until the reload has replaced it.
		waitFor(() -> rows(list).size() == 2);
	}

	@Test
	public void noDeviceAndBadDataEachShowTheirToast() {
		// An account that owns no devices.
		logIn("13700000001", "222222");
		waitForToast("无设备，请添加设备");

		// A device whose type is 7, which the test expects the list to reject as unreadable data.
		standIn.devices.put("E000005", new StandIn.Device("E000005", 7, "1111", true, false));
		standIn.owned.get("13700000001").add("E000005");
		logIn("13700000001", "222222");
		waitForToast("数据读取失败");
	}

	@Test
	public void anUnknownReplyAndAnUnreachableServerEachReadAsFailed() throws Exception {
		// DevList is opened directly here without logging in, so the phone number is set by hand.
		gvalue.phonename = PHONE;
		answerOnce(StandIn.SERVER_PORT, "ERROR");
		DevList list = open(DevList.class);
		waitForToast("数据读取失败");

		ShadowToast.reset();
		// The reply from answerOnce has already been used and standIn is stopped, so this reload
		// fails because the server cannot be reached.
		click(list, R.id.devlist_reload);
		waitForToast("数据读取失败");
	}

	@Test
	public void backTwiceExits() {
		// A second live screen, opened so the test can show that exit finishes it too.
		Forget_pwd open = open(Forget_pwd.class);
		DevList list = logIn();
		// The first back press only shows the toast.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		SecurityManager before = System.getSecurityManager();
		// checkExit throws so that System.exit(0) comes back as an exception the test can catch;
		// checkPermission allows everything else, including restoring the previous manager.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The earlier screen was finished as part of the exit.
		assertTrue(open.isFinishing());
	}

	@Test
	public void deleteWithThePinRemovesTheDevice() {
		DevList list = logIn();
		// Called first so the adapter exists before modify reads it.
		rows(list);
		Dialog dialog = modify(list, 2);
		// The del button switches the dialog to deletion; a PIN of 0000 is refused.
		dialog.findViewById(R.id.del).performClick();
		((EditText) dialog.findViewById(R.id.modifypin)).setText("0000");
		dialog.findViewById(R.id.modifyset).performClick();
		waitForToast("删除失败");

		dialog = modify(list, 2);
		dialog.findViewById(R.id.del).performClick();
		((EditText) dialog.findViewById(R.id.modifypin)).setText("4321");
		dialog.findViewById(R.id.modifyset).performClick();
		// A successful delete restarts DevList, which reloads without the removed device.
		DevList reloaded = follow(next(list), DevList.class);
		assertEquals(List.of("A000001 工程样机 在线", "B000002 热水循环系统 在线"), rows(reloaded));
	}

	private static void sendWifi(DevList list, int row, String pin) {
		Dialog dialog = modify(list, row);
		((EditText) dialog.findViewById(R.id.modifypin)).setText(pin);
		((EditText) dialog.findViewById(R.id.modifyssid)).setText("home");
		((EditText) dialog.findViewById(R.id.modifykey)).setText("secret88");
		dialog.findViewById(R.id.modifyset).performClick();
	}

	@Test
	public void newWifiSettingsGoToTheDeviceWithItsPin() {
		DevList list = logIn();
		rows(list);
		Dialog dialog = modify(list, 0);
		((EditText) dialog.findViewById(R.id.modifypin)).setText("12");
		dialog.findViewById(R.id.modifyset).performClick();
		assertEquals("请正确输入4位密码", ShadowToast.getTextOfLatestToast());

		sendWifi(list, 0, "9999");
		waitForToast("密码错误");
		// A refused PIN leaves the device's stored ssid untouched.
		assertNull(standIn.devices.get("A000001").ssid);

		sendWifi(list, 0, "1234");
		waitForToast("wifi设置成功，请重启设备");
		assertEquals("home", standIn.devices.get("A000001").ssid);
		assertEquals("secret88", standIn.devices.get("A000001").key);
	}

	@Test
	public void aRelayAnswerEndsWhereItsDatagramEnds() throws Exception {
		DevList list = logIn();
		rows(list);
		// The relay answers with the bare text and no terminator, so the app must end the reply
		// where the datagram ends.
		relayOnce("ERROR_PIN");
		sendWifi(list, 0, "1234");
		waitForToast("密码错误");
	}

	@Test
	public void newWifiSettingsForAnOfflineDevice() {
		DevList list = logIn();
		rows(list);
		// Row 2 is the offline device.
		sendWifi(list, 2, "4321");
		waitForToast("设备离线");
	}

	@Test
	public void addPathChoosesTheNextScreen() {
		gvalue.phonename = PHONE;
		devpath path = open(devpath.class);
		// Each press starts one screen; next() consumes it, so the path screen is reopened before
		// each choice.
		click(path, R.id.ready);
		follow(next(path), devadd.class);
		path = open(devpath.class);
		click(path, R.id.unready);
		follow(next(path), EsptouchDemoActivity.class);
		path = open(devpath.class);
		click(path, R.id.devpath_back);
		follow(next(path), DevList.class);
	}

	@Test
	public void wifiSetupThenAddTheDeviceItReports() {
		DevList list = logIn();
		rows(list);
		click(list, R.id.devlist_add);
		devpath path = follow(next(list), devpath.class);
		click(path, R.id.unready);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		// Set before the screen is built, because EsptouchDemoActivity reads the connection in
		// onCreate.
		shadowOf(wifi).setConnectionInfo(info);
		EsptouchDemoActivity touch = follow(next(path), EsptouchDemoActivity.class);
		assertEquals("home", text(touch.getWindow().getDecorView(), R.id.tvApSssidConnected));
		type(touch.getWindow().getDecorView(), R.id.edtApPassword, "secret88");
		click(touch, R.id.btnConfirm);

		devadd add = follow(next(touch), devadd.class);
		// standIn answers the setup from loopback as device D000004 and records the SSID and key
		// it received.
		assertEquals("127.0.0.1", gvalue.local_dev_ip);
		assertEquals("home", standIn.devices.get("D000004").ssid);
		assertEquals("secret88", standIn.devices.get("D000004").key);
		click(add, R.id.autoIDcheck);
		EditText id = (EditText) add.findViewById(R.id.devid_input);
		// autoIDcheck fills the id field from the device found at local_dev_ip once its answer
		// arrives.
		waitFor(() -> id.getText().toString().equals("D000004"));
		type(add.getWindow().getDecorView(), R.id.pin_input, "2468");
		click(add, R.id.adddev_set);
		DevList after = follow(next(add), DevList.class);
		// The new device is added as the fourth row.
		assertEquals("D000004 热水循环系统 在线", rows(after).get(3));
	}

	@Test
	public void addChecksIdAndPinAndTheServerChecksThePin() {
		gvalue.phonename = PHONE;
		// Sets the fields a login would have filled, since devadd is opened directly.
		gvalue.pwd = PASSWORD;
		devadd add = open(devadd.class);
		// Each row holds an id, a PIN and the toast expected at once; for example, a 6-character
		// id gives the 7-character message.
		String[][] cases = { { "", "2468", "请输入7位ID" }, { "D00004", "2468", "ID为7位" }, { "D000004", "", "PIN不能为空" },
				{ "D000004", "246", "PIN长度为4" } };
		for (String[] c : cases) {
			type(add.getWindow().getDecorView(), R.id.devid_input, c[0]);
			type(add.getWindow().getDecorView(), R.id.pin_input, c[1]);
			click(add, R.id.adddev_set);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		type(add.getWindow().getDecorView(), R.id.devid_input, "D000004");
		type(add.getWindow().getDecorView(), R.id.pin_input, "1111");
		click(add, R.id.adddev_set);
		// 1111 is not this device's PIN, so the server refuses the add.
		waitForToast("添加设备失败");
	}

	@Test
	public void addReportsAnIdItCannotReadAndAServerItCannotReach() throws Exception {
		gvalue.phonename = PHONE;
		gvalue.pwd = PASSWORD;
		gvalue.local_dev_ip = "127.0.0.1";
		devadd add = open(devadd.class);
		// The device port answers with a reset, and standIn stays stopped afterwards, so the
		// manual add that follows also fails.
		answerOnce(StandIn.LOCAL_PORT, null);
		click(add, R.id.autoIDcheck);
		waitForToast("ID读取失败，请手动添加");

		type(add.getWindow().getDecorView(), R.id.devid_input, "D000004");
		type(add.getWindow().getDecorView(), R.id.pin_input, "2468");
		click(add, R.id.adddev_set);
		waitForToast("添加设备失败");
	}
}
