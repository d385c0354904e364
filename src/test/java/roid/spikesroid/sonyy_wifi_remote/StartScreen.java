/*
 * Starts MainActivity under Robolectric with native graphics and a fixed 411x731 dp screen, walks
 * its view tree printing every visible non-empty text, then draws the decor view into a bitmap
 * saved as a PNG under target. The search address is set before the activity is built so any scan
 * it starts stays on the loopback host, and the main looper is idled so posted layout and text
 * updates are in place before printing and drawing.
 */
package roid.spikesroid.sonyy_wifi_remote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric as the host starts MainActivity, prints the texts its screen
 * shows and writes a screenshot to target/main-screen.png. Not a test (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartScreen {
	@Test
	public void start() throws Exception {
		MainActivity.searchAddress = "127.0.0.1";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		print(screen);
		// The bitmap takes the decor view's laid-out size, which follows from the Config
		// qualifiers; ARGB_8888 keeps the alpha channel for the PNG.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// FileOutputStream does not create missing directories, so target is made first; mkdirs
		// just returns false when it already exists.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
	}

	private static void print(View view) {
		// A view that is not visible ends the walk for its whole subtree, so texts inside a hidden
		// group are not printed either.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("| " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
