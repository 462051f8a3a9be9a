/*
 * Reads and sets one time value on the device through con_new.new_send, using a picker whose
 * entries are either seconds (30, 40, 50) or minutes (1 to 20). read_config runs on a worker
 * thread, splits the "min&sec" reply into the static fields, and signals Myhandler on the main
 * looper to refresh the picker and unit label. set_config turns the picked text back into a
 * "$"-separated command and reports the outcome with toasts through runOnUiThread.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;
import com.jingchen.timerpicker.PickerView;

import java.util.ArrayList;
import java.util.List;

public class Rconfig_hssj extends Activity implements View.OnClickListener{
	/**
	 * These values are static, so they are shared across instances and keep the last picked or
	 * read value after the activity is recreated.
	 */
	private static String shijian="30";
	private static int min=0,sec=0;
	private static int time = 0;
	/**
	 * Entries 0 to 2 are seconds and the rest are minutes. Index is value+2 for minutes, so "5" is
	 * at index 7.
	 */
	private static String []swshow={"30","40","50","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
	private static int currentsw=0;
	PickerView sw_pv;
	private Dialog progressDialog;
	private TextView pic=null;
	List<String> data=null;
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.rsxh_hssj);//设置界面为我们自定义的rsxh_hssj布局文件,在res-layout文件夹中
    	sw_pv=(PickerView)findViewById(R.id.rsxh_hssj_pv);
    	pic=(TextView)findViewById(R.id.hssjtime);
    	progressDialog = new Dialog(this, R.style.progress_dialog);
	    progressDialog.setContentView(R.layout.progress);
	    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);   
	    // The dialog stays up until read_config's reply reaches Myhandler, which dismisses it on
	    // success and on failure.
	    progressDialog.show();	    
	    read_config();
	    data= new ArrayList<String>();		
        // The bound 23 matches the length of swshow.
        for(int i=0;i<23;i++)
        	data.add(swshow[i]);		
        currentsw=find_shijian_index();
        sw_pv.setData(data);
        sw_pv.setSelected(currentsw);
        sw_pv.setOnSelectListener(new PickerView.onSelectListener() {
    	@Override
    	public void onSelect(String text) {
    		shijian=text;
	    	// Seconds and minutes are told apart by value alone: "40" is over 20 and under 60, so
	    	// it is labelled seconds, while "20" or "5" is labelled minutes.
	    	if(Integer.parseInt(shijian)<60&&Integer.parseInt(shijian)>20){
	    		pic.setText("秒");
	    	}else{
	    		pic.setText("分钟");
	    	}
    	}
        });
        findViewById(R.id.rsxh_hssj_confirm).setOnClickListener(this);
        findViewById(R.id.rsxh_hssj_back).setOnClickListener(this);
	}
	private static int find_shijian_index(){
	    for(int i=0;i<23;i++){
	    	if(shijian.equals(swshow[i])){
	    		return i;
	    	}
	    }	 
	    // An unmatched value falls back to index 0 ("30"), but shijian itself is left unchanged.
	    return 0;
	}
	private class Myhandler extends Handler{
    	public Myhandler(Looper mainLooper) {
    		super(mainLooper);
    	}
   
    	@Override
        public void handleMessage(Message msg) {
	    	// The reply fields were set on the worker thread before this message was sent; the
	    	// list is rebuilt and the read value is selected.
	    	if(msg.what ==1){
	    		progressDialog.dismiss();
	    		data= new ArrayList<String>();		
	            for(int i=0;i<23;i++)
	            	data.add(swshow[i]);
	            sw_pv.setData(data);
                sw_pv.setSelected(currentsw);	
    		    if(Integer.parseInt(shijian)<60&&Integer.parseInt(shijian)>20){
    	    		pic.setText("秒");
    	    	}else{
    	    		pic.setText("分钟");
    	    	}
	    	}else{
	     		progressDialog.dismiss();
	    	}	    
        }
    }
	private void set_config(){
		new Thread() {
			@Override
			public void run() {
				String cmd;
				time=Integer.parseInt(shijian);
				// Uses the same rule as the label. "40" gives "rconfig_hssj$0$40$", with minutes
				// set to 0; "5" gives "rconfig_hssj$5$0$".
				if(time>20&&time<60){
					cmd="rconfig_hssj$0$"+time+"$";
				}else{
					cmd="rconfig_hssj$"+time+"$0$";
				}
				String result=con_new.new_send(cmd,con_new.NEEDPIN);
	    		// Only the exact reply "01&" counts as success; ERROR_PIN gets its own message,
	    		// and anything else is a plain failure.
	    		if (result.equals("01&")) {  //发送成功
		    		runOnUiThread(new Runnable() { public void run() {
			    	Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
			    	}});
	    	    } else if (result.equals("ERROR_PIN")) {	//发送失败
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
		new Thread() {
			@Override
			public void run() {
				Looper mainLooper = Looper.getMainLooper();
			    Handler update_test_result = new Myhandler(mainLooper);	
				Message msg1 = update_test_result.obtainMessage();
			    String cmd="read_rhssj_config$";
                String result=con_new.new_send(cmd,con_new.NEEDPIN);
                if (result.equals("DEV_OFFLINE")) {
                	msg1.what = 2;
		    		update_test_result.sendMessage(msg1);			 		   
	 		    }else if (result.equals("ERROR")) {
	 		    	msg1.what = 2;
		    		update_test_result.sendMessage(msg1);			 
	 		    }else if (result.equals("ERROR_PIN")) {
	 		    	msg1.what = 2;
		    		update_test_result.sendMessage(msg1);		 
	 		    }else{	    	    
	 		    	try {
	 		    	// A reply such as "0&40&" gives min 0 and sec 40, so shijian becomes "40"
	 		    	// (index 1). "5&0&" gives shijian "5" (index 7), because a non-zero minute
	 		    	// value wins.
	 		    	String str[]=result.split("&");
		    		min=Integer.parseInt(str[0]);
		    		sec=Integer.parseInt(str[1]);
				    if(min!=0) shijian=min+""; else shijian=sec+"";	
				    currentsw=find_shijian_index();
				    msg1.what = 1;
	 		    	} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
	 		    		// A reply with non-numeric fields or fewer than two parts is reported as
	 		    		// failure, which only dismisses the dialog and leaves the picker as set in
	 		    		// onCreate.
	 		    		msg1.what = 2;
	 		    	}
	    		    update_test_result.sendMessage(msg1);	
		    	}	
			}
		}.start();
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rsxh_hssj_back:
			Rconfig_hssj.this.finish();
			break;
		case R.id.rsxh_hssj_confirm:
		    set_config();
			break;
		default:
			break;
		}
	}
}
