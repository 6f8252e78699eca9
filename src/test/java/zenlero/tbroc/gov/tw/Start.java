/*
 * Drives the app's real startup path instead of building MainActivity directly. The test starts
 * the server and sets the device position before IndexActivity is created, then polls
 * IndexActivity until it starts an activity for result, dismissing any update dialog on the way.
 * It then builds MainActivity from the intent that was captured and lets the looper run. Next it
 * moves the tab indicators where Android keeps them, prints the visible texts with print, and
 * renders the decor view into a PNG.
 */
package zenlero.tbroc.gov.tw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;

/**
 * Starts the app under Robolectric, its host here, as Android would: the launcher activity, then
 * the activity it starts. The update question, if the replacement server offers a newer database,
 * is answered No, so the bundled database is shown. Prints the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ReplacementServer.start();
		// The device's position, as its location provider gives it.
		TestApp.locate();
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Intent next = null;
		// Each round runs the main looper and then sleeps 50 ms of real time, for at most 300
		// rounds, which is roughly 15 s. The loop ends as soon as IndexActivity has started its
		// next activity.
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			// The latest dialog can still be the one answered in an earlier round. The isShowing
			// check keeps a dismissed dialog from being clicked again.
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				System.out.println("Update question: " + ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getText());
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
			// Only startActivityForResult calls are recorded here, so an activity started with
			// plain startActivity would not end the loop.
			ShadowActivity.IntentForResult started = shadowOf(index).getNextStartedActivityForResult();
			next = started == null ? null : started.intent;
			// idle runs only main-looper tasks, so background threads need real time to get their
			// work done.
			Thread.sleep(50);
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Forty rounds of 50 ms advance the looper clock by 2 s in total, with real sleeps between
		// rounds for the background threads.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// Robolectric's TabHost puts the tab indicators into the TabHost itself; Android puts them
		// into the TabWidget.
		ViewGroup tabHost = (ViewGroup) main.findViewById(R.id.tabhost);
		TabWidget tabWidget = (TabWidget) main.findViewById(android.R.id.tabs);
		// Every child after index 0 is moved. Index 1 is read each time because removing a view
		// shifts the rest down. A width of 0 with weight 1 gives every tab an equal share of the
		// row.
		while (tabHost.getChildCount() > 1) {
			View indicator = tabHost.getChildAt(1);
			tabHost.removeView(indicator);
			tabWidget.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// Moving the views does not carry the selection over, so the widget is set again from the
		// host's current tab. This lets the chosen indicator draw as selected.
		tabWidget.setCurrentTab(((TabHost) tabHost).getCurrentTab());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View root = main.getWindow().getDecorView();
		StringBuilder tabs = new StringBuilder();
		print(tabWidget, tabs);
		System.out.println("Tabs: " + tabs);
		StringBuilder page = new StringBuilder();
		print(main.findViewById(R.id.tabcontent), page);
		System.out.println("First tab: " + page);
		// The bitmap takes the decor view's laid-out size. createBitmap throws if either side is
		// 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/start.png");
	}

	/**
	 * Walks the tree depth-first, in child order. It appends "[text] " for each TextView that has
	 * text and is shown, meaning neither it nor any ancestor is hidden.
	 */
	static void print(View view, StringBuilder out) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
