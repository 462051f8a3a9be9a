/*
 * Starts the app the way a launcher would, under Robolectric, and checks two things. LogoActivity
 * must leave a bound, open UDP socket in the static gvalue.sockfd. Within one second of
 * main-looper time it must also start LoginActvity and finish itself.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.net.DatagramSocket;
import java.time.Duration;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
	@Test
	public void startOpensTheUdpSocketAndReachesTheLoginScreen() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// A null launch intent or a different launcher activity fails here, before any screen is
		// built.
		assertEquals(LogoActivity.class.getName(), launch.getComponent().getClassName());
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		DatagramSocket socket = gvalue.sockfd;
		assertNotNull(socket);
		assertTrue(socket.isBound() && !socket.isClosed());

		// Runs every main-looper task due within the next second, since the move to the login
		// screen is only seen once this clock has advanced; asserting before it would find no
		// started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(LoginActvity.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());
		System.out.println("started: " + next.getComponent().getClassName());
	}
}
