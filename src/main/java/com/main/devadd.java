/*
 * Registers a device to the current user. The ID can be typed, or read from a device on the local
 * network: read_id opens a socket to gvalue.local_dev_ip and reports through Myhandler. Confirm
 * checks the network and the lengths of the ID and PIN. admitdev then sends a '#'-separated
 * request to gvalue.server_ip on a worker thread. Myhandler runs on the main looper and switches
 * on what: 1 and 2 are the add result, 3 and 4 the ID-read result.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

public class devadd extends Activity implements View.OnClickListener
{
	private Button confirm;
	private Button readid;
	private EditText devid_input;
	private EditText pin_input;
	private TextView show;
	private String IDString;
	private String pinString;
	/**
	 * Written by the read_id thread before it sends what 3. Myhandler then copies it into the ID
	 * field.
	 */
	private String devid;
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_dev);

		devid_input = (EditText) findViewById(R.id.devid_input);
		pin_input = (EditText) findViewById(R.id.pin_input);
		confirm = (Button) findViewById(R.id.adddev_set);
		show = (TextView) findViewById(R.id.adddevshow);
		show.setText("用户：" + gvalue.phonename);

		readid = (Button) findViewById(R.id.autoIDcheck);
		readid.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				readid.setBackgroundDrawable(getResources().
						getDrawable(R.drawable.rempwd_press));
		        // The dialog is created only here, so only the ID-read results (what 3 and 4)
		        // dismiss it.
		        progressDialog = new Dialog(devadd.this,R.style.progress_dialog);
			    progressDialog.setContentView(R.layout.progress);
			    progressDialog.getWindow().setBackgroundDrawableResource(
			    		android.R.color.transparent);
			    progressDialog.show();		    
				read_id();
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				if (!gvalue.isNetworkAvailable(devadd.this))
				{
					Toast toast = Toast.makeText(devadd.this,
							"网络不畅，请检查您的网络", Toast.LENGTH_LONG);
					toast.show();
				} 
				else
				{
					IDString  = devid_input.getText().toString();
					// Trimmed before checking, so surrounding spaces neither count toward the 7
					// characters nor reach the request.
					IDString = IDString.trim();
					if (IDString.equals(""))
					{
						Toast toast = Toast.makeText(devadd.this,
								"请输入7位ID", Toast.LENGTH_LONG);
						toast.show();
					}
					else if (IDString.length()!=7)
					{
						Toast toast = Toast.makeText(devadd.this,
								"ID为7位", Toast.LENGTH_LONG);
						toast.show();						
					}
					else
					{
						pinString  = pin_input.getText().toString();
						pinString = pinString.trim();
						// The PIN must be exactly 4 characters after trimming. Only then is the
						// request sent.
						if (pinString.equals("")) 
						{
							Toast toast = Toast.makeText(devadd.this,
									"PIN不能为空", Toast.LENGTH_LONG);
							toast.show();
						}
						else if (pinString.length() != 4)
						{
							Toast toast = Toast.makeText(devadd.this,
									"PIN长度为4", Toast.LENGTH_LONG);
							toast.show();
						}
						else
						{
							admitdev(IDString, pinString);
						}
					}
				}
			}
		});

		findViewById(R.id.adddev_back).setOnClickListener(this);
	}

	void read_id()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Looper looper = Looper.getMainLooper();
				Handler update_test_result = new Myhandler(looper);
				Message msg1 = update_test_result.obtainMessage();
				
				System.out.println("+++++local:"+gvalue.local_dev_ip);
				// Port 180 on the local device address. Try-with-resources closes the socket on
				// every path, including failures.
				try (Socket socket = new Socket(gvalue.local_dev_ip, 180))
				{
					DataOutputStream os = new DataOutputStream(socket.getOutputStream());// 获取输出流
					DataInputStream is = new DataInputStream(socket.getInputStream());

					byte[] request = gvalue.StringtoByteArray("LOCAL_GET_ID");
					byte buffer[] = new byte[100];
					os.write(request);
					// A single read of at most 100 bytes, so the whole reply must arrive in one
					// chunk and fit the buffer.
					is.read(buffer);
					String ss = gvalue.ByteArraytoString(buffer);
					socket.close();
					System.out.println("recv:" + ss);
					// Any non-empty reply is taken as the ID without checking its length. An empty
					// one is handled like a connection failure.
					if(!ss.equals(""))
					{
						devid = ss;
						msg1.what = 3;
						update_test_result.sendMessage(msg1);
					}
					else
					{
						msg1.what = 4;
						update_test_result.sendMessage(msg1);
					}
					
				} 
				catch (ConnectException e)
				{
					msg1.what = 4;
					update_test_result.sendMessage(msg1);
					e.printStackTrace();
				} 
				catch (IOException e)
				{
					msg1.what = 4;
					update_test_result.sendMessage(msg1);
					e.printStackTrace();
				}

			}
		}.start();
	}

	void admitdev(final String id, final String pin)
	{
		// The fields in order are a fixed prefix, "1", "12", the device ID, the PIN,
		// gvalue.phonename, gvalue.pwd and gvalue.rank, each followed by '#'. For ID "1234567" and
		// PIN "0000" the middle reads "#12#1234567#0000#".
		final String queryString = "fyzn2015#" + "1" + "#12#" + id + "#"
				+ pin + "#" + gvalue.phonename + "#" 
				+gvalue.pwd + "#"
				+gvalue.rank + "#";

		new Thread()
		{
			@Override
			public void run()
			{
				Looper looper = Looper.getMainLooper();
				Handler update_test_result = new Myhandler(looper);
				Message msg1 = update_test_result.obtainMessage();
				try (Socket socket = new Socket(gvalue.server_ip, 11104))
				{
					DataOutputStream os = new DataOutputStream(socket.getOutputStream());// 获取输出流
					DataInputStream is = new DataInputStream(socket.getInputStream());

					byte[] request = gvalue.StringtoByteArray(queryString);
					byte buffer[] = new byte[100];
					os.write(request);
					is.read(buffer);
					String recv = gvalue.ByteArraytoString(buffer);
					socket.close();
					System.out.println("adddev recv:" + recv);
					// Only the exact text "SUCCESS" counts as success. Any other reply, a refused
					// connection or an I/O error becomes what 2.
					if (recv != null
									&& recv.equals("SUCCESS"))
					{
						msg1.what = 1;
						update_test_result.sendMessage(msg1);
					} 
					else
					{
						msg1.what = 2;
						update_test_result.sendMessage(msg1);
					}
				} 
				catch (ConnectException e)
				{
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
					e.printStackTrace();
				} 
				catch (IOException e)
				{
					msg1.what = 2;
					update_test_result.sendMessage(msg1);
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.adddev_back:

			// Goes back by starting DevList explicitly, not just by finishing, so the list is
			// shown whatever opened this screen.
			intent = new Intent(devadd.this, DevList.class);
			this.finish();
			startActivity(intent);

			break;
		}
	}
	
	private class Myhandler extends Handler
	{
		public Myhandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{ 
			if (msg.what == 1) // 添加成功
			{
				// After a successful add, this screen closes and DevList is started.
				Intent intent = new Intent(devadd.this, DevList.class);
				finish();
				startActivity(intent);
			} 
			else if (msg.what == 2) // 添加失败
			{
				// A failed add only shows a toast. The ID and PIN fields keep their text for
				// another try.
				Toast t1 = Toast.makeText(getApplicationContext(),
						"添加设备失败", Toast.LENGTH_LONG);
				t1.show();
			} 
			else if (msg.what ==3)
			{
				progressDialog.dismiss();
				devid_input.setText(devid);    
			}
			else if (msg.what ==4)
			{
				progressDialog.dismiss();
				Toast t1 = Toast.makeText(getApplicationContext(),
						"ID读取失败，请手动添加", Toast.LENGTH_LONG);
				t1.show();
			}			
		}
	}

}
