/*
 * Shows a remote device's status screen and sends it commands. A background poll (read_config)
 * runs at start and every 25 seconds, and the button actions (set_config) send commands; both
 * parse the same '&'-separated reply into shared fields. Each worker thread posts a numbered
 * Message to a Myhandler on the main looper, which redraws the views, runs a once-per-second
 * countdown through timer1, or re-polls when the countdown ends. A four-digit PIN dialog is
 * checked over a raw socket; on success the poll and countdown are cancelled before RsxhConfig is
 * opened.
 */
package com.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

@SuppressLint("HandlerLeak")
public class rsxhmain extends Activity implements OnClickListener{
	public static LogoActivity lActivity=null;
	private	ImageView rsxhstate=null;
	private ImageView yelun=null;
	private ImageView item=null;
	private ImageView item1=null;
	private TextView timecntv=null;
	private TextView timecntv1=null;
	private TextView wd=null;
	private TextView wk=null;
	private TextView sl=null;
	private TextView ys=null;
	private TextView sjd=null;
	private ImageButton sdxh=null;
	private ImageButton power=null;
	private ImageButton cssz=null;
	private ImageButton about=null;
	private Dialog dialog;
	private Dialog progressDialog;
	private AnimationDrawable  AniDraw1;
	
	/**
	 * Device state from the first field of the reply. Values 0 to 3 pick which views Myhandler
	 * shows; it stays -1 until the first good reply arrives.
	 */
	private int state=-1;
	private int prestate=-1;
	private int minute=0;
	private int sec=0;
	/**
	 * Seconds left on the countdown shown in timecntv or timecntv1. Myhandler sets it from minute
	 * and sec, and each what=11 tick lowers it by one.
	 */
	private int timcnt=0;
	/**
	 * 0 only after a state-0 reply and 1 after states 1 to 3. The power button sends "power$1$"
	 * when it is 0 and "power$0$" otherwise.
	 */
	private int powerstate=0;
	private String hswd=null;
	/**
	 * Bit mask from the fifth reply field. Bits 1, 2, 4 and 8 light up sjd, sl, ys and wk.
	 */
	private int yxms=0;
	/**
	 * Holds the concatenated dialog input. gvalue.pin is set only after the server replies
	 * SUCCESS.
	 */
	private String pin=null;

	Timer timer1;
	TimerTask task1=null;
	/**
	 * Poll timer. Its task runs on the Timer's own thread and only calls read_config, which starts
	 * a further worker thread.
	 */
	Timer timer = new Timer();
	TimerTask task = new TimerTask() 
	{	
		public void run() 
		{
			read_config();
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		init();
		
		// The spinner is shown before the first read, and only a what=1 or what=2 message from
		// that read dismisses it.
		progressDialog= new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		progressDialog.show();
		
		read_config();
		// The first timed poll comes 25 s after the direct read above, then repeats every 25 s
		// until timer.cancel().
		timer.schedule(task,25000, 25000); 
	}
	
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
		// timer is already cancelled and set to null after a correct PIN or the back button, so
		// the null check avoids a second cancel on a null field.
		if (timer != null)
			timer.cancel();
		// The countdown timer is never cancelled elsewhere on the back-button path, so it is
		// stopped here.
		stopTimer1();
		super.onDestroy();
	}
	
