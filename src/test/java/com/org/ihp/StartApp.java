/*
 * A single test that starts the service, finds the app's launcher activity by resolving a
 * MAIN/LAUNCHER intent limited to the app's own package, and builds it through create, start and
 * resume. It then draws the activity's decor view into a bitmap, writes it as a PNG and stops the
 * service. It does not extend AppTestBase, so it neither captures output nor resets the static S
 * fields.
 */
package com.org.ihp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.org.ihp.main.S;

import java.io.File;
import java.io.FileOutputStream;

import mobileservice.MobileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: Robolectric hosts the app. Starts the mobile-service replacement, points the app at
 * it, mounts the SD card, launches the manifest's launcher activity and saves its window as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MobileService service = MobileService.start(0, new File("stubs/service/mobileservice-data.json"));
		S.ServerURL = service.baseUrl();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Limiting the intent to the app's package keeps resolution to activities declared in its
		// own manifest.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0);
		// The class name comes from the resolved activity info, so the launcher can change in the
		// manifest without editing this test.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();

		View window = activity.getWindow().getDecorView();
		// The size comes from the layout done during setup(); NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// FileOutputStream creates no parent directories, so target/ must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.activityInfo.name + " against " + S.ServerURL
				+ "; its window is in target/start.png");
		service.stop();
	}
}
