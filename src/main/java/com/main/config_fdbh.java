/*
 * Lets the user pick a start and a stop value for one setting and sends both as one command.
 * onCreate shows a progress dialog, starts read_config on a worker thread and fills both pickers
 * from the static selections. When the reply arrives, Myhandler on the main looper refills the
 * pickers at the indexes read_config computed and dismisses the dialog. Scrolling a picker writes
 * startselect or stopselect at once, and confirm sends both through set_config.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;
import com.jingchen.timerpicker.PickerView;
import com.jingchen.timerpicker.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

public class config_fdbh extends Activity implements OnClickListener {
	/**
	 * The ranges do not overlap: start runs "01"–"05" and stop runs "06"–"10".
	 */
	private static String[] startshow = { "01", "02", "03", "04", "05" };
	private static String[] stopshow = { "06", "07", "08", "09", "10" };

	/**
	 * "3" and "6" are not zero-padded, so they match no entry and the pickers open at index 0
	 * ("01" and "06"). The fields keep "3" and "6" until a picker is scrolled or read_config
	 * succeeds.
	 */
	static String startselect = "3";
	static String stopselect = "6";
	/**
	 * Set here on create and by read_config's thread, then read by Myhandler.
	 */
	private int startcurrent = 0;
	private int stopcurrent = 0;
	List<String> data = null;
	List<String> data1 = null;

	private Dialog progressDialog;
	PickerView start_pv;
	PickerView stop_pv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_fdbh);
		start_pv = (PickerView) findViewById(R.id.fdbh_start_pv);
		progressDialog = new Dialog(config_fdbh.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		progressDialog.show();
		// Its result is applied by Myhandler on the main looper only after onCreate returns, so
		// start_pv and stop_pv are set by then.
		read_config();
		data = new ArrayList<String>();
		for (int i = 0; i < 5; i++)
			data.add(startshow[i]);
		startcurrent = find_start_index();

		start_pv.setData(data);
		start_pv.setSelected(startcurrent);
		start_pv.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				startselect = text;

			}
		});

		stop_pv = (PickerView) findViewById(R.id.fdbh_stop_pv);

		data1 = new ArrayList<String>();
		for (int i = 0; i < 5; i++)
			data1.add(stopshow[i]);
		stopcurrent = find_stop_index();

		stop_pv.setData(data1);
		stop_pv.setSelected(stopcurrent);
		stop_pv.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				stopselect = text;
			}
		});

		findViewById(R.id.config_fdbh_confirm).setOnClickListener(this);
		findViewById(R.id.config_fdbh_back).setOnClickListener(this);
	}

	/**
	 * Linear search; an unmatched value returns 0.
	 */
	private static int find_stop_index() {
		for (int i = 0; i < 5; i++) {
			if (stopselect.equals(stopshow[i]))
				return i;

		}
		return 0;
	}

	private static int find_start_index() {
		for (int i = 0; i < 5; i++) {
			if (startselect.equals(startshow[i]))
				return i;

		}
		return 0;
	}

	private void set_config() {
		new Thread() {
			public void run() {
				// For example, "config_fdbh$03$07$".
				String cmd = "config_fdbh$" + startselect + "$" + stopselect
						+ "$";
				String result = con_new.new_send(cmd, con_new.NEEDPIN);
				// Only the exact reply "01&" counts as success. A Toast needs a Looper, so this
				// worker thread shows it on the main thread.
				if (result.equals("01&")) {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_fdbh.this.getApplicationContext(),
							"设置成功", Toast.LENGTH_SHORT).show();
					}});

				} else if (result.equals("ERROR_PIN")) {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_fdbh.this.getApplicationContext(),
							"pin码错误", Toast.LENGTH_SHORT).show();
					}});
				} else {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_fdbh.this.getApplicationContext(),
							"设置失败", Toast.LENGTH_SHORT).show();
					}});
				}

			}
		}.start();
	}

	private void read_config() {

		new Thread() {
			public void run() {

				Looper looper = Looper.getMainLooper();
				Handler update_test_result = new Myhandler(looper);
				Message msg1 = update_test_result.obtainMessage();
				String cmd = "read_fdbh_config$";
				String result = con_new.new_send(cmd, con_new.NEEDPIN);

				// what == 1: config loaded, what == 2: request failed
				if (result.equals("DEV_OFFLINE")) {
					// Each error reply gives what = 2, which only dismisses the progress dialog.
					msg1.what = 2;
					update_test_result.sendMessage(msg1);

				} else if (result.equals("ERROR")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				} else if (result.equals("ERROR_PIN")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				} else {
					// The reply is "start&stop", e.g. "03&07". Fewer than two fields is a failed read.
					// The indexes are computed on this thread and applied by Myhandler on the UI
					// thread.
					try {
					String[] str = result.split("&");
					startselect = str[0];
					stopselect = str[1];
					startcurrent = find_start_index();
					stopcurrent = find_stop_index();
					System.out.println("stop :" + stopselect + "index:"
							+ stopcurrent);
					msg1.what = 1;
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						msg1.what = 2;
					}
					update_test_result.sendMessage(msg1);
				}

			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.config_fdbh_back:
			this.finish();
			break;

		case R.id.config_fdbh_confirm:
			// An empty stopselect gets a toast and returns without sending. Any other value, even
			// one not in stopshow, is sent.
			if(stopselect.equals(""))
	        {
	        	Toast.makeText(getApplicationContext(), "请正确选择防冻停止", Toast.LENGTH_SHORT).show();
	        	return;
	        }
			else
				set_config();
			break;
		}
	}

	/**
	 * For what == 1, rebuilds both lists and reselects the computed indexes; otherwise it only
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
				data = new ArrayList<String>();
				for (int i = 0; i < 5; i++)
					data.add(startshow[i]);
				start_pv.setData(data);
				start_pv.setSelected(startcurrent);

				data1 = new ArrayList<String>();
				for (int i = 0; i < 5; i++)
					data1.add(stopshow[i]);
				stop_pv.setData(data1);
				stop_pv.setSelected(stopcurrent);
			} else
				progressDialog.dismiss();

		}
	}
}
