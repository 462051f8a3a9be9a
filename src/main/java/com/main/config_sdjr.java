/*
 * Lets the user pick one of eight values (40 to 75 in steps of 5) on a PickerView, and reads and
 * writes that value on a device through con_new.new_send. onCreate fills the picker from the
 * static wd, shows a progress dialog and starts read_config on a worker thread. The reply updates
 * wd and currentwd, and a Myhandler on the main looper closes the dialog and refreshes the picker.
 * Picking an entry only changes wd; the confirm button sends it with set_config, which reports the
 * reply by toast.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;
import com.jingchen.timerpicker.PickerView;

import java.util.ArrayList;
import java.util.List;

public class config_sdjr extends Activity implements View.OnClickListener{
	/**
	 * Index of wd in swshow. The read_config worker thread sets it before posting what 1, and the
	 * handler then selects it on the picker.
	 */
	private int currentwd=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_sdjr);
		sw_pv = (PickerView) findViewById(R.id.sdjr_pv);
		data = new ArrayList<String>();
		for (int i = 0; i < 8; i++)
			data.add(swshow[i]);

		currentwd = find_wd_index();
		sw_pv.setData(data);
		sw_pv.setSelected(currentwd);
		sw_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				wd = text;
			}
		});
		progressDialog=new Dialog(this,R.style.progress_dialog);
    	progressDialog.setContentView(R.layout.progress);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
		read_config();
		findViewById(R.id.config_sdjr_confirm).setOnClickListener(this);
		findViewById(R.id.config_sdjr_back).setOnClickListener(this);
	}

	private Dialog progressDialog;
	/**
	 * Built on the worker thread but given the main looper, so handleMessage runs on the UI
	 * thread, where the dialog and picker may be touched. what 1 means a value was parsed; any
	 * other code only closes the dialog and leaves the picker as it was.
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
				for (int i = 0; i < 8; i++)
					data.add(swshow[i]);
				sw_pv.setData(data);
				sw_pv.setSelected(currentwd);
			} else
				progressDialog.dismiss();
		}
	}

	PickerView sw_pv;
	private static String[] swshow=new String[]{"40","45","50","55","60","65","70","75"};
	List<String> data = null;
	
	/**
	 * Static, so the last value read or picked outlives this activity and preselects the picker
	 * the next time it opens.
	 */
	static String wd="55";
	/**
	 * Linear search for wd in swshow, where the first match wins and an unmatched value falls back
	 * to 0. For example "55" gives 3, while "57" gives 0, which shows "40".
	 */
	private static int find_wd_index(){
		int id=0;
		for(int i=0;i<8;i++){
			if(wd.equals(swshow[i])){
				id=i;
				break;
			}
		}
		return id;
	}
	private void set_config(){
		Thread mythread = new Thread() {
			public void run() {
				// With wd "55" the command becomes "config_sdjr$55$"; only the exact reply "01&"
				// counts as success.
				String cmd = "config_sdjr" + "$";
				cmd = cmd + wd+"$";
				String result = con_new.new_send(cmd, con_new.NEEDPIN);

				if (result.equals("01&")) {
					// A Toast needs a Looper, so this worker thread shows it on the main thread.
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(getApplicationContext(), "设置成功",
							Toast.LENGTH_SHORT).show();
					}});

				} else if (result.equals("ERROR_PIN")) {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(getApplicationContext(), "pin码错误",
							Toast.LENGTH_SHORT).show();
					}});
				}

				else {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(getApplicationContext(), "设置失败",
							Toast.LENGTH_SHORT).show();
					}});
				}
			}
		};
		mythread.start();
	}
	private void read_config(){
		Thread mythread = new Thread() {
			public void run() {
				Looper looper = Looper.getMainLooper();
				Myhandler update_test_result = new Myhandler(looper);
				Message msg1 = update_test_result.obtainMessage();
				String cmd = "read_sdjr_config$";
				String result = con_new.new_send(cmd, con_new.NEEDPIN);
				if (result.equals("DEV_OFFLINE")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}

				else if (result.equals("ERROR")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}

				else if (result.equals("ERROR_PIN")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}

				else {
					// Only the first &-separated field is used, so a reply of "60&" sets wd to
					// "60" and currentwd to 4.
					String[] config = result.split("&");
					wd=config[0];
					currentwd = find_wd_index();
					msg1.what = 1;
					update_test_result.sendMessage(msg1);
				}
			}
		};
		mythread.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.config_sdjr_back:
			this.finish();
			break;
		case R.id.config_sdjr_confirm://保存设置按钮
			set_config();
			break;

		default:
			break;
		}
	}
}
