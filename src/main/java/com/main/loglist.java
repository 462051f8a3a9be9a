/*
 * Fetches and lists a device's alarm log. onCreate wires the back button and starts read_log_info,
 * which sends one request over TCP on a background thread, validates the reply with parseLogCount,
 * fills mData and posts a result code to a Handler bound to the main looper. That handler shows a
 * failure or no-device toast, or attaches MyAdapter, which renders each mData entry as a date line
 * and an alarm text taken from alarmlog.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class loglist extends Activity implements OnClickListener
{	
	private Dialog dialog;	
	private Dialog progressDialog;	
	private int devnum=0;
	private ListView devlv = null;
	private long exitTime = 0;
	MyAdapter adapter=null;
	private int chose=0;
	private ImageButton add;
	private ImageButton back;
	private List<Map<String,Object>> mData;
	private int[] index;
	private String[] day;
	private String[] month;
	private String[] year;
	private String[] hour;
	private String[] min;
	private String[] sec;
	private int[] alarmtype;
	/**
	 * alarmlog is indexed by the reply's alarm type minus 0x82, so type 0x82 shows the first text
	 * and 0x88 the seventh and last.
	 */
	private String[] alarmlog = {"水箱温度传感器故障","回水温度传感器故障","低温传感器故障","即热器故障传感器","水位传感器故障",
			"温度异常报警","水位异常报警"};		 

	@Override
	public void onCreate(Bundle savedInstanceState){   
	    super.onCreate(savedInstanceState);   
	    requestWindowFeature(Window.FEATURE_NO_TITLE);   
	    setContentView(R.layout.loglist);
	    
    	devlv = (ListView)findViewById(R.id.log_lv);
    	findViewById(R.id.loglist_back).setOnClickListener(this);
	    
	    read_log_info();
	}
	
	//==========================读取设备报警日志==========================================
		void read_log_info()
		{	
		     // The request names the device stored in gvalue.dev_id, with every field followed by
		     // a # separator.
		     String msg="fyzn2015"+"#1"+"#14"+"#"+gvalue.dev_id+"#";
		     new Thread()
		      {
				public void run()
				 {				        
				    String recv;
				    System.out.println(msg);
				    // The handler is built on the main looper so the toast and adapter work in
				    // handleMessage runs on the UI thread, not on this worker thread.
				    final Looper mainLooper = Looper.getMainLooper();				    
				    final Handler update_test_result = new Myhandler(mainLooper);					    
				    final Message message = update_test_result.obtainMessage();
				    try (Socket socket=new Socket(gvalue.server_ip, 11104))
				     {  
				        DataOutputStream os = new DataOutputStream(socket.getOutputStream());
				        DataInputStream   is = new DataInputStream(socket.getInputStream());
				        byte[] data = gvalue.StringtoByteArray(msg);
				        byte[] recvbuf = new byte[1024];
				        os.write(data);
				        // A single read is taken into a 1024-byte buffer, so only what arrives in
				        // that read is parsed; ByteArraytoString then trims the unused zero bytes.
				        is.read(recvbuf);
				        recv = gvalue.ByteArraytoString(recvbuf);
				        System.out.println("recv:"+recv);
				        socket.close();
				        
				        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  				        
				        //====================正确回复================================
				        if(recv!=null)
				        {				        	
				        	// A success reply is laid out as SUCCESS#n# followed by n records of
				        	// eight fields: index, year, month, day, hour, minute, second and
				        	// alarm type.
				        	String[] parts = recv.split("#");
				        	// A SUCCESS reply whose count or records fail validation is reported
				        	// as a read failure (code 3) before any arrays are built.
				        	if(parts[0].equals("SUCCESS") && parseLogCount(parts)<0)
				        	{
				        		message.what=3;
				        		update_test_result.sendMessage(message);
				        	}
				        	else if(parts[0].equals("SUCCESS"))
				        	{
				        		// Reached only when parseLogCount accepted the reply, so every
				        		// index below lies within parts and every alarm type within
				        		// alarmlog; record i starts at parts[2+i*8], so the second record
				        		// spans parts[10] to parts[17].
				        		devnum=Integer.parseInt(parts[1]);
				        		index = new int[devnum];
				        		year=new String[devnum];
				        		month=new String[devnum];
				        		day=new String[devnum];
				        		hour=new String[devnum];
				        		min=new String[devnum];
				        		sec=new String[devnum];
				        		alarmtype=new int[devnum];
				        		
				        		for(int i=0;i<devnum;i++)
				        		{
				        			Map<String, Object> map = new HashMap<String, Object>();
				        			index[i]=Integer.parseInt(parts[2+i*8]);
				        			year[i]=parts[3+i*8];
				        			month[i]=parts[4+i*8];
				        			day[i]=parts[5+i*8];
				        			hour[i]=parts[6+i*8];
				        			min[i]=parts[7+i*8];
				        			sec[i]=parts[8+i*8];
				        			alarmtype[i]=Integer.parseInt(parts[9+i*8]);
				        			
				        			map.put("index",index[i]);
				        			map.put("year",year[i]);
				        			map.put("month",month[i]);
				        			map.put("day",day[i]);	
				        			map.put("hour",hour[i]);
				        			map.put("min",min[i]);
				        			map.put("sec",sec[i]);
				        			map.put("log", alarmlog[alarmtype[i]-0x82]);
				        			list.add(map);
				        		}
				        		
				        		// mData is assigned before the message is sent, so the adapter
				        		// created in the handler sees the finished list.
				        		mData=list;
				        		message.what=1;
				        		update_test_result.sendMessage(message);
				        	}
				        	else if(parts[0].equals("NODEV"))
				        	{
				        		// NODEV yields code 2, the no-device toast; any other first field
				        		// is treated as a failure.
				        		message.what=2;
				        		update_test_result.sendMessage(message);
				        	}
				        	else
				        	{
				        		message.what=3;
				        		update_test_result.sendMessage(message);
				        	}
				        }
				        
				        //================================错误==============================
				        
				        else
				        {
				        	message.what=3; 
	        				update_test_result.sendMessage(message);				        		        			        	
				        }
				        			        
				     } 
				    catch (ConnectException e1)
					{
						// ConnectException, a subtype of IOException, gets the same handling: code
						// 3 and a printed stack trace.
						message.what=3;
						update_test_result.sendMessage(message);
						e1.printStackTrace();
					}
	        		catch (IOException e1) 
	        		{	
	        			message.what=3;
	        			update_test_result.sendMessage(message);
	        			e1.printStackTrace();
					}				    
				 }
			  }.start();	
		}
		
		/**
		 * Returns the record count, or -1 when parts[1] is missing or not a number, the count is
		 * negative or larger than the fields can hold, any index or alarm type fails to parse, or
		 * an alarm type minus 0x82 falls outside alarmlog.
		 */
		private int parseLogCount(String[] parts)
		{
			try
			{
				if(parts.length<2) return -1;
				int n=Integer.parseInt(parts[1]);
				// Each record needs eight fields after the two header fields, so 18 parts allow at
				// most (18-2)/8 = 2 records; this keeps parts[9+i*8] within bounds for every i
				// below n.
				if(n<0 || n>(parts.length-2)/8) return -1;
				for(int i=0;i<n;i++)
				{
					Integer.parseInt(parts[2+i*8]);
					int t=Integer.parseInt(parts[9+i*8])-0x82;
					if(t<0 || t>=alarmlog.length) return -1;
				}
				return n;
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		
		private class Myhandler extends Handler
		{
			public Myhandler(Looper lp)
			{
			  super(lp);
			}
	
			@Override
			public void handleMessage(Message msg)
			{
				
				// Codes: 3 is a read failure, 2 means no device, 1 means the list is ready; any
				// other code is ignored.
				if(msg.what==3)
					 {				        
			          Toast toast=Toast.makeText(getApplicationContext(), "数据读取失败", Toast.LENGTH_LONG);	
			          toast.show();
					 } 
				else if(msg.what==2)
						 {				        
				          Toast toast=Toast.makeText(getApplicationContext(), "无设备，请添加设备", Toast.LENGTH_LONG);	
				          toast.show();
						 }
				else if(msg.what==1)
						 {							    	
							adapter = new MyAdapter(loglist.this);				    	
							devlv.setAdapter(adapter);								
						 } 				
			}
		}

		public void onBackPressed() 
		{
			super.onBackPressed();
		}
		
		private class MyAdapter extends BaseAdapter
	    {
	    	private LayoutInflater mInflater;
	        public MyAdapter(Context context){            
	           this.mInflater = LayoutInflater.from(context);        
	        }
	        public int getCount(){
	        	System.out.println("size :" + mData.size());
	            return mData.size();        
	        }        
	        public Object getItem(int position) {           
	            return null;        
	        }        
	        public long getItemId(int position) {			 
	            return 0;       
	        }
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	            ViewHolder holder = null;            
	            // Rows are recycled: a new view caches its two TextViews in a ViewHolder tag, and
	            // a reused view takes them back from the tag instead of looking them up again.
	            if (convertView == null)
	            {
	            	holder=new ViewHolder();  
	                convertView = mInflater.inflate(R.layout.loglist_item, null);
	                holder.date = (TextView)convertView.findViewById(R.id.logdate);
	                holder.log = (TextView)convertView.findViewById(R.id.log);
	                convertView.setTag(holder);
	            }
	            else 
	            {
	                holder = (ViewHolder)convertView.getTag();
	            }
	            // The timestamp is rebuilt from the six string fields, with dashes between the
	            // date parts and between the time parts and a space between the two halves.
	            holder.date.setText(mData.get(position).get("year")
	            		+"-"+mData.get(position).get("month")						
	            		+"-"+mData.get(position).get("day") + " "
	            		+mData.get(position).get("hour")  + "-"
	            		+mData.get(position).get("min")  + "-"
	            		+mData.get(position).get("sec"));	           	//设置文本       
	            holder.log.setText((String)(mData.get(position).get("log")));	           	//设置文本
	            
	            return convertView;        
	        }        
	           
	    }        
	               
		private final class ViewHolder 
		{            
			public TextView date;            
			public TextView log;        
	    }
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) 
			{		
				// The back button just closes this screen, returning to whichever screen opened
				// it.
				case R.id.loglist_back:	
					finish();					
					break;			
				default:
					break;
				}
		}

}
