/*
 * Exercises downloading a newer database from the replacement server, both from the about tab and
 * from the full-database offer. A successful run is detected when DBHelper hands out a new
 * database instance. A failure is detected by the toast it shows, after which the old instance and
 * the "version" preference must be unchanged. Expected zip names are built from the version the
 * server offers, and tearDown reopens the lite database after each test.
 */
package zenlero.tbroc.gov.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TabHost;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;
import tw.evtalix.dbhandler.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The system property can override the database version the server offers; the expected zip
	 * names come from it.
	 */
	String version = System.getProperty("replacement.dbVersion", ReplacementServer.DEFAULT_DB_VERSION);
	Context context = RuntimeEnvironment.getApplication();
	File db = new File(context.getString(R.string.db_file_path) + context.getString(R.string.db_name));
	/**
	 * "version" holds the zip name of the installed database, and "DBisLite" is 2 once the full
	 * database is in use.
	 */
	SharedPreferences prefs = context.getSharedPreferences("dbVersion", Context.MODE_PRIVATE);

	@After
	public void tearDown() {
		TestApp.restoreLiteDatabase();
	}

	@Test
	public void updateButtonFetchesUnzipsAndReloadsTheDatabase() throws Exception {
		MainActivity main = TestApp.startMain();
		SQLiteDatabase before = DBHelper.getInstance();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		TestApp.settle(5);
		// Setting the time to 0 makes any rewrite of the file show up as a later modification
		// time.
		db.setLastModified(0);
		main.findViewById(R.id.about_update).performClick();
		// Polls for up to 400 settle rounds until DBHelper returns a different instance.
		for (int i = 0; i < 400 && DBHelper.getInstance() == before; i++)
			TestApp.settle(1);
		assertTrue(db.lastModified() > 0);
		assertNotSame(before, DBHelper.getInstance());
		assertEquals("tour_mobile_" + version + "_lite.zip", prefs.getString("version", null));
	}

	/** Runs a click's download until it reports a failure, and returns the message. */
	static String failure(Runnable click) {
		// The reset keeps earlier toasts from counting. The loop stops at the first toast or after
		// 400 rounds.
		ShadowToast.reset();
		click.run();
		for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++)
			TestApp.settle(1);
		return ShadowToast.getTextOfLatestToast();
	}

	/** As failure, with every connection refused. */
	static String offlineFailure(Runnable click) {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			return failure(click);
		} finally {
			// Restored in finally so later downloads use the previous port again, even if the
			// assertion fails.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void aFailedLookupOrDownloadKeepsTheDatabaseAndItsVersion() throws Exception {
		final MainActivity main = TestApp.startMain();
		// A known version is stored so the test can show it survives both failures.
		prefs.edit().putString("version", "tour_mobile_0_lite.zip").commit();
		SQLiteDatabase before = DBHelper.getInstance();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		TestApp.settle(5);
		Runnable update = new Runnable() {
			public void run() {
				main.findViewById(R.id.about_update).performClick();
			}
		};
		// The download cannot be written: its zip path is a folder.
		File zip = new File(context.getString(R.string.zip_file_path) + "tour_mobile_" + version + "_lite.zip");
		zip.mkdirs();
		assertEquals(context.getString(R.string.cant_find_traffic_data), failure(update));
		// Deleting the folder lets the next attempt write its zip.
		zip.delete();
		// The wake lock is released even when the download fails.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Without the database's address nothing is downloaded.
		assertEquals(context.getString(R.string.cant_find_traffic_data), offlineFailure(update));
		TestApp.settle(10);
		assertSame(before, DBHelper.getInstance());
		assertEquals("tour_mobile_0_lite.zip", prefs.getString("version", null));
	}

	@Test
	public void fullDatabaseOfferDownloadsOnYesAndOnlyClosesOnNo() throws Exception {
		final MainActivity main = TestApp.startMain();
		main.findViewById(R.id.tpe_trip_layout).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// No only closes the offer, and DBisLite is not written.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.settle(1);
		assertFalse(offer.isShowing());
		assertFalse(prefs.contains("DBisLite"));

		// A download that fails, or finds no address, leaves the lite database in use.
		Runnable yes = new Runnable() {
			public void run() {
				main.findViewById(R.id.tpe_trip_layout).performClick();
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		};
		// The full database's zip name has no "_lite".
		File zip = new File(context.getString(R.string.zip_file_path) + "tour_mobile_" + version + ".zip");
		zip.mkdirs();
		assertEquals(context.getString(R.string.cant_find_traffic_data), failure(yes));
		zip.delete();
		assertEquals(context.getString(R.string.cant_find_traffic_data), offlineFailure(yes));
		assertFalse(prefs.contains("DBisLite"));
		assertFalse(prefs.contains("version"));

		SQLiteDatabase before = DBHelper.getInstance();
		main.findViewById(R.id.tpe_trip_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 400 && DBHelper.getInstance() == before; i++)
			TestApp.settle(1);
		// DBisLite defaults to 1 here, so 2 can only come from the completed full download.
		assertEquals(2, prefs.getInt("DBisLite", 1));
		assertEquals("tour_mobile_" + version + ".zip", prefs.getString("version", null));
		// Trip 2001 is only in the full database.
		assertEquals(1, DBHelper.getInstance().rawQuery("SELECT Name FROM tripAll WHERE Id = ?", new String[] { "2001" }).getCount());
	}
}
