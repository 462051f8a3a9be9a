/*
 * Lets the user edit three timed slots on the device and sends all of them back as one command. On
 * creation it shows a progress dialog and starts read_config on a worker thread. The reply
 * overwrites the static slot fields, and Myhandler, running on the main looper, copies them into
 * the switches and buttons and dismisses the dialog. Switch listeners and the picker dialogs write
 * the same static fields directly, and each dialog's confirm button refreshes only its own slot's
 * button text. The screen's confirm button calls set_config, which joins all twelve fields with
 * "$" and reports the reply with a toast shown on the UI thread.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;
import com.example.compoundbuttonview.view.SlideSwitchView;
import com.jingchen.timerpicker.PickerView;
import com.jingchen.timerpicker.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for three timed slots, each with an on/off state, a start time and a shuiwei value. The
 * values are static, so they are kept when the screen is left and reopened.
 */
public class config_dsss extends Activity implements OnClickListener {
	/**
	 * Zero-padded, so a stored hour such as "09" matches an entry in find_hour_index.
	 */
	private static String[] hourshow = { "00", "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16",
			"17", "18", "19", "20", "21", "22", "23" };
	/**
	 * Ten-minute steps only; a stored minute not listed here, such as "15", gets index 0, so the
	 * picker opens on "00".
	 */
	private static String[] minuteshow = { "00", "10", "20", "30", "40", "50" };

	private static String[] shuiweishow = { "50", "80", "100" };

	/**
	 * Slot values are kept as display strings. These defaults show until read_config succeeds, and
	 * set_config sends them unchanged.
	 */
	private static String hourselect1 = "03";
	private static String minuteselect1 = "00";

	private static String hourselect2 = "09";
	private static String minuteselect2 = "00";

	private static String hourselect3 = "15";
	private static String minuteselect3 = "30";

	private static String shuiweiselect1 = "50";
	private static String shuiweiselect2 = "100";
	private static String shuiweiselect3 = "100";

	/**
	 * Each button shows one slot's "HH:MM" or shuiwei value; the picker dialogs' confirm buttons
	 * rewrite the text.
	 */
	private Button timetext1 = null;
	private Button timetext2 = null;
	private Button timetext3 = null;

	private Button shuiwei1 = null;
	private Button shuiwei2 = null;
	private Button shuiwei3 = null;
	private Dialog progressDialog;
	private SlideSwitchView mSlideSwitchView1 = null;
	private SlideSwitchView mSlideSwitchView2 = null;
	private SlideSwitchView mSlideSwitchView3 = null;

	/**
	 * 1 when a slot's switch is on and 0 when it is off; sent as each slot's first field.
	 */
	private static int swstate1 = 0;
	private static int swstate2 = 0;
	private static int swstate3 = 0;

	/**
	 * Picker indexes computed just before a dialog opens; shared by all slots and overwritten each
	 * time a dialog is shown.
	 */
	private static int currentshuiwei = 0;

