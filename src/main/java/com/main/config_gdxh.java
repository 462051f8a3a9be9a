/*
 * Lets the user edit three schedule groups on a remote device and send them back as one command;
 * each group has an on/off switch, two times of day and a temperature. onCreate shows a progress
 * dialog and starts read_config on a worker thread. read_config parses the reply into the static
 * selection fields and posts a message to Myhandler on the main looper, which copies those fields
 * into the switches and buttons and closes the dialog. The time and temperature picker dialogs
 * write the same static fields, and the confirm button calls set_config, which joins every field
 * with '$' on another thread and reports the reply with a toast.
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

/**
 * Group n (1 to 3) owns switch n, time slots n and n+3, and temperature n. read_config, set_config
 * and Myhandler all rely on this pairing, so moving a slot to another group must be changed in all
 * three.
 */
public class config_gdxh extends Activity implements View.OnClickListener{

	/**
	 * Created and shown in onCreate and dismissed only by Myhandler, whichever message it
	 * receives.
	 */
	private Dialog progressDialog;
	/**
	 * currenthour, currentmin and currentwd hold the picker index computed just before a dialog
	 * opens; nothing reads them later.
	 */
	private int currenthour=0;
	private int currentmin=0;
	private int currentwd=0;
	/**
	 * The index equals the hour value, so "09" sits at index 9; the loops over this table use the
	 * bound 24, which must match its length.
	 */
	private static String[] hourshow = { "00", "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16",
			"17", "18", "19", "20", "21", "22", "23" };
	
	/**
	 * Minutes come only in 10-minute steps, so index i means i*10 minutes; a stored value such as
	 * "15" is not found and its picker opens at "00".
	 */
	private static String[] minuteshow = { "00", "10", "20", "30", "40", "50" };
	
	/**
	 * Index i means 25+i degrees, for example index 17 is "42℃"; the loops over this table use the
	 * bound 26, which must match its length.
	 */
	private static String[] wdshow = { "25℃", "26℃", "27℃", "28℃", "29℃",
			"30℃", "31℃", "32℃", "33℃", "34℃", "35℃", "36℃", "37℃", "38℃",
			"39℃", "40℃", "41℃", "42℃", "43℃", "44℃", "45℃", "46℃", "47℃",
			"48℃", "49℃", "50℃" };
	
	/**
	 * Defaults shown until read_config succeeds. Because these fields are static, values picked or
	 * read survive into the next instance of this activity. Slots 1 to 3 are the first time of
	 * groups 1 to 3, and slots 4 to 6 are their second time.
	 */
	private static String hourselect1 = "06";
	private static String minuteselect1 ="00";
	private static String hourselect2 = "12";
	private static String minuteselect2 ="00";
	private static String hourselect3 = "16";
	private static String minuteselect3 ="00";
	
	private static String hourselect4 = "09";
	private static String minuteselect4 ="30";
	private static String hourselect5 = "14";
	private static String minuteselect5 ="00";
	private static String hourselect6 = "13";
	private static String minuteselect6 ="00";
	
	/**
	 * Kept with the ℃ suffix: read_config appends it, and set_config sends only the first two
	 * characters.
	 */
	private static String wdselect1 = "42℃";
	private static String wdselect2 = "42℃";
	private static String wdselect3 = "42℃";
	
