/*
 * Checks that DBVersionChecker.doInBackground returns true only when the given zip name differs
 * from the server's current one for the device's kind. Without a "DBisLite" preference it compares
 * the _lite.zip name; with DBisLite set to 2 it compares the plain .zip name.
 */
package tw.evtalix.dbhandler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DBVersionCheckerTest {

	@Test
	public void liteDeviceComparesTheLiteZipNameAndFullDeviceTheFullOne() throws Exception {
		ReplacementServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The current name stem, from the replacement.dbVersion property or else the default.
		String current = "tour_mobile_" + System.getProperty("replacement.dbVersion", ReplacementServer.DEFAULT_DB_VERSION);
		assertFalse(new DBVersionChecker(activity).doInBackground(current + "_lite.zip"));
		assertTrue(new DBVersionChecker(activity).doInBackground(current + ".zip"));
		activity.getSharedPreferences("dbVersion", 0).edit().putInt("DBisLite", 2).commit();
		assertFalse(new DBVersionChecker(activity).doInBackground(current + ".zip"));
		assertTrue(new DBVersionChecker(activity).doInBackground(current + "_lite.zip"));
	}
}
