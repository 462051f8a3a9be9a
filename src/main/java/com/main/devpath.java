/*
 * Routes a device-setup screen to one of three next screens: the back, ready and unready buttons
 * share one click handler that closes this screen and opens the matching target.
 */
package com.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity;
import com.espressif.iot_esptouch_demo.R;

public class devpath extends Activity implements OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState){   
		super.onCreate(savedInstanceState);   
	    setContentView(R.layout.devpath);
	    
	    findViewById(R.id.devpath_back).setOnClickListener(this);
	    findViewById(R.id.ready).setOnClickListener(this);
	    findViewById(R.id.unready).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) 
		{
			// Every branch calls finish before startActivity, so the chosen screen replaces this
			// one and pressing back there does not return here.
			case R.id.devpath_back:	
				intent = new Intent(devpath.this,DevList.class);  
				this.finish();
				startActivity(intent);			
				break;
				
			case R.id.unready:	
				intent = new Intent(devpath.this,EsptouchDemoActivity.class);  
				this.finish();
				startActivity(intent);				
				break;

			case R.id.ready:	
				intent = new Intent(devpath.this,devadd.class);  
				this.finish();
				startActivity(intent);				
				break;
					
			default:
				break;
			}
	}
}
