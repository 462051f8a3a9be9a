/*
 * A settings screen for three timed entries, each with an on/off switch, a start time and a
 * temperature from 40 to 70 in steps of 5. onCreate shows a progress dialog and starts
 * read_config, which fetches the stored values through con_new.new_send on a worker thread.
 * Myhandler, on the main looper, then copies those values into the widgets and dismisses the
 * dialog. The switch listeners and the picker dialogs write into static selection fields, and the
 * confirm button sends all twelve values through set_config. Because the state is static, it
 * outlives any one instance of the activity.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;
import com.example.compoundbuttonview.view.SlideSwitchView;
import com.jingchen.timerpicker.PickerView;

import java.util.ArrayList;
import java.util.List;

public class config_dsjr extends Activity implements View.OnClickListener{

	/**
	 * Picker labels. An hour's index equals its value, a minute's index is minute/10, and a
	 * temperature's index is found by find_index.
	 */
	private static String[] hourshow = {"00","01","02","03","04","05","06","07","08","09","10","11","12","13","14","15",
 "16","17","18","19","20","21","22","23",};
	private static String[] minuteshow = {"00","10","20","30","40","50"};
	private static String[] wdshow = {"40℃","45℃","50℃","55℃","60℃","65℃","70℃",};
	/**
	 * These defaults are shown until read_config succeeds. Because they are static, the last read
	 * or picked values persist when the activity is created again.
	 */
	private  static String hourselect1 = "04";
	private  static String minuteselect1 = "00";
	private  static String hourselect2 = "15";
	private  static String minuteselect2 = "00";
	private  static String hourselect3 = "11";
	private  static String minuteselect3 = "00";
	private  static String wdselect1 = "55℃";
	private  static String wdselect2 = "55℃";
	private  static String wdselect3 = "55℃";
	private Button timetext1 = null;
	private Button timetext2 = null;
	private Button timetext3 = null;
	private Button wd1 = null;
	private Button wd2 = null;
	private Button wd3 = null;
	private SlideSwitchView mSlideSwitchView1 = null;
	private SlideSwitchView mSlideSwitchView2 = null;
	private SlideSwitchView mSlideSwitchView3 = null;
	/**
	 * 1 means on and 0 means off; the value is sent to the device as is.
	 */
	private static int swstate1 = 0;
	private static int swstate2 = 0;
	private static int swstate3 = 0;
	/**
	 * Picker positions recomputed from the selection strings each time showTimeDialog opens.
	 */
	private static int currenthour1 = 0;
	private static int currenthour2 = 0;
	private static int currenthour3 = 0;
	private static int currentmin1 = 0;
	private static int currentmin2 = 0;
	private static int currentmin3 = 0;
	/**
	 * Index in wdshow of the temperature for the dialog that is currently open.
	 */
	private static int currentwd = 0;
	private Dialog progressDialog ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_dsjr);
		findViewById(R.id.config_dsjr_confirm).setOnClickListener(this);
		findViewById(R.id.config_dsjr_back).setOnClickListener(this);
		
		progressDialog = new Dialog(config_dsjr.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The dialog is shown before the read starts, and Myhandler dismisses it whether the read
		// succeeds or fails.
		progressDialog.show();
		read_config();

		
		mSlideSwitchView1 = (SlideSwitchView) findViewById(R.id.dsjr_1);
		// The switch listeners only update static state; nothing is sent until the confirm button
		// is pressed.
		mSlideSwitchView1.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {

			@Override
			public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
				if(isChecked){
					swstate1  = 1;
					System.out.println("swstate1: "+swstate1);
				}
				else{
					swstate1  = 0;
					System.out.println("swstate1: "+swstate1);
				}
					
			}
		});
		
		mSlideSwitchView2 = (SlideSwitchView) findViewById(R.id.dsjr_2);
		mSlideSwitchView2.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {

			@Override
			public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
				if(isChecked){
					swstate2  = 1;
					System.out.println("swstate2: "+swstate2);
				}
				else{
					swstate2  = 0;
					System.out.println("swstate2: "+swstate2);
				}					
			}
		});
		
		mSlideSwitchView3 = (SlideSwitchView) findViewById(R.id.dsjr_3);
		mSlideSwitchView3.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {

			@Override
			public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
				if(isChecked){
					swstate3  = 1;
					System.out.println("swstate3: "+swstate3);
				}
				else{
					swstate3  = 0;
					System.out.println("swstate3: "+swstate3);
				}
			}
		});
		
		
		timetext1 = (Button) findViewById(R.id.dsjr_time_1);
		// The label starts from the static values and is refreshed by Myhandler once the read
		// completes.
		timetext1.setText(hourselect1+":"+minuteselect1);
		timetext1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog(1);
			}
		});
		
		timetext2 = (Button) findViewById(R.id.dsjr_time_2);
		timetext2.setText(hourselect2+":"+minuteselect2);
		timetext2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog(2);
			}
		});
		
		timetext3 = (Button) findViewById(R.id.dsjr_time_3);
		timetext3.setText(hourselect3+":"+minuteselect3);
		timetext3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog(3);
			}
		});
		
		wd1 = (Button) findViewById(R.id.dsjr_wd_1);
		wd1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWdDialog(1);
			}
		});
		wd2 = (Button) findViewById(R.id.dsjr_wd_2);
		wd2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWdDialog(2);
			}
		});
		wd3 = (Button) findViewById(R.id.dsjr_wd_3);
		wd3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWdDialog(3);
			}
		});

	
	
	}
	
	/**
	 * Opens the temperature picker for entry num (1 to 3). onSelect writes wdselectN immediately,
	 * so a pick is kept even if the dialog is closed without saving, but the button label changes
	 * only on save.
	 */
	protected void showWdDialog(final int num) {

		final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.dialog_wd);
	    Window dialogWindow = dialog.getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
        dialogWindow.setGravity(Gravity.CENTER);  
        lp.width = 600; // 宽度  
        lp.height = 600; // 高度
        lp.alpha = 0.9f;  
        // find_index turns the current label into a picker position, so "55℃" gives 3.
        currentwd = find_index(num);
        dialogWindow.setAttributes(lp);
       
		final PickerView swpv = (PickerView)dialog.findViewById(R.id.wd);
		List<String> data = new ArrayList<String>();
		for(int i=0; i<7; i++){						
			data.add(wdshow[i]);
		}	
		swpv.setData(data);
		swpv.setSelected(currentwd);
		swpv.setOnSelectListener(new PickerView.onSelectListener() {			
			@Override
			public void onSelect(String text) {
			if(num==1)
				wdselect1 = text;
			else if(num==2)
				wdselect2 = text;
			else if(num==3)
				wdselect3 = text;
			}
		});
		
		Button confirm = (Button)dialog.findViewById(R.id.wd_save);
		confirm.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(num==1)
					wd1.setText(wdselect1);
				else if(num==2)
					wd2.setText(wdselect2);
				else if(num==3)
					wd3.setText(wdselect3);
			    dialog.dismiss();
			}
		});
       
		dialog.show();	
	}
	/**
	 * Opens the hour and minute pickers for entry num. Any num other than 1 or 2 preselects entry
	 * 3. As with temperatures, picks update the static strings at once and the button label only
	 * on save.
	 */
	protected void showTimeDialog(final int num) {
		
		final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.dialog_time);
	    Window dialogWindow = dialog.getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
        dialogWindow.setGravity(Gravity.CENTER);  
        lp.width = 600; // 宽度  
        lp.height = 600; // 高度
        lp.alpha = 0.9f;  
        dialogWindow.setAttributes(lp);
		final PickerView hourpv = (PickerView)dialog.findViewById(R.id.hour);
		final PickerView minutepv = (PickerView)dialog.findViewById(R.id.minute);
		
		List<String> data = new ArrayList<String>();
		for(int i=0; i<24; i++){						
			data.add(hourshow[i]);
		}
		// The hour string parses straight to its index, so "04" gives 4, which is hourshow[4].
		currenthour1 = Integer.parseInt(hourselect1);
		currenthour2 = Integer.parseInt(hourselect2);
		currenthour3 = Integer.parseInt(hourselect3);
	if(num==1){
		hourpv.setData(data);
		hourpv.setSelected(currenthour1);
	}else if(num==2){
		hourpv.setData(data);
		hourpv.setSelected(currenthour2);
	}else{
		hourpv.setData(data);
		hourpv.setSelected(currenthour3);
	}
		
		hourpv.setOnSelectListener(new PickerView.onSelectListener() {			
			@Override
			public void onSelect(String text) {
			if(num==1)
				hourselect1 = text;
			else if(num==2)
				hourselect2 = text;
			else if(num==3)
				hourselect3 = text;
			}
		});
		
		List<String> data1 = new ArrayList<String>();
		for(int i=0; i<6; i++){						
			data1.add(minuteshow[i]);
		}
		// minutes come in steps of ten, so the picker index is minute/10
		currentmin1 = Integer.parseInt(minuteselect1)/10;
		currentmin2 = Integer.parseInt(minuteselect2)/10;
		currentmin3 = Integer.parseInt(minuteselect3)/10;
    // For example, minuteselect2 "30" gives 3, which is minuteshow[3].
    if(num==1){
    	minutepv.setData(data1);
    	minutepv.setSelected(currentmin1);
    }else if(num==2){
    	minutepv.setData(data1);
    	minutepv.setSelected(currentmin2);
    }else{
    	minutepv.setData(data1);
    	minutepv.setSelected(currentmin3);
    }
		
		minutepv.setOnSelectListener(new PickerView.onSelectListener() {
			
			
			@Override
			public void onSelect(String text) {
		if(num==1)	
			minuteselect1 = text;
		else if(num==2)
			minuteselect2 = text;
		else if(num==3)
			minuteselect3 = text;
			}
		});
		
		Button confirm = (Button)dialog.findViewById(R.id.time_save);
		confirm.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(num==1)
					timetext1.setText(hourselect1+":"+minuteselect1);
				else if(num==2)
					timetext2.setText(hourselect2+":"+minuteselect2);
				else if(num==3)
					timetext3.setText(hourselect3+":"+minuteselect3);
			    dialog.dismiss();
			}
		});

		dialog.show();	
	}
	
	
	/**
	 * Returns the wdshow index of entry num's current temperature, or 0 ("40℃") when nothing
	 * matches. Any num other than 1 or 2 is treated as entry 3.
	 */
	private static int find_index(int num){
		if(num == 1){
			for(int i = 0;i<7;i++){
				if(wdselect1.equals(wdshow[i]))
					return i;
			}
		}else if(num==2){
			for(int i = 0;i<7;i++){
				if(wdselect2.equals(wdshow[i]))
					return i;
			}			
		}else{
			for(int i = 0;i<7;i++){
				if(wdselect3.equals(wdshow[i]))
					return i;
			}			
		}
		return 0;
	}
	
	/**
	 * Builds a command of twelve '$'-separated fields: switch, hour, minute and temperature for
	 * each entry in turn. substring(0,2) drops the unit, so "55℃" is sent as "55". The work runs
	 * on a thread because new_send can block for about 11 s. A reply of "01&" means success,
	 * ERROR_PIN gets its own message, and anything else, including DEV_OFFLINE, shows the failure
	 * toast on the UI thread.
	 */
	private void set_config(){
		new Thread() {
			@Override
			public void run() {
				String retString = con_new.new_send("config_dsjr$"+swstate1+"$"+hourselect1+"$"+minuteselect1+"$"
											+wdselect1.substring(0,2)+"$"+swstate2+"$"+hourselect2+"$"+
											minuteselect2+"$"+wdselect2.substring(0,2)+"$"+swstate3+"$"
											+hourselect3+"$"+minuteselect3+"$"+wdselect3.substring(0,2)+"$",con_new.NEEDPIN);
				if (retString.equals("01&")) {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_dsjr.this.getApplicationContext(),"设置成功", Toast.LENGTH_SHORT).show();
					}});
				}else if (retString.equals("ERROR_PIN")) {
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_dsjr.this.getApplicationContext(),"pin码错误", Toast.LENGTH_SHORT).show();
					}});
				}else{
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_dsjr.this.getApplicationContext(),"设置失败", Toast.LENGTH_SHORT).show();
					}});
				}	
			}
			
		}.start();
	}
	
	
	
	/**
	 * Requests the stored settings and expects twelve '&'-separated fields in the same order
	 * set_config sends them. Each error reply or malformed reply posts what=2, which only
	 * dismisses the progress dialog.
	 */
	private void read_config() {
		new Thread() {
			@Override
			public void run() {
				Looper mainLooper = Looper.getMainLooper();
				Handler update_test_result = new Myhandler(mainLooper);
				Message msg1 = update_test_result.obtainMessage();
				String cmd = "read_dsjr_config$";
				String retstring = con_new.new_send(cmd,con_new.NEEDPIN);
				if (retstring.equals("DEV_OFFLINE")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				} else if (retstring.equals("ERROR")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				} else if (retstring.equals("ERROR_PIN")) {
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}else {
					// For example, "1&04&00&55&0&15&00&55&0&11&00&55&" splits into 12 fields,
					// because split drops the trailing empty one.
					String strs[] = retstring.split("&");
					// The reply is checked before any static field is written, so a malformed
					// reply leaves the earlier values untouched.
					if (!is_config_valid(strs)) {
						msg1.what = 2;
						update_test_result.sendMessage(msg1);
						return;
					}
                   swstate1 = Integer.parseInt(strs[0]);
                   hourselect1 = strs[1];
                   minuteselect1 = strs[2];
                   // The unit is appended so the label matches a wdshow entry that find_index can
                   // locate.
                   wdselect1 = strs[3]+"℃";
                   swstate2 = Integer.parseInt(strs[4]);
                   hourselect2 = strs[5];
                   minuteselect2 = strs[6];
                   wdselect2 = strs[7]+"℃";
                   swstate3 = Integer.parseInt(strs[8]);
                   hourselect3 = strs[9];
                   minuteselect3 = strs[10];
                   wdselect3 = strs[11]+"℃";                   

					// The static fields are written on this worker thread before the message is
					// sent, and the handler reads them on the main thread.
					msg1.what = 1;
					update_test_result.sendMessage(msg1);
				}
			}
		}.start();
	}
	
	

	/**
	 * Fields 3, 7 and 11 are temperatures and only need at least two characters, matching the two
	 * that set_config sends back. The other nine must parse as integers. Fields beyond the twelfth
	 * are ignored.
	 */
	private static boolean is_config_valid(String[] strs) {
		if (strs == null || strs.length < 12)
			return false;
		try {
			for (int i = 0; i < 12; i++) {
				if (i % 4 == 3) {
					if (strs[i].length() < 2)
						return false;
				} else {
					Integer.parseInt(strs[i]);
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Back closes the screen and confirm sends the current selections. No other view is registered
	 * with this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.config_dsjr_back:
			this.finish();
			break;
		case R.id.config_dsjr_confirm:
			set_config();
			break;
		default:
			break;
		}
		
	}

	
	/**
	 * Bound to the main looper so widget updates run on the UI thread. what=1 refreshes all three
	 * entries from the static fields, and any other value only dismisses the progress dialog.
	 */
	private class Myhandler extends Handler {
		public Myhandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressDialog.dismiss();	
				if(swstate1 == 1)
					mSlideSwitchView1.setChecked(true);
				else
					mSlideSwitchView1.setChecked(false);
				timetext1.setText(hourselect1+":"+minuteselect1);
				wd1.setText(wdselect1);
				if(swstate2 == 1)
					mSlideSwitchView2.setChecked(true);
				else
					mSlideSwitchView2.setChecked(false);	
				timetext2.setText(hourselect2+":"+minuteselect2);
				wd2.setText(wdselect2);
				if(swstate3 == 1)
					mSlideSwitchView3.setChecked(true);
				else
					mSlideSwitchView3.setChecked(false);
				timetext3.setText(hourselect3+":"+minuteselect3);
				wd3.setText(wdselect3);
			} else {              			
				progressDialog.dismiss();
			}
		}
	}
	
	
	
	
}
