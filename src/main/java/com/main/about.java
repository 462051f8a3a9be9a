/*
 * Shows a static layout. Its only action, the back button, finishes this screen and starts DevMain
 * in its place.
 */
package com.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.espressif.iot_esptouch_demo.R;

/**
 * The about screen. DevMain finishes itself before opening it, so back opens DevMain anew.
 */
public class about extends Activity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.about_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_back:
			Intent intent = new Intent(about.this,DevMain.class);
			// Finishing first keeps about off the back stack; the DevMain that opens is a new
			// instance.
			finish();
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
