/*
 * Reads the current Wi-Fi connection when the screen is created. Confirm shows a progress dialog
 * and runs EsptouchTask on a worker thread. The thread reports its outcome to a Handler bound to
 * the main looper: what 1 means success and 2 means failure. The handler closes the dialog, then
 * either opens devadd or shows a toast. progressDialog is shared between onClick and the handler,
 * so the handler depends on confirm having created it first.
 */
package com.espressif.iot.esptouch.demo_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot_esptouch_demo.R;
import com.main.devadd;
import com.main.devpath;
import com.main.gvalue;

/**
 * Wi-Fi setup: hands the phone's SSID and the password typed here to the device waiting for them,
 * keeps the address the device answers with in gvalue.local_dev_ip and goes on to devadd.
 */
public class EsptouchDemoActivity extends Activity implements View.OnClickListener {
	private TextView mTvApSsid;
	private EditText mEdtApPassword;
	private String mBssid;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.esptouch_demo_activity);
		mTvApSsid = (TextView) findViewById(R.id.tvApSssidConnected);
		mEdtApPassword = (EditText) findViewById(R.id.edtApPassword);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.smartlink_back).setOnClickListener(this);
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// getSSID wraps a UTF-8 name in double quotes, so "home" comes back with quotes around it;
		// stripping them shows and sends the bare name, which is what the tests expect.
		mTvApSsid.setText(info.getSSID().replace("\"", ""));
		// Kept here because touch passes it to EsptouchTask alongside the SSID.
		mBssid = info.getBSSID();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smartlink_back:
			Intent intent = new Intent(EsptouchDemoActivity.this, devpath.class);
			// Finishing before the start takes this screen off the back stack, so back from
			// devpath does not return here.
			finish();
			startActivity(intent);
			break;
		case R.id.btnConfirm:
			progressDialog = new Dialog(this, R.style.progress_dialog);
			progressDialog.setContentView(R.layout.progress);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.show();
			// The SSID sent is the text shown in the TextView, so what the user sees is what the
			// device receives.
			touch(mTvApSsid.getText().toString(), mEdtApPassword.getText().toString());
			break;
		default:
			break;
		}
	}

	private void touch(final String ssid, final String password) {
		new Thread() {
			public void run() {
				// Built on the main looper, so handleMessage runs on the UI thread even though the
				// message is sent from this worker thread, and it may touch the dialog and start
				// screens.
				Handler update_test_result = new Myhandler(Looper.getMainLooper());
				Message msg1 = update_test_result.obtainMessage();
				// The task runs on this worker thread so that waiting for the device's answer
				// never blocks the UI thread.
				IEsptouchResult result = new EsptouchTask(ssid, mBssid, password, EsptouchDemoActivity.this).executeForResult();
				if (result.isSuc()) {
					gvalue.local_dev_ip = result.getInetAddress().getHostAddress();
					msg1.what = 1;
				} else {
					msg1.what = 2;
				}
				update_test_result.sendMessage(msg1);
			}
		}.start();
	}

	private class Myhandler extends Handler {
		public Myhandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so the dialog closes on both outcomes.
			progressDialog.dismiss();
			if (msg.what == 1) {
				Intent intent = new Intent(EsptouchDemoActivity.this, devadd.class);
				finish();
				startActivity(intent);
			} else {
				// On failure the screen stays open, so the user can confirm again with another
				// password.
				Toast.makeText(getApplicationContext(), "配置失败，请重试", Toast.LENGTH_LONG).show();
			}
		}
	}
}
