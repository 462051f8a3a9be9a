/*
 * Shows two on/off switches for one device setting, reads their current values from the device
 * when the screen opens and sends the chosen values back when confirm is tapped. The read runs on
 * a worker thread while a progress dialog is shown. Its reply goes as a Message code to Myhandler
 * on the main looper, which closes the dialog and copies the values onto the switches. swstate2
 * and swstate3 are static and hold 0 or 1, so the switch listeners, the read thread, the send
 * thread and every instance of this screen share one pair of values.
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

public class Rconfig_yxms extends Activity implements View.OnClickListener
{
	
	private Dialog progressDialog;
	// 第二路开关
	private static int swstate2 = 0; // 0关 1开
	private SlideSwitchView mSlideSwitchView2 = null;
	private static int swstate3 = 0; // 0关 1开
	private SlideSwitchView mSlideSwitchView3 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rsxh_yxms);
		
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);	
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);	
		progressDialog.show();
		
        // Starting the read before the switches are looked up is harmless, because the reply only
        // touches them inside Myhandler on the main thread, and that cannot run until onCreate has
        // returned.
        read_config();//读取设备数据
		
		mSlideSwitchView2 = (SlideSwitchView) findViewById(R.id.yxms_2);
		mSlideSwitchView2.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener()
		{
			@Override
			public void onSwitchChange(SlideSwitchView switchView, boolean isChecked)
			{
				// The listener only records the choice in the static field; nothing reaches the
				// device until confirm calls set_config.
				if (isChecked)
				{
					swstate2 = 1;
					System.out.println("swstate2: " + swstate2);
				}
				else
				{
					swstate2 = 0;
					System.out.println("swstate2: " + swstate2);
				}
			}
		});
		
		mSlideSwitchView3 = (SlideSwitchView) findViewById(R.id.yxms_3);
		mSlideSwitchView3.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener()
		{
			@Override
			public void onSwitchChange(SlideSwitchView switchView, boolean isChecked)
			{
				if (isChecked)
				{
					swstate3 = 1;
					System.out.println("swstate3: " + swstate3);
				}
				else
				{
					swstate3 = 0;
					System.out.println("swstate3: " + swstate3);
				}
			}
		});
		
		findViewById(R.id.rsxh_yxms_confirm).setOnClickListener(this);
		findViewById(R.id.rsxh_yxms_back).setOnClickListener(this);
		
	}
	
	private void set_config()
	{
		new Thread()
		{
			@Override
			public void run()
			{
		        // The command is "rconfig_yxms$" followed by each state and a "$", so switch 2 on
		        // and switch 3 off gives "rconfig_yxms$1$0$".
		        String str = con_new.new_send("rconfig_yxms$" + swstate2 + "$" + swstate3 +"$", con_new.NEEDPIN);	
				// Only the exact reply "01&" counts as success. Each outcome is shown through
				// runOnUiThread because this code runs on a worker thread.
				if (str.equals("01&"))  //设置正确
				{
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(Rconfig_yxms.this.getApplicationContext(), "设置成功",
							Toast.LENGTH_SHORT).show();
				    }});
				}
				else if (str.equals("ERROR_PIN"))
				{
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(Rconfig_yxms.this.getApplicationContext(), "pin码错误",
							Toast.LENGTH_SHORT).show();
				    }});
				}
				else
				{
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(Rconfig_yxms.this.getApplicationContext(), "设置失败",
							Toast.LENGTH_SHORT).show();
				    }});
				}
			}
		}.start();
	}
	
	private void read_config()// 客户端连接服务器过程
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// Binding the handler to the main looper makes handleMessage run on the UI thread,
				// where the dialog and switches can be changed.
				Looper looper = Looper.getMainLooper();
				Handler update_test_result = new Myhandler(looper);
				Message msg1 = update_test_result.obtainMessage();
				String str_s = "read_ryxms_config$"; // 读取配置指令
				String str = con_new.new_send(str_s, con_new.NEEDPIN); // 服务器返回
				// DEV_OFFLINE and ERROR_PIN both map to code 2, which only closes the dialog
				// without a message. ERROR maps to 3, which also shows a read-failure toast.
				if (str.equals("DEV_OFFLINE"))// 设备无回应
				{
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}
				else if (str.equals("ERROR"))	// 服务器回传指令错误
				{
					msg1.what = 3;
					update_test_result.sendMessage(msg1);
				}
				else if (str.equals("ERROR_PIN"))// pin码错误
				{
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
				}
				else
				// 正常工作，回传设备数据
				{
					try {
					// A reply such as "1&0&" splits into "1" and "0", giving swstate2 1 and
					// swstate3 0. Fewer than two fields or a non-number lands in the catch and is
					// reported as code 3.
					String[] ret = str.split("&");
					swstate2 = Integer.parseInt(ret[0]);
					swstate3 = Integer.parseInt(ret[1]);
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
	public void onClick(View v)
	{
		switch (v.getId())
		{
	        case R.id.rsxh_yxms_back:
			
	        	finish();
	        	break;
	        case R.id.rsxh_yxms_confirm:
			
	        	set_config();
	        
						
			break;
		}
	}
	
	private class Myhandler extends Handler
	{
		// 带Looper参数的构造函数
		public Myhandler(Looper looper)
		{
			super(looper);
		}

		// 必须复写的方法
		public void handleMessage(Message msg)
		{
			// Code 1 means both states parsed. Any stored value other than 1 leaves that switch
			// unchecked.
			if (msg.what == 1) // 读取设备数据成功
			{
				progressDialog.dismiss();
				if (swstate2 == 1)
					mSlideSwitchView2.setChecked(true);
				else
					mSlideSwitchView2.setChecked(false);
				if (swstate3 == 1)
					mSlideSwitchView3.setChecked(true);
				else
					mSlideSwitchView3.setChecked(false);
			}
			else if (msg.what == 3)
			{
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "设备数据读取失败", Toast.LENGTH_SHORT).show();
			}
			else
			// 发生错误
			{
				progressDialog.dismiss();
			}
		}
	}
}
