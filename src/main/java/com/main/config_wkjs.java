/*
 * Lets the user view and change two device settings chosen from fixed lists, and sends them
 * through con_new. onCreate shows a progress dialog and starts read_config on a worker thread. It
 * then fills both PickerViews from the static selections. When the device reply arrives, Myhandler
 * rebuilds the lists on the main thread and moves the pickers to the values read. Because the
 * selections are static, a later instance starts from the last values read or picked.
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

public class config_wkjs extends Activity implements View.OnClickListener{
	private Dialog progressDialog;
	PickerView start_pv;
	/**
	 * Shared by all instances. It starts at "70", index 4 of startshow, until read_config or the
	 * picker replaces it.
	 */
	static String startselect = "70";
	private static String[] startshow = {"50","55","60","65","70","75","80"};
	private int startcurrent = 0;
	PickerView stop_pv;
	static String stopselect = "07";
	/**
	 * find_stop_index and the fill loops walk exactly 11 entries here and 7 in startshow, so these
	 * arrays and those loop bounds must change together.
	 */
	private static String[] stopshow = {"00","06","07","08","09","10","11","12","13","14","15"};
	private int stopcurrent = 0;
	List<String> data = null;
	List<String> data1 = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_wkjs);
		//弹出对话框
		progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		progressDialog.show();
		//获取配置信息
		read_config();
		
		//告警温度
		start_pv = (PickerView) findViewById(R.id.wkjs_wkjs_pv);
		data = new ArrayList<String>();		
		// This first fill uses whatever startselect holds right now. Myhandler repeats the fill
		// once the device reply has updated it.
		for(int i=0;i<7;i++){
			data.add(startshow[i]);
		}
		startcurrent = find_start_index();
		start_pv.setData(data);
		start_pv.setSelected(startcurrent);
		start_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Only records the text. Nothing is sent until the confirm button triggers
				// set_config.
				startselect = text;			
			}
		});
		//设定温差
		stop_pv = (PickerView) findViewById(R.id.wkjs_gbwc_pv);
		data1 = new ArrayList<String>();
		for(int i=0;i<11;i++){
			data1.add(stopshow[i]);
		}
		stopcurrent = find_stop_index();
		stop_pv.setData(data1);
		stop_pv.setSelected(stopcurrent);
		stop_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				stopselect = text;			
			}
		});
		
		findViewById(R.id.config_wkjs_confirm).setOnClickListener(this);
		findViewById(R.id.config_wkjs_back).setOnClickListener(this);
	}

	private void set_config(){
		new Thread(){
			@Override
			public void run() { 	
				// Builds a '$'-separated command from both selections; the defaults give
				// "config_wkjs$70$07$". The reply "01&" counts as success, "ERROR_PIN" gets its
				// own toast, and anything else is reported as failure.
				String msg = "config_wkjs$"+startselect+"$"+stopselect+"$";
				String result = con_new.new_send(msg,con_new.NEEDPIN);
				if(result.equals("01&")){
					runOnUiThread(new Runnable() { public void run() {
	                Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
	                }});
				}else if(result.equals("ERROR_PIN")){
					runOnUiThread(new Runnable() { public void run() {
	                Toast.makeText(getApplicationContext(), "pin码错误", Toast.LENGTH_SHORT).show();
	                }});
				}else{
					runOnUiThread(new Runnable() { public void run() {
	                Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
	                }});
				}
			}
		}.start();		
	}
	
	private void read_config(){
		new Thread(){
			@Override
			public void run() {					
				Looper looper = Looper.getMainLooper();
				// The handler is bound to the main looper, so handleMessage runs on the UI thread
				// even though it is created on this worker. That matters because it touches views
				// and the dialog.
				Handler update_test_result = new Myhandler(looper);
				Message msg1 = update_test_result.obtainMessage();
				String msg = "read_wkjs_config$";
				String result = con_new.new_send(msg,con_new.NEEDPIN);
				// Offline, error and PIN-error replies all send what 2. That only dismisses the
				// dialog and leaves the pickers as they are.
				if(result.equals("DEV_OFFLINE")){
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}else if(result.equals("ERROR")){
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}else if(result.equals("ERROR_PIN")){
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}else{
					try {
					// A reply such as "75&08&" splits to ["75","08"], since trailing empty parts
					// are dropped. That gives startselect "75" at index 5 and stopselect "08" at
					// index 3. A reply with fewer than two parts throws
					// ArrayIndexOutOfBoundsException and becomes what 2.
					String[] str = result.split("&");	
					startselect = str[0];
					stopselect  = str[1];
					System.out.println("startselect:"+startselect+"stop:"+stopselect);
					
					startcurrent = find_start_index();	
					stopcurrent  = find_stop_index();
					System.out.println("startcurrent:"+startcurrent+"stopcurrent:"+stopcurrent);
					
					msg1.what = 1;
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						msg1.what = 2;
					}
					// Sent after the try, so both the parsed case and the failed case reach the
					// handler exactly once.
					update_test_result.sendMessage(msg1);
				}
			}
		}.start();		
	}
	
	/**
	 * Linear search by exact text. A value not in the list yields 0, so the picker falls back to
	 * "00" while stopselect keeps the unmatched text.
	 */
	private static int find_stop_index(){
		for(int i=0;i<11;i++){
			if(stopselect.equals(stopshow[i])){
				return i;
			}
		}
		return 0;
	}
	
	private static int find_start_index(){
		for(int i=0;i<7;i++){
			if(startselect.equals(startshow[i])){
				return i;
			}
		}
		return 0;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.config_wkjs_back:
			this.finish();
			break;
		case R.id.config_wkjs_confirm:
			set_config();
			break;
		}			
	}					
	private class Myhandler extends Handler{	
	public Myhandler(Looper looper){
			super(looper);
		}
	@Override
	public void handleMessage(Message msg){
		// what 1 means the reply parsed. The pickers get fresh lists and move to the indexes
		// computed on the worker thread.
		if(msg.what == 1){
			progressDialog.dismiss();
			data = new ArrayList<String>();		
			for(int i=0;i<7;i++){
				data.add(startshow[i]);
			}
			start_pv.setData(data);
			start_pv.setSelected(startcurrent);
			
			data1 = new ArrayList<String>();
			for(int i=0;i<11;i++){
				data1.add(stopshow[i]);
			}
			stop_pv.setData(data1);
			stop_pv.setSelected(stopcurrent);
	  	}else{
			progressDialog.dismiss();
		}
	}	
	}
}
