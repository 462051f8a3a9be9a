/*
 * Reads a three-choice setting ("100", "80" or "50") from a device, lets the user change it on a
 * PickerView with a matching image, and writes it back through con_new.new_send. onCreate shows a
 * progress dialog and starts read_config, then fills the picker from the static shuiwei. When the
 * reply is parsed, Myhandler on the main looper closes the dialog, refills the picker at currentsw
 * and swaps the image. Picking an entry updates shuiwei and the image at once; the confirm button
 * sends shuiwei with set_config, which reports the reply by toast.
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
import com.jingchen.timerpicker.PickerView;

import java.util.ArrayList;
import java.util.List;

public class config_sdss extends Activity implements View.OnClickListener{
    PickerView  sw_pv;
	/**
	 * Static like currentsw, so the last value read or picked is kept for the process and
	 * preselected on the next open.
	 */
	private static String shuiwei="100";
	private static String []swshow=new String[] {"100","80","50"};//水位选项
	private static int currentsw=0;//界面选项显示对应的索引值
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_sdss);
		sw_pv=(PickerView) findViewById(R.id.sdss_sw_pv);
		pic=(ImageView)findViewById(R.id.sdss_pic);
		progressDialog=new Dialog(this,R.style.progress_dialog);
    	progressDialog.setContentView(R.layout.progress);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
		read_config();
		data = new ArrayList<String>();
		for (int i = 0; i <3; i++)
			data.add(swshow[i]);

		// read_config is already running on its own thread, so this first selection uses the
		// cached shuiwei; the handler reselects once the device value has been parsed.
		currentsw = find_shuiwei_index();
		sw_pv.setData(data);
		sw_pv.setSelected(currentsw);
		sw_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				shuiwei = text;
				// Each picker value maps to its own drawable, and "100" uses sxshow rather than a
				// shuiwei_ image. A value outside the three leaves the image unchanged.
				if(shuiwei.equals("50"))
					pic.setImageDrawable(getResources().getDrawable(R.drawable.shuiwei_50));
				else if(shuiwei.equals("80"))
					pic.setImageDrawable(getResources().getDrawable(R.drawable.shuiwei_80));
				else if(shuiwei.equals("100"))
					pic.setImageDrawable(getResources().getDrawable(R.drawable.sxshow));
			}
		});
		findViewById(R.id.config_sdss_confirm).setOnClickListener(this);
		findViewById(R.id.config_sdss_back).setOnClickListener(this);
	}
	/**
	 * Returns the first index whose entry equals shuiwei, or 0 when none does. "50" gives 2, and
	 * an unknown "90" gives 0, which is "100".
	 */
	private static int find_shuiwei_index(){
		int id=0;
		for(int i=0;i<3;i++){
			if(shuiwei.equals(swshow[i])){
				id=i;
				break;
			}
		}
		return id;
	}
	private void set_config(){
		Thread mythread = new Thread() {
			public void run() {
				String cmd = "config_sdss" + "$";
				// For shuiwei "80" the command is "config_sdss$80$"; only the exact reply "01&" is
				// taken as success.
				cmd = cmd + shuiwei+"$";
				String result = con_new.new_send(cmd, con_new.NEEDPIN);

				if (result.equals("01&")) {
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
				String cmd = "read_sdss_config$";
				String result = con_new.new_send(cmd, con_new.NEEDPIN);
				// Offline, error and PIN replies all end as what 2, which only closes the dialog
				// and keeps the cached selection.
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
					// The first &-field is taken as the value, so "50&" sets shuiwei to "50" and
					// currentsw to 2.
					String[] config = result.split("&");
					shuiwei=config[0];
					currentsw = find_shuiwei_index();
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
		case R.id.config_sdss_back:
			this.finish();
			break;
		case R.id.config_sdss_confirm://保存设置按钮
			set_config();
			break;

		default:
			break;
		}
	}
	private Dialog progressDialog;
	/**
	 * read_config gives it the main looper, so its updates run on the UI thread even though the
	 * message is sent from a worker thread.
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
				for (int i = 0; i < 3; i++)
					data.add(swshow[i]);
				sw_pv.setData(data);
				sw_pv.setSelected(currentsw);
				// Repeats the listener's value-to-image mapping so the picture matches the value
				// read from the device.
				if(shuiwei.equals("50"))
					pic.setImageDrawable(getResources().getDrawable(R.drawable.shuiwei_50));
				else if(shuiwei.equals("80"))
					pic.setImageDrawable(getResources().getDrawable(R.drawable.shuiwei_80));
				else if(shuiwei.equals("100"))
					pic.setImageDrawable(getResources().getDrawable(R.drawable.sxshow));
			} else
				progressDialog.dismiss();
		}
	}
	private ImageView pic=null;
	List<String> data = null;

}
