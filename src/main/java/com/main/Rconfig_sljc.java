/*
 * Lets the user pick one of five two-digit values and sends it to a device. onCreate shows a
 * progress dialog, starts read_config on a worker thread and fills the picker from the static
 * shijian; once the reply from con_new.new_send is parsed, Myhandler on the main looper reselects
 * the picker to the read value and hides the dialog. Picking a value stores it in shijian, and the
 * confirm button sends it through set_config on another thread and toasts the result.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;
import com.jingchen.timerpicker.PickerView;
import com.jingchen.timerpicker.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

public class Rconfig_sljc extends Activity implements OnClickListener{
	private Dialog progressDialog;	

	/**
	 * Static, so the index and the chosen value are shared across instances and outlast a closed
	 * screen in the same process.
	 */
	private static int currentsw2 = 0;
	/**
	 * Until a read succeeds the picker starts at "01", the value sent.
	 */
	private static  String shijian = "01";
	
	/**
	 * Choices are matched as strings, so a read value such as "3" finds no entry here.
	 */
	private static	String swshow1[] ={"01", "02", "03", "04", "05"};   // 定义可选时间数组

    PickerView sw_pv_2;
    List<String> data2 = null; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rsxh_sljc);
		
		sw_pv_2 =(PickerView) findViewById(R.id.rsxh_sljc_pv_2);
	 	progressDialog = new Dialog(Rconfig_sljc.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		progressDialog.show();
		// The read's result cannot arrive before the picker below is set up, because Myhandler
		// runs on the main looper, which is still busy in this onCreate.
		read_config();
		
        data2 = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
        	data2.add(swshow1[i]);
		}
        currentsw2 = find_shijian_index();
        sw_pv_2.setData(data2);
        sw_pv_2.setSelected(currentsw2);
        sw_pv_2.setOnSelectListener(new onSelectListener() {
			@Override public void onSelect(String text) {
				shijian = text;
			}
		});
        findViewById(R.id.rsxh_sljc_confirm).setOnClickListener(this);
		findViewById(R.id.rsxh_sljc_back).setOnClickListener(this);
	}

	/**
	 * Linear scan for shijian in swshow1; returns 0, the "01" entry, when nothing matches.
	 */
	private static  int find_shijian_index()
	{
		int i ;
		for(i=0;i<5;i++)
		{
			if(shijian.equals(swshow1[i]))
			{
				return i ;
			}
		}
		return 0 ;
	}
	

	private void set_config()
	{
		new Thread() {
			public void run() {  
				// The middle field is always 1; choosing "03" sends rconfig_sljc$1$03$.
				String cmd_add = "rconfig_sljc$"+1+"$"+shijian+"$";
				String result_back = con_new.new_send(cmd_add, con_new.NEEDPIN);
				// Only "01&" counts as success; "ERROR_PIN" is reported separately and every other
				// reply as a failure.
				if(result_back.equals("01&"))
				{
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
	
	private class Myhandler extends Handler {

    public Myhandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // On success the list is rebuilt and the picker reselected from the newly read shijian; on
      // failure it keeps the selection made in onCreate.
      if(msg.what==1)
      {
    	  progressDialog.dismiss();
    	  currentsw2 = find_shijian_index();
          data2 = new ArrayList<String>();
          for (int i = 0; i < 5; i++) {
        	  data2.add(swshow1[i]);
  		  }
          sw_pv_2.setData(data2);
          sw_pv_2.setSelected(currentsw2);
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
				// Bound to the main looper so handleMessage can update the picker from this worker
				// thread's result.
				Looper looper=Looper.getMainLooper();
				Handler update_test_result=new Myhandler(looper);
				Message msg1=update_test_result.obtainMessage();
			    String cmd_add="read_rsljc_config$";
			    String result_back = con_new.new_send(cmd_add,con_new.NEEDPIN);
			    // The three known error replies all send what 2 without touching shijian.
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
				    // Only the second '&'-separated field is used; a reply with no '&' counts as a
				    // failed read.
				    try {
				    String str[]=result_back.split("&");
				    shijian = str[1];
	            	msg1.what=1;
				    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				    	msg1.what = 2;
				    }
	            	update_test_result.sendMessage(msg1);
			    }
			}}.start();	
		}
	
	/**
	 * Back closes without sending; confirm sends the picked value, or the value already held if
	 * the picker was never moved.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rsxh_sljc_back:
			finish();
			break;
		case R.id.rsxh_sljc_confirm:
			set_config();
			break ;
		}
	}
}
