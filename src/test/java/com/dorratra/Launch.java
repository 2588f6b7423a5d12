package com.dorratra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.dorratra.activities.MainActivity;

/**
 * Starts the app with Robolectric as its Android host: `mvn -q test -Dtest=Launch`. It does the
 * display's part for about two seconds and writes the last frame to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// setup() carries the activity through create, start, resume and visible. Without that,
		// the decor view has no size.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bitmap frame = showFrames(activity, 200);
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(((TextView) activity.findViewById(R.id.textAuthorrights)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.textMode)).getText());
	}

	/**
	 * Does the display's part: lets the main looper run for 10 ms, then draws the window, so that
	 * StringView's own redraw loop steps the string once a frame. Returns the last frame.
	 */
	public static Bitmap showFrames(Activity activity, int frames) {
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the window must be laid out first. The
		// same bitmap is redrawn each frame, so only the last frame survives.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < frames; i++) {
			// At 200 frames × 10 ms, this gives about two seconds of looper time.
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			decor.draw(canvas);
		}
		return bitmap;
	}
}
