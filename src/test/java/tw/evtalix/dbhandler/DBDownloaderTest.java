package tw.evtalix.dbhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;
import zenlero.tbroc.gov.tw.R;

@RunWith(RobolectricTestRunner.class)
public class DBDownloaderTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void unzipSkipsAnEntryOutsideTheTargetFolder() throws Exception {
		File folder = Files.createTempDirectory("unzip").toFile();
		DBDownloader downloader = new DBDownloader(activity);
		downloader.zipFile = new File(folder, "update.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(downloader.zipFile));
		for (String name : new String[] { "../outside.db", "tour_mobile.db" }) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(1);
			zip.closeEntry();
		}
		zip.close();
		downloader.new UnZiper(activity).doInBackground(folder.getPath() + "/databases/");
		assertTrue(new File(folder, "databases/tour_mobile.db").isFile());
		assertFalse(new File(folder, "outside.db").exists());
	}

	@Test
	public void anAnswerOtherThan200IsReportedAndNoZipWritten() throws Exception {
		ReplacementServer.start();
		String name = "tour_mobile_19990101_lite.zip"; // not the server's current version
		String result = new DBDownloader(activity).doInBackground("http://tourism-portal.example/app/db/" + name);
		assertEquals("Server returned Http404 Not Found", result);
		assertFalse(new File(activity.getString(R.string.zip_file_path) + name).exists());
	}
}
