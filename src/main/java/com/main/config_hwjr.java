/*
 * Lets the user edit three heating schedules on a remote device, each made of an on/off switch,
 * two times of day and a temperature between 40℃ and 70℃. On start, read_config asks the device
 * for its settings on a worker thread and splits the '&'-separated reply into the static fields.
 * It then posts a message to Myhandler, which runs on the main thread, fills the widgets and
 * closes the progress dialog. The switch listeners and the picker dialogs write the same static
 * fields, and the confirm button makes set_config join them into one '$'-separated command.
 * Schedule 1 uses time slots 1 and 4, schedule 2 uses slots 2 and 5, and schedule 3 uses slots 3
 * and 6.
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
import com.jingchen.timerpicker.PickerView;
import com.jingchen.timerpicker.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

public class config_hwjr extends Activity implements OnClickListener 
{
	/**
	 * Two-digit hour labels from 00 to 23. The index of a label equals its hour, so
	 * find_hour_index("09") gives 9.
	 */
	private static String[] hourshow={"00","01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
	/**
	 * Minutes come only in 10-minute steps, so the picker offers just these six values.
	 */
	private static String[] minuteshow={"00","10","20","30","40","50"};
	/**
	 * The 31 labels run from 40℃ to 70℃, so a label's index is its temperature minus 40 ("55℃" is
	 * at index 15). set_config sends only the first two characters of a label.
	 */
	private static String[] wdshow={"40℃","41℃","42℃","43℃","44℃","45℃","46℃","47℃","48℃","49℃","50℃","51℃","52℃","53℃","54℃","55℃","56℃","57℃","58℃","59℃","60℃","61℃","62℃","63℃","64℃","65℃","66℃","67℃","68℃","69℃","70℃"};
	/**
	 * These are static, so they outlive a single activity instance and keep whatever read_config
	 * or the pickers last stored. The defaults apply only until a read succeeds.
	 */
	private static String hourselect1="06",minuteselect1="00",hourselect2="12",minuteselect2="00",hourselect3="16",minuteselect3="00",hourselect4="09",minuteselect4="30",hourselect5="14",minuteselect5="00",hourselect6="13",minuteselect6="00";
	private static String wdselect1="55℃",wdselect2="55℃",wdselect3="55℃";
	private Button timetext1=null,timetext2=null,timetext3=null,timetext4=null,timetext5=null,timetext6=null;
	private Button wd1=null,wd2=null,wd3=null;
	private SlideSwitchView mSlideSwitchView1 = null,mSlideSwitchView2 = null,mSlideSwitchView3 = null;
	/**
	 * Each holds 0 or 1, mirroring a switch. Myhandler checks a switch only when its value is
	 * exactly 1.
	 */
	private static int swstate1=0,swstate2=0,swstate3=0;
	private Dialog progressDialog;
	/**
	 * Picker start indexes, recomputed just before each dialog opens.
	 */
	private int currenthour=0;
	private int currentmin=0;
	private int currentwd=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_hwjr);
	    findViewById(R.id.config_hwjr_back).setOnClickListener(this);
	    findViewById(R.id.config_hwjr_confirm).setOnClickListener(this);
	    // The dialog is shown before the read starts, and only Myhandler dismisses it, on success
	    // or failure.
	    progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.progress);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialog.show();
        // The worker may finish before the views below are looked up. Its message still reaches
        // Myhandler only after onCreate returns, because onCreate itself runs on the main looper.
        read_config();
        //1
        mSlideSwitchView1 = (SlideSwitchView) findViewById(R.id.hwjr_1);
		// The switch state is kept in swstate1 so that set_config can send it. Setting the switch
		// from code in Myhandler goes through the same widget.
		mSlideSwitchView1.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() 
		{
			@Override
		            public void onSwitchChange(SlideSwitchView switchView,boolean isChecked) 
			{
			    if (isChecked) 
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
		//2
        mSlideSwitchView2 = (SlideSwitchView) findViewById(R.id.hwjr_2);
		mSlideSwitchView2.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() 
		{
			@Override
		            public void onSwitchChange(SlideSwitchView switchView,boolean isChecked) 
			{
			    if (isChecked) 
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
		//3
        mSlideSwitchView3 = (SlideSwitchView) findViewById(R.id.hwjr_3);
		mSlideSwitchView3.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() 
		{
			@Override
		            public void onSwitchChange(SlideSwitchView switchView,boolean isChecked) 
			{
			    if (isChecked) 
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
		//时间设置
		//t1
		timetext1=(Button)findViewById( R.id.hwjr_time_1);
        // The button shows the static values, which may be defaults or values left over from an
        // earlier read.
        timetext1.setText(hourselect1+":"+minuteselect1);
        timetext1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The number picks which static hour and minute fields the dialog reads and
				// writes.
				showTimeDialog(1);		
			}
		});
        //t2
        timetext2=(Button)findViewById( R.id.hwjr_time_2);
        timetext2.setText(hourselect2+":"+minuteselect2);
        timetext2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTimeDialog(2);		
			}
		});
        //t3
        timetext3=(Button)findViewById( R.id.hwjr_time_3);
    	timetext3.setText(hourselect3+":"+minuteselect3);
    	timetext3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTimeDialog(3);		
			}
		});  
    	//t4
        timetext4=(Button)findViewById( R.id.hwjr_time_4);
    	timetext4.setText(hourselect4+":"+minuteselect4);
    	timetext4.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTimeDialog(4);		
			}
		});  
    	//t5
    	timetext5=(Button)findViewById( R.id.hwjr_time_5);
    	timetext5.setText(hourselect5+":"+minuteselect5);
    	timetext5.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTimeDialog(5);		
			}
		});
    	//t6
    	timetext6=(Button)findViewById( R.id.hwjr_time_6);
    	timetext6.setText(hourselect6+":"+minuteselect6);
    	timetext6.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		showTimeDialog(6);		
        	}
        });
    	//温度
    	wd1=(Button)findViewById( R.id.hwjr_wd_1);
    	// The temperature buttons get no text here. Their text comes from Myhandler after a
    	// successful read, or from the dialog's save button.
    	wd1.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		showWdDialog(1);		
        	}
        });
    	
    	wd2=(Button)findViewById( R.id.hwjr_wd_2);
    	wd2.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		showWdDialog(2);		
        	}
        });
    	
    	wd3=(Button)findViewById( R.id.hwjr_wd_3);
    	wd3.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		showWdDialog(3);		
        	}
        });
    	
    }
	
	/**
	 * Opens a 600×600 temperature picker for schedule num (1–3). Scrolling stores the choice at
	 * once, while save only copies it onto the button.
	 */
	protected void showWdDialog(final int num) 
	{
		final Dialog dialog = new Dialog(this);			
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		dialog.setContentView(R.layout.dialog_wd);			
		Window dialogWindow = dialog.getWindow();
		//获取窗口对象及参数对象
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//设置对话框位置
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		//设置窗口宽高
		lp.width=600;
		lp.height=600;
		//设置透明度
		lp.alpha=0.9f;
		//将属性设置给窗体
		dialogWindow.setAttributes(lp);
		//滚轮温度选择器
		PickerView swpv = (PickerView) dialog.findViewById(R.id.wd);
		List<String> data = new ArrayList<String>();
		// The loop bound 31 must equal the length of wdshow, or the list will be cut short or go
		// out of bounds.
		for(int i=0;i<31;i++)
		{
			data.add(wdshow[i]);
		}
		// Finding the stored label's index makes the picker open on the current value. A label
		// that isn't in the list opens at index 0, which is 40℃.
		currentwd=find_wd_index(num);
		swpv.setData(data);
		//上次选中项
		swpv.setSelected(currentwd);		
		// The chosen text goes straight into the static field. Closing the dialog without saving
		// still leaves it there for set_config to send.
		swpv.setOnSelectListener
		(
		            new onSelectListener() 
			{
			
		                @Override
		                public void onSelect(String text) 
		                {
		                	if(num==1)
		                	{
		                		wdselect1=text;
		                		
		                	}
		                	else if(num==2)
		                	{
		                		wdselect2=text;
		                		
		                	}
		                	else if(num==3)
		                	{
		                		wdselect3=text;
		                		
		                	}
		                }
		 	}
		);
	
		Button confirm=(Button)dialog.findViewById(R.id.wd_save);
		confirm.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shows the value the picker stored, not the index it opened on.
				if(num==1)
				{
					wd1.setText(wdselect1);
				}
				else if(num==2)
				{
					wd2.setText(wdselect2);
				}
				else if(num==3)
				{
					wd3.setText(wdselect3);
				}
				dialog.dismiss();
			}
		});
		dialog.show();		
	}

	/**
	 * Builds the same kind of dialog with separate hour and minute pickers for time slot num
	 * (1–6). Both pickers write their static fields as they scroll.
	 */
	protected void showTimeDialog(final int num) 
	{
		final Dialog dialog = new Dialog(this);			
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		dialog.setContentView(R.layout.dialog_time);			
		Window dialogWindow = dialog.getWindow();
		//获取窗口对象及参数对象
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//设置对话框位置
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		//设置窗口宽高
		lp.width=600;
		lp.height=600;
		//设置透明度
		lp.alpha=0.9f;
		//将属性设置给窗体
		dialogWindow.setAttributes(lp);
		//滚轮时间选择器
		PickerView hourpv = (PickerView) dialog.findViewById(R.id.hour);
		PickerView minutepv = (PickerView) dialog.findViewById(R.id.minute);
		List<String> data = new ArrayList<String>();
		for(int i=0;i<24;i++)
		{
			data.add(hourshow[i]);
		}
		// For example, hourselect4 = "09" gives index 9, so the hour wheel opens on 09.
		currenthour=find_hour_index(num);
		hourpv.setData(data);
		//上次选中项
		hourpv.setSelected(currenthour);		
		hourpv.setOnSelectListener
		(
		            new onSelectListener() 
			{
			
		                @Override
		                public void onSelect(String text) 
		                {
		                	if(num==1)
		                	{
		                		hourselect1=text;
		                		
		                	}
		                	else if(num==2)
		                	{
		                		hourselect2=text;
		                		
		                	}
		                	else if(num==3)
		                	{
		                		hourselect3=text;
		                		
		                	}
		                	else if(num==4)
		                	{
		                		hourselect4=text;
		                		
		                	}
		                	else if(num==5)
		                	{
		                		hourselect5=text;
		                		
		                	}
		                	else if(num==6)
		                	{
		                		hourselect6=text;
		                		
		                	}
		                }
		 	}
		);
		//滚轮时间选择器
		List<String> data1 = new ArrayList<String>();
		for(int i=0;i<6;i++)
		{
			data1.add(minuteshow[i]);
		}
		// A device minute such as "15" isn't in minuteshow, so the index is 0. The wheel then
		// shows "00" while minuteselect keeps "15" until the user scrolls.
		currentmin=find_min_index(num);
		minutepv.setData(data1);
		//上次选中项
		minutepv.setSelected(currentmin);		
		minutepv.setOnSelectListener
		(
		            new onSelectListener() 
			{
			
		                @Override
		                public void onSelect(String text) 
		                {
		                	if(num==1)
		                	{
		                		minuteselect1=text;
		                		
		                	}
		                	else if(num==2)
		                	{
		                		minuteselect2=text;
		                		
		                	}
		                	else if(num==3)
		                	{
		                		minuteselect3=text;
		                		
		                	}
		                	else if(num==4)
		                	{
		                		minuteselect4=text;
		                		
		                	}
		                	else if(num==5)
		                	{
		                		minuteselect5=text;
		                		
		                	}
		                	else if(num==6)
		                	{
		                		minuteselect6=text;
		                		
		                	}
		                }
		 	}
		);
		Button confirm=(Button)dialog.findViewById(R.id.time_save);
		confirm.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button is rebuilt as "HH:MM" from the two static fields of this slot.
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
			}
		});
		dialog.show();		
	}
	
	//搜索select
	private static int find_hour_index(int num) 
	{
		// Scans hourshow linearly for the slot's stored hour. Any num outside 1–5 falls through to
		// slot 6, and a value with no match returns 0.
		int i=0;
		if(num==1)
		{
			for(i=0;i<24;i++)
			{
				if(hourselect1.equals(hourshow[i]))
				{
					return i;
				}
			}
		}
		else if(num==2)
		{
			for(i=0;i<24;i++)
			{
				if(hourselect2.equals(hourshow[i]))
				{
					return i;
				}
			}
		}
		else if(num==3)
		{
			for(i=0;i<24;i++)
			{
				if(hourselect3.equals(hourshow[i]))
				{
					return i;
				}
			}
		}
		else if(num==4)
		{
			for(i=0;i<24;i++)
			{
				if(hourselect4.equals(hourshow[i]))
				{
					return i;
				}
			}
		}
		else if(num==5)
		{
			for(i=0;i<24;i++)
			{
				if(hourselect5.equals(hourshow[i]))
				{
					return i;
				}
			}
		}
		else
		{
			for(i=0;i<24;i++)
			{
				if(hourselect6.equals(hourshow[i]))
				{
					return i;
				}
			}
		}
		return 0;
	}

	private static int find_min_index(int num) 
	{
		// Works the same way over minuteshow; for example, "30" gives 3. Any num outside 1–5 reads
		// slot 6, and a value with no match returns 0.
		int i=0;
		if(num==1)
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect1.equals(minuteshow[i]))
				{
					return i;
				}
			}
		}
		else if(num==2)
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect2.equals(minuteshow[i]))
				{
					return i;
				}
			}
		}
		else if(num==3)
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect3.equals(minuteshow[i]))
				{
					return i;
				}
			}
		}
		else if(num==4)
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect4.equals(minuteshow[i]))
				{
					return i;
				}
			}
		}
		else if(num==5)
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect5.equals(minuteshow[i]))
				{
					return i;
				}
			}
		}
		else
		{
			for(i=0;i<6;i++)
			{
				if(minuteselect6.equals(minuteshow[i]))
				{
					return i;
				}
			}
		}
		return 0;
	}

	private static int find_wd_index(int num) 
	{
		// Any num other than 1 or 2 reads wdselect3. With the default "55℃" the result is 15.
		int i=0;
		if(num==1)
		{
			for(i=0;i<31;i++)
			{
				if(wdselect1.equals(wdshow[i]))
				{
					return i;
				}
			}			
		}
		else if(num==2)
		{
			for(i=0;i<31;i++)
			{
				if(wdselect2.equals(wdshow[i]))
				{
					return i;
				}
			}			
		}
		else
		{
			for(i=0;i<31;i++)
			{
				if(wdselect3.equals(wdshow[i]))
				{
					return i;
				}
			}		
		}
		return 0;
	}

	/**
	 * Sends the current static state on a new thread, so the network call stays off the main
	 * thread. It then reports the outcome with a toast.
	 */
	private void set_config()
    {
		new Thread()
        {    	
            public void run() 
            {            	
            	// The groups follow the order switch, first time, second time, temperature. With
            	// the defaults, group 1 is "0$06$00$09$30$55$", and the whole command starts with
            	// "config_hwjr$".
            	String cmd="config_hwjr$"+swstate1+"$"+hourselect1+"$"+minuteselect1+"$"+hourselect4+"$"+minuteselect4+"$"+wdselect1.substring(0, 2)
						  +"$"
						  +swstate2+"$"+hourselect2+"$"+minuteselect2+"$"+hourselect5+"$"+minuteselect5+"$"+wdselect2.substring(0, 2)
						  +"$"
						  +swstate3+"$"+hourselect3+"$"+minuteselect3+"$"+hourselect6+"$"+minuteselect6+"$"+wdselect3.substring(0, 2)
						  +"$";
            	// The reply "01&" means success and "ERROR_PIN" gets its own message. Any other
            	// reply counts as failure.
            	String result=con_new.new_send(cmd,con_new.NEEDPIN);
            	if(result.equals("01&"))
            	{
            	   	// A Toast needs a Looper, so this worker thread shows it on the main thread.
            	   	runOnUiThread(new Runnable() { public void run() {
                	Toast.makeText(getApplicationContext(),"设置成功",Toast.LENGTH_SHORT).show();
                	}});
                	    	
            	}
            	else if(result.equals("ERROR_PIN"))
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
        }
        .start();	    	
    }

	/**
	 * Fetches the settings on a worker thread and hands the result to the main thread as message
	 * code 1 (parsed) or 2 (not parsed).
	 */
	private void read_config() 
    {
		new Thread()
        {    	
            public void run() 
            {   
                // Because the handler is built on the main looper, handleMessage may touch views
                // even though this runs on a worker thread.
                Looper loop=Looper.getMainLooper();
                Handler update_test_result=new Myhandler(loop);
                Message msg1=update_test_result.obtainMessage();
                String cmd="read_hwjr_config$";
                String result=con_new.new_send(cmd,con_new.NEEDPIN);
            	// Each known error reply sends code 2, so the screen keeps its current values.
            	if(result.equals("DEV_OFFLINE"))
            	{ 
            		msg1.what=2;
                	update_test_result.sendMessage(msg1);         	
            	}
            	else if(result.equals("ERROR"))
            	{
                	msg1.what=2;
                	update_test_result.sendMessage(msg1);
                	
            	}
            	else if(result.equals("ERROR_PIN"))
            	{
                	msg1.what=2;
                	update_test_result.sendMessage(msg1);
                	
            	}    
            	else
            	{	
            		try {
            		// A reply is expected to hold 18 fields in the same group order set_config
            		// uses, for example "1&06&00&09&30&55&…". Fewer fields throw
            		// ArrayIndexOutOfBoundsException, and the catch turns that into code 2.
            		String []str=result.split("&");
            		
            		swstate1=Integer.parseInt(str[0]);
            		hourselect1=str[1];
            		minuteselect1=str[2];
            		hourselect4=str[3];
            		minuteselect4=str[4];
            		// Adding ℃ makes the value match a wdshow label. Without it, find_wd_index
            		// would find nothing and the picker would start at 40℃.
            		wdselect1=str[5]+"℃";
            		
            		swstate2=Integer.parseInt(str[6]);
            		hourselect2=str[7];
            		minuteselect2=str[8];
            		hourselect5=str[9];
            		minuteselect5=str[10];
            		wdselect2=str[11]+"℃";
            		
            		swstate3=Integer.parseInt(str[12]);
            		hourselect3=str[13];
            		minuteselect3=str[14];
            		hourselect6=str[15];
            		minuteselect6=str[16];
            		wdselect3=str[17]+"℃";
            		
            		msg1.what=1;
            		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            			// Fields parsed before the failure stay in the static variables, but code
            			// 2 means they aren't shown on screen.
            			msg1.what = 2;
            		}
                	// Both the success and the parse-failure paths end up here, so the progress
                	// dialog is always closed.
                	update_test_result.sendMessage(msg1);
                	
            	}            	
            }
        }
        .start();	    	
    }

	@Override
    public void onClick(View v) 
    {
        // Handles only the back and confirm buttons. The other buttons have their own listeners.
        switch (v.getId()) 
        {
        	case R.id.config_hwjr_back:
        		finish();
                break;        	
            case R.id.config_hwjr_confirm:
            	// The static values are sent as they stand, even if the read failed and they are
            	// still defaults.
            	set_config();
                break;
        }
    }
    /**
     * Runs on the looper given to it, which read_config makes the main one, so it can update
     * widgets.
     */
    private class Myhandler extends Handler
    {   	
        public Myhandler(Looper loop)
        {
        	super(loop);
        }
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		// Code 1 copies every static field into its widget, pairing each switch with its two
    		// time slots and its temperature.
    		if(msg.what==1)
    		{
    			progressDialog.dismiss();
    			//1
    			if(swstate1==1)
    			{
    				mSlideSwitchView1.setChecked(true);
    			}
    			else
    			{
    				mSlideSwitchView1.setChecked(false);
    			}
    			timetext1.setText(hourselect1+":"+minuteselect1);
    			timetext4.setText(hourselect4+":"+minuteselect4);
    			wd1.setText(wdselect1);
    			//2
    			if(swstate2==1)
    			{
    				mSlideSwitchView2.setChecked(true);
    			}
    			else
    			{
    				mSlideSwitchView2.setChecked(false);
    			}
    			timetext2.setText(hourselect2+":"+minuteselect2);
    			timetext5.setText(hourselect5+":"+minuteselect5);
    			wd2.setText(wdselect2);
    			//3
    			if(swstate3==1)
    			{
    				mSlideSwitchView3.setChecked(true);
    			}
    			else
    			{
    				mSlideSwitchView3.setChecked(false);
    			}
    			timetext3.setText(hourselect3+":"+minuteselect3);
    			timetext6.setText(hourselect6+":"+minuteselect6);
    			wd3.setText(wdselect3);    			
    		}
    		else
    		{
    			// On failure it only closes the dialog. The widgets keep the texts set in
    			// onCreate, and the temperature buttons stay as the layout defines them.
    			progressDialog.dismiss();
    		}
    	}
    }	
   
}
