/*
 * Starts, one after another, every activity in this package that answers MAIN with the LAUNCHER
 * category, inside Robolectric with native graphics so views really draw. For each activity it
 * runs the full setup, lets delayed main-looper work and background threads progress, and then
 * prints the non-empty texts of the shown views depth-first. It finishes by writing a full-size
 * PNG of the decor view, named after the activity's simple class name.
 */
package br.com.bravimex.nutrilite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric as the host. It starts each launcher activity of the
 * manifest in the app's own Application, lets the start-up work run, prints the screen's visible
 * texts and saves its screenshot under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		File screens = new File("target/screens");
		// The result of mkdirs is ignored, since it is false when the folder already exists; a
		// real failure surfaces when the PNG is opened.
		screens.mkdirs();
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0)) {
			// asSubclass throws ClassCastException if a launcher entry is not an Activity.
			Class<? extends Activity> type = Class.forName(info.activityInfo.name)
					.asSubclass(Activity.class);
			// setup runs create, start, postCreate, resume and visible, so the window is attached,
			// measured and laid out before drawing.
			Activity activity = Robolectric.buildActivity(type, main).setup().get();
			// Idles with the clock moved 2 s ahead, so delayed posts run. The sleep then lets
			// request threads answer, and the second idle runs what they posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + type.getName());
			printTexts(root);
			// Sized from the laid-out decor view; createBitmap throws if either size is 0.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(screens, type.getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + png);
		}
	}

	private static void printTexts(View view) {
		// isShown also checks ancestors, so a hidden view cuts off its whole subtree.
		if (!view.isShown())
			return;
		// A view with empty text prints nothing but is still descended into if it is a group.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
