/*
 * Tests the avatar flow behind the page's setHead and getHeadFile. PhotoPages opens a signed-in
 * LoadHtmlActivity, and the test taps the pop-up or writes the camera's picture. answer then feeds
 * each result back to the page, which starts PhotoOperateActivity. operate builds that screen and
 * waits for its rotation, and save presses save and hands the result back, after which the page
 * calls back with '1'. assertHeadFile decodes what getHeadFile sends to the page and compares it
 * byte for byte with the saved file.
 */
package com.pingan.fcs.photo;

import static com.pingan.fcs.Screens.lastUrl;
import static com.pingan.fcs.Screens.nativeOf;
import static com.pingan.fcs.photo.PhotoPages.answer;
import static com.pingan.fcs.photo.PhotoPages.tapPopup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.Waits;

/** The page's setHead: camera or album → PhotoOperateActivity → '1'; cancel → '0'; getHeadFile answers the new avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

	/** PhotoOperateActivity as the system runs it for the page's request, once its rotation has run. */
	private static ActivityController<PhotoOperateActivity> operate(Intent crop) throws Exception {
		// The page must have asked for PhotoOperateActivity; the intent carries the picture's
		// path.
		assertEquals(PhotoOperateActivity.class.getName(), crop.getComponent().getClassName());
		ActivityController<PhotoOperateActivity> screen = Robolectric.buildActivity(PhotoOperateActivity.class, crop).setup();
		ImageView view = (ImageView) screen.get().findViewById(R.id.imageview);
		// Kept for comparison: the rotation replaces the bitmap, so mBitmap becomes a different
		// reference once it has run (!= compares references, not pixels).
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		Waits.until(() -> ReflectionHelpers.getField(screen.get(), "mBitmap") != shown);
		return screen;
	}

	private static Intent save(LoadHtmlActivity page, Intent crop, Activity operate) {
		operate.findViewById(R.id.gl_modify_avatar_save).performClick();
		assertTrue(operate.isFinishing());
		// Returns whatever the page starts next, which is null when it starts nothing after the
		// avatar is saved.
		return answer(page, crop, shadowOf(operate).getResultCode(), shadowOf(operate).getResultIntent());
	}

	/** The page's getHeadFile answers the bytes of the given file. */
	private static void assertHeadFile(LoadHtmlActivity page, File avatar) throws Exception {
		nativeOf(page).getHeadFile("file");
		String url = lastUrl(page);
		String prefix = "javascript:adapter.callback('file','data:image/jpeg;base64,";
		assertTrue(url, url.startsWith(prefix));
		// The substring drops the prefix and the two closing characters ') before decoding.
		assertArrayEquals(Files.readAllBytes(avatar.toPath()),
				Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.DEFAULT));
	}

	@Test
	public void cameraAvatarIsSavedAndGetHeadFileAnswersIt() throws Exception {
		LoadHtmlActivity page = PhotoPages.open();
		nativeOf(page).setHead("head");
		Intent camera = PhotoPages.shoot(page);
		// RESULT_OK with no data, because the camera writes its picture to EXTRA_OUTPUT; the page
		// answers by starting the crop screen.
		Intent crop = answer(page, camera, Activity.RESULT_OK, null);
		File shot = new File(crop.getStringExtra("path"));
		PhotoOperateActivity operate = operate(crop).get();
		assertNull(save(page, crop, operate));
		assertEquals("javascript:adapter.callback('head','1')", lastUrl(page));

		// the camera's file is now the avatar as PhotoOperateActivity saved it: turned upright and smaller
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shot.getPath(), size);
		// The camera's 640 x 480 picture with a 90° EXIF turn comes out taller than wide, and a
		// height under 640 shows it was also scaled down.
		assertTrue(size.outHeight > size.outWidth && size.outHeight < 640);
		assertHeadFile(page, shot);
	}

	@Test
	public void albumAvatarIsSavedEvenAfterLeavingTheScreenFirst() throws Exception {
		LoadHtmlActivity page = PhotoPages.open();
		File picture = PhotoPages.jpeg(new File(page.getCacheDir(), "DCIM/a.jpg"), 400, 300, ExifInterface.ORIENTATION_NORMAL);
		Uri picked = PhotoPages.addToGallery(picture, "Camera");
		nativeOf(page).setHead("head");
		tapPopup(R.id.btn_pick_photo);
		Intent gallery = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());

		Intent crop = answer(page, gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// For an album picture the crop screen gets the file's own path, looked up through the
		// gallery Uri.
		assertEquals(picture.getPath(), crop.getStringExtra("path"));
		assertTrue(crop.getBooleanExtra("isAlbum", false));
		ActivityController<PhotoOperateActivity> operate = operate(crop);
		// the user looks at another app and comes back before saving
		operate.pause().stop().restart().start().resume();
		save(page, crop, operate.get());
		String saved = shadowOf(operate.get()).getResultIntent().getStringExtra("path");
		// The result names a new, non-empty file, not the picked picture.
		assertTrue(new File(saved).length() > 0 && !saved.equals(picture.getPath()));
		assertEquals("javascript:adapter.callback('head','1')", lastUrl(page));
		// the cropped album picture is now the avatar
		assertHeadFile(page, new File(saved));
	}

	@Test
	public void albumPictureOverThreeMegabytesIsRefusedAndCancelAnswersZero() throws Exception {
		LoadHtmlActivity page = PhotoPages.open();
		File big = new File(page.getCacheDir(), "big.jpg");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// 3145729 is 3 × 1048576 + 1, one byte over the limit; setLength sizes the file
			// without writing to it.
			file.setLength(3145729L);
		}
		nativeOf(page).setHead("head");
		tapPopup(R.id.btn_pick_photo);
		// A refused picture starts no crop screen, so answer returns null.
		assertNull(answer(page, shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(big))));
		assertEquals("图片大小不能超过3M", ShadowToast.getTextOfLatestToast());

		nativeOf(page).setHead("head2");
		tapPopup(R.id.btn_cancel);
		// Cancelling calls back with '0' under the new callback name.
		assertEquals("javascript:adapter.callback('head2','0')", lastUrl(page));
	}
}
