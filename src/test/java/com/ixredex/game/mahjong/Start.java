package com.ixredex.game.mahjong;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.android.vending.billing.PlayStoreBilling;

import standin.RedeemServer;
import unnamed.FadeAnimation;

/**
 * The start: launches the main menu as Android would (landscape), with the stand-ins of stubs/host
 * registered, waits out the intro, prints what the menu shows and saves a picture of the window to target/start.png.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		PlayStoreBilling.register((com.ixredex.app.Application) RuntimeEnvironment.getApplication());
		RedeemServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 1600 ms of main-looper time lets the intro finish before the menu is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		View window = activity.getWindow().getDecorView();
		print(window, "");
		// Width and height come from the layout done by setup; a zero size would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// The fades start at the first frame drawn: draw once, let them run, then draw the picture.
		draw(window, bitmap);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		draw(window, bitmap);
		File out = new File("target/start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Picture of the window: " + out.getAbsolutePath());
	}

	/** Draws a frame at the current time, as the view root would (animations run on drawing time). */
	private static void draw(View window, Bitmap bitmap) {
		// Sets the attach info's drawing time to the current looper clock, so animations are
		// evaluated at that moment. The field is framework-internal and is reached by reflection.
		ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		window.draw(new Canvas(bitmap));
	}

	private static void print(View view, String indent) {
		// && binds tighter than ||: views that are not shown, or that are fading to alpha 0, are
		// skipped along with their children.
		if (!view.isShown() || view.getAnimation() instanceof FadeAnimation && ((FadeAnimation) view.getAnimation()).toAlpha == 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + (view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
		} else if (view.isClickable() && view.getId() > 0) {
			System.out.println(indent + "[button] " + view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children keep the same indent, so the output is a flat list.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