	private void init(){   
		setContentView(R.layout.rsxhmain);
		rsxhstate=(ImageView)findViewById(R.id.rsxhstateimg);
		yelun=(ImageView)findViewById(R.id.rsxhyelun);
		item=(ImageView)findViewById(R.id.rsxhitem);
		item1=(ImageView)findViewById(R.id.jxitem);
		timecntv=(TextView) findViewById(R.id.rsxhmodetime);
		timecntv1=(TextView) findViewById(R.id.jxmodetime);
		wd=(TextView) findViewById(R.id.rsxhhswdshow);
		wk=(TextView) findViewById(R.id.rsxhwk);
		sl=(TextView) findViewById(R.id.rsxhsl);
		ys=(TextView) findViewById(R.id.rsxhys);
		sjd=(TextView) findViewById(R.id.rsxhsjd);
		sdxh=(ImageButton)findViewById(R.id.rsxhsdxh);
		power=(ImageButton)findViewById(R.id.rsxhpower);
		cssz=(ImageButton)findViewById(R.id.rsxhset);
		about=(ImageButton)findViewById(R.id.rsxhabout);
		findViewById(R.id.rsxhmain_back).setOnClickListener(this);
		
		
		sdxh.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The pressed image stays until the reply's what=1 message restores the normal
				// sdxh image.
				sdxh.setImageDrawable(getResources().getDrawable(R.drawable.rsxhsdxhp));
				
				progressDialog.show();
				set_config("sdxh_start$1$");
			}				
		});
		
		power.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				progressDialog.show();
				
				// powerstate reflects the last parsed reply. Tapping again before a reply arrives
				// sends the same command once more.
				if (powerstate==0)
				{
					set_config("power$1$");
				}
				else
				{
					set_config("power$0$");
				}
				
				
			}				
		});
		
		cssz.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showCustomDialog("请输入密码");
				
			}				
		});
		
	}
	
	
	protected void showCustomDialog(String _textDialog) {
		
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Removing title bar
		dialog.setContentView(R.layout.number);
		// set up the custom dialog components - pin fields and button
		Window dialogWindow=dialog.getWindow();

		WindowManager.LayoutParams lp=dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		// Width and height are set in raw pixels, so the dialog's size on screen varies with
		// display density.
		lp.width=600;
		lp.height=600;
		lp.alpha=0.9f;
		dialogWindow.setAttributes(lp);

		final EditText editText1=(EditText)dialog.findViewById(R.id.editText11);
		final EditText editText2=(EditText)dialog.findViewById(R.id.editText12);
		final EditText editText3=(EditText)dialog.findViewById(R.id.editText13);
		final EditText editText4=(EditText)dialog.findViewById(R.id.editText14);
		editText1.addTextChangedListener(new TextWatcher()   
        { 
              
            public void beforeTextChanged(CharSequence s, int start, int count, int after)  
            {  
                   
            	   
            }  
          
            public void onTextChanged(CharSequence s, int start, int before, int count)  
            {  
            	// Any text in a field moves focus to the next one, so the four fields act as one
            	// PIN entry that advances per digit.
            	if(s.length()>0){
            		editText2.requestFocus();
            		
            	}
            }  
          
            public void afterTextChanged(Editable s)  
            {  
                  
            }    
        });  
		editText2.addTextChangedListener(new TextWatcher()   
        { 
              
            public void beforeTextChanged(CharSequence s, int start, int count, int after)  
            {  
                   
            	   
            }  
          
            public void onTextChanged(CharSequence s, int start, int before, int count)  
            {  
            	if(s.length()>0){
            		editText3.requestFocus();
            		
            	}
            }  
          
            public void afterTextChanged(Editable s)  
            {  
                  
            }    
        });  
		editText3.addTextChangedListener(new TextWatcher()   
        { 
              
            public void beforeTextChanged(CharSequence s, int start, int count, int after)  
            {  
                   
            	   
            }  
          
            public void onTextChanged(CharSequence s, int start, int before, int count)  
            {  
            	if(s.length()>0){
            		editText4.requestFocus();
            		
            	}
            }  
          
            public void afterTextChanged(Editable s)  
            {  
                  
            }    
        });  
		editText4.addTextChangedListener(new TextWatcher()   
        { 
              
            public void beforeTextChanged(CharSequence s, int start, int count, int after)  
            {  
                   
            	   
            }  
          
            public void onTextChanged(CharSequence s, int start, int before, int count)  
            {  
            	// The last field has no next field; hiding the keyboard is done in
            	// afterTextChanged below.
            	if(s.length()>0){
            		
            		
            	}
            }  
          
            public void afterTextChanged(Editable s)  
            {  
            	InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
      		    // Toggles the soft keyboard after the fourth digit changes, so deleting and
      		    // retyping it toggles the keyboard again.
      		    imm1.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }    
        });  
		Button sbmit=(Button)dialog.findViewById(R.id.submit);
		sbmit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String num1=editText1.getText().toString();
				String num2=editText2.getText().toString();
				String num3=editText3.getText().toString();
				String num4=editText4.getText().toString();
				
				pin=num1+num2+num3+num4;
				// The string is empty only when all four fields are empty. A partly filled PIN,
				// such as "12", is still sent to check_pin.
				if (pin.equals(""))
				{
					Toast.makeText(rsxhmain.this,"请输入密码",Toast.LENGTH_LONG).show();
				}
				else
				{
					check_pin(pin);
				}
				
			}				
		});
		dialog.show();
	}
	
	private void check_pin(final String cpin){
		// Fields are joined with '#' and the string ends with '#'. The device id and the entered
		// PIN fill the last two fields.
		final String queryString="fyzn2015#"+"1"+"#"+"16"+"#"+gvalue.dev_id+"#"+cpin+"#";
		
		
		new Thread() {	
			public void run() 
			{
				

				Looper looper=Looper.getMainLooper();
				Handler update_test_result =new Myhandler(looper);	
				Message msg1 = update_test_result.obtainMessage();
		
				// try-with-resources closes the socket on every path, including the exception
				// paths below, where close() is never reached.
				try (Socket socket = new Socket(gvalue.server_ip, 11104)) {
						DataOutputStream os = new DataOutputStream(socket.getOutputStream());
						DataInputStream  is = new DataInputStream(socket.getInputStream());
						byte[] queryBytes = gvalue.StringtoByteArray(queryString);
						byte[] recvBuf = new byte[200];
						os.write(queryBytes);
						// A single read fills at most 200 bytes. The reply must arrive in that one
						// read to be compared whole below.
						is.read(recvBuf);
						
						String ss=gvalue.ByteArraytoString(recvBuf);
						socket.close();	
						
						System.out.println("check pin recv:"+ss);
						
						// Only an exact "SUCCESS" leads to what=3. Any other text, including a
						// partial reply, leads to what=4 (wrong PIN).
						if (ss!=null&&ss.equals("SUCCESS"))
						{
							gvalue.pin=cpin;
							msg1.what=3;
							update_test_result.sendMessage(msg1);
						}
						else
						{
							msg1.what=4;
							update_test_result.sendMessage(msg1);
						}
						
						

					} catch (ConnectException e) { 
																	
						// ConnectException is a subclass of IOException and must be caught first;
						// both give what=5, the connection-failed toast.
						msg1.what=5;
						update_test_result.sendMessage(msg1);
				
						e.printStackTrace(); 

					} catch (IOException e) { 
						msg1.what=5;
						update_test_result.sendMessage(msg1);
						e.printStackTrace(); 
					} 
			

			}}.start();
	
	}

	@SuppressLint("HandlerLeak")
	private class Myhandler extends Handler {

		public Myhandler(Looper looper)
		{
			super(looper);
		}
		/**
		 * Message codes: 1 redraw from parsed fields, 2 hide spinner only, 3 PIN accepted, 4 PIN
		 * rejected, 5 server unreachable, 11 one countdown tick. Everything runs on the main
		 * thread because every handler is built on the main looper.
		 */
		public void handleMessage(Message msg){
			
			if(msg.what==1)
			{
				progressDialog.dismiss();
				sdxh.setImageDrawable(getResources().getDrawable(R.drawable.rsxhsdxh));
				wd.setText(hswd);
				
				// A state outside 0 to 3 changes no images, but the temperature text and mode
				// colours below are still updated.
				if(state==0)
				{
					rsxhstate.setVisibility(View.VISIBLE);
					rsxhstate.setImageDrawable(getResources().getDrawable(R.drawable.rsxhshutdown)); 
					item.setVisibility(View.INVISIBLE);
					item1.setVisibility(View.INVISIBLE);
					timecntv.setVisibility(View.INVISIBLE);
					timecntv1.setVisibility(View.INVISIBLE);
					yelun.setImageDrawable(getResources().getDrawable(R.drawable.yelun_1));
					powerstate=0;
					power.setImageDrawable(getResources().getDrawable(R.drawable.rsxhpoweroff));
				}
				else if(state==1)
				{
					rsxhstate.setVisibility(View.VISIBLE);
					rsxhstate.setImageDrawable(getResources().getDrawable(R.drawable.djz));
					yelun.setImageDrawable(getResources().getDrawable(R.drawable.yelun_1));
					item.setVisibility(View.INVISIBLE);
					item1.setVisibility(View.INVISIBLE);
					timecntv.setVisibility(View.INVISIBLE);
					timecntv1.setVisibility(View.INVISIBLE);
					powerstate=1;
					power.setImageDrawable(getResources().getDrawable(R.drawable.rsxhpower));
				}
				else if(state==2)
				{
					item.setVisibility(View.VISIBLE);
					timecntv.setVisibility(View.VISIBLE);
					rsxhstate.setImageDrawable(getResources().getDrawable(R.drawable.bgz));
					item1.setVisibility(View.INVISIBLE);
					timecntv1.setVisibility(View.INVISIBLE);
					rsxhstate.setVisibility(View.INVISIBLE);
					item.setImageDrawable(getResources().getDrawable(R.drawable.bgz));
					// The animation resource is loaded as the drawable; the cast below relies on
					// it inflating to an AnimationDrawable.
					yelun.setImageDrawable(getResources().getDrawable(R.anim.yelun_work));
					power.setImageDrawable(getResources().getDrawable(R.drawable.rsxhpower));
					
					AniDraw1 = (AnimationDrawable) yelun.getDrawable();
					
					// Stopping first makes start() restart the frames from the beginning when a
					// new state-2 reply arrives.
					if (AniDraw1.isRunning())
					{
						AniDraw1.stop();
					}
					
					AniDraw1.start();
					powerstate=1;
				}
			    else if(state==3)
				{
					item1.setVisibility(View.VISIBLE);
					timecntv1.setVisibility(View.VISIBLE);
					item.setVisibility(View.INVISIBLE);
					timecntv.setVisibility(View.INVISIBLE);
					rsxhstate.setVisibility(View.INVISIBLE);
					rsxhstate.setImageDrawable(getResources().getDrawable(R.drawable.jx));
					yelun.setImageDrawable(getResources().getDrawable(R.drawable.yelun_1));
					item.setImageDrawable(getResources().getDrawable(R.drawable.jx));
					power.setImageDrawable(getResources().getDrawable(R.drawable.rsxhpower));
					powerstate=1;
				}
		
				
				if (state==2)
				{
					// For example, minute=2 and sec=5 give 125, shown as "125秒". The timer is
					// recreated so that only one ticking task exists.
					timcnt=minute*60+sec;
					timecntv.setText(timcnt+"秒");
					stopTimer1();
					startTimer1();
				}
				
				if (state==3)
				{
					timcnt=minute*60+sec;
					timecntv1.setText(timcnt+"秒");
					stopTimer1();
					startTimer1();
				}
				
				// For example, yxms=5 (binary 0101) turns sjd and ys white and leaves sl and wk
				// grey.
				if ((yxms&1)!=0)
				{
					sjd.setTextColor(Color.parseColor("#FFFFFF"));
				}
				else
				{
					sjd.setTextColor(Color.parseColor("#808080"));
				}
				
				if ((yxms&2)!=0)
				{
					sl.setTextColor(Color.parseColor("#FFFFFF"));
				}
				else
				{
					sl.setTextColor(Color.parseColor("#808080"));
				}
				
				if ((yxms&4)!=0)
				{
					ys.setTextColor(Color.parseColor("#FFFFFF"));
				}
				else
				{
					ys.setTextColor(Color.parseColor("#808080"));
				}
				
				if ((yxms&8)!=0)
				{
					wk.setTextColor(Color.parseColor("#FFFFFF"));
				}
				else
				{
					wk.setTextColor(Color.parseColor("#808080"));
				}
			
		
				
				
			}else if(msg.what==2)
			{
				progressDialog.dismiss();
			}
			else if(msg.what==3)
			{
				dialog.dismiss();
				// The poll timer and the countdown are stopped before leaving, so neither posts to
				// this handler after finish().
				timer.cancel();
				timer=null;
				stopTimer1();
				
				Intent intent1 = new Intent(rsxhmain.this,RsxhConfig.class);
				finish();
				startActivity(intent1);
			}
			else if(msg.what==4)
			{
		    	Toast t1=Toast.makeText(getApplicationContext(), "密码错误 ，请重新输入", Toast.LENGTH_LONG);
		    	t1.show();
			}
			else if(msg.what==5)
			{
		    	Toast t1=Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG);
		    	t1.show();
			}
			else if (msg.what == 11) {

				// For example, from timcnt=1 this tick gives 0, so the else branch stops the ticks
				// and fetches fresh state instead of showing "0秒".
				timcnt--;
				
				if (timcnt > 0) {
				
					if (state == 2)
					{
						timecntv.setText(timcnt+"秒");
					}
					else if (state == 3)
					{
						timecntv1.setText(timcnt+"秒");
					}
						
				} else {				
				

					stopTimer1();
					// The content view is set again before showing, the same way onCreate prepares
					// the spinner.
					progressDialog.setContentView(R.layout.progress);
					progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					progressDialog.show();
					read_config();

				}
			}
		}
	}
	
	private void read_config(){
		final String cmd = "read_rsxh_info$";	
		new Thread() {
			public void run() 
			{		
	
		// Each worker builds its own Myhandler on the main looper. The fields parsed below are
		// written on this thread and read when the message is handled.
		Looper looper=Looper.getMainLooper();
		Handler update_test_result =new Myhandler(looper);	
		Message msg1 = update_test_result.obtainMessage();
		
		String result=con_new.new_send(cmd,con_new.NOPIN);
		
		if (result.equals("DEV_OFFLINE")){
			msg1.what=2;
			update_test_result.sendMessage(msg1);
		}
		else if (result.equals("ERROR"))
		{
			msg1.what=2;
			update_test_result.sendMessage(msg1);
		}
		else
		{
			// reply: state&minute&second&temperature&mode bits
			try {
			// For example, "2&1&30&45&3" gives state 2, a 90-second countdown, hswd "45℃", and sjd
			// and sl white.
			String[] str=result.split("&");
			prestate=state;
			state=Integer.parseInt(str[0]);
			minute=Integer.parseInt(str[1]);
			sec=Integer.parseInt(str[2]);
			hswd=str[3]+"℃";
			// The code replaces the temperature values 111 and 112 with fixed text labels in place
			// of a reading.
			if (hswd.equals("111℃"))
			{
				hswd="未连接";
			}
			else if (hswd.equals("112℃"))
			{
				hswd="短路";
			}
			yxms=Integer.parseInt(str[4]);
			
			msg1.what=1;
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				msg1.what = 2;
			}
			update_test_result.sendMessage(msg1);
		}
			
			}}.start();
	}
	
