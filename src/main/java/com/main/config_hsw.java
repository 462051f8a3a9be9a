/*
 * An Android screen that reads a switch state and one of three picker values from a background
 * call, shows them, and sends the edited values back when the user confirms. onCreate shows a
 * progress dialog, wires the switch and picker listeners, then starts read_config. read_config's
 * worker thread parses the reply into the shared fields swstate1, shuiwei and currentsw, then
 * posts a message to Myhandler on the main looper, which closes the dialog and on success
 * refreshes the views. set_config joins the same fields into a $-separated command on another
 * thread and reports the outcome by toast.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;
import com.example.compoundbuttonview.view.SlideSwitchView;
import com.jingchen.timerpicker.PickerView;

import java.util.ArrayList;
import java.util.List;

public class config_hsw extends Activity implements View.OnClickListener {


	/**
	 * Static, so the last value read or picked carries into later instances of this screen; the
	 * default "100" maps to picker index 2.
	 */
	static String shuiwei = "100";
	/**
	 * Entry order sets the picker indices: "50" is 0, "80" is 1, "100" is 2.
	 */
	private static String[] swshow = { "50", "80", "100"};
	private SlideSwitchView mSlideSwitchView1 = null;
	private Dialog progressDialog;
	private int currentsw = 0;
    private ImageView pic=null;
	
	/**
	 * 1 when the switch is checked, 0 otherwise; written by the switch listener and by
	 * read_config's worker thread, read by set_config and Myhandler.
	 */
	private int swstate1 = 0;
	List<String> data = null;
	PickerView sw_pv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_hsw);
		sw_pv = (PickerView) findViewById(R.id.hsw_sw_pv);
		pic=(ImageView)findViewById(R.id.hsw_pic);

				
		progressDialog = new Dialog(config_hsw.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The dialog stays up until Myhandler handles read_config's message, whatever the outcome.
		progressDialog.show();

		mSlideSwitchView1 = (SlideSwitchView) findViewById(R.id.hswsw);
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
		
		// Returns at once; the picker set up below shows the static shuiwei until Myhandler
		// reselects it from the reply.
		read_config();
		

		data = new ArrayList<String>();

		for (int i = 0; i < 3; i++) {
			data.add(swshow[i]);
		}

		currentsw = find_sw_index();
		
		sw_pv.setData(data);
		sw_pv.setSelected(currentsw);


		sw_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// Storing the selection in shuiwei makes a later confirm send it.
				shuiwei = text;
				if (shuiwei.equals("50")) {

					pic.setImageDrawable(getResources().getDrawable(
							R.drawable.shuiwei_50));
				} else if (shuiwei.equals("80")) {
					pic
							.setImageDrawable(getResources().getDrawable(
									R.drawable.shuiwei_80));

				} else if (shuiwei.equals("100")) {
					pic
							.setImageDrawable(getResources().getDrawable(
									R.drawable.sxshow));
				}


			}

		});

		
		findViewById(R.id.config_hsw_confirm).setOnClickListener(this);
		findViewById(R.id.config_hsw_back).setOnClickListener(this);

	}
	
	/**
	 * A value not in the list, such as "60", falls back to index 0, which is "50".
	 */
	private static int find_sw_index() {
		for (int i = 0; i < 3; i++) {
			if (shuiwei.equals(swshow[i])) {
				return i;
			}
		}
		return 0;
	}
	private void set_config() {
		new Thread() {
			public void run() {

				// For a checked switch and "80" the command is "config_hsw$1$80$"; only the exact
				// reply "01&" counts as success.
				String result = con_new.new_send("config_hsw"
						+ "$" + swstate1 + "$" +shuiwei+"$", con_new.NEEDPIN);
				if (result.equals("01&")) {
					// A Toast needs a Looper, so this worker thread shows it on the main thread.
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_hsw.this.getApplicationContext(),
							"设置成功", Toast.LENGTH_SHORT).show();
					}});

				} else if (result.equals("ERROR_PIN")) {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_hsw.this.getApplicationContext(),
							"pin码错误", Toast.LENGTH_SHORT).show();
					}});
				} else {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_hsw.this.getApplicationContext(),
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
				String cmd = "read_hsw_config$";

				String result = con_new.new_send(cmd, con_new.NEEDPIN);
				// These three replies all give what=2, which only closes the dialog and leaves the
				// shown values as they were.
				if (result.equals("DEV_OFFLINE")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				} else if (result.equals("ERROR")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				} else if (result.equals("ERROR_PIN")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				} else {
					try {
					// A reply "1&80&" sets swstate1 to 1, shuiwei to "80" and currentsw to 1. A
					// non-numeric first part or a reply without '&' gives what=2, and any field
					// assigned before the failure keeps its new value.
					String[] sResult = result.split("&");
					swstate1 = Integer.parseInt(sResult[0]);
					shuiwei = sResult[1];
					msg1.what = 1;
					currentsw = find_sw_index();
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						msg1.what = 2;
					}
					// Sent on both outcomes, so the dialog is dismissed either way.
					update_test_result.sendMessage(msg1);

				}

			}
		}.start();
	}

	/**
	 * Bound to the main looper, so it may touch views; it reads the fields the worker set before
	 * sending.
	 */
	private class Myhandler extends Handler {
		public Myhandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressDialog.dismiss();
				if (swstate1 == 1) {
					mSlideSwitchView1.setChecked(true);
				} else {
					mSlideSwitchView1.setChecked(false);

				}

				 data = new ArrayList<String>();

					for (int i = 0; i < 3; i++) {
						data.add(swshow[i]);
						   }
					 sw_pv.setData(data);
					 sw_pv.setSelected(currentsw);
						if (shuiwei.equals("50")) {

							pic.setImageDrawable(getResources().getDrawable(
									R.drawable.shuiwei_50));
						} else if (shuiwei.equals("80")) {
							pic
									.setImageDrawable(getResources().getDrawable(
											R.drawable.shuiwei_80));

						} else if (shuiwei.equals("100")) {
							pic
									.setImageDrawable(getResources().getDrawable(
											R.drawable.sxshow));
						}


			} else {
				progressDialog.dismiss();
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Confirm sends the current values; back closes the screen without sending anything.
		switch (v.getId()) {
		case R.id.config_hsw_back:
			finish();
			break;
		case R.id.config_hsw_confirm:
			set_config();
			break;

		}
	}

}
