/*
 * Stand-in for the ESPTouch library (com.espressif.iot.esptouch), which no registry serves. It
 * hands the SSID and password to the device waiting for them in one UDP datagram, lines
 * "<ssid>\n<bssid>\n<password>", sent to this machine only (the setting esptouch.target,
 * loopback by default) on port 7001, and waits for the device's answer "<its bssid>\n<its ip>".
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class EsptouchTask {
	public static final int DEVICE_PORT = 7001;
	private static final int TRIES = 10;
	private final String mMessage;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
		mMessage = apSsid + "\n" + apBssid + "\n" + apPassword;
	}

	public IEsptouchResult executeForResult() {
		InetAddress target;
		String bssid = null;
		InetAddress address = null;
		try (DatagramSocket socket = new DatagramSocket()) {
			target = InetAddress.getByName(System.getProperty("esptouch.target", "127.0.0.1"));
			byte[] data = mMessage.getBytes("UTF-8");
			socket.setSoTimeout(500);
			byte[] buf = new byte[200];
			DatagramPacket answer = new DatagramPacket(buf, buf.length);
			for (int i = 0; i < TRIES && address == null; i++) {
				// The whole message goes as plain text to one address, whereas the ESPTouch
				// library encodes it in the lengths of many broadcast and multicast packets. After
				// ten half-second tries, about five seconds, this stub gives up with isSuc false.
				socket.send(new DatagramPacket(data, data.length, target, DEVICE_PORT));
				try {
					socket.receive(answer);
					String[] parts = new String(buf, 0, answer.getLength(), "UTF-8").split("\n");
					if (parts.length == 2) {
						bssid = parts[0];
						address = InetAddress.getByName(parts[1]);
					}
				} catch (SocketTimeoutException e) {
					// no answer yet: send again
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		final boolean suc = address != null;
		final String resultBssid = bssid;
		final InetAddress resultAddress = address;
		return new IEsptouchResult() {
			public boolean isSuc() {
				return suc;
			}

			public String getBssid() {
				return resultBssid;
			}

			public InetAddress getInetAddress() {
				return resultAddress;
			}
		};
	}
}
