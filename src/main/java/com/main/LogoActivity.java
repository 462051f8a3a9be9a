/*
 * Shows a splash screen, sets up the UDP socket through con_new, and after one second replaces
 * itself with the login screen.
 */
package com.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import base.BaseActivity;

import com.espressif.iot_esptouch_demo.R;

@SuppressLint("HandlerLeak")
public class LogoActivity extends BaseActivity {
	public static LogoActivity lActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();//初始化界面
		// A return value of 0 is treated as success, and only then is con_new.start_con_rev
		// called; on failure the splash still moves on to login.
		if(con_new.init_udp_socket()==0){
			System.out.println("create socket success");
			con_new.start_con_rev();
		}
		else{
			System.out.println("create socket error");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}

	private void init(){		
		setContentView(R.layout.logo);
		// Message 100 is delayed 1000 ms; timeHandler is created with the activity on the main
		// thread, so the switch to LoginActvity runs there.
		timeHandler.sendMessageDelayed(timeHandler.obtainMessage(100), 1000);
	}
	private final Handler timeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 100:
				Intent intent = new Intent(LogoActivity.this,LoginActvity.class);
				finish();
	    		startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
