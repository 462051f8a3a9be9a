/*
 * Registers a user by phone number. One button asks the server to text a code to the phone and
 * starts a 100-second countdown on that button's label. Another button validates the whole form
 * and sends phone, password and code. Both requests open a fresh socket to gvalue.server_ip on
 * port 11104, write one '#'-separated command and read one reply into a 1024-byte buffer, then
 * compare the decoded text with "SUCCESS". Results and countdown ticks all go as Message codes to
 * Myhandler on the main looper, which shows toasts, updates the button label and, after a
 * successful registration, replaces this screen with LoginActvity. The timer and task fields are
 * shared by startTimer, stopTimer, the back button and the handler.
 */
package com.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActvity extends Activity implements View.OnClickListener
{
    private EditText upswd = null;
    private EditText upwdrepeat = null;
    private EditText uphone = null;
    private EditText etyzm = null;
    private Button registerbtn = null;
    private Button get_yzm = null;
    private String pwdrepeat = null;
    private String pwd = null;//输入的密码
    private String phone = null;//输入的电话号码
    private String yzm = null;
    /**
     * Seconds left on the code button. startTimer resets it to 100 each time it schedules, and
     * each tick in Myhandler lowers it by one.
     */
    private int timecnt = 100;
    private int rank = 1;
    private int check_ready = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		
		upswd = (EditText) findViewById(R.id.pwd_register_input);
		uphone = (EditText) findViewById(R.id.u_register_input);
		upwdrepeat = (EditText) findViewById(R.id.pwd_register_repeat);
		etyzm = (EditText) findViewById(R.id.yzm_input);
		registerbtn = (Button) findViewById(R.id.register);
		get_yzm = (Button) findViewById(R.id.getyzm);
		
		findViewById(R.id.user_regitster_back).setOnClickListener(this);
        
		get_yzm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The countdown below depends only on whether a network is available, not on
				// whether getyzm passed its phone check and sent a request.
				getyzm();
				if (!gvalue.isNetworkAvailable(RegisterActvity.this))
				{
					Toast.makeText(RegisterActvity.this, "网络不畅，请检查您的网络", Toast.LENGTH_LONG)
							.show();
				}
				else
				{	
					startTimer(); // 倒计时开始	
				}
			}
		});

		registerbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				if (!gvalue.isNetworkAvailable(RegisterActvity.this))
				{
					Toast.makeText(RegisterActvity.this, "网络不畅，请检查您的网络", Toast.LENGTH_LONG)
							.show();
				}
				else
				{
					register();
				}
			}
		});
	}

    /**
     * These initial instances are never scheduled, because startTimer first calls stopTimer, which
     * cancels and discards both before fresh ones are built.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask()
    {
		// Each tick posts code 11 to a main-looper handler, so the label is changed on the UI
		// thread rather than on the timer's own thread.
		Looper	looper	= Looper.getMainLooper();
		Handler	update_test_result	= new Myhandler(looper);
        public void run()
        {	
            Message message = new Message();
            message.what = 11;
            update_test_result.sendMessage(message);
        }
    };

    private void startTimer()
    {
        // A cancelled Timer cannot be reused and a TimerTask cannot be scheduled twice, so
        // stopTimer nulls both and the checks below build new ones.
        stopTimer(); // a countdown still running starts again
        if (timer == null)	
        	timer = new Timer();   	
        if (task == null)
        {
        	task = new TimerTask()
            {
        		Looper looper = Looper.getMainLooper();
        		Handler update_test_result = new Myhandler(looper);
        		
        	    public void run() 
        	    {	
        	    	
        	        Message message = new Message();
        	        message.what = 11;
        	        update_test_result.sendMessage(message);
        	    }
        	};
        }
      	
        if (timer != null && task != null)	
        {
        	timecnt = 100;
        	// The first tick fires at once, then every 1000 ms. Starting from 100, the first tick
        	// shows "99s", and the 100th tick brings timecnt to 0, which stops the timer and
        	// restores the label.
        	timer.schedule(task, 0, 1000);
        }

    }

    private void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (task != null)
        {
            task.cancel();
            task = null;
        }
    }
   
    
    /**
     * matches() tests the whole string against the digit pattern, so one non-digit character
     * anywhere makes this return false.
     */
    public boolean isNumeric(String str)
    { 
        Pattern pattern = Pattern.compile("[0-9]*"); 
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false; 
        } 
        return true; 
    } 
    
    /**
     * Runs the checks in a fixed order and toasts only the first failure: repeat filled, password
     * filled, the two equal, password exactly 6 characters, phone filled and 11 characters, code
     * filled and 4 characters, then phone all digits. The trimmed inputs are kept in fields so
     * register can build its command from them.
     */
    private boolean validate()// 数据有效性验证
	{
	    boolean ok = false;
	    pwdrepeat = upwdrepeat.getText().toString().trim();
	    pwd = upswd.getText().toString().trim();
	    phone = uphone.getText().toString().trim();
	    yzm = etyzm.getText().toString().trim();
	    
	    if (pwdrepeat.equals(""))
	    {
	    	Toast.makeText(this, "请重复密码", Toast.LENGTH_SHORT).show();
	    }
		else
		if (pwd.equals(""))
		{
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}
		else
		if (!pwd.equals(pwdrepeat))
		{
			Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
		}
		else
		if (pwd.length() != 6)
		{
			Toast.makeText(this, "密码长度应为6位", Toast.LENGTH_SHORT).show();

		}
		else
		if (phone.equals(""))
		{
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();

		}
		else
		if (phone.length() != 11)
		{
			Toast.makeText(this, "手机号码应为11位", Toast.LENGTH_SHORT).show();
		}
		else
		if (yzm.equals(""))
		{
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}
		else
	    if (yzm.length() != 4)
		{
			Toast.makeText(this, "验证码应为4位", Toast.LENGTH_SHORT).show();
		}
		else if (!isNumeric(phone))
		{
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
		}
		else
		{
			ok = true;
		}

	    return ok;
	}
    
    /**
     * Only checks that the phone is present and has 11 characters. Whether it is all digits is
     * checked only by validate.
     */
    private boolean yzm_validate()// 数据有效性验证
	{
	    boolean ok = false;
	    phone = uphone.getText().toString().trim();
		if (phone.equals(""))
		{
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();

		}
		else
		if (phone.length() != 11)
		{
			Toast.makeText(this, "手机号码应为11位", Toast.LENGTH_SHORT).show();
		}
		else
		{
			ok = true;
		}
	    
	    return ok;
	}
    
    private void getyzm()// 获取验证码
	{

		if (yzm_validate())
		{
			// For a phone P the command is "fyzn2015#1#9#P#".
			final String queryString = "fyzn2015#1#9#" + phone // 服务器代表，指令，手机号
					+ "#";
			new Thread()
			{
				@Override
				public void run()
				{
					System.out.println(queryString);
					Looper	looper	= Looper.getMainLooper();
					Handler	update_test_result = new Myhandler(looper);
					Message	msg2	= update_test_result.obtainMessage();
					try (Socket socket2 = new Socket(gvalue.server_ip, 11104))
					{
						DataOutputStream os = new DataOutputStream(socket2.getOutputStream());
						DataInputStream is = new DataInputStream(socket2.getInputStream());
						byte[] a = gvalue.StringtoByteArray(queryString);
						byte[] b = new byte[1024];
						os.write(a);
						// The whole reply is taken from a single read into the 1024-byte buffer.
						// Only a failure sends a message (code 7). On success nothing is sent,
						// since the countdown has already been started by the click handler.
						is.read(b);
						String ss = gvalue.ByteArraytoString(b);
						socket2.close();

						if (!ss.equals("SUCCESS"))// 请求短信发送失败
						{
							msg2.what = 7;
							update_test_result.sendMessage(msg2);
						}

					}
					catch (ConnectException e)
					{
						msg2.what = 7;
						update_test_result.sendMessage(msg2);
						e.printStackTrace();
					}
					catch (IOException e)
					{
						msg2.what = 7;
						update_test_result.sendMessage(msg2);
						e.printStackTrace();
					}
				}
			}.start();
		}
		
	}
    
    private void register()
    {
		if (validate())
		{
			// The fields are phone, password, three literal 0 fields, then the code, each followed
			// by '#'.
			final String queryString = "fyzn2015#1#7#" + phone // 服务器代表，指令，手机号，密码，验证码
					+ "#" + pwd + "#0#0" + "#0" + "#" + yzm + "#";
			new Thread()
			{
				@Override
				public void run()
				{
					Looper	looper	= Looper.getMainLooper();
					Handler	update_test_result = new Myhandler(looper);
					
					Message	msg1	= update_test_result.obtainMessage();
					Message	msg2	= update_test_result.obtainMessage();
					try (Socket socket2 = new Socket(gvalue.server_ip, 11104))
					{
						DataOutputStream os = new DataOutputStream(socket2.getOutputStream());
						DataInputStream is = new DataInputStream(socket2.getInputStream());
						byte[] a = gvalue.StringtoByteArray(queryString);
						byte[] b = new byte[1024];
						os.write(a);
						is.read(b);
						String ss = gvalue.ByteArraytoString(b);
						socket2.close();

						// Any reply other than "SUCCESS" becomes code 2. From this method the
						// handler only ever receives codes 1, 2 and 6.
						if (ss.equals("SUCCESS"))// 注册成功
						{
							msg1.what = 1;
							update_test_result.sendMessage(msg1);
						}
						else
						{
							msg2.what = 2;
							update_test_result.sendMessage(msg2);
						}

					}
					catch (ConnectException e)
					{
						msg2.what = 6;
						update_test_result.sendMessage(msg2);
						e.printStackTrace();
					}
					catch (IOException e)
					{
						msg2.what = 6;
						update_test_result.sendMessage(msg2);
						e.printStackTrace();
					}
				}
			}.start();
		}

	}
    
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.user_regitster_back:
				// Cancelling the timer before finishing stops further tick messages from reaching
				// a closed screen.
				if (timer != null)
				{
					timer.cancel();
					timer = null;
				}
				finish();
			break;
		}
	}
	
	  //消息处理队列
			private class Myhandler extends Handler
			{
		        //带Looper参数的构造函数
		        public  Myhandler(Looper looper){
		            super(looper);
		        }
		       
		     	//必须复写的方法
		        @Override
		        public void handleMessage(Message msg)   
		        {   
		        	// Codes: 1 registered, 2 rejected, 3 to 5 specific conflicts, 6 and 7 network
		        	// failure of registration and of the code request, 11 countdown tick.
		        	if(msg.what==1)                          //注册成功
		            {
		        		Toast t1 = Toast.makeText(getApplicationContext(),"注册成功，请登陆",Toast.LENGTH_LONG);
		         	    t1.show();
		         	    // The countdown is stopped before leaving so no ticks arrive after the
		         	    // switch to the login screen.
		         	    if (timer != null)
		         	    {
		         	        timer.cancel();
		         	        timer = null;
		         	    }
		         	    Intent intent = new Intent(RegisterActvity.this, LoginActvity.class);
						finish();
						startActivity(intent);
		            }
		        	else if(msg.what==2)                    //注册失败
		        	{
		        		Toast t1 = Toast.makeText(getApplicationContext(),"注册失败",Toast.LENGTH_LONG);
		         	    t1.show();
		        	}
		        	else if(msg.what==3)                     //超级用户出冲突
		        	{
		        		Toast t1 = Toast.makeText(getApplicationContext(),"超级用户已存在",Toast.LENGTH_LONG);
		       	     	t1.show();    		
		        	}
		        	else if(msg.what==4)                     //超级用户不存在，必须先注册超级用户
		        	{
		        		Toast t1 = Toast.makeText(getApplicationContext(),"超级用户尚未注册，请先注册超级用户",Toast.LENGTH_LONG);
		        	    t1.show();   		
		        	}
		        	else if(msg.what==5)                     //普通用户冲突
		        	{
		        		Toast t1 = Toast.makeText(getApplicationContext(),"普通用户已存在，用户数已达到上限",Toast.LENGTH_LONG);
		        	    t1.show();   		
		        	}
		        	else if (msg.what==6)                   //网络故障
		        	{
		        		Toast t1 = Toast.makeText(getApplicationContext(),"网络故障，请保持网络通畅，稍后重试",Toast.LENGTH_LONG);
		         	    t1.show();		
		        	}
		        	else if (msg.what==7)                   //网络故障
		        	{
		        		Toast t1 = Toast.makeText(getApplicationContext(),"网络故障，请保持网络通畅，稍后重试",Toast.LENGTH_LONG);
		         	    t1.show();		
		        	}
		        	
		        	else  if (msg.what==11)
		        	{
		        		// Once timecnt reaches 0, the timer is stopped and the button shows its
		        		// original text again, ready for a new request.
		        		timecnt--;
		        		if(timecnt!=0)
		        			get_yzm.setText(timecnt+"s");
		        		else
		        		{
		        			stopTimer(); // 倒计时停止
		        			get_yzm.setText("获取验证码");
		        		}
		        	}
		        }
			}
	
}
