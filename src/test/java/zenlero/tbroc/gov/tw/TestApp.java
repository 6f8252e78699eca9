package zenlero.tbroc.gov.tw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;
import tw.evtalix.dbhandler.DBHelper;

/**
 * Shared steps of the tests: the replacement server, the state IndexActivity leaves before it
 * opens MainActivity, the device's position, and letting background work finish.
 */
public class TestApp {
	public static final double LAT = 25.04, LON = 121.51;

	/** Runs the main looper, 50 ms of its clock a round, while background tasks finish. */
	public static void settle(int rounds) {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device is at (LAT, LON), from the network provider. */
	public static void locate() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LON);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** MainActivity as IndexActivity leaves it: the server up, Screen measured, the database open. */
	public static MainActivity startMain() throws Exception {
		ReplacementServer.start();
		Context context = RuntimeEnvironment.getApplication();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Screen.setScreenSize(dm.widthPixels, dm.heightPixels, dm.density);
		Screen.setShortCutDisplay(false);
		Screen.setAboutDisplay(false);
		Screen.setWeatherData(null);
		DBHelper.newInstance(context);
		locate();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(10);
		return main;
	}

	/** Deletes the unpacked database and its zip, as before the app's first run. */
	public static void deleteDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		for (int folder : new int[] { R.string.db_file_path, R.string.zip_file_path }) {
			File[] files = new File(context.getString(folder)).listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
		}
	}

	/** Puts the bundled (lite) database back after a test that replaced it, and opens it. */
	public static void restoreLiteDatabase() {
		deleteDatabase();
		DBHelper.newInstance(RuntimeEnvironment.getApplication());
	}

	/** The GPS reports the device at (LAT, LON), to the listeners and as its last fix. */
	public static void gpsFix() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LON);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	/**
	 * Opens the full database: the on-disk one with the rows of src/main/db/tour_mobile_full.sql,
	 * made in a copy that then takes its place, so no open connection holds it up.
	 */
	public static void fullDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DBHelper.newInstance(context);
		File db = new File(context.getString(R.string.db_file_path) + context.getString(R.string.db_name));
		File copy = new File(db.getPath() + ".full");
		Files.copy(db.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		new ProcessBuilder("sqlite3", copy.getPath()).redirectInput(new File("src/main/db/tour_mobile_full.sql"))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		Files.move(copy.toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		DBHelper.newInstance(context);
		context.getSharedPreferences("dbVersion", Context.MODE_PRIVATE).edit().putInt("DBisLite", 2).commit();
	}
}
