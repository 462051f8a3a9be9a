/*
 * Lists the devices registered to this phone and lets the user open one, delete it, or send it new
 * Wi-Fi settings after entering a 4-digit PIN. The list is fetched over a socket at start and on
 * reload. Each network request runs on its own thread and reports back by sending a numbered
 * message to a Myhandler bound to the main looper, which dismisses dialogs, shows toasts or
 * installs the list adapter. The fetch fills the parallel arrays id, type and online and the row
 * list mData, and row clicks read those arrays by position. config stores the chosen id in
 * gvalue.dev_id before the delete or Wi-Fi request uses it.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.MyApplication;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.espressif.iot_esptouch_demo.R;
import com.jpush.ExampleUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DevList extends Activity implements OnClickListener{
	/**
	 * Row data for the list, one map per device with keys devid, type and online_state; assigned
	 * only after a successful parse, just before message 1 is sent.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * devnum sizes the parallel arrays type, online and id, which share their index with the list
	 * rows.
	 */
	private int devnum = 0,type[],online[];
	private String id[];
	private Dialog dialog;
	private ImageButton add;
	private ImageButton back;
	private ListView devlv = null;
	/**
	 * Time of the last back press that showed the exit hint; 0 at start, so the first press always
	 * counts as more than 2000 ms.
	 */
	private long exitTime = 0;
	private Dialog progressDialog;
	MyAdapter adapter = null;
	
	/**
	 * Mode of the settings dialog: 0 changes Wi-Fi, 1 deletes the device; reset to 0 each time the
	 * dialog is built.
	 */
	private int chose=0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devlist);
		devlv = (ListView)findViewById(R.id.dev_lv);
		findViewById(R.id.devlist_add).setOnClickListener(this);
		findViewById(R.id.devlist_reload).setOnClickListener(this);
		
		// Shown before the first fetch and dismissed by the handler on message 1, 2 or 3.
		progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		progressDialog.show();
		read_dev_info();
		jpush_init();
		// Registers gvalue.phonename as the push alias with no tags; the callback only prints the
		// result code.
		JPushInterface.setAliasAndTags(DevList.this, gvalue.phonename,null, new TagAliasCallback() {
			public void gotResult(int result, String alias, Set<String> tags) {
				System.out.println("result"+result);
			}
		});
	}

	// 按两次后退键退出程序
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down half of the back key is handled, so one physical press counts once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// A second press within 2000 ms closes the application through MyApplication and
				// then ends the process.
				MyApplication.getInstance().exit();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Asks the server for this phone's device list on a worker thread and posts message 1 (list
	 * ready), 2 (no devices) or 3 (failure) to the main thread.
	 */
	void read_dev_info()
	{
		final String sendstr = "fyzn2015#"+"1"+"#"+"8"+"#"+gvalue.phonename+"#";
		new Thread(){
			public void run(){
				System.out.println(sendstr);
				Looper mainLooper = Looper.getMainLooper();       // 获得主线程的looper
				Handler update_test_result = new Myhandler(mainLooper);
				Message msg1 = update_test_result.obtainMessage();
				try (Socket socket  = new Socket(gvalue.server_ip, 11104)) {
					DataOutputStream os = new DataOutputStream(socket.getOutputStream());
					DataInputStream is = new DataInputStream(socket.getInputStream());
					byte[]  a = gvalue.StringtoByteArray(sendstr);
					byte[] b = new byte[1024];
					os.write(a);
					// A single read into 1024 bytes; the reply is taken from whatever arrived in
					// that one call.
					is.read(b);
					String ss = gvalue.ByteArraytoString(b);
					System.out.println("recv:"+ss);
					socket.close();
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					if(ss !=null)
					{
					// The expected reply is SUCCESS#n followed by n triples of id#type#online, or
					// NODEV; any other first field counts as failure.
					String []str = ss.split("#");
					// The reply is validated before the arrays are built, so a bad count or an
					// index outside typeshow or onlineshow yields message 3 rather than an
					// exception on this thread.
					if(str[0].equals("SUCCESS") && !isValidDevList(str))
					{
						msg1.what = 3;
						update_test_result.sendMessage(msg1);
					}
					else if(str[0].equals("SUCCESS"))
					{
						devnum =Integer.parseInt(str[1]);
						id= new String[devnum];
						type= new int[devnum];
						online= new int[devnum];
						for (int i = 0; i < devnum; i++) {
							Map<String, Object> map = new HashMap<String, Object>(); 
							id[i]=str[i*3+2];
							type[i]=Integer.parseInt(str[i*3+3]);
							online[i]=Integer.parseInt(str[i*3+4]);
							map.put("devid", id[i]);
							// type and online are indexes into the gvalue display tables, which
							// isValidDevList has already range-checked.
							map.put("type", gvalue.typeshow[type[i]]);
							map.put("online_state",gvalue.onlineshow[online[i]]);
							list.add(map);
						}
						mData = list;						
						msg1.what = 1;
						update_test_result.sendMessage(msg1);
					}
					else if(str[0].equals("NODEV"))
					{
						msg1.what = 2;
						update_test_result.sendMessage(msg1);
					}
					else
					{
						msg1.what = 3;
						update_test_result.sendMessage(msg1);
					}
				    }
					else
					{
						msg1.what = 1;
						update_test_result.sendMessage(msg1);
					}
				}
				catch(ConnectException e)
				{
					msg1.what = 3;
					update_test_result.sendMessage(msg1);
					e.printStackTrace();
				}
				catch(IOException e)
				{
					msg1.what = 3;
					update_test_result.sendMessage(msg1);
					e.printStackTrace();
				}
					
			}		
		}.start();
	}
	
	/**
	 * Checks a split reply before parsing. Example: "SUCCESS#2#A#0#1#B#1#0" splits into 8 fields
	 * and (8-2)/3 is 2, so a count of 2 passes; device 0 uses fields 2-4 and device 1 fields 5-7.
	 * A count of 3 fails, and a non-numeric count or type is caught as false.
	 */
	private boolean isValidDevList(String[] str)
	{
		try {
			if (str.length < 2)
				return false;
			int count = Integer.parseInt(str[1]);
			// Integer division rounds down, so a trailing partial triple is never counted as a
			// device.
			if (count < 0 || count > (str.length - 2) / 3)
				return false;
			for (int i = 0; i < count; i++) {
				int t = Integer.parseInt(str[i*3+3]);
				int o = Integer.parseInt(str[i*3+4]);
				if (t < 0 || t >= gvalue.typeshow.length || o < 0 || o >= gvalue.onlineshow.length)
					return false;
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * Opens the settings dialog for row i; gvalue.dev_id is set first because delete reads it when
	 * building its request.
	 */
	private void config(int i)
	{
		gvalue.dev_id=id[i];
		showConfigDialog();
	}
	
	/**
	 * Sends a delete request carrying the selected device id, the PIN and the phone name; only an
	 * exact SUCCESS reply gives message 4, while any other reply or an I/O error gives message 5.
	 */
	private void delete(final String pin){
		final String sendstr = "fyzn2015#1#13#"+gvalue.dev_id+"#"+pin+"#"+gvalue.phonename+"#";
		new Thread(){
			public void run(){
				Looper mainLooper = Looper.getMainLooper();       // 获得主线程的looper
				Handler update_test_result = new Myhandler(mainLooper);
				Message msg1 = update_test_result.obtainMessage();
				try (Socket socket  = new Socket(gvalue.server_ip, 11104))
				{
					DataOutputStream os = new DataOutputStream(socket.getOutputStream());
					DataInputStream is = new DataInputStream(socket.getInputStream());
					byte[]  a = gvalue.StringtoByteArray(sendstr);
					byte[] b = new byte[1000];
					os.write(a);
					is.read(b);
					String ss = gvalue.ByteArraytoString(b);
					socket.close();
					if(ss!=null&&ss.equals("SUCCESS"))
					{
						msg1.what = 4;
						update_test_result.sendMessage(msg1);
					}
					else
					{
						msg1.what = 5;
						update_test_result.sendMessage(msg1);
					}
				}
				catch(ConnectException e)
				{
					msg1.what = 5;
					update_test_result.sendMessage(msg1);
					e.printStackTrace();
				}
				catch(IOException e)
				{
					msg1.what = 5;
					update_test_result.sendMessage(msg1);
					e.printStackTrace();
				}
					
			}		
		}.start();
	}
	
	/**
	 * Stores the row's id in gvalue.dev_id, then opens the screen that matches the row's device
	 * type.
	 */
	private void select(int i)
	{
		Intent intent = null;
		System.out.println("select"+i);
		gvalue.dev_id=id[i];
		System.out.println("id:"+gvalue.dev_id);
		if(type[i] == 0)
		   intent = new Intent(DevList.this, DevMain.class);
		else if(type[i]==1)
			intent = new Intent(DevList.this, rsxhmain.class);
		startActivity(intent);
	}
	/**
	 * Builds a fresh settings dialog on every call, sized 600 by 700 pixels and slightly
	 * transparent, whose delete and reset buttons switch the mode held in chose.
	 */
	protected void showConfigDialog(){
		dialog = new Dialog(this);  
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modify);  
		Window dialogWindow = dialog.getWindow();  
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
	    dialogWindow.setGravity(Gravity.CENTER);  
	    lp.width = 600;   
	    lp.height = 700;   	 
	    lp.alpha = 0.9f;   
	   
	    chose=0;
	    dialogWindow.setAttributes(lp);
		final EditText editText1 = (EditText) dialog.findViewById(R.id.modifypin);
	    final EditText editText2 = (EditText) dialog.findViewById(R.id.modifyssid);
	    final EditText editText3 = (EditText) dialog.findViewById(R.id.modifykey);
	    final LinearLayout ll2 = (LinearLayout) dialog.findViewById(R.id.modify_ssid_ll);
	    final LinearLayout ll3 = (LinearLayout) dialog.findViewById(R.id.modify_key_ll);
	    final Button resetbtn = (Button) dialog.findViewById(R.id.reset);
	    final Button delbtn = (Button) dialog.findViewById(R.id.del);
	    Button setbtn = (Button) dialog.findViewById(R.id.modifyset);
	   
	   
	    // Delete mode hides the SSID and key rows and gives the delete button the selected colour.
	    delbtn.setOnClickListener(new OnClickListener(){
	    	public void onClick(View v) {
	    		  ll2.setVisibility(View.GONE);
	    		  ll3.setVisibility(View.GONE);
	    		  delbtn.setBackgroundColor(Color.parseColor("#80808080"));
	    		  resetbtn.setBackgroundColor(Color.parseColor("#345654"));
	    		  chose=1;	    		 
	    	}
	    });
	     
	    // Reset mode shows the SSID and key rows again for a Wi-Fi change.
	    resetbtn.setOnClickListener(new OnClickListener(){				
			public void onClick(View v) {
				delbtn.setBackgroundColor(Color.parseColor("#345654"));
				resetbtn.setBackgroundColor(Color.parseColor("#80808080"));
				ll2.setVisibility(View.VISIBLE);
	    		ll3.setVisibility(View.VISIBLE);
				chose=0;
			}
		});
     
	    setbtn.setOnClickListener(new OnClickListener(){
	    
			public void onClick(View v) {
				String pinstr = editText1.getText().toString(); 
				// The PIN must be exactly 4 characters in both modes; its content is not checked.
				if(pinstr.length()!=4) {
					Toast.makeText(DevList.this, "请正确输入4位密码", Toast.LENGTH_LONG).show();
				}
				else if(chose==1){
					delete(pinstr);
				}
				else {
					String ssidstr = editText2.getText().toString();   
					if(ssidstr.trim().length()==0){
						Toast.makeText(DevList.this,"请正确输入ssid", Toast.LENGTH_LONG).show();
					}
					else
					{
						String keystr = editText3.getText().toString();
						if(keystr.trim().length()==0){
							Toast.makeText(DevList.this,"请正确输入密码", Toast.LENGTH_LONG).show();
						}
						else{
							// The PIN travels through gvalue.pin rather than the command string,
							// and set_wifi clears it whatever the result.
							gvalue.pin=pinstr;
							// Command fields are joined with $: for example, SSID home and key
							// abc123 give change_wifi$home$abc123$.
							String wificmd= "change_wifi"+"$"+ssidstr+"$"+keystr+"$";
							set_wifi(wificmd);
						}											
					}
				}
			}	
	    });
	    dialog.show();				
	}
	
	/**
	 * Sends the Wi-Fi command on a worker thread and maps DEV_OFFLINE to message 7, ERROR_PIN to 8
	 * and any other reply to 6.
	 */
	private void set_wifi(final String scmd){
		new Thread(){
			public void run(){
				Looper mainLooper = Looper.getMainLooper();       // 获得主线程的looper
				Handler update_test_result = new Myhandler(mainLooper);
				Message msg1 = update_test_result.obtainMessage();
			
				String result = con_new.new_send(scmd,con_new.NEEDPIN);
				
				System.out.println("set wifi:"+result);
				
				if(result.equals("DEV_OFFLINE"))
				{
					gvalue.pin="";
					msg1.what = 7;
					update_test_result.sendMessage(msg1);
				}
				else if(result.equals("ERROR_PIN"))
				{
					gvalue.pin="";
					msg1.what = 8;
					update_test_result.sendMessage(msg1);
				}
				else
				{
					gvalue.pin="";
					msg1.what = 6;
					update_test_result.sendMessage(msg1);
				}
				
			}
		}.start();

		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devlist_add:
			// Finishes this screen before starting the add-device screen, so going back from there
			// does not return here.
			Intent intent = new Intent(DevList.this, devpath.class);
			finish();
			startActivity(intent);
			break;
		case R.id.devlist_reload:
			// Reload reuses the same fetch; the adapter is rebuilt when message 1 arrives.
			read_dev_info();
			break;
		}
	}
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static boolean isForeground = false;
	//for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * Listens for MESSAGE_RECEIVED_ACTION broadcasts with filter priority 1000.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Joins the message and, when present, the extras into one text and passes it to setCostomMsg.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}
	

	private void setCostomMsg(String msg){
	}
	
	@Override  
	public void onBackPressed() {  
	    super.onBackPressed();
	    isForeground = false;
	    finish();
	}  
	
	/**
	 * A new handler is created by each worker thread on the main looper, so handleMessage runs on
	 * the UI thread where the dialogs and the list can be touched.
	 */
	private class Myhandler extends Handler {
		public Myhandler(Looper looper) {
			super(looper);
		}
		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// Codes 1-3 come from the list fetch and close the progress dialog; codes 4-8 come
			// from the settings dialog and close it.
			if(msg.what == 3) {
				progressDialog.dismiss();
				Toast t2=Toast.makeText(getApplicationContext(), "数据读取失败", Toast.LENGTH_LONG);  
	        	t2.show();
			}			
			
			else if(msg.what == 2 ){
				progressDialog.dismiss();
				Toast t1=Toast.makeText(getApplicationContext(), "无设备，请添加设备", Toast.LENGTH_LONG);  
	        	t1.show();
			}
			else if(msg.what==1){
				progressDialog.dismiss();
				adapter = new MyAdapter(DevList.this);
				devlv.setAdapter(adapter);
			}
			else if(msg.what == 4){
				// A successful delete restarts this activity, which fetches the list again in
				// onCreate.
				dialog.dismiss();
				Intent intent = new Intent(DevList.this, DevList.class);
				finish();
				startActivity(intent);
			}
			else if(msg.what == 5){
				dialog.dismiss();	
				Toast t1=Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_LONG);  
	        	t1.show();
			}
			else if(msg.what == 6){
				dialog.dismiss();	
				Toast t1=Toast.makeText(getApplicationContext(), "wifi设置成功，请重启设备", Toast.LENGTH_LONG);  
	        	t1.show();
			}
			else if(msg.what == 7){
				dialog.dismiss();	
				Toast t1=Toast.makeText(getApplicationContext(), "设备离线", Toast.LENGTH_LONG);  
	        	t1.show();
			}
			else if(msg.what == 8){
				dialog.dismiss();	
				Toast t1=Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_LONG);  
	        	t1.show();
			}
		}
	}
	
	private void jpush_init()
	{
		JPushInterface.init(getApplicationContext());
	}

	@Override
	protected void onResume() {
		// isForeground is true only between onResume and onPause; it is static so other classes
		// can read it.
		isForeground = true;
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	

	/**
	 * Reads mData on every call; the adapter is created only on message 1, after mData has been
	 * set.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			System.out.println("size :"+mData.size());
			return mData.size();
		}

		/**
		 * getItem returns null and getItemId returns 0; rows are addressed by position through the
		 * arrays instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row inflates the layout and caches its views in a
			// ViewHolder tag, while a reused row takes them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.devlist_item, null);
				holder.vhid= (TextView) convertView
						.findViewById(R.id.devidshow);
				holder.vhtype= (TextView) convertView
						.findViewById(R.id.devtypeshow);
				holder.vhonline= (TextView) convertView
						.findViewById(R.id.onlineshow);
				holder.vhll= (RelativeLayout) convertView
						.findViewById(R.id.devlistll);
				holder.vhdel = (ImageButton) convertView
						.findViewById(R.id.devlist_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.vhid.setText((String) mData.get(position).get("devid"));
			holder.vhtype.setText((String) mData.get(position).get("type"));
			holder.vhonline.setText((String) mData.get(position).get("online_state"));
			
			// Listeners are set again on every bind, so a recycled row acts on its current
			// position rather than the one it was created for.
			holder.vhdel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					config(position);
				}
			});
			
			holder.vhll.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					select(position);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Holds a row's views so findViewById runs only once per inflated row.
	 */
	private final class ViewHolder {
		public TextView vhid;
		public TextView vhtype;
		public TextView vhonline;
		public ImageButton vhdel;
		public RelativeLayout vhll;
	}
}
