/*
 * Displays a device's live status and lets the user switch four functions on or off. Each refresh
 * or command runs on a new worker thread that calls con_new.new_send and parses the '&'-separated
 * reply into the shared fields controlid, wds1 to wds4 and sw. The thread then posts a numbered
 * message to a main-looper Myhandler, which updates the views and picks icons through showsw or
 * showjrsw and showaction. A Timer repeats the read every 25 seconds after the first read in
 * onCreate. A PIN dialog checks the entered digits over a socket and on success stops the timer
 * and opens DevConfig.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every exit path that leaves this screen cancels the timer, so polling stops once the activity is
 * finished.
 */
public class DevMain extends Activity implements View.OnClickListener{
	private Dialog progressDialog;
	private AnimationDrawable  AniDraw = null;
	private AnimationDrawable  AniDraw1 = null;
	private AnimationDrawable  AniDraw2 = null;
    private ImageView leftshow = null;
    private ImageView middleshow = null;
    private ImageView rightshow = null;
    private TextView wd1;
    private TextView wd2;
    private TextView wd3;
    private TextView wd4;
    /**
     * Bit flags from the first field of the device reply: 0x08, 0x04, 0x02 and 0x01 are tested in
     * onClick, and the whole value selects the icons in showaction; written on worker threads,
     * read on the main thread.
     */
    private int controlid = 0;
    /**
     * Holds controlid from before the latest parse, so showaction only restarts animations when
     * the value actually changed.
     */
    private int preid = 0;
    /**
     * Set from sw before each read_config parse; set_config leaves it unchanged.
     */
    private String presw = "100";
    /**
     * Created anew on every showCustomDialog call; message 3 dismisses it, so that message assumes
     * the dialog has been shown.
     */
    private Dialog dialog=null;
    /**
     * Display text for the four readings: the raw number with ℃ appended, or a label when the
     * device sends 111 or 112.
     */
    private String wds1=null;
    private String wds2=null;
    private String wds3=null;
    private String wds4=null;

