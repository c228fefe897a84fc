/*
 * Base class for the Robolectric tests. Before each test it sends System.out through a Tee that
 * copies every byte into OUT, starts a MobileService from DATA and points S.ServerURL at it,
 * mounts external storage, and clears the static S fields a previous test may have set. After each
 * test it stops that service. The helpers all build on waitFor, which runs queued main-looper work
 * between checks; loginToMain chains them to go from typed credentials to a running MainActivity.
 */
package com.org.ihp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.org.ihp.main.LoginActivity;
import com.org.ihp.main.MainActivity;
import com.org.ihp.main.R;
import com.org.ihp.main.S;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import mobileservice.MobileService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against a fresh mobile-service replacement on 127.0.0.1, with the SD card
 * mounted, and keeps what the device SDK stand-in prints so a test can read what the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Relative path, resolved against the working directory the tests run in.
	 */
	protected static final File DATA = new File("stubs/service/mobileservice-data.json");
	/**
	 * Static, so it outlives single tests; startService clears it, and every access holds its
	 * monitor because Tee may write from any thread that prints.
	 */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	protected MobileService service;

	@Before
	public void startService() throws Exception {
		// The Tee stays installed as System.out, so it is wrapped only once; without this check
		// each test would add another layer and every byte would be captured several times.
		if (!(System.out instanceof Tee)) {
			System.setOut(new Tee(System.out));
		}
		service = MobileService.start(0, DATA);
		S.ServerURL = service.baseUrl();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// S keeps static state such as the logged-in person, the camera list and the play targets,
		// so these are reset to keep one test's state out of the next.
		S.Person = null;
		S.PersonCameraList = null;
		S.channel_tag = 0;
		S.playback_tag = 0;
		S.vip_play = S.VPort_play = S.autoLoginUserName_play = S.autoLoginPassword_play = "";
		S.cameraName_play = "";
		// Cleared after the service has started, so printed() covers only what the test itself
		// caused.
		synchronized (OUT) {
			OUT.reset();
		}
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** What was printed since the test began. */
	protected static String printed() {
		synchronized (OUT) {
			return new String(OUT.toByteArray());
		}
	}

	/** Idles the main looper until the condition holds, for up to ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is fixed once; a condition that turns true during the last pass still
		// passes, because it is checked before the time assertion.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the tasks that background replies posted to the main thread; without it their
			// callbacks would never execute under Robolectric.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives network and service threads time to move between checks.
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		// One-element array, because the anonymous class cannot assign a local variable.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity hands each intent out only once, so the first one found
				// is kept here rather than asked for again.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * Runs start while the service holds back its replies, leaves for the screen of the given
	 * side-menu item, then lets the replies come and idles for a while.
	 */
	protected void leaveBeforeTheReply(Activity main, Callable<?> start, int menuItem) throws Exception {
		// Both clicks and idles finish before this monitor is released, so the request is sent and
		// the screen changed before any reply can be handled.
		synchronized (service) {
			start.call();
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(menuItem).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A fixed 1.5-second window, well inside waitFor's ten-second limit, during which the
		// looper keeps running so late replies are delivered and handled.
		final long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Logs in through LoginActivity and opens the MainActivity that it starts. */
	protected static MainActivity loginToMain(String user, String password) throws Exception {
		// setup() drives the activity through create, start and resume, so its views exist before
		// they are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText(password);
		((Button) login.findViewById(R.id.btn_login)).performClick();
		// The login request is answered asynchronously, so the MainActivity intent is awaited
		// instead of read right after the click.
		Intent intent = waitForStarted(login);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Writes go to the wrapped stream first and are then copied into OUT; the autoflush flag
	 * passed to super keeps the console output prompt.
	 */
	private static class Tee extends PrintStream {
		Tee(PrintStream out) {
			super(out, true);
		}

		@Override
		public void write(byte[] buf, int off, int len) {
			super.write(buf, off, len);
			synchronized (OUT) {
				OUT.write(buf, off, len);
			}
		}

		@Override
		public void write(int b) {
			// The single-byte path is overridden as well, so output written one byte at a time is
			// also captured.
			super.write(b);
			synchronized (OUT) {
				OUT.write(b);
			}
		}
	}
}
