/*
 * Lets the user view and edit six time slots grouped under three on/off switches, then writes them
 * back to a device. onCreate wires the views and starts read_config, whose worker thread passes a
 * read command to con_new.new_send, parses the '&'-separated reply into the static fields, and
 * posts a Message to Myhandler on the main looper, which hides the progress dialog and, on
 * success, copies the fields onto the switches and buttons. showTimeDialog edits one slot's fields
 * through two pickers, and the confirm button runs set_config, which joins every field into one
 * '$'-separated command on another thread and toasts the reply.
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
import com.example.compoundbuttonview.view.SlideSwitchView.OnSwitchChangedListener;
import com.jingchen.timerpicker.PickerView;
import com.jingchen.timerpicker.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

public class Rconfig_sjd extends Activity implements OnClickListener{
	
	private Dialog progressDialog;	
	
	/**
	 * Hour labels are zero-padded two-digit strings, so a slot's hour is matched against this
	 * table by string equality, not by number.
	 */
	private static	String hourshow[] ={"00", "01", "02", "03", "04",
		"05", "06", "07", "08", "09",
		"10", "11", "12", "13", "14",
		"15", "16", "17", "18" , "19",
		"20", "21", "22", "23"};   // 定义24小时数组
	/**
	 * Minutes step by ten; a stored minute such as "15" matches no entry here, and find_min_index
	 * then falls back to index 0.
	 */
	private static	String minuteshow[] ={"00", "10", "20", "30", "40", "50"};   // 定义分钟数组
	
	/**
	 * Each slot keeps its hour and minute as strings exactly as they are sent; these values are
	 * only defaults shown until a read reply replaces them. Being static, they are shared by every
	 * instance of this activity and outlast a finished instance within the same process.
	 */
	private static  String hourselect1 = "06";
	private static  String minuteselect1 = "00";
	private static  String hourselect2 = "12";
	private static  String minuteselect2 = "00";
	private static  String hourselect3 = "16";
	private static  String minuteselect3 = "00";
	private static  String hourselect4 = "09";
	private static  String minuteselect4 = "30";
	private static  String hourselect5 = "14";
	private static  String minuteselect5 = "00";
	private static  String hourselect6 = "13";
	private static  String minuteselect6 = "00";
	
	private Button timetext1 = null;
	private Button timetext2 = null;
	private Button timetext3 = null;
	private Button timetext4 = null;
	private Button timetext5 = null;
	private Button timetext6 = null;
	
	private SlideSwitchView mSlideSwitchView1 = null;
	private SlideSwitchView mSlideSwitchView2 = null;
	private SlideSwitchView mSlideSwitchView3 = null;
	
	/**
	 * Switch states are 1 for on and 0 for off; switch 1 goes with slots 1 and 4, switch 2 with
	 * slots 2 and 5, switch 3 with slots 3 and 6, matching their grouping in both the command and
	 * the reply.
	 */
	private static int swstate1 = 0;
	private static int swstate2 = 0;
	private static int swstate3 = 0;
	
	/**
	 * Picker start indexes, overwritten each time a time dialog opens.
	 */
	private int currenthour = 0;
	private int currentmin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rsxh_sjd);
		findViewById(R.id.config_sjd_back).setOnClickListener(this);
		findViewById(R.id.config_sjd_confirm).setOnClickListener(this);
        // The read is started before the switches and buttons are found, yet its result cannot
        // reach them early: Myhandler runs on the main looper, which stays busy in this onCreate
        // until it returns.
        read_config();		
        progressDialog = new Dialog(Rconfig_sjd.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The progress dialog stays up until Myhandler handles the read result, whether it
		// succeeded or failed.
		progressDialog.show();
		
//		定义开关1状态
		
		mSlideSwitchView1 = (SlideSwitchView) findViewById(R.id.sjd_1);
        // Flipping a switch only updates the shared state; nothing is sent until the confirm
        // button runs set_config.
        mSlideSwitchView1.setOnChangeListener(new OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
            	if(isChecked)
            	{
            		swstate1=1;
            		System.out.println("swstate1: "+swstate1);
            	}
            	else
            	{
            		swstate1=0;
            		System.out.println("swstate1: "+swstate1);
            	}
            }
        });
		
//		定义开关2状态
		
		mSlideSwitchView2 = (SlideSwitchView) findViewById(R.id.sjd_2);
        mSlideSwitchView2.setOnChangeListener(new OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
            	if(isChecked)
            	{
            		swstate2=1;
            		System.out.println("swstate2: "+swstate2);
            	}
            	else
            	{
            		swstate2=0;
            		System.out.println("swstate2: "+swstate2);
            	}
            }
        });
		