    /**
     * Raw sixth reply field; showsw and showjrsw map "100", "80", "50", "20" and "00" to images
     * and anything else to an error image.
     */
    private String sw = "100";
    private int i=0;
    private int TIME = 1000;
    /**
     * Concatenation of the four dialog digits; message 3 copies it into gvalue.pin before opening
     * DevConfig.
     */
    private String pin = null;
    /**
     * Set to null after cancel on several paths, because a cancelled Timer cannot schedule again;
     * onDestroy checks for that null.
     */
    Timer timer = new Timer();   
    /**
     * Runs on the Timer's own thread; read_config starts yet another thread, so this thread only
     * starts it and does not wait for the network reply.
     */
    TimerTask task= new TimerTask(){ 

        @Override
        public void run() { 
        	read_config();
             }           
    }; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devmain);
		
		// Shown before the first read and again by set_config; only messages 1 and 2 dismiss it,
		// so every parse result must post one of them.
		progressDialog = new Dialog(DevMain.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		progressDialog.show();
		// Starts the first read at once; the worker posts its result to the main looper, which
		// handles it only after onCreate returns, so the views found below are set by then.
		read_config();
        leftshow = (ImageView) findViewById(R.id.mainleft);
        middleshow = (ImageView) findViewById(R.id.mainmiddle);
	    rightshow = (ImageView) findViewById(R.id.mainright);
	    wd1 = (TextView) findViewById(R.id.mainwd1);
	    wd2 = (TextView) findViewById(R.id.mainwd2);
	    wd3 = (TextView) findViewById(R.id.mainwd3);
	    wd4 = (TextView) findViewById(R.id.mainwd4);
		findViewById(R.id.cssz).setOnClickListener(this);
		findViewById(R.id.gdhs).setOnClickListener(this);
		findViewById(R.id.sdss).setOnClickListener(this);
		findViewById(R.id.wcxh).setOnClickListener(this);
		findViewById(R.id.sdjr).setOnClickListener(this);
		findViewById(R.id.devmain_back).setOnClickListener(this);
		findViewById(R.id.mainabout).setOnClickListener(this);
		// First repeat after 25000 ms, then every 25000 ms, until cancel is called.
		timer.schedule(task,25000,25000);
		
	}
    /**
     * Built on the main looper in each worker thread, so handleMessage always runs on the UI
     * thread. Message codes: 1 new data, 2 read failed, 3 PIN accepted, 4 PIN rejected, 5 socket
     * failure.
     */
    private class Myhandler extends Handler{   
    	
	    public Myhandler(Looper looper) {   
	        super(looper);   
	    }   
	    @Override   
	    public void handleMessage(Message msg) { 
	    	
	    	// Copies the fields the worker just parsed into the views; the fields are read here,
	    	// after sendMessage, so the values from the latest parse are shown.
	    	if(msg.what==1) {
	    		progressDialog.dismiss();
	            wd1.setText(wds1);
	            wd2.setText(wds2);
	            wd3.setText(wds3);
	            wd4.setText(wds4);  
	            // These ids are exactly the values with the 0x04 bit set (4, 5, 6, 7, 12, 13),
	            // which get the jiare_ image set.
	            if(controlid==4||controlid==5||controlid==6||controlid==7||controlid==12||controlid==13)
	            	showjrsw();
	            else
	            	showsw();
	            // Runs after the level image so the side icons match the same controlid/preid
	            // pair.
	            showaction();
	    	} else if(msg.what==2) {
	    		progressDialog.dismiss();

	    	} else if(msg.what==3) {
	    		dialog.dismiss();
	    		timer.cancel();
	    		timer=null;
				gvalue.pin = pin;
				Intent intent=new Intent(DevMain.this,DevConfig.class);
				DevMain.this.finish();
				startActivity(intent);
	    	} else if(msg.what==4) {
	    		Toast t1=Toast.makeText(getApplicationContext(), "密码错误 ，请重新输入", Toast.LENGTH_LONG);
	    		t1.show();
	    	} else if(msg.what==5) {
	    		Toast t1=Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG);
	    		t1.show();	    	}
	    		    
	    }   
	}
    /**
     * Sends one command string and treats the reply exactly like a status read, so the screen
     * shows the state the device returns after the command.
     */
    private void set_config(final String scmd) {

		progressDialog.show();
    	new Thread() { 
			public void run() {  
				Looper looper = Looper.getMainLooper();   
		        Handler update_test_result = new Myhandler(looper);    
		        final Message msg1 = update_test_result.obtainMessage();
		 	    // Blocking network call, hence the worker thread; the literal replies
		 	    // "DEV_OFFLINE" and "ERROR" are the only failures checked by name.
		 	    String result = con_new.new_send(scmd,con_new.NOPIN);
		        if(result.equals("DEV_OFFLINE")) {
        		msg1.what = 2;   
        		update_test_result.sendMessage(msg1);										        		
		        }else if (result.equals("ERROR")) {
		            	msg1.what = 2;   
		            	update_test_result.sendMessage(msg1);	
            	}else {
            	try {
            	// Example: "9&23&24&111&25&80" gives controlid 9, wds1 "23℃", wds3 the
            	// not-connected label, wds4 "25℃" and sw "80".
            	String[] parts=result.split("&");

	  	        	preid = controlid;
	  	        	// A non-numeric first field throws NumberFormatException and fewer than six
	  	        	// fields throw ArrayIndexOutOfBoundsException; both end in message 2.
	  	        	controlid = Integer.parseInt(parts[0]);
	  	        	wds1=parts[1]+"℃";      	        	
	  	        	// Appending ℃ first means the sentinel compare is against "111℃" and "112℃",
	  	        	// not the bare number.
	  	        	if(wds1.equals("111℃"))wds1="未连接";else if(wds1.equals("112℃"))wds1="短路";
	  	        	wds2=parts[2]+"℃";
	  	        	if(wds2.equals("111℃"))wds2="未连接";else if(wds2.equals("112℃"))wds2="短路";
	  	        	wds3=parts[3]+"℃";
	  	        	if(wds3.equals("111℃"))wds3="未连接";else if(wds3.equals("112℃"))wds3="短路"; 
	  	        	wds4=parts[4]+"℃";
	  	        	if(wds4.equals("111℃"))wds4="未连接";else if(wds4.equals("112℃"))wds4="短路";
	  	        	sw = parts[5]; 
	  	        	msg1.what = 1;   
            	} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            		msg1.what = 2;
            	}
	  	        	// Sent once in both the success and the catch path, carrying whatever what was
	  	        	// set.
	  	        	update_test_result.sendMessage(msg1);
            	}

				
			} 
		}.start();		
	}
    /**
     * Same parse as set_config for the fixed status query; called from onCreate and from the timer
     * thread.
     */
    private void read_config() {
     	new Thread() { 
			public void run() {  
				Looper looper = Looper.getMainLooper();   
		        Handler update_test_result = new Myhandler(looper);    
		        final Message msg1 = update_test_result.obtainMessage();
				String cmd="read_dev_info$";
	        	String result = con_new.new_send(cmd,con_new.NOPIN);
	        	if(result.equals("DEV_OFFLINE")) {
	        		msg1.what = 2;   
	        		update_test_result.sendMessage(msg1);										        		
	        	}else if (result.equals("ERROR")) {
	            	msg1.what = 2;   
	            	update_test_result.sendMessage(msg1);	
	        	}else{
	  	        	try {
	  	        	String[] parts=result.split("&");
	  	        	preid = controlid;
	  	        	controlid = Integer.parseInt(parts[0]);
	  	        	wds1=parts[1]+"℃";
	  	        	
	  	        	if(wds1.equals("111℃"))wds1="未连接";else if(wds1.equals("112℃"))wds1="短路";
	  	        	wds2=parts[2]+"℃";
	  	        	if(wds2.equals("111℃"))wds2="未连接";else if(wds2.equals("112℃"))wds2="短路";
	  	        	wds3=parts[3]+"℃";
	  	        	if(wds3.equals("111℃"))wds3="未连接";else if(wds3.equals("112℃"))wds3="短路"; 
	  	        	wds4=parts[4]+"℃";
	  	        	if(wds4.equals("111℃"))wds4="未连接";else if(wds4.equals("112℃"))wds4="短路";
	  	        	// Keeps the previous level before it is replaced.
	  	        	presw=sw;
	  	        	sw = parts[5]; 
	  	        	msg1.what = 1;   
	  	        	} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
	  	        		msg1.what = 2;
	  	        	}
	  	        	update_test_result.sendMessage(msg1);	            	        	
	        	}


					
			} 
		}.start();
	}

   /**
    * Picks the level image for the normal set; "00" loads an animation and starts it, other values
    * load a still drawable.
    */
   void showsw() {
	   if(sw.equals("100")) {
			System.out.println("+++++100:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.drawable.middle_100));
	   } else if(sw.equals("80")) {
			System.out.println("+++++80:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.drawable.middle_80));
	   } else if(sw.equals("50")) {
			System.out.println("+++++50:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.drawable.middle_50));
	   } else if(sw.equals("20")) {
			System.out.println("+++++20:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.drawable.middle_20));
	   } else if(sw.equals("00")) {
			System.out.println("+++++10:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.anim.sw_00_action));
	    	// The cast holds because the anim resource loads an AnimationDrawable; a still
	    	// drawable here would throw ClassCastException.
	    	AniDraw2=(AnimationDrawable) middleshow.getDrawable();
	    	AniDraw2.start();
	   } else {
			System.out.println("+++++err:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.drawable.middle_err));
	   }
   }
   /**
    * Same mapping as showsw with the jiare_ images, used when the 0x04 bit is set; unknown values
    * print nothing.
    */
   void showjrsw() {
	   if(sw.equals("100")) {
			System.out.println("+++++j100:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.drawable.jiare_middle_100));
	   } else if(sw.equals("80")) {
			System.out.println("+++++j80:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.drawable.jiare_middle_80));
	   } else if(sw.equals("50")) {
			System.out.println("+++++j50:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.drawable.jiare_middle_50));
	   } else if(sw.equals("20")) {
			System.out.println("+++++j20:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.drawable.jiare_middle_20));
	   } else if(sw.equals("00")) {
			System.out.println("+++++j00:"); 
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.anim.jrsw_00_action));
	    	AniDraw2=(AnimationDrawable) middleshow.getDrawable();
	    	AniDraw2.start();
	   } else {
		   middleshow.setImageDrawable(this.getResources().getDrawable(R.drawable.jiare_middle_err));
	   }
   }
   /**
    * Maps controlid to left and right icons: 0x08 gives sdss_action on the left, 0x02 gives
    * wcxh_action, 0x04 gives sdjr_action on the right and 0x01 gives gdhs_action, with 0x05
    * together giving hs_jr_action. For example 9 (0x08 plus 0x01) shows sdss on the left and gdhs
    * on the right.
    */
   void showaction() {
   	if(controlid==0) {
		
   		// Repeated refreshes with the same id leave the running animations alone instead of
   		// restarting them every 25 seconds.
   		if(preid!=controlid) {
   			leftshow.setImageDrawable(this.getResources().getDrawable(R.drawable.left));
   			rightshow.setImageDrawable(this.getResources().getDrawable(R.drawable.right));   			 
   		}
   	} else if(controlid==1) {
		if(preid!=controlid) {    		
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.drawable.left));
    		rightshow.setImageDrawable(this.getResources().getDrawable(R.anim.gdhs_action)); 
    		AniDraw1=(AnimationDrawable) rightshow.getDrawable();
    		// Stopping first makes start begin from the first frame.
    		if(AniDraw1.isRunning())
    			AniDraw1.stop();
    		AniDraw1.start();			
		}			  
   	} else if(controlid==2) {
    	if(preid!=controlid) {    		
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.anim.wcxh_action));     
    		AniDraw=(AnimationDrawable) leftshow.getDrawable();
    		if(AniDraw.isRunning())
    			AniDraw.stop();
    		AniDraw.start();	
    		rightshow.setImageDrawable(this.getResources().getDrawable(R.drawable.right));	
    	}    		  
   	} else if(controlid==4) {
    	if(preid!=controlid) {
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.drawable.left));    		
    	    rightshow.setImageDrawable(this.getResources().getDrawable(R.anim.sdjr_action));    
    	    AniDraw1=(AnimationDrawable) rightshow.getDrawable();
    	    if(AniDraw1.isRunning())
    	    	AniDraw1.stop();
    	    AniDraw1.start();	    	    
    	}   		  
   	} else if(controlid==8) {
    	if(preid!=controlid) {    		
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.anim.sdss_action));    		
    		AniDraw=(AnimationDrawable) leftshow.getDrawable();
    		if(AniDraw.isRunning())
    			AniDraw.stop();
    		AniDraw.start();
    		rightshow.setImageDrawable(this.getResources().getDrawable(R.drawable.right));	
    	}    		  
   	} else if(controlid==5) {
    	if(preid!=controlid) {
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.drawable.left));    		
    	    rightshow.setImageDrawable(this.getResources().getDrawable(R.anim.hs_jr_action));
    	    AniDraw1=(AnimationDrawable) rightshow.getDrawable();
    	    if(AniDraw1.isRunning())
    	    	AniDraw1.stop();
    	    AniDraw1.start();	    	    
    	}    		  
   	} else if(controlid==9) {
    	if(preid!=controlid) {
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.anim.sdss_action));
    		AniDraw=(AnimationDrawable) leftshow.getDrawable();
    		if(AniDraw.isRunning())
    			AniDraw.stop();
    		AniDraw.start();
    		rightshow.setImageDrawable(this.getResources().getDrawable(R.anim.gdhs_action));
    		AniDraw1=(AnimationDrawable) rightshow.getDrawable();
    		if(AniDraw1.isRunning())
    			AniDraw1.stop();
    		AniDraw1.start();	    	   	
    	}    		  
   	} else if(controlid==3) {
    	if(preid!=controlid) {    		
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.anim.wcxh_action));   
    		AniDraw=(AnimationDrawable) leftshow.getDrawable();
    		if(AniDraw.isRunning())
    			AniDraw.stop();
    		AniDraw.start();
    		rightshow.setImageDrawable(this.getResources().getDrawable(R.anim.gdhs_action));   	
    		AniDraw1=(AnimationDrawable) rightshow.getDrawable();
    		if(AniDraw1.isRunning())
    			AniDraw1.stop();
    		AniDraw1.start();	    	    	
    	}    		  
   	} else if(controlid==6) {
    	if(preid!=controlid) {    		
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.anim.wcxh_action));  
    		AniDraw=(AnimationDrawable) leftshow.getDrawable();
    		if(AniDraw.isRunning())
    			AniDraw.stop();
    		AniDraw.start();
    		rightshow.setImageDrawable(this.getResources().getDrawable(R.anim.sdjr_action));   	    	
    		AniDraw1=(AnimationDrawable) rightshow.getDrawable();
    		if(AniDraw1.isRunning())
    			AniDraw1.stop();
    		AniDraw1.start();	  
    	}    		  
   	} else if(controlid==12) {
    	if(preid!=controlid) {    		
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.anim.sdss_action));
    		AniDraw=(AnimationDrawable) leftshow.getDrawable();
    		if(AniDraw.isRunning())
    			AniDraw.stop();
    		AniDraw.start();
    		rightshow.setImageDrawable(this.getResources().getDrawable(R.anim.sdjr_action));  	    	
    		AniDraw1=(AnimationDrawable) rightshow.getDrawable();
    		if(AniDraw1.isRunning())
    			AniDraw1.stop();
    		AniDraw1.start();	  

    	}    		  
   	} else if(controlid==13) {
    	if(preid!=controlid) {    		
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.anim.sdss_action));
    		AniDraw=(AnimationDrawable) leftshow.getDrawable();
    		if(AniDraw.isRunning())
    			AniDraw.stop();
    		AniDraw.start();
    		rightshow.setImageDrawable(this.getResources().getDrawable(R.anim.hs_jr_action)); 	    	
    		AniDraw1=(AnimationDrawable) rightshow.getDrawable();
    		if(AniDraw1.isRunning())
    			AniDraw1.stop();
    		AniDraw1.start();	    	    	
    	}    		  
   	} else if(controlid==7) {
    	if(preid!=controlid) {    		
    		leftshow.setImageDrawable(this.getResources().getDrawable(R.anim.wcxh_action)); 
    		AniDraw=(AnimationDrawable) leftshow.getDrawable();
    		if(AniDraw.isRunning())
    			AniDraw.stop();
    		AniDraw.start();
    		rightshow.setImageDrawable(this.getResources().getDrawable(R.anim.hs_jr_action)); 	  	    	
    		AniDraw1=(AnimationDrawable) rightshow.getDrawable();
    		if(AniDraw1.isRunning())
    			AniDraw1.stop();
    		AniDraw1.start();	    	    	
    	}    		  
   	}  else {
		// Values without a branch (10, 11, 14, 15 and anything above 13) reach here; the icons
		// keep their previous images.
		Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_SHORT).show();
   	}
   }

	/*** 在java代码中创建自定义Dialog*/
	protected void showCustomDialog(String _textDialog) {
		// Builds a 600 by 600, 90 percent opaque, centred dialog with four single-digit fields and
		// a submit button.
		dialog = new Dialog(DevMain.this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉系统自带标题栏
		dialog.setContentView(R.layout.number);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Changes the orientation of the whole activity, not just the dialog.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = 600; // 宽度
		lp.height=600;
		lp.alpha = 0.9f; // 透明度
		dialogWindow.setAttributes(lp);

		final EditText  editText1 = (EditText) dialog.findViewById(R.id.editText11);
		final EditText  editText2 = (EditText) dialog.findViewById(R.id.editText12);
		final EditText  editText3 = (EditText) dialog.findViewById(R.id.editText13);
		final EditText  editText4 = (EditText) dialog.findViewById(R.id.editText14);
		// Entering a character in any of the first three fields moves focus to the next, so the
		// PIN can be typed without tapping each box.
		editText1.addTextChangedListener(new TextWatcher(){ 
			        public void afterTextChanged(Editable s){ 
	 
	                }    
	            public void beforeTextChanged(CharSequence s, int start, int count, int after){ 
	      
	           } 
	      
	            public void onTextChanged(CharSequence s, int start, int before, int count){ 
	                if(s.length()>0){ 
	                	editText2.requestFocus();
	             }
	        } 
		});
		editText2.addTextChangedListener(new TextWatcher(){ 
	        public void afterTextChanged(Editable s){ 

            }    
        public void beforeTextChanged(CharSequence s, int start, int count, int after){ 
   
       } 
   
        public void onTextChanged(CharSequence s, int start, int before, int count){ 
            if(s.length()>0){ 
            	editText3.requestFocus();
         }
    } 
	});
		editText3.addTextChangedListener(new TextWatcher(){ 
	        public void afterTextChanged(Editable s){ 
 
            }    
        public void beforeTextChanged(CharSequence s, int start, int count, int after){ 
  
       } 
  
        public void onTextChanged(CharSequence s, int start, int before, int count){ 
            if(s.length()>0){ 
            	editText4.requestFocus();
         }
    } 
	});
		editText4.addTextChangedListener(new TextWatcher(){ 
	        public void afterTextChanged(Editable s){ 
        		// Any change in the last field toggles the soft keyboard, which hides it when it
        		// is shown.
        		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }    
        public void beforeTextChanged(CharSequence s, int start, int count, int after){ 
  
       } 
  
        public void onTextChanged(CharSequence s, int start, int before, int count){ 
    } 
	});
		
		Button sbmit=(Button) dialog.findViewById(R.id.submit);
		sbmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					
					String num1 = editText1.getText().toString();
					String num2 = editText2.getText().toString();
					String num3 = editText3.getText().toString();
					String num4 = editText4.getText().toString();
					// Empty fields add nothing, so "1", "", "3", "4" becomes "134"; the check
					// below only rejects all four empty.
					pin = num1+num2+num3+num4;
					if(pin.equals("")) {
						Toast.makeText(DevMain.this, "请输入密码",Toast.LENGTH_LONG).show();
					} else {
						check_pin(pin);
					}
			}
		});
		dialog.show();
	}
	/**
	 * Checks the PIN with the server on a worker thread: one write, one read of up to 200 bytes,
	 * and a reply of exactly "SUCCESS" means accepted.
	 */
	private void check_pin(final String cpin) {
		// The PIN and gvalue.dev_id are joined into a '#'-delimited query string.
		final String queryString = "fyzn2015#1#16#"+gvalue.dev_id+"#"+cpin+"#";
		new Thread() { 
				public void run() {  
					Looper looper = Looper.getMainLooper();   
			        Handler update_test_result = new Myhandler(looper);    
			        Message msg1 = update_test_result.obtainMessage();    
			        // try-with-resources closes the socket even when write or read throws.
			        try (Socket socket= new Socket(gvalue.server_ip, 11104)) { // 服务器地址
			            DataOutputStream os = new DataOutputStream(socket.getOutputStream());  
			            DataInputStream is = new DataInputStream(socket.getInputStream());   
					    byte []queryBytes =  gvalue.StringtoByteArray(queryString);   //发送的查询码

		                byte []replyBytes = new byte[200];

			            //发送查询码
			            os.write(queryBytes);
			            // A single read; the reply must arrive in that call, and bytes after the
			            // first 200 are not read.
			            is.read(replyBytes);     
		                String ss=gvalue.ByteArraytoString(replyBytes);
		                socket.close();
		                System.out.println("check pin recv:"+ss); 
		                // Any other text, including a null conversion result, sends message 4.
		                if(ss!=null&&ss.equals("SUCCESS")) {
		                	gvalue.pin = cpin;
		                	msg1.what = 3;   
		        	        update_test_result.sendMessage(msg1);							
			 	        } else {	   			            	
			                msg1.what = 4;   
		        	        update_test_result.sendMessage(msg1);		            	
		                }							
			   				   				           
			    	} catch (ConnectException  e) {   				
			    		// ConnectException is caught first because it is a subclass of
			    		// IOException; both send message 5.
			    		msg1.what = 5;   
	        	        update_test_result.sendMessage(msg1);	
			            e.printStackTrace();   
			        }catch (IOException e) {
			        	msg1.what = 5;
	        	        update_test_result.sendMessage(msg1);
			   			e.printStackTrace();	
			   		}
				} 
		}.start();
	}
	@Override
	public void onClick(View v) {
		// Each toggle button sends $0$ when its bit in controlid is already set and $1$ when it is
		// clear. For example with controlid 12, sdss and sdjr send $0$ while wcxh and gdhs send
		// $1$.
		switch (v.getId()) {
		 	case R.id.cssz:
		 		showCustomDialog("请输入密码");	
		 		break;
		 	case R.id.sdss:
		 		if((controlid&0x08)!=0) {
		 			set_config("cmd_sdss$0$");
		 		}else {
		 			set_config("cmd_sdss$1$");
		 		}
				break;
		 	case R.id.sdjr:
		 		if((controlid&0x04)!=0) {
		 			set_config("cmd_sdjr$0$");
		 		}else {
		 			set_config("cmd_sdjr$1$");
		 		}
				break;		        
		 	case R.id.wcxh:
		 		if((controlid&0x02)!=0) {
		 			set_config("cmd_wcxh$0$");
		 		}else {
		 			set_config("cmd_wcxh$1$");
		 		}
				break;
		 	case R.id.gdhs:
		 		if((controlid&0x01)!=0) {
		 			set_config("cmd_gdhs$0$");
		 		}else {
		 			set_config("cmd_gdhs$1$");
				
		 		}	 		
				break;
		 	// Clears gvalue.pin so a PIN from this session is not kept after leaving.
		 	case R.id.devmain_back:
		 		timer.cancel();
		 		timer=null;
		 		gvalue.pin = null;
		 		finish();
		 		break;
		 	// Timer is cancelled before switching, like message 3, so polling does not outlive
		 	// this screen.
		 	case R.id.mainabout:
		 		timer.cancel();
		 		timer=null;
		 		Intent intent=new Intent(DevMain.this,about.class);
		 		finish();
		 		startActivity(intent);
		 		break;
		 	default:
		 		break;
		}
	}
	/**
	 * super.onBackPressed already finishes the activity; the timer is then cancelled.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		timer.cancel();
		timer=null;
		finish();
	}
	@Override
	protected void onDestroy() {
		// Null check needed because the back, about and PIN paths null the timer before the
		// activity is destroyed.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
