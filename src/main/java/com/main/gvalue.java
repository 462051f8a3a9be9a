/*
 * Holds process-wide static state shared across screens: the server address, the current device
 * id, connection flags, socket and packet buffers, plus small helpers. Any class reads and writes
 * these fields directly with no locking; only answer_recv is volatile, so its writes are seen by
 * other threads. The helpers convert strings to and from UTF-8 bytes, check for a connected
 * network, and map hour and minute values onto odd-numbered indexes.
 */
package com.main;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class gvalue {
		
		public static String version = "V1.0.5";
		public static String system = "android";
		/**
		 * The server address comes from the system property fyzn.server when it is set, otherwise
		 * from the built-in default.
		 */
		public static String server_ip = System.getProperty("fyzn.server", "203.0.113.10");
		
		public static String phonename = null;
		public static String pwd = null;
		public static String dev_id = null;
		
		public static String pin = "";
		
		public static int rank = 0;
		public static String local_dev_ip = null;
		public static String[] onlineshow = {"离线","在线"};
		public static String[] typeshow = {"工程样机","热水循环系统"};
		
		public static int c_type=0x00;
		public static int c_beatplus=0x00;
		public static int c_cmdid=0x02;
		
		public static boolean remove=false;
		
		public static String con_name = null;
		public static int con_rank = 0x01;
		
		/**
		 * state starts at 0, equal to DISCONNECTED; the four constants below give its named
		 * values.
		 */
		public static int state = 0;
		public static int DISCONNECTED = 0;
		public static int ASKGOD = 1;
		public static int TOUCH = 2;
		public static int CONNECTED = 3; 
		
		public static boolean type=false;
		
		public static boolean hold=false;
		public static boolean create_sock=true;  //1:允许创建socket
		public static volatile boolean answer_recv=false;   //1:允许接收answer包
		
		public static int grab_num=0;   			 //用来计算抓取次数
		public static String attachment=null;
		public static String supposedanswer=null;
		
		public static boolean sockfdsafe=true;
		public static DatagramSocket sockfd=null;	
		public static String devwanip=null;
		public static String devlanip=null;
		public static String devport=null;
		public static String userwanip=null;  
		public static String userlanip=null;  
		public static String devlanport=null;
		public static InetAddress devudpaddr=null;
		
		
		
		public static boolean start_recv=true;
		public static boolean stop_recv=false;
		
		public static long refresh_time=0;
		public static byte[] refreshbuf = new byte[100];
		public static DatagramPacket refreshPacket = null;
		public static DatagramPacket RealrecvPacket;
		public static byte[] waveframe = new byte[960];
		public static byte[] perframebuf = new byte[1024];
		public static int indexset=0;
		
		
		//==========================互相转换函数==========================================
		public static byte[] StringtoByteArray(String str)
		{
			byte [] b = null;
			// If the encoding fails the exception is swallowed and the caller receives null.
			try {
				b = str.getBytes("UTF-8");
			} catch (Exception e) {
				
			}
			return b;
		}
		
		public static String ByteArraytoString(byte[] b)
		{
			String s = "";
			try {
				s = new String(b,"UTF-8");
			} catch (Exception e) {
				
			}
			
			// trim also strips the trailing NUL characters left when a partly filled,
			// zero-initialised receive buffer is decoded, and yields an empty string if decoding
			// failed.
			return s.trim();
		}
		
		public static boolean isNetworkAvailable(Activity activity)      
		 {      
		  Context context = activity.getApplicationContext();      
		        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）      
		     ConnectivityManager connectivity = (ConnectivityManager)   
		            context.getSystemService(Context.CONNECTIVITY_SERVICE);     
		        if (connectivity == null)   
		         {      
		         return false;      
		         }   
		         else  
		         {      
		            // 获取网络连接管理的对象      
		            NetworkInfo[] info = connectivity.getAllNetworkInfo();      
		              if (info != null)   
		                {      
		                  // Returns true at the first network whose state is CONNECTED, printing
		                  // each entry's state and type up to that point; no entries or no
		                  // connectivity manager gives false.
		                  for (int i = 0; i < info.length; i++)   
		                 {      
		                    System.out.println(i + "===状态===" +info[i].getState());   
		                   System.out.println(i + "===类型===" +info[i].getTypeName());   
		                      // 判断当前网络状态是否为连接状态      
		                     if (info[i].getState() == NetworkInfo.State.CONNECTED)   
		                         {     
		                       return true;      
		                     }      
		                 }      
		               }        
		         }      
		         return false;      
	  }
		
		public static int gethournum(int hour)
		{
			// Hours 12 to 23 map to hour*2+1 and hours below 12 are mirrored as 23-hour, so 12 and
			// 11 both give 25, and 23 and 0 both give 47.
			if(hour>=12)
			{
				return (hour*2+1);
			}
			else
			{
				return ((23-hour)*2+1);
			}
		}
		
		public static int getminnum(int min_per)
		{
			// Values 0 to 2 are mirrored as 5-min_per, so 2 and 3 both give 7, and 0 gives 11 just
			// as 5 does.
			if(min_per<=2)
			{
				return ((5-min_per)*2+1);
			}
			else
			{
				return ((min_per)*2+1);
			}
		}

}
