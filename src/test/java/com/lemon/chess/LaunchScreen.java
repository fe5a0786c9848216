/*
 * Starts whatever activity the manifest marks as the launcher entry, under Robolectric with native
 * graphics, prints its class and the title of any dialog that is showing, and paints the screen
 * with that dialog centred over it into target/screen.png. When the dialog has no tv_title view,
 * its class name is printed instead.
 */
package com.lemon.chess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import net.uuapps.play.chinachess.huawei.R;

/**
 * The README's start command, not part of the test run: launches the app the way a phone's
 * launcher does, prints the screen and dialog that show, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {
	@Test
	public void start() throws Exception {
		// Resolving the launch intent through the package manager starts the manifest's launcher
		// activity rather than a fixed class, so a change of entry screen shows up here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the qualifiers fix at 360 by 640
		// dp at xhdpi.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			TextView title = dialog.findViewById(R.id.tv_title);
			System.out.println("dialog: " + (title != null ? title.getText() : dialog.getClass().getName()));
			View dialogView = dialog.getWindow().getDecorView();
			// The dialog window is drawn on the same canvas, shifted by half the size difference
			// so it sits in the centre.
			canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		} else {
			System.out.println("dialog: none");
		}
		// The path is relative to the working directory; FileOutputStream throws if target does
		// not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/screen.png");
	}
}
