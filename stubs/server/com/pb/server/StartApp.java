/*
 * The start runner: starts the server stand-in, launches the launcher activity LoadActivity under
 * Robolectric, follows the screens the app opens by itself, and prints the one it reaches.
 * Run with: mvn -q test -Dtest=StartApp
 */
package com.pb.server;

import android.app.Activity;

import com.pb.itisforlife.LoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		FakeServer server = new FakeServer().start();
		Activity screen = Robolectric.buildActivity(LoadActivity.class).setup().get();
		for (Activity next = screen; next != null; next = FakeServer.next()) {
			screen = next;
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			FakeServer.settle();
		}
		System.out.println("Screen reached: " + screen.getClass().getName());
		System.out.println("Texts shown: " + FakeServer.texts(screen));
		server.stop();
	}
}
