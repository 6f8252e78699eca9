/*
 * Drives DBDownloader and its inner UnZiper task under Robolectric. The unzip tests write an
 * archive into a fresh temporary folder and point the downloader's zipFile field at it. They then
 * unpack it into that folder's databases/ path, either by calling doInBackground on the test
 * thread or by running execute and polling the "dbVersion" preferences with TestApp.settle. The
 * last test calls the downloader's own doInBackground against ReplacementServer, then checks the
 * text it returns and that no zip was written.
 */
package tw.evtalix.dbhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;
import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.TestApp;

@RunWith(RobolectricTestRunner.class)
public class DBDownloaderTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void unzipSkipsAnEntryOutsideTheTargetFolderAndMakesFolderEntries() throws Exception {
		File folder = Files.createTempDirectory("unzip").toFile();
		DBDownloader downloader = new DBDownloader(activity);
		// Set directly so that UnZiper reads the archive built here instead of a downloaded one.
		downloader.zipFile = new File(folder, "update.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(downloader.zipFile));
		// One archive covers three cases: a name that climbs out of the target with "../", a
		// directory entry marked by its trailing slash, and a plain file; only the non-directory
		// entries get one byte of content.
		for (String name : new String[] { "../outside.db", "extra/", "tour_mobile.db" }) {
			zip.putNextEntry(new ZipEntry(name));
			if (!name.endsWith("/"))
				zip.write(1);
			zip.closeEntry();
		}
		zip.close();
		// The target ends in databases/, so "../outside.db" would land at folder/outside.db, which
		// the last assertion checks; null is the success result.
		assertNull(downloader.new UnZiper(activity).doInBackground(folder.getPath() + "/databases/"));
		assertTrue(new File(folder, "databases/tour_mobile.db").isFile());
		assertTrue(new File(folder, "databases/extra").isDirectory());
		assertFalse(new File(folder, "outside.db").exists());
	}

	@Test
	public void aBrokenArchiveIsReportedAndItsVersionForgotten() throws Exception {
		File folder = Files.createTempDirectory("unzip").toFile();
		DBDownloader downloader = new DBDownloader(activity);
		downloader.zipFile = new File(folder, "update.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(downloader.zipFile));
		zip.putNextEntry(new ZipEntry("tour_mobile.db"));
		// The 4096 bytes make the entry far longer than the 40 bytes kept below, so the cut file
		// ends inside the first entry and loses the central directory.
		zip.write(new byte[4096]);
		zip.close();
		// Cut off halfway, as a download that broke off.
		Files.write(downloader.zipFile.toPath(), Arrays.copyOf(Files.readAllBytes(downloader.zipFile.toPath()), 40));
		SharedPreferences prefs = activity.getSharedPreferences("dbVersion", Context.MODE_PRIVATE);
		prefs.edit().putString("version", "update.zip").commit();
		downloader.new UnZiper(activity).execute(folder.getPath() + "/databases/");
		// The test waits up to 100 settle steps after execute and stops as soon as the key has
		// been removed.
		for (int i = 0; i < 100 && prefs.contains("version"); i++)
			TestApp.settle(1);
		assertFalse(prefs.contains("version"));
	}

	@Test
	public void anAnswerOtherThan200IsReportedAndNoZipWritten() throws Exception {
		ReplacementServer.start();
		String name = "tour_mobile_19990101_lite.zip"; // not the server's current version
		// Run on the test thread; on a non-200 answer the returned string describes the status
		// instead of being null.
		String result = new DBDownloader(activity).doInBackground("http://tourism-portal.example/app/db/" + name);
		assertEquals("Server returned Http404 Not Found", result);
		assertFalse(new File(activity.getString(R.string.zip_file_path) + name).exists());
	}
}
