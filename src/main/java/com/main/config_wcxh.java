/*
 * Edits three temperature settings on a device (start 07–15℃, stop 02–05℃, protect 50–95℃), each
 * on its own PickerView. onCreate shows a progress dialog, starts read_config, then fills the
 * three pickers from the static selections. The worker thread parses the reply into those
 * selections and their indexes, and Myhandler on the main looper closes the dialog and refills all
 * three pickers. Picks only change the static strings. Confirm checks that none is empty, and then
 * set_config sends them as two-digit fields and reports the reply by toast.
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

public class config_wcxh extends Activity implements View.OnClickListener{
	/**
	 * Every entry is two digits followed by ℃. set_config relies on this when it keeps only the
	 * first two characters, and read_config rebuilds entries by adding ℃ to the reply fields.
	 */
	private static String[]startshow=new String[]{"07℃","08℃","09℃","10℃","11℃","12℃","13℃","14℃","15℃"};
	private static String[]stopshow=new String[]{"02℃","03℃","04℃","05℃"};
	private static String[]protectshow=new String[]{"50℃","55℃","60℃","65℃","70℃","75℃","80℃","85℃","90℃","95℃"};
	/**
	 * Static, so selections survive between openings in the same process and preselect the
	 * pickers; these are the values sent on save.
	 */
	static String startselect="08℃",stopselect="03℃",protectselect="70℃";
	PickerView  start_pv,stop_pv,protect_pv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_wcxh);
		progressDialog=new Dialog(this,R.style.progress_dialog);
    	progressDialog.setContentView(R.layout.progress);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
		
		read_config();
		start_pv=(PickerView)findViewById(R.id.wcxh_start_pv);
		data = new ArrayList<String>();
		for (int i = 0; i <9; i++) data.add(startshow[i]);
		currentstart=find_start_index();
		start_pv.setData(data);
		start_pv.setSelected(currentstart);

		start_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				startselect = text;
			}
		});
		
		stop_pv=(PickerView)findViewById(R.id.wcxh_stop_pv);
		data1=new ArrayList<String>();
		for(int i=0;i<4;i++)
			data1.add(stopshow[i]);
		currentstop=find_stop_index();
		stop_pv.setData(data1);
		stop_pv.setSelected(currentstop);
		stop_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				stopselect= text;
			}
		});
		
		protect_pv=(PickerView)findViewById(R.id.wcxh_protect_pv);
		data2=new ArrayList<String>();
		for(int i=0;i<10;i++) data2.add(protectshow[i]);
		currentprotect=find_protect_index();
		protect_pv.setData(data2);
		protect_pv.setSelected(currentprotect);
		protect_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				protectselect= text;
			}
		});
		
		
		findViewById(R.id.config_wxch_confirm).setOnClickListener(this);
		findViewById(R.id.config_wcxh_back).setOnClickListener(this);
	}
	List<String> data = null;
	List<String> data1 = null;
	List<String> data2 = null;
	/**
	 * The three find_ methods share one rule: the first exact match wins, and no match gives 0.
	 * Here "70℃" gives 4, and "72℃" gives 0, the "50℃" entry.
	 */
	private static int find_protect_index(){
		int id=0;
		for(int i=0;i<10;i++){
			if(protectselect.equals(protectshow[i])){
				id=i;
				break;
			}
		}
		return id;
	}
	private static int find_stop_index(){
		int id=0;
		for(int i=0;i<4;i++){
			if(stopselect.equals(stopshow[i])){
				id=i;
				break;
			}
		}
		return id;
	}
	/**
	 * Written by the read_config worker thread before it posts what 1, then read by the handler on
	 * the UI thread.
	 */
	private int currentstart,currentstop,currentprotect;
	private static int find_start_index(){
		int id=0;
		for(int i=0;i<9;i++){
			if(startselect.equals(startshow[i])){
				id=i;break;
			}
		}
		return id;
	}
	private void set_config(){
		Thread mythread = new Thread() {
			public void run() {
				String cmd = "config_wcxh" + "$";
				// The defaults give "config_wcxh$08$03$70$". substring(0, 2) drops the ℃ suffix,
				// so each field is sent as exactly two characters.
				cmd = cmd + startselect.substring(0, 2)+"$"+stopselect.substring(0, 2)+"$"+
				    protectselect.substring(0, 2)+"$";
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
				String cmd = "read_wcxh_config$";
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
					// A reply of "10&04&75&" gives 10℃, 04℃ and 75℃ at indexes 3, 2 and 5. With
					// fewer than three fields, the index error is caught and what 2 is sent, so
					// the pickers are not refreshed. Any selections assigned before the missing
					// field keep their new values.
					try {
					String[] str = result.split("&");
					startselect=str[0]+"℃";
					stopselect=str[1]+"℃";
					protectselect=str[2]+"℃";
					currentstart=find_start_index();
					currentstop=find_stop_index();
					currentprotect=find_protect_index();
					msg1.what = 1;
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						msg1.what = 2;
					}
					update_test_result.sendMessage(msg1);
				}
			}
		};
		mythread.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.config_wcxh_back:
			this.finish();
			break;
		case R.id.config_wxch_confirm://保存设置按钮
			// Each empty selection blocks the save with its own toast, checked in start, stop,
			// protect order, so nothing is sent until all three are set.
			if(startselect.equals("")){
				Toast.makeText(getApplicationContext(), "请正确选择启动温差", Toast.LENGTH_SHORT).show();
				break;
			}
			if(stopselect.equals("")){
				Toast.makeText(getApplicationContext(), "请正确选择停止温差", Toast.LENGTH_SHORT).show();
				break;
			}
			if(protectselect.equals("")){
				Toast.makeText(getApplicationContext(), "请正确选择限温温度", Toast.LENGTH_SHORT).show();
				break;
			}
			set_config();
			break;

		default:
			break;
		}
	}
	private Dialog progressDialog;
	/**
	 * Bound to the main looper so the dialog and all three pickers are only touched on the UI
	 * thread. what 1 rebuilds the lists and reselects the parsed indexes; any other code just
	 * closes the dialog.
	 */
	private class Myhandler extends Handler {
		public Myhandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressDialog.dismiss();
				//更新界面选项
				data = new ArrayList<String>();
				for (int i = 0; i < 9; i++)
					data.add(startshow[i]);
				start_pv.setData(data);
				start_pv.setSelected(currentstart);
				//更新界面选项
				data1 = new ArrayList<String>();
				for (int i = 0; i < 4; i++)
					data1.add(stopshow[i]);
				stop_pv.setData(data1);
				stop_pv.setSelected(currentstop);
				//更新界面选项
				data2 = new ArrayList<String>();
				for (int i = 0; i < 10; i++)
					data2.add(protectshow[i]);
				protect_pv.setData(data2);
				protect_pv.setSelected(currentprotect);
			} else
				progressDialog.dismiss();
		}
	}
}
