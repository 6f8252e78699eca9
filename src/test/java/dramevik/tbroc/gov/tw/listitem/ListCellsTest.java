/*
 * Checks the distance text of ListCellWithDistance rows and the two digit images of DetailSquare.
 * The screen size is set first because the cells scale their sizes through Screen. A distance of
 * -1 gives no text, and the decimals shrink as the value grows: 3.456 gives "3.46KM", 42.37 gives
 * "42.4KM", 123.6 gives "124KM". The square shows 0 to 9 on the right digit only, and caps larger
 * counts at 99, so 150 shows as 99.
 */
package dramevik.tbroc.gov.tw.listitem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

/** The texts and digits list cells and detail squares show. */
@RunWith(RobolectricTestRunner.class)
public class ListCellsTest {
	LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

	@Test
	public void distanceTextNarrowsItsDecimalsAsItGrows() {
		Screen.setScreenSize(640, 960, 1);
		Object[][] cases = { { -1f, "" }, { 3.456f, "3.46KM" }, { 9.99f, "9.99KM" }, { 10f, "10.0KM" },
				{ 42.37f, "42.4KM" }, { 100f, "100KM" }, { 123.6f, "124KM" } };
		for (Object[] c : cases) {
			View row = new ListCellWithDistance("name", "date", null, "1", (Float) c[0]).getView(inflater, null);
			assertEquals(c[1], ((TextView) row.findViewById(R.id.list_distance)).getText().toString());
		}
	}

	@Test
	public void squareShowsTwoDigitsUpTo99() {
		Screen.setScreenSize(640, 960, 1);
		// count, left digit (0 hidden), right digit (0 hidden)
		int[][] cases = { { -1, 0, 0 }, { 0, 0, R.drawable.n0 }, { 7, 0, R.drawable.n7 }, { 10, R.drawable.n1, R.drawable.n0 },
				{ 42, R.drawable.n4, R.drawable.n2 }, { 99, R.drawable.n9, R.drawable.n9 }, { 150, R.drawable.n9, R.drawable.n9 } };
		for (int[] c : cases) {
			View square = new DetailSquare(R.drawable.act, c[0]).getView(inflater, new FrameLayout(RuntimeEnvironment.getApplication()));
			assertEquals("left of " + c[0], c[1], digit((ImageView) square.findViewById(R.id.number_l)));
			assertEquals("right of " + c[0], c[2], digit((ImageView) square.findViewById(R.id.number_r)));
		}
	}

	/**
	 * Maps a hidden digit, or one with no drawable, to 0; otherwise returns the resource the
	 * drawable was made from.
	 */
	static int digit(ImageView image) {
		return image.getVisibility() != View.VISIBLE || image.getDrawable() == null ? 0
				: shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