	private Button timetext1 = null;
	private Button timetext2 = null;
	private Button timetext3 = null;
	private Button timetext4 = null;
	private Button timetext5 = null;
	private Button timetext6 = null;
	private Button wd1 = null;
	private Button wd2 = null;
	private Button wd3 = null;
	private SlideSwitchView mSlideSwitchView1 = null;
	private SlideSwitchView mSlideSwitchView2 = null;
	private SlideSwitchView mSlideSwitchView3 = null;
	/**
	 * 1 means on and 0 means off; the switch listeners and read_config both write these fields.
	 */
	private static int swstate1 = 0;
	private static int swstate2 = 0;
	private static int swstate3 = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_gdxh);
		findViewById(R.id.config_gdxh_back).setOnClickListener(this);
		findViewById(R.id.config_gdxh_confirm).setOnClickListener(this);
		// The transparent progress dialog covers the screen until read_config's message reaches
		// Myhandler.
		progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.progress);
        progressDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
        progressDialog.show();
        // The worker's message is handled on the main thread, and only after onCreate returns, so
        // the views assigned below are already set when Myhandler uses them.
        read_config();
        mSlideSwitchView1 = (SlideSwitchView) findViewById(R.id.gdxh_1);  	 
		// Mirrors the switch into swstate1 so that set_config sends its current position.
		mSlideSwitchView1.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
			public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
				if(isChecked==true){
					swstate1 = 1;
					System.out.println("swstate1: "+swstate1);
	    		}
				else{
					swstate1 = 0;
	    			System.out.println("swstate1: "+swstate1);
				}
			}
		});
		mSlideSwitchView2 = (SlideSwitchView) findViewById(R.id.gdxh_2);  	 
		mSlideSwitchView2.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
			public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
				if(isChecked==true){
					swstate2 = 1;
					System.out.println("swstate2: "+swstate2);
	    		}
				else{
					swstate2 = 0;
	    			System.out.println("swstate2: "+swstate2);
				}
			}
		});
		mSlideSwitchView3 = (SlideSwitchView) findViewById(R.id.gdxh_3);  	 
		mSlideSwitchView3.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
			public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
				if(isChecked==true){
					swstate3 = 1;
					System.out.println("swstate3: "+swstate3);
	    		}
				else{
					swstate3 = 0;
	    			System.out.println("swstate3: "+swstate3);
				}
			}
		});
		
        timetext1 = (Button) findViewById(R.id.gdxh_time_1);
        // The label is built from the static fields, so it shows the defaults or the last values
        // until a read succeeds.
        timetext1.setText(hourselect1+":"+minuteselect1);
        timetext1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						showTimeDialog(1);
				}
			});
        timetext2 = (Button) findViewById(R.id.gdxh_time_2);
        timetext2.setText(hourselect2+":"+minuteselect2);
        timetext2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						showTimeDialog(2);
				}
			});
        timetext3 = (Button) findViewById(R.id.gdxh_time_3);
        timetext3.setText(hourselect3+":"+minuteselect3);
        timetext3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						showTimeDialog(3);
				}
			});
        timetext4 = (Button) findViewById(R.id.gdxh_time_4);
        timetext4.setText(hourselect4+":"+minuteselect4);
        timetext4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						showTimeDialog(4);
				}
			});
        timetext5 = (Button) findViewById(R.id.gdxh_time_5);
        timetext5.setText(hourselect5+":"+minuteselect5);
        timetext5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						showTimeDialog(5);
				}
			});
        timetext6 = (Button) findViewById(R.id.gdxh_time_6);
        timetext6.setText(hourselect6+":"+minuteselect6);
        timetext6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						showTimeDialog(6);
				}
			});
        
        // The temperature buttons get no text here; their label is set only by Myhandler after a
        // successful read or by a dialog confirm.
        wd1 = (Button) findViewById(R.id.gdxh_wd_1);
        wd1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showWdDialog(1);
				}
			});
        wd2 = (Button) findViewById(R.id.gdxh_wd_2);
        wd2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showWdDialog(2);
				}	
			});
        wd3 = (Button) findViewById(R.id.gdxh_wd_3);
        wd3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showWdDialog(3);
				}	
			});
	}
	
	/**
	 * Shows a temperature picker for group num (1 to 3). Each scroll stops and writes the matching
	 * wdselect field at once, and confirm only refreshes the button label. So a value picked and
	 * then left without confirming still goes out with the next set_config.
	 */
	protected void showWdDialog(final int num){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_wd);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // A fixed 600 by 600 pixel window, centred and slightly transparent.
        lp.width = 600;
        lp.height = 600;
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
		PickerView swpv = (PickerView) dialog.findViewById(R.id.wd);
		List<String> data = new ArrayList<String>();	
		for (int i = 0; i < 26; i++) {
			data.add(wdshow[i]);
		}
		// Preselects the stored temperature, for example "42℃" gives index 17.
		currentwd = find_wd_index(num);
		swpv.setData(data);	
		swpv.setSelected(currentwd);	
		swpv.setOnSelectListener(new PickerView.onSelectListener() {

			public void onSelect(String text) {
								if (num == 1) {
									wdselect1 = text;
								} else if (num == 2) {
									wdselect2 = text;
								} else if (num == 3) {
									wdselect3 = text;
								}
							}
		});
		Button confirm = (Button) dialog.findViewById(R.id.wd_save);
		confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
								if (num == 1) {
									wd1.setText(wdselect1);
								} else if (num == 2) {
									wd2.setText(wdselect2);
								}	else if (num == 3) {
									wd3.setText(wdselect3);
								}
								dialog.dismiss();
							}

						});
		dialog.show();
		}
	
	/**
	 * Shows an hour picker and a minute picker for time slot num (1 to 6). As in showWdDialog,
	 * each scroll writes the static hour or minute field immediately, and the confirm button only
	 * rebuilds the "HH:MM" label of that slot.
	 */
	protected void showTimeDialog(final int num){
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
		for (int i = 0; i < 24; i++) {
			data.add(hourshow[i]);
		}
		// For slot 4 with the default "09" the hour picker opens at index 9.
		currenthour = find_hour_index(num);
		hourpv.setData(data);	
		hourpv.setSelected(currenthour);	
		hourpv.setOnSelectListener(new PickerView.onSelectListener() {

				public void onSelect(String text) {
								if (num == 1) {
									hourselect1 = text;
								} else if (num == 2) {
									hourselect2 = text;
								} else if (num == 3) {
									hourselect3 = text;
								}	else if (num == 4) {
									hourselect4 = text;
								}	else if (num == 5) {
									hourselect5 = text;
								}	else if (num == 6) {
									hourselect6 = text;
								}
							}
		});
		
		List<String> data1 = new ArrayList<String>();	
		for (int i = 0; i < 6; i++) {
			data1.add(minuteshow[i]);
		}
		// For slot 4 with the default "30" the minute picker opens at index 3.
		currentmin = find_min_index(num);
		minutepv.setData(data1);	
		minutepv.setSelected(currentmin);	
		minutepv.setOnSelectListener(new PickerView.onSelectListener() {

				public void onSelect(String text) {
								if (num == 1) {
									minuteselect1 = text;
								} else if (num == 2) {
									minuteselect2 = text;
								} else if (num == 3) {
									minuteselect3 = text;
								}	else if (num == 4) {
									minuteselect4 = text;
								}	else if (num == 5) {
									minuteselect5 = text;
								}	else if (num == 6) {
									minuteselect6 = text;
								}
							}
		});
		
		Button confirm = (Button) dialog.findViewById(R.id.time_save);
		confirm.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
								if (num == 1) {
									timetext1.setText(hourselect1+":"+minuteselect1);
								} else if (num == 2) {
									timetext2.setText(hourselect2+":"+minuteselect2);
								}	else if (num == 3) {
									timetext3.setText(hourselect3+":"+minuteselect3);
								}	else if (num == 4) {
									timetext4.setText(hourselect4+":"+minuteselect4);
								}	else if (num == 5) {
									timetext5.setText(hourselect5+":"+minuteselect5);
								}	else if (num == 6) {
									timetext6.setText(hourselect6+":"+minuteselect6);
								}
								dialog.dismiss();
							}

						});
		dialog.show();
	}
	
	/**
	 * Scans hourshow for the stored hour of slot num and returns its index, or 0 when the text is
	 * not in the table. Any num other than 1 to 5 is treated as slot 6.
	 */
	private static int find_hour_index(int num){
		
		if(num==1){
			for (int i = 0; i < 24; i++) {
				if (hourselect1.equals(hourshow[i])) {
					return i;
				}
			}
		}else if (num==2){
			for (int i = 0; i < 24; i++) {
				if (hourselect2.equals(hourshow[i])) {
					return i;
				}
			}
			return 0;
		}else if (num==3){
			for (int i = 0; i < 24; i++) {
				if (hourselect3.equals(hourshow[i])) {
					return i;
				}
			}
			return 0;
		}else if (num==4){
			for (int i = 0; i < 24; i++) {
				if (hourselect4.equals(hourshow[i])) {
					return i;
				}
			}
			return 0;
		}else if (num==5){
			for (int i = 0; i < 24; i++) {
				if (hourselect5.equals(hourshow[i])) {
					return i;
				}
			}
			return 0;
		}else{
			for (int i = 0; i < 24; i++) {
				if (hourselect6.equals(hourshow[i])) {
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Same scan over minuteshow for slot num, returning 0 when no entry matches, so "45" opens at
	 * "00". Any num other than 1 to 5 is treated as slot 6.
	 */
	private static int find_min_index(int num){
		
		if(num==1){
			for (int i = 0; i < 6; i++) {
				if (minuteselect1.equals(minuteshow[i])) {
					return i;
				}
			}
		}else if (num==2){
			for (int i = 0; i < 6; i++) {
				if (minuteselect2.equals(minuteshow[i])) {
					return i;
				}
			}
			return 0;
		}else if (num==3){
			for (int i = 0; i < 6; i++) {
				if (minuteselect3.equals(minuteshow[i])) {
					return i;
				}
			}
			return 0;
		}else if (num==4){
			for (int i = 0; i < 6; i++) {
				if (minuteselect4.equals(minuteshow[i])) {
					return i;
				}
			}
			return 0;
		}else if (num==5){
			for (int i = 0; i < 6; i++) {
				if (minuteselect5.equals(minuteshow[i])) {
					return i;
				}
			}
			return 0;
		}else{
			for (int i = 0; i < 6; i++) {
				if (minuteselect6.equals(minuteshow[i])) {
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Scans wdshow for the stored temperature of group num and returns its index, or 0 when no
	 * entry matches. Any num other than 1 or 2 is treated as group 3.
	 */
	private static int find_wd_index(int num){
		
		if(num==1){
			for (int i = 0; i < 26; i++) {
				if (wdselect1.equals(wdshow[i])) {
					return i;
				}
			}
		}else if (num==2){
			for (int i = 0; i < 26; i++) {
				if (wdselect2.equals(wdshow[i])) {
					return i;
				}
			}
			return 0;
		}else{
			for (int i = 0; i < 26; i++) {
				if (wdselect3.equals(wdshow[i])) {
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Builds "config_gdxh$" followed by 18 fields, each ended by '$', in group order: switch,
	 * first hour, first minute, second hour, second minute, two-digit temperature. With the
	 * defaults and all switches off it sends
	 * "config_gdxh$0$06$00$09$30$42$0$12$00$14$00$42$0$16$00$13$00$42$".
	 */
	private void set_config(){
	    	
	    	// Runs on a new thread so the call to con_new.new_send does not run on the main
	    	// thread; it reads the static fields as they are at that moment.
	    	new Thread() {
				public void run() {
					String result=con_new.new_send("config_gdxh$"+swstate1+"$"+hourselect1+"$"+minuteselect1+"$"+hourselect4+"$"+minuteselect4+"$"+wdselect1.substring(0, 2)+"$"+swstate2+"$"+hourselect2+"$"+minuteselect2+"$"+hourselect5+"$"+minuteselect5+"$"+wdselect2.substring(0, 2)+"$"+swstate3+"$"+hourselect3+"$"+minuteselect3+"$"+hourselect6+"$"+minuteselect6+"$"+wdselect3.substring(0, 2)+"$",con_new.NEEDPIN);
					// Only the exact reply "01&" counts as success, and "ERROR_PIN" gets its own
					// message; any other reply shows the failure toast.
					if(result.equals("01&")){
					// A Toast needs a Looper, so this worker thread shows it on the main thread.
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(config_gdxh.this.getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
					}});
					}else if(result.equals("ERROR_PIN")){
						runOnUiThread(new Runnable() { public void run() {
						Toast.makeText(config_gdxh.this.getApplicationContext(), "pin码错误", Toast.LENGTH_SHORT).show();
						}});
					}else{
						runOnUiThread(new Runnable() { public void run() {
						Toast.makeText(config_gdxh.this.getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
						}});
						}
				}
			}.start();
	    }
	
	 /**
	  * Requests the stored schedule and reports to Myhandler with what 1 on a parsed reply or what
	  * 2 otherwise. A message is sent on every path that returns a reply, so the progress dialog
	  * is closed whether the read works or not.
	  */
	 private void read_config() {
	    	new Thread() {
				public void run() {
					String result=null;
            		// The handler is bound to the main looper, so handleMessage runs on the UI
            		// thread even though it is created here.
            		Looper looper = Looper.getMainLooper();
        			Handler update_test_result = new Myhandler(looper);
        			Message msg1 = update_test_result.obtainMessage();
            		String cmd = "read_gdxh_config$";
        				result = con_new.new_send(cmd,con_new.NEEDPIN);
        			if (result.equals("DEV_OFFLINE")) {
        				msg1.what = 2;
        				update_test_result.sendMessage(msg1);
        			}else if(result.equals("ERROR")){
        				msg1.what = 2;
        				update_test_result.sendMessage(msg1);
        			}else if(result.equals("ERROR_PIN")){
        				msg1.what = 2;
        				update_test_result.sendMessage(msg1);
        			}else{
        				// three groups of switch state, two times and temperature, separated by '&'
        				try {
        				// Expects at least 18 fields in the same order set_config sends them. For
        				// example, a reply starting "1&06&00&09&30&42&" sets swstate1 to 1 and
        				// wdselect1 to "42℃". With too few fields or a non-numeric switch the
        				// catch sets what 2, but fields assigned before the failure keep their new
        				// values.
        				String[] str = result.split("&");
        				swstate1 = Integer.parseInt(str[0]);
            			hourselect1 = str[1];
            			minuteselect1 = str[2];
            			hourselect4 = str[3];
            			minuteselect4 = str[4];
            			wdselect1 = str[5]+"℃";
            			swstate2 = Integer.parseInt(str[6]);
            			hourselect2 = str[7];
            			minuteselect2 = str[8];
            			hourselect5 = str[9];
            			minuteselect5 = str[10];
            			wdselect2 = str[11]+"℃";
            			swstate3 = Integer.parseInt(str[12]);
            			hourselect3 = str[13];
            			minuteselect3 = str[14];
            			hourselect6 = str[15];
            			minuteselect6 = str[16];
            			wdselect3 = str[17]+"℃";
        				msg1.what = 1;
        				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
        					msg1.what = 2;
        				}
        				// Sent after the try so that both the parsed and the failed outcomes reach
        				// the handler.
        				update_test_result.sendMessage(msg1);
        			}
				}
			}.start();
			}

	
	@Override
	public void onClick(View v) {
			// Only the back and confirm buttons are routed here; every picker button has its own
			// listener.
			switch (v.getId()) {
			case R.id.config_gdxh_back:
					finish();
					break;
			case R.id.config_gdxh_confirm:
					set_config();
					break;

			}

			}
	
	/**
	 * An inner class so that handleMessage can reach the activity's views and the progress dialog.
	 */
	private class Myhandler extends Handler{

		public Myhandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// what 1 means read_config filled all fields; any other value only closes the progress
			// dialog and leaves the labels as they were.
			if(msg.what==1){
				progressDialog.dismiss();
				// A switch value of 1 checks the switch, and any other number unchecks it.
				if(swstate1 ==1){
					mSlideSwitchView1.setChecked(true);
				}else{
					mSlideSwitchView1.setChecked(false);
				}
				timetext1.setText(hourselect1+":"+minuteselect1);
				timetext4.setText(hourselect4+":"+minuteselect4);
				wd1.setText(wdselect1);
				if(swstate2 ==1){
					mSlideSwitchView2.setChecked(true);
				}else{
					mSlideSwitchView2.setChecked(false);
				}
				timetext2.setText(hourselect2+":"+minuteselect2);
				timetext5.setText(hourselect5+":"+minuteselect5);
				wd2.setText(wdselect2);
				if(swstate3 ==1){
					mSlideSwitchView3.setChecked(true);
				}else{
					mSlideSwitchView3.setChecked(false);
				}
				timetext3.setText(hourselect3+":"+minuteselect3);
				timetext6.setText(hourselect6+":"+minuteselect6);
				wd3.setText(wdselect3);
			}else{
				progressDialog.dismiss();
			}
		}

		}
	
}
