/*
 * Starts the app on Robolectric's runtime, follows the splash to the screen it opens, prints every
 * visible text of that screen and of any open dialog, and draws both into a 400 by 800 PNG saved
 * at target/screen.png.
 */
package com.braneren.bloodpressure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

//Starts the app as a user does (README: the start command), outside the default test run
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Activity activity = Robolectric.buildActivity(BloodPressure.class).setup().get();
		Thread.sleep(2000); //the splash
		AppTestSupport.waitUntil(() -> true);
		// If the splash started a screen, that screen is built from the same intent, because
		// Robolectric records a started activity without creating it.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null)
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

		System.out.println("Activity: " + activity.getClass().getName());
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		Bitmap bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// EXACTLY makes the screen fill the whole bitmap.
		draw(screen, canvas, View.MeasureSpec.EXACTLY);

		DialogFragment dialog = AppTestSupport.dialogOf((FragmentActivity) activity);
		Dialog window = dialog == null ? null : dialog.getDialog();
		if (window != null)
		{
			System.out.println("Dialog: " + dialog.getClass().getName());
			View dialogView = window.getWindow().getDecorView();
			printTexts(dialogView);
			// The dialog is drawn over the screen, shifted in from the corner, and measured
			// AT_MOST so it keeps its own size instead of stretching to 400 by 800.
			canvas.translate(40, 250);
			draw(dialogView, canvas, View.MeasureSpec.AT_MOST);
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	private static void draw(View view, Canvas canvas, int mode)
	{
		view.measure(View.MeasureSpec.makeMeasureSpec(400, mode), View.MeasureSpec.makeMeasureSpec(800, mode));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(canvas);
	}

	private static void printTexts(View view)
	{
		// isShown is false when the view or any of its ancestors is hidden, so a hidden branch is
		// skipped as a whole.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
