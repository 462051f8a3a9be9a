/*
 * Menu screen that opens one of six setting screens, each started on top of this one, so pressing
 * back there returns here. The on-screen back button and the back key both finish this screen and
 * start rsxhmain as a new screen instead of only returning.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.espressif.iot_esptouch_demo.R;

public class RsxhConfig extends Activity implements View.OnClickListener
{
	private String pin = null;
	private int flag = -1;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resxconfig);
		
		findViewById(R.id.hswdll).setOnClickListener(this);
		findViewById(R.id.hssjll).setOnClickListener(this);
		findViewById(R.id.jxsjll).setOnClickListener(this);
		findViewById(R.id.sljcll).setOnClickListener(this);
		findViewById(R.id.sjdll).setOnClickListener(this);
		findViewById(R.id.yxmsll).setOnClickListener(this);
		findViewById(R.id.rsxhconfig_back).setOnClickListener(this);

	}
	
	@Override
	public void onBackPressed()
	{
		// The default onBackPressed already finishes this activity. The following lines
		// additionally open rsxhmain.
		super.onBackPressed();
		Intent intent = new Intent(RsxhConfig.this, rsxhmain.class);	
		finish();
		startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.rsxhconfig_back:
	        	// Same path as the back key, so both ways out land on rsxhmain.
	        	intent = new Intent(RsxhConfig.this, rsxhmain.class);	
	        	finish();
	        	startActivity(intent);
			break;
		case R.id.hswdll:  //回水温度配置
			intent = new Intent(RsxhConfig.this, Rconfig_hswd.class);
			startActivity(intent);
			break;
		case R.id.hssjll:  //回水升降范围配置
			intent = new Intent(RsxhConfig.this, Rconfig_hssj.class);
			startActivity(intent);
			break;
		case R.id.jxsjll:
			intent = new Intent(RsxhConfig.this, Rconfig_jxsj.class);
			startActivity(intent);
			break;
		case R.id.sljcll: //水流检测
			intent = new Intent(RsxhConfig.this, Rconfig_sljc.class);
			startActivity(intent);
			break;
		case R.id.sjdll:  //时间段
			intent = new Intent(RsxhConfig.this, Rconfig_sjd.class);
			startActivity(intent);
			break;
		case R.id.yxmsll:
			// Opens Rconfig_yxms, which reads and writes the two switch states.
			intent = new Intent(RsxhConfig.this, Rconfig_yxms.class);
			startActivity(intent);
			break;
		}
	}

}
