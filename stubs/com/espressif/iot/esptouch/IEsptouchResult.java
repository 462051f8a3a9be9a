/*
 * Stand-in for the ESPTouch library (com.espressif.iot.esptouch), which no registry serves: what
 * a device answers once it has taken the Wi-Fi settings.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
	boolean isSuc();

	String getBssid();

	InetAddress getInetAddress();
}
