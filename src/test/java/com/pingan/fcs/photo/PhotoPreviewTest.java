/*
 * Tests PreviewActivity as the page's getPhoto opens it. The test reads the started intent, builds
 * the screen from it, and checks the count, the page shown and the colours the pages load from the
 * server. Unticking and confirming gives a result that answer hands back to the page, whose
 * callback carries the ids still ticked. Type 2 only views.
 */
package com.pingan.fcs.photo;

import static com.pingan.fcs.Screens.lastUrl;
import static com.pingan.fcs.Screens.nativeOf;
import static com.pingan.fcs.photo.PhotoPages.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.Waits;

/** The page's getPhoto: PreviewActivity shows the server's images by id; the page gets the ids still ticked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewTest {

	/** The colours of the pictures the pager's pages show (the seed's images are solid colours). */
	private static Set<Integer> shownColours(ViewPager pager) {
		Set<Integer> colours = new HashSet<Integer>();
		// Only pages the pager has created are its children; once both images have loaded, that is
		// both of them.
		for (int i = 0; i < pager.getChildCount(); i++) {
			Drawable d = ((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable();
			// A page counts only once its loading view is gone, so a placeholder drawable is not
			// read.
			if (d instanceof BitmapDrawable && pager.getChildAt(i).findViewById(R.id.loading).getVisibility() == View.GONE) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				// Masking with 0xf0f0f0 drops alpha and the low four bits of each channel, so JPEG
				// rounding leaves the value unchanged: 0x2e7d32 gives 0x207030 and 0x1e5fa8 gives
				// 0x1050a0.
				colours.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xf0f0f0);
			}
		}
		return colours;
	}

	@Test
	public void serverImagesAreShownAndTheTickedIdsGoBack() throws Exception {
		LoadHtmlActivity page = PhotoPages.open();
		// Type 1, current id demo1, the comma-separated ids, and the callback name pick.
		nativeOf(page).getPhoto("1", "demo1", "stock/image,demo1", "pick");
		Intent started = shadowOf(page).getNextStartedActivity();
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
		// demo1 is the second of the two ids, hence 2/2 and page 1.
		assertEquals("2/2", ((TextView) preview.findViewById(R.id.preview_current_count_tv)).getText().toString());
		ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// seed: "stock/image" is #1e5fa8, "demo1" #2e7d32
		Waits.until(() -> shownColours(pager).size() == 2);
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0x207030, 0x1050a0)), shownColours(pager));

		preview.findViewById(R.id.preview_checkBox).performClick(); // untick demo1, the picture shown
		// The count button finishes the screen with the ticked ids as its result.
		preview.findViewById(R.id.preview_count_tv).performClick();
		answer(page, started, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		// demo1 is dropped, leaving stock/image.
		assertEquals("javascript:adapter.callback('pick','stock/image')", lastUrl(page));
	}

	@Test
	public void typeTwoOnlyShows() throws Exception {
		LoadHtmlActivity page = PhotoPages.open();
		nativeOf(page).getPhoto("2", "demo1", "demo1", "pick");
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
		// Type 2 hides ticking and confirming, so only the pager is shown.
		assertEquals(View.GONE, preview.findViewById(R.id.preview_checkBox).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.preview_count_tv).getVisibility());
		assertTrue(preview.findViewById(R.id.pager).isShown());
	}
}
