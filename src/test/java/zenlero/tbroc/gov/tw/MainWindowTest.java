/*
 * Robolectric tests of MainActivity's tab host. They check five tabs and their titles, the order
 * in which Back closes things, the shortcut menu laid over the tabs, tab switches closing that
 * menu, and the about overlay. Fragments are looked up in three containers: the tab in tabcontent
 * and the overlay in realtabcontent, both on the activity's fragment manager, and the current page
 * in realcontent of the tab's child manager. Every action helper settles four rounds afterwards,
 * so asserts see the finished transactions.
 */
package zenlero.tbroc.gov.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dramevik.tbroc.gov.tw.summer.SummerSolsticeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
	MainActivity main;
	FragmentTabHost tabs;

	@Before
	public void setUp() throws Exception {
		main = TestApp.startMain();
		// The host is fetched once per test and used for switching tabs and reading their
		// indicators.
		tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
		// The travel lists read the GPS provider's last fix.
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
	}

	LocationManager locations() {
		return (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
	}

	Location fix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(TestApp.LAT);
		fix.setLongitude(TestApp.LON);
		return fix;
	}

	/** The my location page waits for a fix from its providers. */
	void deliverFix() {
		// Pushes the fix to registered listeners, which the my location tab needs before it
		// settles.
		shadowOf(locations()).simulateLocation(fix());
		TestApp.settle(4);
	}

	Fragment tab() {
		return main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
	}

	/** The shortcut menu or about page laid over the tabs, or null. */
	Fragment overlay() {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** The page open in the current tab, or null. */
	Fragment page() {
		return tab().getChildFragmentManager().findFragmentById(R.id.realcontent);
	}

	void showTab(int index) {
		tabs.setCurrentTab(index);
		TestApp.settle(4);
	}

	void click(int id) {
		main.findViewById(id).performClick();
		TestApp.settle(4);
	}

	void pressBack() {
		// A down and an up event together make one full Back press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestApp.settle(4);
	}

	@Test
	public void fiveTabsHostTheirPagesUnderTheirTitles() {
		Class<?>[] pages = { TopicEventFragment.class, TravelsFragment.class, MyLocationFragment.class,
				AboutCalendarFragment.class, SummerSolsticeFragment.class };
		// The fourth tab shows the about page under tab5's title and the fifth the summer page
		// under tab4's, so the two arrays are ordered to match.
		int[] titles = { R.string.tab1, R.string.tab2, R.string.tab3, R.string.tab5, R.string.tab4 };
		for (int i = 0; i < pages.length; i++) {
			showTab(i);
			// Tab 2 is the my location page, which needs a fix before its assertions hold.
			if (i == 2)
				deliverFix();
			assertEquals(pages[i], tab().getClass());
			assertEquals(main.getString(titles[i]),
					((TextView) shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorAsView().findViewById(R.id.tabtext)).getText().toString());
		}
	}

	@Test
	public void backClosesTheMenuFirstThenPopsTheTabsPageThenFinishesWithOk() {
		showTab(1);
		// Opens the spot list page, then the shortcut menu over it, so Back has two things it
		// could close.
		click(R.id.travel_spot);
		click(R.id.nav_icon);
		pressBack();
		assertNull(overlay());
		assertEquals("TravelsToSpotList", page().getTag());
		// The page's own back button pops it. After that a Back press has nothing to close and
		// finishes the activity.
		page().getView().findViewById(R.id.nav_back).performClick();
		TestApp.settle(4);
		assertNull(page());
		assertFalse(main.isFinishing());
		pressBack();
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
	}

	@Test
	public void shortcutMenuOpensOnceAndEachEntryClosesItAndGoesToItsPlace() {
		showTab(1);
		click(R.id.nav_icon);
		// Asking for the menu while it is already open must not add a second copy. The single back
		// stack entry checks that.
		main.showShortcut(null);
		TestApp.settle(4);
		assertTrue(overlay() instanceof ShortCutFragment);
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
		click(R.id.shortcut_back);
		assertNull(overlay());

		// Each entry is checked for the tab it ends on, and the travel categories also for the tag
		// of the page they open.
		entry(R.id.sc_activity_layout, 0);
		assertTrue(page() instanceof TraditionalFragment);
		entry(R.id.sc_travel_layout, 1);
		int[] categories = { R.id.sct_event, R.id.sct_spot, R.id.sct_food, R.id.sct_gift, R.id.sct_live, R.id.sct_public };
		String[] pages = { "TravelsToActivityList", "TravelsToSpotList", "TravelsToFoodSelection", "TravelsToGiftList",
				"TravelsToLiveSelection", "TravelsToPublicSelection" };
		for (int i = 0; i < categories.length; i++) {
			entry(categories[i], 1);
			assertEquals(pages[i], page().getTag());
		}
		entry(R.id.sc_location_layout, 2);
		deliverFix();
		entry(R.id.sc_about_layout, 3);
		// The food map entry stays on tab 3 and starts an ACTION_VIEW intent for a web address.
		entry(R.id.sc_foodmap_layout, 3);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://tourism-portal.example/gourmet/coupon.jsp", browser.getDataString());
	}

	/** Opens the shortcut menu, clicks one entry, and checks the menu closed on the given tab. */
	void entry(int id, int tab) {
		// Reopened for every entry, because each click closes the menu.
		main.showShortcut(null);
		TestApp.settle(4);
		click(id);
		assertNull(overlay());
		assertFalse(Screen.isShortCutShow());
		assertEquals(tab, tabs.getCurrentTab());
	}

	@Test
	public void switchingTabsClosesTheShortcutMenu() {
		main.showShortcut(null);
		TestApp.settle(4);
		showTab(4);
		assertNull(overlay());
		assertFalse(Screen.isShortCutShow());
		// A back stack count of 0 shows the menu's entry was popped, not just hidden.
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void showAboutLaysTheAboutPageOverTheTabsOnce() {
		main.showAbout();
		// Called twice without settling in between. The single back stack entry below shows the
		// second call adds nothing.
		main.showAbout();
		TestApp.settle(4);
		assertTrue(overlay() instanceof AboutCalendarFragment);
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
		overlay().getView().findViewById(R.id.nav_back).performClick();
		TestApp.settle(4);
		assertNull(overlay());
		// The overlay's back button closes only the overlay, leaving the activity running.
		assertFalse(main.isFinishing());
	}
}