/**
 * Parses the reply the same way read_config does, so the screen redraws from the device's answer
 * to the command.
 */
private void set_config(final String cmd){
		
		new Thread() {
			public void run() 
			{		

		Looper looper=Looper.getMainLooper();
		Handler update_test_result =new Myhandler(looper);	
		Message msg1 = update_test_result.obtainMessage();
		
		String result=con_new.new_send(cmd,con_new.NOPIN);
		
		if (result.equals("DEV_OFFLINE")){
			msg1.what=2;
			update_test_result.sendMessage(msg1);
		}
		else if (result.equals("ERROR"))
		{
			msg1.what=2;
			update_test_result.sendMessage(msg1);
		}
		else
		{
			try {
			String[] str=result.split("&");
			prestate=state;
			state=Integer.parseInt(str[0]);
			minute=Integer.parseInt(str[1]);
			sec=Integer.parseInt(str[2]);
			hswd=str[3]+"℃";
			if (hswd.equals("111℃"))
			{
				hswd="未连接";
			}
			else if (hswd.equals("112℃"))
			{
				hswd="短路";
			}
			yxms=Integer.parseInt(str[4]);
			
			msg1.what=1;
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				msg1.what = 2;
			}
			update_test_result.sendMessage(msg1);
		}
			
			}}.start();
	}