//		定义开关3状态
		
		mSlideSwitchView3 = (SlideSwitchView) findViewById(R.id.sjd_3);
		mSlideSwitchView3.setOnChangeListener(new OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
            	if(isChecked)
            	{
            		swstate3=1;
            		System.out.println("swstate3: "+swstate3);
            	}
            	else
            	{
            		swstate3=0;
            		System.out.println("swstate3: "+swstate3);
            	}
            }
        });
		
		//设置第一组时间
		timetext1 = (Button)findViewById(R.id.sjd_time_1);
		// Shows the default or previously held value at once; Myhandler overwrites the label when
		// the read succeeds.
		timetext1.setText(hourselect1+":"+minuteselect1);
		timetext1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showTimeDialog(1);
			}
		});

		//设置第二组时间
		timetext2 = (Button)findViewById(R.id.sjd_time_2);
		timetext2.setText(hourselect2+":"+minuteselect2);
		timetext2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showTimeDialog(2);
			}
		});
		
		//设置第三组时间
		timetext3 = (Button)findViewById(R.id.sjd_time_3);
		timetext3.setText(hourselect3+":"+minuteselect3);
		timetext3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showTimeDialog(3);
			}
		});
		
		//设置第四组时间
		timetext4 = (Button)findViewById(R.id.sjd_time_4);
		timetext4.setText(hourselect4+":"+minuteselect4);
		timetext4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showTimeDialog(4);
			}
		});
		
		//设置第五组时间
		timetext5 = (Button)findViewById(R.id.sjd_time_5);
		timetext5.setText(hourselect5+":"+minuteselect5);
		timetext5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showTimeDialog(5);
			}
		});
		
		//设置第六组时间
		timetext6 = (Button)findViewById(R.id.sjd_time_6);
		timetext6.setText(hourselect6+":"+minuteselect6);
		timetext6.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showTimeDialog(6);
			}
		});
	}
	
	
	/**
	 * 显示选择时间的Dialog
	 */
	protected void showTimeDialog(final int num) {
		// Opens a picker dialog for slot num (1 to 6). Each picker choice is written straight into
		// that slot's static field as soon as it is selected; the Save button only refreshes the
		// slot's label and closes the dialog, so a dialog closed another way still leaves the
		// chosen value in place for set_config to send.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_time);
		Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // These sizes are in pixels, so the dialog's apparent size varies with screen density.
        lp.width = 600; // 宽度
        lp.height = 600; // 高度
        lp.alpha = 0.9f; // 透明度
        dialogWindow.setAttributes(lp);
		
		PickerView hourpv = (PickerView) dialog.findViewById(R.id.hour);
		PickerView minutepv = (PickerView) dialog.findViewById(R.id.minute);

		List<String> data1 = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			data1.add(hourshow[i]);
		}
		
		// Starts the hour picker on the slot's current value, for example hourselect4 "09" gives
		// index 9.
		currenthour = find_hour_index(num);
		hourpv.setData(data1);
		hourpv.setSelected(currenthour);
		// A num outside 1 to 6 matches no branch here, so the selection is not stored.
		hourpv.setOnSelectListener(new onSelectListener() {
			@Override public void onSelect(String text) {
				
				if(num==1)
				{
					hourselect1 = text;
				}
				else if (num==2)
				{
					hourselect2 = text ;
				}
				else if (num==3)
				{
					hourselect3 = text ;
				}
				else if (num==4)
				{
					hourselect4 = text ;
				}
                else if (num==5)
				{
					hourselect5 = text ;
				}
				else if (num==6)
				{
					hourselect6 = text ;
				}
			}
		});


		List<String> data2 = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			data2.add(minuteshow[i]);
		}
		// For example minuteselect4 "30" gives index 3 in minuteshow.
		currentmin = find_min_index(num);
		minutepv.setData(data2);
		minutepv.setSelected(currentmin);
		minutepv.setOnSelectListener(new onSelectListener() {
			@Override public void onSelect(String text) {
				if(num==1)
				{
					minuteselect1 = text;
				}
				else if (num==2)
				{
					minuteselect2 = text ;
				}
				else if (num==3)
				{
					minuteselect3 = text ;
				}
				else if (num==4)
				{
					minuteselect4 = text ;
				}
                else if (num==5)
				{
					minuteselect5 = text ;
				}
				else if (num==6)
				{
					minuteselect6 = text ;
				}
			}
		});

		// 设置Dialog的监听
		Button confirm = (Button) dialog.findViewById(R.id.time_save);
        confirm.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(num==1)
				{
					timetext1.setText(hourselect1+":"+minuteselect1); 
				}
				else if(num==2)
				{
					timetext2.setText(hourselect2+":"+minuteselect2); 
				}
				else if(num==3)
				{
					timetext3.setText(hourselect3+":"+minuteselect3); 
				}
				else if(num==4)
				{
					timetext4.setText(hourselect4+":"+minuteselect4); 
				}
				else if(num==5)
				{
					timetext5.setText(hourselect5+":"+minuteselect5); 
				}
				else if(num==6)
				{
					timetext6.setText(hourselect6+":"+minuteselect6); 
				}
				dialog.dismiss();
		}});
		dialog.show();
	}
	
	/**
	 * Returns the position of slot num's hour in hourshow by a linear scan, or 0 when the stored
	 * hour is not one of those two-digit entries, such as "7" from a reply. Any num other than 1
	 * to 5 is treated as slot 6.
	 */
	private static  int find_hour_index(int num)
	{
		int i ;
		if(num==1)
		{
			for(i=0;i<24;i++)
			{
				if(hourselect1.equals(hourshow[i]))
				{
					return i ;
				}
			}
		}
		else if (num==2)
		{
			for(i=0;i<24;i++)
			{
				if(hourselect2.equals(hourshow[i]))
				{
					return i ;
				}
			}
		}
		else if (num==3)
		{
			for(i=0;i<24;i++)
			{
				if(hourselect3.equals(hourshow[i]))
				{
					return i ;
				}
			}
		}
		else if (num==4)
		{
			for(i=0;i<24;i++)
			{
				if(hourselect4.equals(hourshow[i]))
				{
					return i ;
				}
			}
		}
		else if (num==5)
		{
			for(i=0;i<24;i++)
			{
				if(hourselect5.equals(hourshow[i]))
				{
					return i ;
				}
			}
		}
		else
		{
			for(i=0;i<24;i++)
			{
				if(hourselect6.equals(hourshow[i]))
				{
					return i ;
				}
			}
		}
		return 0 ;
	}
	
	/**
	 * Same lookup for minutes in minuteshow; a minute like "25" is not listed and yields 0. Any
	 * num other than 1 to 5 reads slot 6.
	 */
	private static  int find_min_index(int num)
	{
		int i ;
		if(num==1)
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect1.equals(minuteshow[i]))
				{
					return i ;
				}
			}
		}
		else if (num==2)
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect2.equals(minuteshow[i]))
				{
					return i ;
				}
			}
		}
		else if (num==3)
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect3.equals(minuteshow[i]))
				{
					return i ;
				}
			}
		}
		else if (num==4)
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect4.equals(minuteshow[i]))
				{
					return i ;
				}
			}
		}
		else if (num==5)
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect5.equals(minuteshow[i]))
				{
					return i ;
				}
			}
		}
		else
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect6.equals(minuteshow[i]))
				{
					return i ;
				}
			}
		}
		return 0 ;
	}
	
	/**
	 * Builds and sends the whole schedule on a worker thread; the device's answer comes back as
	 * the return value of con_new.new_send.
	 */
	private void set_config()
	{
		new Thread() {
			public void run() {
				// Field order is a switch, then its two slots: with the defaults and all switches
				// off this is rconfig_sjd$0$06$00$09$30$0$12$00$14$00$0$16$00$13$00$, each field
				// closed by '$'. read_config parses its reply in the same order.
				String cmd_add = "rconfig_sjd$"+swstate1+"$"+ hourselect1+"$"+minuteselect1+"$"+
						  hourselect4+"$"+minuteselect4+"$"+
						  swstate2+"$"+hourselect2+"$"+minuteselect2+"$"
						  +hourselect5+"$"+minuteselect5+"$"+
						  swstate3+"$"+hourselect3+"$"+minuteselect3+"$"+
						  hourselect6+"$"+minuteselect6+"$";
				String result_back = con_new.new_send(cmd_add, con_new.NEEDPIN);
				// Only the exact reply "01&" counts as success; "ERROR_PIN" gets its own message,
				// and every other reply, including "DEV_OFFLINE", is reported as a failure.
				if(result_back.equals("01&"))
				{
					// A Toast needs a Looper, so this worker thread shows it on the main thread.
					runOnUiThread(new Runnable() { public void run() {
	                Toast.makeText(getApplicationContext(),"设置成功",Toast.LENGTH_SHORT).show();  
				    }});
				}
				else if(result_back.equals("ERROR_PIN"))
				{
					runOnUiThread(new Runnable() { public void run() {
	                Toast.makeText(getApplicationContext(),"pin码错误",Toast.LENGTH_SHORT).show();  
				    }});
				}
				else
				{
					runOnUiThread(new Runnable() { public void run() {
	                Toast.makeText(getApplicationContext(),"设置失败",Toast.LENGTH_SHORT).show();  
				    }});
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the main looper, so it may touch views; what 1 means the static fields hold a
	 * freshly parsed reply, and any other value means the read failed and the screen keeps its
	 * current values.
	 */
	private class Myhandler extends Handler {

    public Myhandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      if(msg.what==1)
      {
          progressDialog.dismiss();
          // Switches and labels are set from the shared state in the same switch-then-two-slots
          // grouping used by the command.
          if (swstate1 ==1)
          {
        	  mSlideSwitchView1.setChecked(true);
          }
          else
          {
        	  mSlideSwitchView1.setChecked(false);
          }
    	  timetext1.setText(hourselect1+":"+minuteselect1); 
    	  timetext4.setText(hourselect4+":"+minuteselect4); 
    	  
    	  if (swstate2 ==1)
          {
        	  mSlideSwitchView2.setChecked(true);
          }
          else
          {
        	  mSlideSwitchView2.setChecked(false);
          }
    	  timetext2.setText(hourselect2+":"+minuteselect2); 
    	  timetext5.setText(hourselect5+":"+minuteselect5); 
        
    	  if (swstate3 ==1)
          {
        	  mSlideSwitchView3.setChecked(true);
          }
          else
          {
        	  mSlideSwitchView3.setChecked(false);
          }
    	  timetext3.setText(hourselect3+":"+minuteselect3); 
    	  timetext6.setText(hourselect6+":"+minuteselect6); 
      }
      else
      {
    	  progressDialog.dismiss();
      }
    }
}
	
	
		
		private void read_config()
		{
			new Thread() {
			public void run() {
				// The handler is bound to the main looper rather than to this thread, which has no
				// looper, so handleMessage runs on the UI thread.
				Looper looper=Looper.getMainLooper();
				Handler update_test_result=new Myhandler(looper);
				Message msg1=update_test_result.obtainMessage();
			    String cmd_add="read_rsjd_config$";
			    String result_back = con_new.new_send(cmd_add,con_new.NEEDPIN);
			    // Offline, error and wrong-PIN replies all send what 2 and leave the fields
			    // untouched.
			    if(result_back.equals("DEV_OFFLINE"))
			    {
			    	msg1.what=2;
			    	update_test_result.sendMessage(msg1);
			    }
			    else if (result_back.equals("ERROR"))
			    {
			    	msg1.what=2;
			    	update_test_result.sendMessage(msg1);
			    }
			    else if(result_back.equals("ERROR_PIN"))
			    {
			    	msg1.what=2;
			    	update_test_result.sendMessage(msg1);
			    }
			    else
			    {
				    // Reply fields are '&'-separated in the same order as the set command. Indexes
				    // 0, 5 and 10 are switch states parsed as ints, and each is followed by hour,
				    // minute, hour, minute for its two slots. Fewer than 15 fields, or a
				    // non-numeric state, count as a failed read.
				    try {
				    String str[]=result_back.split("&");
				    swstate1 = Integer.parseInt(str[0]);
				    hourselect1 = str[1];
				    minuteselect1 = str[2];
				    hourselect4 = str[3];
				    minuteselect4 = str[4];
				    swstate2 = Integer.parseInt(str[5]);
				    hourselect2 = str[6];
				    minuteselect2 = str[7];
				    hourselect5 = str[8];
				    minuteselect5 = str[9];
				    swstate3 = Integer.parseInt(str[10]);
				    hourselect3 = str[11];
				    minuteselect3 = str[12];
				    hourselect6 = str[13];
				    minuteselect6 = str[14];
	            	msg1.what=1;
				    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				    	msg1.what=2;
				    }
	            	// Sent once, carrying what 1 or 2 depending on whether parsing finished.
	            	update_test_result.sendMessage(msg1);
			    }
			}}.start();	
		}
	
	/**
	 * Back closes the screen without sending; confirm sends the current state whether or not the
	 * read succeeded.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.config_sjd_back:
				finish();
				break;
			case R.id.config_sjd_confirm:
				set_config();
				break ;
		}
	}
}
