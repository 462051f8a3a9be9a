/*
 * Edits a device configuration made of three on/off switches and two list choices, then writes it
 * back through con_new. onCreate shows a progress dialog, starts read_config on a worker thread
 * and wires up the views. Switch listeners store 0 or 1 in swstate1 to swstate3, and picker
 * listeners store the chosen text. Myhandler runs on the main looper and either applies a parsed
 * reply to all five views or reports failure. Confirm sends the current static values, so whatever
 * was last read or touched is what gets written.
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
import com.example.compoundbuttonview.view.SlideSwitchView;
import com.jingchen.timerpicker.PickerView;

import java.util.ArrayList;
import java.util.List;

public class config_ysbj extends Activity implements View.OnClickListener{
	private Dialog progressDialog;
	PickerView sw_pv;
	static String swselect = "20";
	/**
	 * This order is the picker order: "80" is index 0, "50" index 1 and "20" index 2.
	 * find_sw_index loops over exactly 3 entries.
	 */
	private static String[] swshow = {"80","50","20"};
	private int currentsw = 0;
	PickerView wd_pv;
	static String wdselect = "40℃";
	/**
	 * Entries carry the ℃ sign. set_config strips it with substring(0,2) and read_config appends
	 * it again, so each value needs exactly two digits before the sign.
	 */
	private static String[] wdshow = {"35℃","40℃","45℃","50℃",};
	private int currentwd = 0;
	List<String> data = null;
	List<String> data1 = null;
	private SlideSwitchView mSlideSwitchView1 = null;
	private SlideSwitchView mSlideSwitchView2 = null;
	private SlideSwitchView mSlideSwitchView3 = null;
	/**
	 * Static, so switch states survive between instances. They are only pushed into the switch
	 * views when a reply parses (what 1).
	 */
	private static int swstate1 = 0;
	private static int swstate2 = 0;
	private static int swstate3 = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_ysbj);
		//弹出对话框
		progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(
		android.R.color.transparent);
		progressDialog.show();
		//读取
		read_config();
		
		//开启压缩机选择开关
		mSlideSwitchView1 = (SlideSwitchView) findViewById(R.id.ysbj_1);
		mSlideSwitchView1.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener()
		{
			@Override
			public void onSwitchChange(SlideSwitchView switchView,
					boolean isChecked)
			{
				// Only updates the stored state. The device is not told until confirm.
				if (isChecked)
				{	
					swstate1 = 1;
					System.out.println("swstate1: "+swstate1);		
				}
				else
				{		
					swstate1 = 0;
					System.out.println("swstate1: "+swstate1);
				}
			}
		});
		//压缩机循环启动选择开关
		mSlideSwitchView2 = (SlideSwitchView) findViewById(R.id.ysbj_2);
		mSlideSwitchView2.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener()
		{
			@Override
			public void onSwitchChange(SlideSwitchView switchView,
					boolean isChecked)
			{
				if (isChecked)
				{				
				swstate2 = 1;	
				System.out.println("swstate2: "+swstate2);
				}
				else
				{				
				swstate2 = 0;
				System.out.println("swstate2: "+swstate2);
				}
			}
		});
		//风扇选择开关
		mSlideSwitchView3 = (SlideSwitchView) findViewById(R.id.ysbj_3);
		mSlideSwitchView3.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener()
		{
			@Override
			public void onSwitchChange(SlideSwitchView switchView,
					boolean isChecked)
			{
				if (isChecked)
				{				
				swstate3 = 1;	
				System.out.println("swstate3: "+swstate3);
				}
				else
				{				
				swstate3 = 0;
				System.out.println("swstate3: "+swstate3);
				}
			}
		});
		//压缩机循环周期
		sw_pv = (PickerView) findViewById(R.id.ysbj_sw_pv);
		data = new ArrayList<String>();		
		for(int i=0;i<3;i++){
			data.add(swshow[i]);
		}
		// The default "20" maps to index 2. Any text not in swshow falls back to index 0.
		currentsw = find_sw_index();
		sw_pv.setData(data);
		sw_pv.setSelected(currentsw);
		sw_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				swselect = text;			
			}
		});	
		//压缩机循环启动温度
		wd_pv = (PickerView) findViewById(R.id.ysbj_wd_pv);
		data1 = new ArrayList<String>();
		for(int i=0;i<4;i++){
			data1.add(wdshow[i]);
		}
		currentwd = find_wd_index();
		wd_pv.setData(data1);
		wd_pv.setSelected(currentwd);
		wd_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				wdselect = text;			
			}
		});
		
		findViewById(R.id.config_ysbj_confirm).setOnClickListener(this);
		findViewById(R.id.config_ysbj_back).setOnClickListener(this);
	}
	
	/**
	 * Linear search by exact text, including the ℃ sign. A reading like "42℃" has no match and
	 * gives index 0.
	 */
	private static int find_wd_index(){
		for(int i=0;i<4;i++){
			if(wdselect.equals(wdshow[i])){
				return i;
			}
		}
		return 0;
	}
	
	private static int find_sw_index(){
		for(int i=0;i<3;i++){
			if(swselect.equals(swshow[i])){
				return i;
			}
		}
		return 0;
	}
	private void set_config(){
		new Thread(){
			@Override
			public void run() { 	
				// Field order must match what read_config parses: switch 1, cycle value, switch 2,
				// temperature digits, switch 3. With the defaults and all switches on, this is
				// "config_ysbj$1$20$1$40$1$".
				String msg = "config_ysbj$"+swstate1+"$"+swselect+"$"+
				swstate2+"$"+wdselect.substring(0,2)+"$"+swstate3+"$";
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
				Handler update_test_result = new Myhandler(looper);
				Message msg1 = update_test_result.obtainMessage();
				String msg = "read_ysbj_config$";
				String result = con_new.new_send(msg,con_new.NEEDPIN);
				// Offline and PIN errors send what 2, which closes the dialog silently. "ERROR"
				// and parse failures send what 3, which also shows a read-failure toast.
				if(result.equals("DEV_OFFLINE")){
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}else if(result.equals("ERROR")){
					msg1.what = 3;
					update_test_result.sendMessage(msg1);
				}else if(result.equals("ERROR_PIN")){
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}else{
					try {
					// Expects five '&'-separated parts. A reply "1&50&0&40&1&" gives swstate1 1,
					// swselect "50" (index 1), swstate2 0, wdselect "40℃" (index 1) and swstate3
					// 1. A non-numeric switch value or a short reply lands in the catch.
					String[] str = result.split("&");	
					swstate1 = Integer.parseInt(str[0]);
					swselect = str[1];
					swstate2 = Integer.parseInt(str[2]);
					wdselect = str[3]+"℃";
					swstate3 = Integer.parseInt(str[4]);
					
					// The indexes are computed here on the worker thread and read by Myhandler
					// after sendMessage.
					currentwd = find_wd_index();	
					currentsw  = find_sw_index();

					msg1.what = 1;
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						msg1.what = 3;
					}
					update_test_result.sendMessage(msg1);
				}
			}
		}.start();		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.config_ysbj_back:
			this.finish();
			break;
		case R.id.config_ysbj_confirm:
			// Refuses to send an empty temperature, because set_config takes its first two
			// characters.
			if(wdselect.equals("")){
				Toast.makeText(getApplicationContext(), 
					"请正确选择报警温度", Toast.LENGTH_SHORT).show();
			}else{
				set_config();
			}
			break;
		}			
	}					
	private class Myhandler extends Handler{	
	public Myhandler(Looper looper){
			super(looper);
		}
	@Override
	public void handleMessage(Message msg){
		if(msg.what == 1){
			progressDialog.dismiss();
			// Each switch is set explicitly in both directions. That makes the view match the
			// state read, whatever the user toggled before the reply came.
			if(swstate1 == 1){
				mSlideSwitchView1.setChecked(true);
			}else{
				mSlideSwitchView1.setChecked(false);
			}
			
			// The lists are rebuilt before selecting, so setSelected uses indexes into the same
			// arrays the finders searched.
			data = new ArrayList<String>();		
			for(int i=0;i<3;i++){
				data.add(swshow[i]);
			}
			sw_pv.setData(data);
			sw_pv.setSelected(currentsw);
			
			data1 = new ArrayList<String>();		
			for(int i=0;i<4;i++){
				data1.add(wdshow[i]);
			}
			wd_pv.setData(data1);
			wd_pv.setSelected(currentwd);
			
			if(swstate2 == 1){
				mSlideSwitchView2.setChecked(true);
			}else{
				mSlideSwitchView2.setChecked(false);
			}
			
			if(swstate3 == 1){
				mSlideSwitchView3.setChecked(true);
			}else{
				mSlideSwitchView3.setChecked(false);
			}
	  	}else if(msg.what == 3){
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), 
					"设备数据读取失败", Toast.LENGTH_SHORT).show();
	  	}else{
			progressDialog.dismiss();
		}
	}	
	}
}
