/*
 * Shows a menu of eleven device settings screens and puts each one behind a PIN held in the shared
 * field gvalue.pin. When gvalue.pin is non-empty, onClick opens the matching screen at once.
 * Otherwise it records the choice as a number in flag and shows a dialog with four input boxes.
 * Typing in a box moves focus to the next one. Once the four boxes join to four characters, the
 * PIN is stored in gvalue.pin and message 100 goes to timeHandler, which maps flag to a screen,
 * starts it and closes the dialog. So flag must be set before showCustomDialog runs, and the
 * stored PIN lets later taps skip the dialog.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.espressif.iot_esptouch_demo.R;

public class DevConfig extends Activity implements View.OnClickListener{

	/**
	 * Joined text of the four boxes, rebuilt on each edit of the fourth box, even when it is
	 * shorter than four characters.
	 */
	private String pin=null;
	/**
	 * Index of the screen to open once the PIN is entered, 0 to 10 in the order the handler tests
	 * them. It stays -1 until a row is tapped with no stored PIN, and the handler does nothing for
	 * any value outside 0 to 10.
	 */
	private int flag=-1;
	/**
	 * Most recent PIN dialog; each showCustomDialog call replaces it, and the handler dismisses
	 * whichever dialog this field holds when the message arrives.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devconfig);
		
		// All eleven setting rows use this activity as their click listener, and onClick tells
		// them apart by view id.
		findViewById(R.id.sdssll).setOnClickListener(this);
		findViewById(R.id.dsssll).setOnClickListener(this);
		findViewById(R.id.fdbhll).setOnClickListener(this);
		findViewById(R.id.hswll).setOnClickListener(this);
		findViewById(R.id.ysbjll).setOnClickListener(this);
		findViewById(R.id.wcxhll).setOnClickListener(this);
		findViewById(R.id.gdxhll).setOnClickListener(this);
		findViewById(R.id.hwjrll).setOnClickListener(this);
		findViewById(R.id.wkjsll).setOnClickListener(this);
		findViewById(R.id.sdjrll).setOnClickListener(this);
		findViewById(R.id.dsjrll).setOnClickListener(this);
		
		findViewById(R.id.devconfig_back).setOnClickListener(this);
	}
	//自定义弹出框
		protected void showCustomDialog(String _textDialog) {
			// A new dialog is built on each call, so the boxes start empty and the watchers below
			// attach to fresh views.
			dialog=new Dialog(DevConfig.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.number);
			
			Window dialogWindow = dialog.getWindow();
		    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		    dialogWindow.setGravity(Gravity.CENTER);
		    // LayoutParams width and height are in pixels, so the dialog is 600 by 300 pixels
		    // whatever the screen density; alpha 0.9 leaves it slightly see-through.
		    lp.width = 600; // 宽度
		    lp.height = 300; // 高度
		    lp.alpha = 0.9f; // 透明度
		    dialogWindow.setAttributes(lp);
		    
		    final EditText editText1=(EditText)dialog.findViewById(R.id.editText11);
	        final EditText editText2=(EditText)dialog.findViewById(R.id.editText12);
	        final EditText editText3=(EditText)dialog.findViewById(R.id.editText13);
	        final EditText editText4=(EditText)dialog.findViewById(R.id.editText14);
	        // Each of the first three watchers moves focus to the next box as soon as its own box
	        // holds any text, so the PIN can be typed without tapping each box.
	        editText1.addTextChangedListener(new TextWatcher() {
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	if (s.length() > 0) {
		                editText2.requestFocus();
		            }
	            }

	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            public void afterTextChanged(Editable s) {
	            }
	        });
	        editText2.addTextChangedListener(new TextWatcher() {
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	if (s.length() > 0) {
		                editText3.requestFocus();
		            }
	            }

	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            public void afterTextChanged(Editable s) {
	            }
	        });
	        editText3.addTextChangedListener(new TextWatcher() {
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	if (s.length() > 0) {
		                editText4.requestFocus();
		            }
	            }

	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            public void afterTextChanged(Editable s) {
	            }
	        });
	        editText4.addTextChangedListener(new TextWatcher() {
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	if (s.length() > 0) {
		                
		            }
	            }

	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            // Runs after every change to the fourth field, so each edit rebuilds pin from all
	            // four fields and, when it has four digits, posts a fresh message 100. For example,
	            // fields "1", "2", "3", "4" give pin "1234".
	            public void afterTextChanged(Editable s) {
	            	 String num1 = editText1.getText().toString();
	                 String num2 = editText2.getText().toString();
	                 String num3 = editText3.getText().toString();
	                 String num4 = editText4.getText().toString();
	                 // Empty fields add nothing, so the joined string can be shorter than four
	                 // characters; only a full PIN is stored and opens the screen.
	                 pin=num1+num2+num3+num4;
	                 if (pin.length() != 4)
	                	 return;
	                 // Kept in the shared field so that later taps in onClick find a non-empty PIN
	                 // and open screens directly.
	                 gvalue.pin=pin;
	                 System.out.println("pin:"+gvalue.pin);
	                 // The screen is opened by the handler 50 ms later rather than inside the
	                 // watcher, and each further edit that still gives four characters posts
	                 // another message.
	                 timeHandler.sendMessageDelayed(timeHandler.obtainMessage(100),50);
	            }
	        });
		    dialog.show();
		}
		/**
		 * Created on the thread that constructs the activity, so handleMessage runs on that
		 * thread's looper, where starting activities and dismissing the dialog take place.
		 */
		private final Handler timeHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					// The flag values here must match the ones onClick assigns; for example,
					// tapping hswll sets flag 3, which reaches the branch that starts config_hsw.
					if (flag==0) {
						Intent intent = new Intent(DevConfig.this,config_sdss.class);
						startActivity(intent);
						dialog.dismiss();
					}else if (flag==1) {
						Intent intent = new Intent(DevConfig.this,config_dsss.class);
						startActivity(intent);
						dialog.dismiss();
					}else if (flag==2) {
						Intent intent = new Intent(DevConfig.this,config_fdbh.class);
						startActivity(intent);
						dialog.dismiss();
					}else if (flag==3) {
						Intent intent = new Intent(DevConfig.this,config_hsw.class);
						startActivity(intent);
						dialog.dismiss();
					}else if (flag==4) {
						Intent intent = new Intent(DevConfig.this,config_ysbj.class);
						startActivity(intent);
						dialog.dismiss();
					}else if (flag==5) {
						Intent intent = new Intent(DevConfig.this,config_wcxh.class);
						startActivity(intent);
						dialog.dismiss();
					}else if (flag==6) {
						Intent intent = new Intent(DevConfig.this,config_gdxh.class);
						startActivity(intent);
						dialog.dismiss();
					}else if (flag==7) {
						Intent intent = new Intent(DevConfig.this,config_hwjr.class);
						startActivity(intent);
						dialog.dismiss();
					}else if (flag==8) {
						Intent intent = new Intent(DevConfig.this,config_wkjs.class);
						startActivity(intent);
						dialog.dismiss();
					}else if (flag==9) {
						Intent intent = new Intent(DevConfig.this,config_sdjr.class);
						startActivity(intent);
						dialog.dismiss();
					}else if (flag==10) {
						Intent intent = new Intent(DevConfig.this,config_dsjr.class);
						startActivity(intent);
						dialog.dismiss();
					}
					break;
				}
			}
		};
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity, and DevMain is then started so that back
		// leads to that screen.
		super.onBackPressed();
		Intent intent11 = new Intent(DevConfig.this,DevMain.class);
		DevConfig.this.finish();
		startActivity(intent11);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devconfig_back:
			// The on-screen back button does the same as system back: it finishes this screen and
			// starts DevMain.
			Intent intent11 = new Intent(DevConfig.this,DevMain.class);
			DevConfig.this.finish();
			startActivity(intent11);
			break;
		case R.id.sdssll:
			// Only an empty stored PIN brings up the dialog; any non-empty value opens the screen
			// directly, and the value itself is not compared with anything.
			if(gvalue.pin.equals("")){
				// flag is set before the dialog appears because the handler reads it only after
				// all four characters have been entered.
				flag=0;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent = new Intent(DevConfig.this,config_sdss.class);
				startActivity(intent);
			}
			break;
		case R.id.dsssll:
			if(gvalue.pin.equals("")){
				flag=1;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent1 = new Intent(DevConfig.this,config_dsss.class);
				startActivity(intent1);
			}
			break;
		case R.id.wkjsll:
			if(gvalue.pin.equals("")){
				flag=8;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent8 = new Intent(DevConfig.this,config_wkjs.class);
				startActivity(intent8);
			}
			break;
		case R.id.sdjrll:
			if(gvalue.pin.equals("")){
				flag=9;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent9 = new Intent(DevConfig.this,config_sdjr.class);
				startActivity(intent9);
			}
			break;
		case R.id.dsjrll:
			if(gvalue.pin.equals("")){
				flag=10;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent10 = new Intent(DevConfig.this,config_dsjr.class);
				startActivity(intent10);
			}
			break;
		case R.id.hwjrll:
			if(gvalue.pin.equals("")){
				flag=7;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent7 = new Intent(DevConfig.this,config_hwjr.class);
				startActivity(intent7);
			}
			break;
		case R.id.gdxhll:
			if(gvalue.pin.equals("")){
				flag=6;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent6 = new Intent(DevConfig.this,config_gdxh.class);
				startActivity(intent6);
			}
			break;
		case R.id.fdbhll:
			if(gvalue.pin.equals("")){
				flag=2;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent2 = new Intent(DevConfig.this,config_fdbh.class);
				startActivity(intent2);
			}
			break;
		case R.id.ysbjll:
			if(gvalue.pin.equals("")){
				flag=4;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent4 = new Intent(DevConfig.this,config_ysbj.class);
				startActivity(intent4);
			}
			break;
		case R.id.hswll:
			if(gvalue.pin.equals("")){
				flag=3;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent3 = new Intent(DevConfig.this,config_hsw.class);
				startActivity(intent3);
			}
			break;
		case R.id.wcxhll:
			if(gvalue.pin.equals("")){
				flag=5;
				showCustomDialog("请输入pin码");
			}else {
				Intent intent5 = new Intent(DevConfig.this,config_wcxh.class);
				startActivity(intent5);
			}
			break;
		// Clicks from any other view id are ignored.
		default:
			break;
		}
	}

}
