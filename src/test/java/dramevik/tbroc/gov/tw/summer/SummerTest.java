/*
 * Drives the fifth tab through MainActivity. Menu buttons open pages under PAGES. The body button
 * leads through SummerRDLineFragment and SummerRoleSelection to SummerUploadPhoto, whose upload
 * reaches ReplacementServer, which records each upload's fields, part name, file name and bytes.
 * Pages are read from the child FragmentManager of the tab's fragment, so page() is null while
 * only the menu shows. Each action is followed by TestApp.settle so that queued work can complete
 * before the assertions run.
 */
package dramevik.tbroc.gov.tw.summer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TabHost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;
import tw.evtalix.multipartuploader.MultiPartUploader;
import zenlero.tbroc.gov.tw.MainActivity;
import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.TestApp;

@RunWith(RobolectricTestRunner.class)
public class SummerTest {
	/**
	 * Base of every page a menu link opens; buttons append names such as menuA2.html.
	 */
	static final String PAGES = "http://tourism-portal.example/app/235/";
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = TestApp.startMain();
		ReplacementServer.reset();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(4);
		TestApp.settle(20);
	}

	/**
	 * The signed-in user's name and email come from these system properties, so they are cleared
	 * to keep them out of later tests.
	 */
	@After
	public void tearDown() {
		System.clearProperty("facebook.user.email");
		System.clearProperty("facebook.user.name");
	}

	Fragment menu() {
		return main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
	}

	/** The page over the menu, or null. */
	Fragment page() {
		return menu().getChildFragmentManager().findFragmentById(R.id.realcontent);
	}

	/** Clicks a view of the page on top (the menu when no page is open). */
	void click(int id) {
		Fragment top = page() == null ? menu() : page();
		top.getView().findViewById(id).performClick();
		TestApp.settle(4);
	}

	String opened() {
		// Reads the data of the next activity started, so each call takes one started activity.
		return shadowOf(main).getNextStartedActivity().getDataString();
	}

	/** The latest message's text, after pressing its button. */
	String answer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.settle(4);
		return message;
	}

	/**
	 * Walks body, showline, the numbered role and choose, ending on the upload page for that role.
	 */
	void openUpload(int role) {
		click(R.id.body);
		click(R.id.showline);
		click(main.getResources().getIdentifier("role" + role, "id", main.getPackageName()));
		click(R.id.choose);
	}

	/** Taps the photo box and answers the picker as a cropping gallery does: into the output file. */
	byte[] pickPhoto() throws Exception {
		click(R.id.photo);
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		// The picker is a chooser that wraps an ACTION_GET_CONTENT intent, and the page expects
		// the picture in the file named by "output". The test writes an 8 by 8 JPEG there and
		// answers with an empty intent, so the page has to read the file rather than the result
		// data.
		assertEquals(235, picker.requestCode);
		Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		File file = new File(((Uri) get.getParcelableExtra("output")).getPath());
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
		TestApp.settle(2);
		return Files.readAllBytes(file.toPath());
	}

	void upload(String email) {
		System.setProperty("facebook.user.email", email);
		click(R.id.upload);
		TestApp.settle(40);
	}

	@Test
	public void menuLinksOpenAndTheBodyLeadsThroughTheLinePageToTheRoleChoice() {
		int[] buttons = { R.id.reports, R.id.luck, R.id.link, R.id.note };
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			// reports, luck, link and note open menuA2 to menuA5 in that order.
			assertEquals(PAGES + "menuA" + (i + 2) + ".html", opened());
		}
		click(R.id.body);
		assertTrue(page() instanceof SummerRDLineFragment);
		click(R.id.activity);
		assertEquals(PAGES + "menuB1.html", opened());
		click(R.id.seeline);
		assertEquals(PAGES + "menuB2.html", opened());
		click(R.id.showline);
		assertTrue(page() instanceof SummerRoleSelection);
	}

	@Test
	public void anUnreachableMenuServiceIsReported() throws Exception {
		String port = System.getProperty("https.proxyPort");
		// Port 1 makes the menu service unreachable while a fresh activity loads; the old value is
		// put back in finally.
		System.setProperty("https.proxyPort", "1");
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(4);
			TestApp.settle(10);
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		assertEquals(main.getString(R.string.cant_find_traffic_data), ShadowToast.getTextOfLatestToast());
		// With no links, a menu button says so too.
		ShadowToast.reset();
		// With no links loaded, a menu button shows the same toast and starts nothing.
		click(R.id.reports);
		assertEquals(main.getString(R.string.cant_find_traffic_data), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void roleChoiceMarksOneRoleAndChooseNeedsOne() {
		click(R.id.body);
		click(R.id.showline);
		// Choosing with no role marked shows the notselect message and stays on the role page.
		click(R.id.choose);
		assertEquals(main.getString(R.string.notselect), answer());
		assertTrue(page() instanceof SummerRoleSelection);
		click(R.id.role3);
		click(R.id.role7);
		// After tapping role3 and then role7, only role7 is marked, so one tap clears the earlier
		// mark.
		for (int i = 1; i <= 20; i++) {
			ImageView role = (ImageView) page().getView().findViewById(
					main.getResources().getIdentifier("role" + i, "id", main.getPackageName()));
			assertEquals("role" + i, i == 7 ? R.drawable.choosefigure_on : R.color.clear,
					shadowOf(role.getDrawable()).getCreatedFromResId());
		}
		click(R.id.cencle);
		assertTrue(page() instanceof SummerRDLineFragment);
		click(R.id.showline);
		click(R.id.role7);
		click(R.id.choose);
		assertTrue(page() instanceof SummerUploadPhoto);
		// The upload page shows the figure of the chosen role: people_7 for role 7.
		assertEquals(R.drawable.people_7, shadowOf(((ImageView) page().getView().findViewById(R.id.logo))
				.getDrawable()).getCreatedFromResId());
		click(R.id.back);
		assertTrue(page() instanceof SummerRoleSelection);
	}

	@Test
	public void uploadAsksForAPhotoThenSignsInAndSendsItWithTheFields() throws Exception {
		openUpload(7);
		// Uploading before a photo is picked only asks for one.
		click(R.id.upload);
		assertEquals(main.getString(R.string.summer235_choose_photo), answer());
		byte[] photo = pickPhoto();
		assertNotNull(((ImageView) page().getView().findViewById(R.id.photo)).getDrawable());
		System.setProperty("facebook.user.name", "林 小夏");
		upload("summer@example.org");
		// A successful upload shows return_1 and closes the page.
		assertEquals(main.getString(R.string.summer235_return_1), answer());
		assertNull(page());
		ReplacementServer.Upload sent = ReplacementServer.uploads.get(0);
		assertEquals("7", sent.fields.get("select"));
		// The name arrives as set in the property, so it is neither lost nor encoded a second
		// time.
		assertEquals("林 小夏", sent.fields.get("name"));
		assertEquals("summer@example.org", sent.fields.get("email"));
		assertEquals("file", sent.photoField);
		// The part takes the fixed name summer235.JPEG rather than the picked file's own name,
		// while its bytes match the picked file exactly.
		assertEquals("summer235.JPEG", sent.photoFileName);
		assertArrayEquals(photo, sent.photo);

		// A new upload page has no photo yet; the same user again has taken part already.
		openUpload(2);
		click(R.id.upload);
		assertEquals(main.getString(R.string.summer235_choose_photo), answer());
		pickPhoto();
		upload("summer@example.org");
		// A second upload with the same email gets return_3, which also closes the page.
		assertEquals(main.getString(R.string.summer235_return_3), answer());
		assertNull(page());
	}

	@Test
	public void aFailedUploadSaysSoAndStaysOnThePage() throws Exception {
		openUpload(1);
		pickPhoto();
		// An empty email leads to the return_2 message, and the page stays open.
		upload("");
		assertEquals(main.getString(R.string.summer235_return_2), answer());
		assertTrue(page() instanceof SummerUploadPhoto);
	}

	@Test
	public void multiPartBodyIsReadByTheUploadService() throws Exception {
		File file = new File(main.getCacheDir(), "part.bin");
		// Raw binary bytes, including zero and 255, must reach the service unchanged.
		byte[] content = { 0, 13, 10, 45, 45, (byte) 255, 42 };
		Files.write(file.toPath(), content);
		MultiPartUploader uploader = new MultiPartUploader(main.getString(R.string.summer235_upload_path));
		uploader.putStringParams("select", "3");
		uploader.putStringParams("name", "夏至 & a=b+c");
		uploader.putStringParams("email", "x@example.org");
		uploader.putImageParams("file", file);
		uploader.putStringParams("id", "42");
		assertEquals("1", uploader.startUploading());
		ReplacementServer.Upload sent = ReplacementServer.uploads.get(0);
		assertEquals("夏至 & a=b+c", sent.fields.get("name"));
		// The string fields keep the order they were put in, and the file part is not among them.
		assertEquals("[select, name, email, id]", sent.fields.keySet().toString());
		// Without an override, the part is named after the file itself.
		assertEquals("part.bin", sent.photoFileName);
		assertArrayEquals(content, sent.photo);
	}
}
