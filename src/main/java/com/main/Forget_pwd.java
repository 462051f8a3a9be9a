/*
 * Lets a user ask the server to handle a forgotten password for a phone number. The "get code"
 * button becomes clickable only while the typed number matches the phone pattern in onTextChanged.
 * A click sends a '#'-separated query over a TCP socket on a worker thread, and Myhandler, bound
 * to the main looper, gets the outcome (1 success, 2 failure), then closes the progress dialog and
 * shows a toast. The static instance is set in init and cleared in onDestroy.
 */
package com.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.espressif.iot_esptouch_demo.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

public class Forget_pwd extends BaseActivity implements View.OnClickListener, TextWatcher{
	/**
	 * Holds the live activity for getInstance(); it is null before init runs and after onDestroy.
	 */
	private static Forget_pwd instance;
	private EditText input_phone;
	private String phone = null;
	private RelativeLayout back;
	private TextView btn_getcode;
	private ProgressDialog progressDialog;
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
	public static Forget_pwd getInstance() {
		return instance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		progressDialog = new ProgressDialog(this);
		init();
	}
	private void init(){
		instance=this;
		btn_getcode = (TextView) findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);
		// The button starts disabled, so nothing can be sent until onTextChanged sees a valid
		// number.
		btn_getcode.setClickable(false);

		input_phone=(EditText) findViewById(R.id.phonenumber);
		input_phone.addTextChangedListener(this);
		back=(RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 手机号码以1开头，第二位为3、4、5、7、8之一，共11位。
		String telRegex = "[1][35874]\\d{9}";
		// The whole field text is tested on every change, so "13912345678" enables the button,
		// while "12912345678" (second digit 2) or any length other than 11 disables it again.
		if (s.toString().matches(telRegex)) {
			btn_getcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.getcode1));
			btn_getcode.setClickable(true);
		} else {
			btn_getcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.getcode));
			btn_getcode.setClickable(false);
		} 
	}
	private void get_pwd(){
		phone=input_phone.getText().toString().trim();
		// The phone number is trimmed before it goes into the query, so for 13912345678 the worker
		// sends "fyzn2015#1#15#13912345678#".
		final String queryString="fyzn2015#1#15#" + phone + "#";
		new Thread() {	
			public void run() {
				System.out.println(queryString);
				Looper mainLooper = Looper.getMainLooper(); 
				// The handler is built on the main looper, so handleMessage can touch the dialog
				// and show toasts even though it is created on this worker thread.
				Handler update_test_result = new Myhandler(mainLooper);
				Message msg2 = update_test_result.obtainMessage();
			    try (Socket socket2 = new Socket(gvalue.server_ip, 11104)) {
		         	DataOutputStream os = new DataOutputStream(socket2.getOutputStream());
		         	DataInputStream is = new DataInputStream(socket2.getInputStream());
		         	byte a[]=gvalue.StringtoByteArray(queryString); 	
		         	byte b[] =new byte[1024];
		         	os.write(a);
		         	is.read(b);
		         	String ss=gvalue.ByteArraytoString(b);
		         	socket2.close();	
		         	// Only a reply exactly equal to "SUCCESS" counts as success; any other reply
		         	// gives the failure message, code 2.
		         	if(ss.equals("SUCCESS")){
		         		msg2.what = 1;
	    	         	update_test_result.sendMessage(msg2);
	    	         }else{
	    	         	msg2.what = 2;
	    	         	update_test_result.sendMessage(msg2);
	    	         }			
                } catch (ConnectException e) {
                	// ConnectException is a subclass of IOException, so it must be caught first;
                	// both branches report the same failure code 2.
                	msg2.what = 2;
                	update_test_result.sendMessage(msg2);
                    e.printStackTrace();
                } catch (IOException e) {
                	msg2.what = 2;
                	update_test_result.sendMessage(msg2);
                    e.printStackTrace();
                }
		    }
        }.start();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
        {
		    case R.id.back:
			    finish();
                break;
		    case R.id.btn_getcode:
			    get_pwd();
			    // The worker posts its result to the main looper, which cannot run it until
			    // onClick returns, so the dialog is always shown before Myhandler dismisses it.
			    progressDialog.setMessage("正在提交");
			    progressDialog.show();
			    break;
            default:
                break;
        }	
	}
	
	private class Myhandler extends Handler{
    	public Myhandler(Looper mainLooper) {
    		super(mainLooper);
    	}
   
    	@Override
        public void handleMessage(Message msg) {
	    	// Both outcomes dismiss the dialog first, so a failed request never leaves it on
	    	// screen.
	    	if(msg.what ==1){
	    	    progressDialog.dismiss();
	    	    Toast.makeText(Forget_pwd.this, "提交成功", Toast.LENGTH_LONG).show();
	     	}else{
	     		progressDialog.dismiss();
	    	    Toast.makeText(Forget_pwd.this, "提交失败", Toast.LENGTH_LONG).show();
	    	}
        }
    }
}
