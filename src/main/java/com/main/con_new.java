/*
 * Sends text commands to a server over UDP and waits for a matching reply, which a background
 * receiver thread picks up. init_udp_socket must run before start_con_rev and new_send, because
 * both use the shared gvalue.sockfd. new_send and the recv thread talk only through gvalue fields:
 * the sender sets supposedanswer and clears answer_recv, and the receiver fills attachment and
 * sets answer_recv when a datagram's first field matches. When no reply arrives, clear_cmd asks
 * the server over TCP to drop the pending command.
 */
package com.main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class con_new {

	static final int NOPIN=0;
	static final int NEEDPIN=1;
	
	/**
	 * Returns 0 on success and -1 if the socket could not be created, in which case gvalue.sockfd
	 * is left as it was.
	 */
	public static int init_udp_socket(){
		int ret = 0;
		try {
			gvalue.sockfd = new DatagramSocket();	
		} catch (SocketException e1) {
			e1.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
	
	public static void close_udp_socket(){
		gvalue.sockfd.close();
		// The flag is only checked after receive returns, so closing the socket first makes a
		// blocked receive throw and lets the loop reach the check.
		gvalue.stop_recv = true;
	}
	
	public static void start_con_rev(){
		recv rc = new recv();
		rc.start();
	}
	
	/**
	 * The method is synchronized so only one command is in flight at a time. Each call bumps
	 * grab_num so that only the reply for this command matches: grab_num 6 becomes 7, the frame
	 * carries "7#cmd#" and the expected reply tag is "accept7".
	 */
	public static synchronized String new_send(String cmd,int type) {
		gvalue.grab_num++;
		int sendcount = 0;
		String headcmd = gvalue.grab_num+"#"+cmd+"#"; 
		System.out.println(headcmd);
		DatagramPacket sendPacket = null;

		gvalue.supposedanswer = "accept"+gvalue.grab_num;	
		gvalue.answer_recv = false;
		String sendstr;
		// The type decides whether the fourth field carries the user's pin or the fixed token.
		if(type==NEEDPIN)
			sendstr = "ICP2P0259#"+gvalue.dev_id+"#U#"+gvalue.pin+"#"+gvalue.phonename+"#"+headcmd;
		else
			sendstr = "ICP2P0259#"+gvalue.dev_id+"#U#"+"G7S3"+"#"+gvalue.phonename+"#"+headcmd;
		byte[] sendbuf = sendstr.getBytes();
		try {
			InetAddress serveraddr = InetAddress.getByName(gvalue.server_ip);
			int port = 11102;
			sendPacket = new DatagramPacket(sendbuf, sendbuf.length,
					serveraddr, port);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}

		// resend every 500 ms until the answer arrives, up to 20 times
		while (!gvalue.answer_recv && sendcount < 20 && gvalue.remove==false) {
			try {
				gvalue.sockfd.send(sendPacket);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sendcount++;
		}
		
		String retstring;
		// This branch runs after 20 unanswered sends, about 10 s. If the loop stopped because of
		// gvalue.remove, sendcount is below 20 and the else branch runs instead.
		if (sendcount >= 20 && !gvalue.answer_recv) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			clear_cmd(type);
			retstring = "DEV_OFFLINE";
		} else {
			// The expected tag is reset so late copies of the same reply no longer match, and
			// attachment is cleared so the next call does not return this payload.
			gvalue.supposedanswer = "noanswer";
			retstring = gvalue.attachment;
			gvalue.attachment = null;
		}
		
		return retstring;

	}
	

	/**
	 * A receiver loop that runs until stop_recv is set, reusing one packet and the shared
	 * perframebuf.
	 */
	public static class recv extends Thread {

		@Override
		public void run() {
			gvalue.RealrecvPacket = new DatagramPacket(gvalue.perframebuf , gvalue.perframebuf.length);	
			do {
				// Zeroing the buffer keeps bytes from a longer earlier datagram out of view,
				// though only getLength() bytes are decoded.
				Arrays.fill(gvalue.perframebuf, (byte) 0);
				try {
					gvalue.sockfd.receive(gvalue.RealrecvPacket);
					String strheader = new String(gvalue.perframebuf, 0, gvalue.RealrecvPacket.getLength());
					System.out.println("receive :"+strheader);
					// Replies are '^'-separated, with the tag first and the payload second.
					// ERROR_PIN is accepted without a sequence tag, so it answers whatever command
					// is pending.
					String str[] = strheader.split("\\^");
					System.out.println("str[0] :"+str[0]);
					if(str[0]!=null && str[0].equals("ERROR_PIN")){
						gvalue.attachment = "ERROR_PIN";
						gvalue.answer_recv = true;
					}else if(str[0]!=null && str[0].equals(gvalue.supposedanswer) && str.length > 1){
						System.out.println("str[0] :"+str[0]+"str[1] :"+str[1]);
						gvalue.attachment = str[1];
						gvalue.answer_recv = true;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} while (gvalue.stop_recv == false);
		}
		
	}
	
	/**
	 * Opens a TCP connection to port 11104 and returns 0 only if the reply text equals "SUCCESS".
	 * Any connect or I/O failure, or any other reply, returns -1.
	 */
	public static int clear_cmd(int type){
		int ret = -1;
		String sendString = null ; 
		if(type==NEEDPIN)
			sendString = "fyzn2015#1#11#"+gvalue.dev_id+"#"+gvalue.pin+"#"+gvalue.phonename+"#";
		else
			sendString = "fyzn2015#1#11#"+gvalue.dev_id+"#"+"G7S3"+"#"+gvalue.phonename+"#";
		
		String receString;
		try (Socket socket = new Socket(gvalue.server_ip, 11104)) {
			DataOutputStream os = new DataOutputStream(socket.getOutputStream());
			DataInputStream is = new DataInputStream(socket.getInputStream());
			byte[] sBytes = gvalue.StringtoByteArray(sendString);
			byte[] rBytes = new byte[200];
			os.write(sBytes);
			// A single read of at most 200 bytes, so the reply is expected to arrive in one piece.
			is.read(rBytes);
			receString = gvalue.ByteArraytoString(rBytes);
			socket.close();
			if(receString!=null && receString.equals("SUCCESS")){
				System.out.println("clear cmd successful");
				ret = 0;
			}			
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		
		return ret;
	}

}
