/*
 * Robolectric tests for the first screen, IndexActivity. On a first launch it creates the database
 * file and loads weather and ads. It asks whether to update the database, and Yes downloads and
 * unpacks the new one. A failed download or unpack leaves what was there, the same stored version
 * skips the question, and No opens MainActivity, whose result finishes the index screen. The
 * static launch() and question() helpers drive each launch and are shared with PushTest. Tests
 * that delete or rewrite the database set replaced, so the lite copy is put back afterwards.
 */
package zenlero.tbroc.gov.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;
import tw.evtalix.dbhandler.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * The archive name the server offers, built from the system property replacement.dbVersion or
	 * the server's default. After a successful update the same name is expected under "version" in
	 * the dbVersion preferences.
	 */
	static String lite = "tour_mobile_" + System.getProperty("replacement.dbVersion", ReplacementServer.DEFAULT_DB_VERSION) + "_lite.zip";
	File db = new File(context.getString(R.string.db_file_path) + context.getString(R.string.db_name));
	SharedPreferences prefs = context.getSharedPreferences("dbVersion", Context.MODE_PRIVATE);
	/**
	 * Set only by tests that delete or rewrite the database file, so tearDown knows to restore the
	 * lite copy.
	 */
	boolean replaced;

	/** Starts IndexActivity and runs it until it asks the update question or starts MainActivity. */
	static IndexActivity launch() throws Exception {
		ReplacementServer.start();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Polls at most 200 rounds, calling settle between checks. It stops as soon as the update
		// question is showing or an activity start is pending. It returns in every case, so each
		// test asserts which of the two it expects.
		for (int i = 0; i < 200 && question() == null && shadowOf(index).peekNextStartedActivityForResult() == null; i++)
			TestApp.settle(1);
		return index;
	}

	/**
	 * A dialog that was shown and then dismissed counts as none, so callers can assert that no
	 * question is open.
	 */
	static AlertDialog question() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@After
	public void tearDown() {
		if (replaced)
			TestApp.restoreLiteDatabase();
	}

	@Test
	public void firstLaunchUnpacksTheDatabaseLoadsFeedsAndUpdatesOnYes() throws Exception {
		// Set before the delete so tearDown restores the database even if an assertion below
		// fails.
		replaced = true;
		TestApp.deleteDatabase();
		// Both statics are cleared so the wait below ends only once this launch has filled them
		// again.
		Screen.setWeatherData(null);
		AdHandler.ads = null;
		IndexActivity index = launch();
		String city = context.getResources().getStringArray(R.array.cities)[1];
		// Waits up to 100 rounds for the second configured city's weather and the ads, whichever
		// arrives last.
		for (int i = 0; i < 100 && (Screen.getWeatherInfo(city) == null || AdHandler.ads == null); i++)
			TestApp.settle(1);
		assertEquals(context.getResources().getDisplayMetrics().widthPixels, Screen.getWidth());
		assertTrue(db.isFile());
		assertNotNull(Screen.getWeatherInfo(city).getTemperature());
		assertNotNull(AdHandler.ads);

		// The stored version "0" is older than the server's: Yes downloads and unpacks the new one.
		AlertDialog question = question();
		assertEquals(context.getString(R.string.ask_update_db), shadowOf(question).getTitle());
		// Zeroing the timestamp lets lastModified() > 0 later prove that the unpack rewrote the
		// file.
		db.setLastModified(0);
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before polling for the next activity.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 200 && shadowOf(index).peekNextStartedActivityForResult() == null; i++)
			TestApp.settle(1);
		// The download's dialog is the first one shown after the question, the unzip's the second.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(1);
		// A maximum above zero with progress equal to it shows the unpack's bar ran to its end,
		// not just that a dialog appeared.
		assertTrue(progress.getMax() > 0);
		assertEquals(progress.getMax(), progress.getProgress());
		assertTrue(db.lastModified() > 0);
		assertEquals(lite, prefs.getString("version", null));
		assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aFailedUpdateOpensMainWithTheDatabaseItHad() throws Exception {
		IndexActivity index = launch();
		// Zeroed so the final check can show that the failed update left the file untouched.
		db.setLastModified(0);
		// The download cannot be written: its zip path is a folder.
		File zip = new File(context.getString(R.string.zip_file_path) + lite);
		zip.mkdirs();
		try {
			question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			for (int i = 0; i < 200 && shadowOf(index).peekNextStartedActivityForResult() == null; i++)
				TestApp.settle(1);
		} finally {
			// The folder is empty, so delete() removes it and later tests can write the zip again.
			zip.delete();
		}
		// The failure is reported by a toast, and launching still proceeds to MainActivity.
		assertEquals(context.getString(R.string.cant_find_traffic_data), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(0, db.lastModified());
		// No version is recorded, so the next start will ask again.
		assertNull(prefs.getString("version", null));
	}

	@Test
	public void anUnpackThatFailedIsDoneAgainAtTheNextStart() throws Exception {
		replaced = true;
		TestApp.deleteDatabase();
		// The database cannot be written: its path is a folder.
		db.mkdirs();
		try {
			// The first open cannot create the file over a folder. Only a RuntimeException is
			// swallowed, so any other exception still fails the test.
			DBHelper.newInstance(context);
		} catch (RuntimeException cannotOpen) {
		} finally {
			db.delete();
		}
		// The path is free again, so this second open must unpack the file afresh.
		DBHelper.newInstance(context);
		assertTrue(db.isFile());
	}

	@Test
	public void nextLaunchWithTheSameVersionFindsTheDatabaseAndOpensMain() throws Exception {
		// Storing the offered name marks the database as current. commit() writes synchronously,
		// so the value is there before launch reads it.
		prefs.edit().putString("version", lite).commit();
		db.setLastModified(0);
		IndexActivity index = launch();
		assertNull(question());
		// The timestamp staying 0 shows nothing was unpacked again.
		assertEquals(0, db.lastModified());
		assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void noOpensMainAndClosingMainClosesIndex() throws Exception {
		IndexActivity index = launch();
		question().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(index).getNextStartedActivityForResult();
		// The index screen starts MainActivity for a result with request code 0.
		assertEquals(0, started.requestCode);
		TestApp.locate();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started.intent).setup().get();
		TestApp.settle(5);
		main.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		// Passes main's OK result back to the index screen. Receiving it is what makes the index
		// screen finish.
		shadowOf(index).receiveResult(started.intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
		assertTrue(index.isFinishing());
	}

	@Test
	public void weatherParserGivesAnUnknownWordNoPicture() throws Exception {
		// Each city element gives a name, a weather word and a temperature. A word the parser has
		// no picture for ("snow") yields resource 0, while "rain" maps to R.drawable.rain, and the
		// temperature is kept as the string "3".
		HashMap<String, City> cities = IndexActivity.getCityList(new ByteArrayInputStream(
				"<cities><city name=\"A\" weather=\"snow\" temp=\"3\"/><city name=\"B\" weather=\"rain\" temp=\"20\"/></cities>".getBytes("UTF-8")));
		assertEquals(0, cities.get("A").getWeatherResource());
		assertEquals("3", cities.get("A").getTemperature());
		assertEquals(R.drawable.rain, cities.get("B").getWeatherResource());
	}
}
