/*
 * Logs a user in with an 11-digit phone number and a 6-digit password. The input is checked first,
 * then login() sends a '#'-separated query over a TCP socket on a worker thread. The result comes
 * back to Myhandler as a code: 1 success, 2 rejected, 3 connection failure. The "remember
 * password" state lives in the private "FYZN" preferences (REMPWD, USER_NAME, PASSWORD). It fills
 * the fields on start, and on success it decides whether the credentials are saved before DevList
 * opens.
 */
package com.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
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

public class LoginActvity extends Activity implements View.OnClickListener {
    private EditText phoneView;
    private EditText pwdText;
    /**
     * Mirrors the REMPWD preference. Myhandler reads it after a successful login to decide whether
     * to store the credentials.
     */
    private boolean brempwd;
    private ImageView rpwd;
    private SharedPreferences sp;
    private String sphone,spwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViewById(R.id.login_back).setOnClickListener(this);
        findViewById(R.id.rempwd).setOnClickListener(this);
        rpwd=(ImageView) findViewById(R.id.remberpwd);
        phoneView = (EditText) findViewById(R.id.username_edit);
        pwdText = (EditText) findViewById(R.id.password_edit);
        init();
        sp=this.getSharedPreferences("FYZN", Context.MODE_PRIVATE); 
        // Saved credentials are loaded only when REMPWD is true; otherwise the fields stay empty.
        if(sp.getBoolean("REMPWD", false)){
        	brempwd=true;
        	rpwd.setImageDrawable(getResources().getDrawable(R.drawable.rempwd_press));
        	phoneView.setText(sp.getString("USER_NAME", ""));
        	pwdText.setText(sp.getString("PASSWORD", ""));
        }else{
        	brempwd=false;
        	rpwd.setImageDrawable(getResources().getDrawable(R.drawable.rempwd));
        }
    }
    private void init(){
    	Button dengluView=(Button) findViewById(R.id.denglu);
    	dengluView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: network, empty phone,
				// phone length 11, empty password, password length 6. Both values are trimmed
				// before their lengths are counted.
				if(!gvalue.isNetworkAvailable(LoginActvity.this)){
					Toast.makeText(LoginActvity.this, "网络不畅，请检查您的网络", Toast.LENGTH_LONG).show();
					return;
				}	
				String phoneString=phoneView.getText().toString();
				phoneString=phoneString.trim();
				if(phoneString.equals("")){
					Toast.makeText(LoginActvity.this, "请输入您的手机号码", Toast.LENGTH_LONG).show();
					return;
				}else if(phoneString.length()!=11){
					Toast.makeText(LoginActvity.this, "请正确输入11位手机号码", Toast.LENGTH_LONG).show();
					return;
				}
				String pwdString=pwdText.getText().toString();
				pwdString=pwdString.trim();
				if(pwdString.equals("")){
					Toast.makeText(LoginActvity.this, "密码不能为空", Toast.LENGTH_LONG).show();
					return;
				}else if(pwdString.length()!=6){
					Toast.makeText(LoginActvity.this, "请正确输入6位密码", Toast.LENGTH_LONG).show();
					return;
				}
				login(phoneString,pwdString);
			}
    	});
    	TextView wangjiTextView=(TextView) findViewById(R.id.forgotpwd);
    	wangjiTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActvity.this,
						Forget_pwd.class);
				// The login page is finished before the forgot-password page opens, so going back
				// from there does not return to it. The register link below leaves it on the back
				// stack.
				finish();
				startActivity(intent);
			}		
    	});
    	TextView zhuceTextView=(TextView) findViewById(R.id.registerNow);
    	zhuceTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActvity.this,
						RegisterActvity.class);
				startActivity(intent);
			}		
    	});    	
    }
    private void login(final String phone,final String pwd){
    	final String queryString="fyzn2015#1#6#" + phone + "#" + pwd + "#";
		// The values are kept in fields so Myhandler, running later on the main thread, can save
		// them if "remember" is on.
		sphone=phone;
		spwd=pwd;
		new Thread() {	
			public void run() {
				Looper mainLooper = Looper.getMainLooper();
				Handler update_test_result = new Myhandler(mainLooper);
				Message msg1 = update_test_result.obtainMessage();
			    try (Socket socket = new Socket(gvalue.server_ip, 11104)) {
		         	DataOutputStream os = new DataOutputStream(socket.getOutputStream());
		        	DataInputStream is = new DataInputStream(socket.getInputStream());
		        	byte a[]=gvalue.StringtoByteArray(queryString); 	
		        	byte b[] =new byte[1000];
		            os.write(a);
		            is.read(b);
		            String ss=gvalue.ByteArraytoString(b);
			     	socket.close();
			    	System.out.println("login recv:"+ss);	       
			    	// Success here needs the exact reply "SUCCESS#", trailing separator included.
			    	if (ss != null && ss.equals("SUCCESS#")) {
		     			// The global phone name and password are set on the worker thread before
		     			// the success message is sent, so they are in place by the time DevList
		     			// starts.
		     			gvalue.phonename=sphone;
		     			gvalue.pwd=spwd;
			    		msg1.what = 1;
			    		update_test_result.sendMessage(msg1);
		     		} else {	 	
		     			msg1.what = 2;
			    		update_test_result.sendMessage(msg1);
		     		}		            			
                } catch (ConnectException e) {
                	// Connection and I/O failures use code 3, so the user sees a server-connection
                	// message rather than "wrong name or password".
                	msg1.what = 3;
		    		update_test_result.sendMessage(msg1);			
                    e.printStackTrace();
                } catch (IOException e) {
                	msg1.what = 3;
		    		update_test_result.sendMessage(msg1);
                    e.printStackTrace();
                }
		    }
        }.start();
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_back:
			finish();
			break;		
		case R.id.rempwd:
			if(brempwd==true){  
				rpwd.setImageDrawable(getResources().getDrawable(R.drawable.rempwd));
				// Turning "remember" off also wipes the stored name and password, so nothing is
				// filled in on the next start.
				sp.edit().putBoolean("REMPWD", false).commit();
				sp.edit().putString("USER_NAME", "").commit();
                sp.edit().putString("PASSWORD", "").commit();
                brempwd=false;
			}else{
				rpwd.setImageDrawable(getResources().getDrawable(R.drawable.rempwd_press));
				// Turning it on only sets the flag; the credentials are written after the next
				// successful login.
				sp.edit().putBoolean("REMPWD", true).commit();
				brempwd=true;
			}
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
	     	if(msg.what==1){
	     		// Saving happens only on success, so a rejected password never replaces the stored
	     		// one.
	     		if(brempwd==true){
	     			SharedPreferences.Editor editor = sp.edit();
	     		    editor.putString("USER_NAME", sphone);
	     		    editor.putString("PASSWORD", spwd);
	     		    editor.commit();//提交  
	     		}
	     		Intent intent = new Intent(LoginActvity.this,DevList.class);
	    		finish();
	    		startActivity(intent);
	     	}else if(msg.what ==2){
                Toast t1 = Toast.makeText(getApplicationContext(),"登录名或密码错误", Toast.LENGTH_LONG);
                t1.show();
        	}else if(msg.what ==3){
                Toast t1 = Toast.makeText(getApplicationContext(),"连接服务器失败", Toast.LENGTH_LONG);
                t1.show();
        	}
        }
    }
}