private void startTimer1() {

	// A Timer cannot be reused once cancelled, and a TimerTask cannot be scheduled twice. Callers
	// therefore run stopTimer1 first so that new objects are made here.
	if (timer1 == null) {
		timer1 = new Timer();
	}

	if (task1 == null) {

		task1 = new TimerTask() {
			Looper looper=Looper.getMainLooper();
			Handler update_test_result =new Myhandler(looper);			

			public void run() {
				
				Message message = new Message();
				message.what = 11;
				update_test_result.sendMessage(message);
			}
		};
	}

	if (timer1 != null && task1 != null) {
		// The first tick is sent at once, so the count drops by one right after it is shown, then
		// once per second.
		timer1.schedule(task1, 0,1000);
	}
}

private void stopTimer1() {
	
	// Both objects are set to null so that the next startTimer1 creates fresh ones.
	if (timer1 != null) {
		timer1.cancel();
		timer1 = null;
	}

	if (task1 != null) {
		task1.cancel();
		task1 = null;
	}
}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rsxhmain_back:
			// Stopping the poll before finish() keeps its timer thread from starting more reads.
			// Clearing gvalue.pin means the PIN must be entered again.
			timer.cancel();
			timer=null;
			
			gvalue.pin=null;
			
			finish();
			break;
		default:
			break;
		}
	}
}