	private static int currenthour = 0;
	private static int currentmin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_dsss);
		findViewById(R.id.config_dsss_confirm).setOnClickListener(this);
		findViewById(R.id.config_dsss_back).setOnClickListener(this);
		// Shown before the read starts and dismissed by Myhandler on both success and failure, so
		// it stays up until the read thread posts its message.
		progressDialog = new Dialog(config_dsss.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		progressDialog.show();
		// The read runs before the views below are looked up. Its result reaches them only through
		// Myhandler on the main looper, which cannot run until onCreate returns, so the fields are
		// set by then.
		read_config();
		// The listener only records 1 or 0 in swstate1; nothing is sent until confirm.
		mSlideSwitchView1 = (SlideSwitchView) findViewById(R.id.dsss_1);
		mSlideSwitchView1
				.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
					@Override
					public void onSwitchChange(SlideSwitchView switchView,
							boolean isChecked) {
						if (isChecked) {
							swstate1 = 1;
							System.out.println("swstate1: " + swstate1);
						} else {
							swstate1 = 0;
							System.out.println("swstate1: " + swstate1);
						}
					}
				});
		mSlideSwitchView2 = (SlideSwitchView) findViewById(R.id.dsss_2);
		mSlideSwitchView2
				.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
					@Override
					public void onSwitchChange(SlideSwitchView switchView,
							boolean isChecked) {
						if (isChecked) {
							swstate2 = 1;
							System.out.println("swstate2: " + swstate2);
						} else {
							swstate2 = 0;
							System.out.println("swstate2: " + swstate2);
						}
					}
				});

		mSlideSwitchView3 = (SlideSwitchView) findViewById(R.id.dsss_3);
		mSlideSwitchView3
				.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
					@Override
					public void onSwitchChange(SlideSwitchView switchView,
							boolean isChecked) {
						if (isChecked) {
							swstate3 = 1;
							System.out.println("swstate3: " + swstate3);
						} else {
							swstate3 = 0;
							System.out.println("swstate3: " + swstate3);
						}
					}
				});
		timetext1 = (Button) this.findViewById(R.id.dsss_time_1);
		// Text comes from the static fields, so it shows the values last held in this process, or
		// the default "03:00".
		timetext1.setText(hourselect1 + ":" + minuteselect1);
		timetext1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The slot number 1–3 decides which static fields the dialog reads and writes.
				showTimeDialog(1);

			}
		});
		timetext2 = (Button) this.findViewById(R.id.dsss_time_2);
		timetext2.setText(hourselect2 + ":" + minuteselect2);
		timetext2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeDialog(2);
			}
		});
		timetext3 = (Button) this.findViewById(R.id.dsss_time_3);
		timetext3.setText(hourselect3 + ":" + minuteselect3);
		timetext3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeDialog(3);
			}
		});
		shuiwei1 = (Button) this.findViewById(R.id.dsss_sw_1);
		shuiwei1.setText(shuiweiselect1);
		shuiwei1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShuiweiDialog(1);
			}
		});
		shuiwei2 = (Button) this.findViewById(R.id.dsss_sw_2);
		shuiwei2.setText(shuiweiselect2);
		shuiwei2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShuiweiDialog(2);
			}
		});
		shuiwei3 = (Button) this.findViewById(R.id.dsss_sw_3);
		shuiwei3.setText(shuiweiselect3);
		shuiwei3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShuiweiDialog(3);
			}
		});
	}

	/**
	 * Scrolling the picker writes the slot's shuiweiselect field at once; the confirm button only
	 * copies that field into the slot's button. A dialog closed some other way keeps the new field
	 * value, which set_config will send, while the button still shows the old text.
	 */
	protected void showShuiweiDialog(final int num) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_shuiwei);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Fixed 600 by 600 pixel window at 90% opacity.
		lp.width = 600;
		lp.height = 600;
		lp.alpha = 0.9f;
		dialogWindow.setAttributes(lp);

		PickerView swpv = (PickerView) dialog.findViewById(R.id.shuiwei);
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			data.add(shuiweishow[i]);
		// Starts the picker on the slot's current value, for example "100" gives index 2; an
		// unmatched value gives 0.
		currentshuiwei = find_shuiwei_index(num);
		swpv.setData(data);
		swpv.setSelected(currentshuiwei);
		swpv.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				// A num outside 1–3 changes no field.
				if (num == 1)
					shuiweiselect1 = text;
				else if (num == 2)
					shuiweiselect2 = text;
				else if (num == 3)
					shuiweiselect3 = text;
			}
		});
		Button confirm = (Button) dialog.findViewById(R.id.shuiwei_save);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (num == 1)
					shuiwei1.setText(shuiweiselect1);
				else if (num == 2)
					shuiwei2.setText(shuiweiselect2);
				else if (num == 3)
					shuiwei3.setText(shuiweiselect3);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same pattern as showShuiweiDialog with two pickers. Hour and minute each write their own
	 * field on scroll, and confirm joins them as "HH:MM".
	 */
	protected void showTimeDialog(final int num) {
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_time);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = 600;
		lp.height = 600;
		lp.alpha = 0.9f;
		dialogWindow.setAttributes(lp);

		PickerView hourpv = (PickerView) dialog.findViewById(R.id.hour);
		PickerView minutepv = (PickerView) dialog.findViewById(R.id.minute);
		List<String> data = new ArrayList<String>();
		// For example, hourselect3 "15" gives index 15, because each hourshow entry equals its
		// position.
		currenthour = find_hour_index(num);
		for (int i = 0; i < 24; i++)
			data.add(hourshow[i]);
		hourpv.setData(data);
		hourpv.setSelected(currenthour);
		hourpv.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				if (num == 1)
					hourselect1 = text;
				else if (num == 2)
					hourselect2 = text;
				else if (num == 3)
					hourselect3 = text;
			}
		});
		// For example, minuteselect3 "30" gives index 3.
		currentmin = find_min_index(num);
		List<String> data1 = new ArrayList<String>();
		for (int i = 0; i < 6; i++)
			data1.add(minuteshow[i]);
		minutepv.setData(data1);
		minutepv.setSelected(currentmin);
		minutepv.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				if (num == 1)
					minuteselect1 = text;
				else if (num == 2)
					minuteselect2 = text;
				else if (num == 3)
					minuteselect3 = text;
			}
		});
		Button confirm = (Button) dialog.findViewById(R.id.time_save);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (num == 1)
					timetext1.setText(hourselect1 + ":" + minuteselect1);
				else if (num == 2)
					timetext2.setText(hourselect2 + ":" + minuteselect2);
				else if (num == 3)
					timetext3.setText(hourselect3 + ":" + minuteselect3);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Linear search of shuiweishow for the slot's value. num 1 and 2 pick their own slots, and any
	 * other num uses slot 3. No match returns 0, the "50" entry.
	 */
	private static int find_shuiwei_index(int num) {
		if (num == 1) {
			for (int i = 0; i < 3; i++) {
				if (shuiweiselect1.equals(shuiweishow[i]))
					return i;
			}
			return 0;
		} else if (num == 2) {

			for (int i = 0; i < 3; i++) {
				if (shuiweiselect2.equals(shuiweishow[i]))
					return i;
			}
			return 0;

		} else {
			for (int i = 0; i < 3; i++) {
				if (shuiweiselect3.equals(shuiweishow[i]))
					return i;
			}

			return 0;
		}
	}

	/**
	 * Same search over hourshow; no match returns 0, shown as "00".
	 */
	private static int find_hour_index(int num) {
		if (num == 1) {
			for (int i = 0; i < 24; i++) {
				if (hourselect1.equals(hourshow[i]))
					return i;
			}
			return 0;
		} else if (num == 2) {

			for (int i = 0; i < 24; i++) {
				if (hourselect2.equals(hourshow[i]))
					return i;
			}
			return 0;
		} else {
			for (int i = 0; i < 24; i++) {
				if (hourselect3.equals(hourshow[i]))
					return i;
			}
			return 0;
		}
	}

	/**
	 * Same search over minuteshow; no match returns 0, shown as "00".
	 */
	private static int find_min_index(int num) {
		if (num == 1) {
			for (int i = 0; i < 6; i++) {
				if (minuteselect1.equals(minuteshow[i]))
					return i;
			}
			return 0;
		} else if (num == 2) {
			for (int i = 0; i < 6; i++) {
				if (minuteselect2.equals(minuteshow[i]))
					return i;
			}
			return 0;

		} else {
			for (int i = 0; i < 6; i++) {
				if (minuteselect3.equals(minuteshow[i]))
					return i;
			}
			return 0;
		}
	}

	/**
	 * Builds one command from all three slots in state, hour, minute, shuiwei order, with each
	 * field followed by "$". With the defaults and all switches off it reads
	 * "config_dsss$0$03$00$50$0$09$00$100$0$15$30$100$". The send runs on a new thread so it does
	 * not block the UI thread.
	 */
	private void set_config() {
		new Thread() {
			public void run() {
				String cmd = "config_dsss$" + swstate1 + "$" + hourselect1
						+ "$" + minuteselect1 + "$" + shuiweiselect1 + "$"
						+ swstate2 + "$" + hourselect2 + "$" + minuteselect2
						+ "$" + shuiweiselect2 + "$" + swstate3 + "$"
						+ hourselect3 + "$" + minuteselect3 + "$"
						+ shuiweiselect3 + "$";
				String result = con_new.new_send(cmd, con_new.NEEDPIN);
				// Only the exact reply "01&" is success. "ERROR_PIN" gets its own toast, and every
				// other reply gets the failure toast.
				if (result.equals("01&")) {
					// A Toast needs a Looper, so this worker thread shows it on the main thread.
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_dsss.this.getApplicationContext(),
							"设置成功", Toast.LENGTH_SHORT).show();
					}});

				} else if (result.equals("ERROR_PIN")) {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_dsss.this.getApplicationContext(),
							"pin码错误", Toast.LENGTH_SHORT).show();
					}});
				} else {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_dsss.this.getApplicationContext(),
							"设置失败", Toast.LENGTH_SHORT).show();
					}});
				}

			}
		}.start();
	}

	/**
	 * Requests the stored slots on a worker thread and reports through a Myhandler, because only
	 * the main thread may update the views.
	 */
	private void read_config() {

		new Thread() {
			public void run() {

				// Binding the handler to the main looper makes handleMessage run on the UI thread
				// even though the handler is created here.
				Looper looper = Looper.getMainLooper();
				Handler update_test_result = new Myhandler(looper);
				Message msg1 = update_test_result.obtainMessage();
				String cmd = "read_dsss_config$";
				String result = con_new.new_send(cmd, con_new.NEEDPIN);

				// what == 1: config loaded, what == 2: request failed
				if (result.equals("DEV_OFFLINE")) {
					// Each error reply gives what = 2, which only dismisses the progress dialog
					// and leaves the current values on screen.
					msg1.what = 2;
					update_test_result.sendMessage(msg1);

				} else if (result.equals("ERROR")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				} else if (result.equals("ERROR_PIN")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				} else {
					// The reply holds twelve "&"-separated fields, four per slot in the order
					// state, hour, minute, shuiwei, e.g. "1&03&00&50&0&09&00&100&0&15&30&100".
					// Fewer fields or a non-numeric state count as a failed read.
					try {
					String[] str = result.split("&");
					// Fields are assigned one at a time. A parse error partway through, for
					// example a bad str[4], leaves slot 1 already updated while what = 2 skips the
					// view refresh.
					swstate1 = Integer.parseInt(str[0]);
					hourselect1 = str[1];
					minuteselect1 = str[2];
					shuiweiselect1 = str[3];

					swstate2 = Integer.parseInt(str[4]);
					hourselect2 = str[5];
					minuteselect2 = str[6];
					shuiweiselect2 = str[7];

					swstate3 = Integer.parseInt(str[8]);
					hourselect3 = str[9];
					minuteselect3 = str[10];
					shuiweiselect3 = str[11];

					msg1.what = 1;
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						msg1.what = 2;
					}
					// One send covers both a parsed reply and a caught parse error.
					update_test_result.sendMessage(msg1);

				}

			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// The activity listens only on the back and confirm views; the slot buttons have their own
		// listeners.
		switch (v.getId()) {
		case R.id.config_dsss_back:
			this.finish();
			break;
		case R.id.config_dsss_confirm:
			set_config();
			break;
		}
	}

	/**
	 * For what == 1, copies every slot field into its switch and buttons; any other value only
	 * dismisses the progress dialog.
	 */
	private class Myhandler extends Handler {

		public Myhandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				progressDialog.dismiss();
				// Any swstate other than 1 shows as off.
				if (swstate1 == 1)
					mSlideSwitchView1.setChecked(true);
				else
					mSlideSwitchView1.setChecked(false);
				timetext1.setText(hourselect1 + ":" + minuteselect1);
				shuiwei1.setText(shuiweiselect1);

				if (swstate2 == 1)
					mSlideSwitchView2.setChecked(true);
				else
					mSlideSwitchView2.setChecked(false);
				timetext2.setText(hourselect2 + ":" + minuteselect2);
				shuiwei2.setText(shuiweiselect2);
				if (swstate3 == 1)
					mSlideSwitchView3.setChecked(true);
				else
					mSlideSwitchView3.setChecked(false);
				timetext3.setText(hourselect3 + ":" + minuteselect3);
				shuiwei3.setText(shuiweiselect3);
			} else {
				progressDialog.dismiss();
			}

		}
	}
}
