/*
 * Tests the page's setPhoto uploads end to end against StubServer. A camera shot or album pictures
 * reach the page through answer and the album screens, and the page uploads them and calls back
 * with ids of the form u and digits. fromServer then reads the kept image's size to check it was
 * turned upright and made smaller. The album route runs PhotoAlbumActivity, PhotoActivity and
 * PreviewActivity, handing each screen's result to the one that started it, in reverse order of
 * starting. The last tests check a missing file during upload and the grid's limits.
 */
package com.pingan.fcs.photo;

import static com.pingan.fcs.Screens.lastUrl;
import static com.pingan.fcs.Screens.nativeOf;
import static com.pingan.fcs.photo.PhotoPages.answer;
import static com.pingan.fcs.photo.PhotoPages.tapPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.Waits;
import com.pingan.fcs.api.CommonApi;

/** The page's setPhoto: camera or album pictures, turned upright and compressed, uploaded; the page gets the server's id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

	/** Waits for the page's callback with the uploaded image's id and returns the id. */
	private static String uploadedId(Activity page) throws Exception {
		// Group 1 is the id, for example u12 from javascript:adapter.callback('photo','u12').
		Pattern answer = Pattern.compile("javascript:adapter.callback\\('photo','(u\\d+)'\\)");
		// While nothing has loaded, String.valueOf turns the null into the text "null", so the
		// match simply fails.
		Waits.until(() -> answer.matcher(String.valueOf(lastUrl(page))).matches());
		Matcher m = answer.matcher(lastUrl(page));
		// matches() must run before group can be read.
		m.matches();
		return m.group(1);
	}

	@Test
	public void cameraPhotoIsTurnedUprightAndUploaded() throws Exception {
		LoadHtmlActivity page = PhotoPages.open();
		nativeOf(page).setPhoto("photo");
		// No data is passed, because the camera wrote to EXTRA_OUTPUT.
		answer(page, PhotoPages.shoot(page), Activity.RESULT_OK, null);

		BitmapFactory.Options kept = PhotoPages.fromServer(uploadedId(page));
		// The 640 x 480 shot turned by EXIF comes back portrait, as a JPEG.
		assertTrue(kept.outHeight > kept.outWidth && "image/jpeg".equals(kept.outMimeType));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumPhotosArePickedByFolderPreviewedAndUploaded() throws Exception {
		LoadHtmlActivity page = PhotoPages.open();
		File dir = new File(page.getCacheDir(), "DCIM");
		for (String name : new String[] { "a", "b" }) {
			// Two landscape pictures with a 90° turn go in Camera and one square picture in
			// Download, making two folders.
			PhotoPages.addToGallery(PhotoPages.jpeg(new File(dir, name + ".jpg"), 400, 300, ExifInterface.ORIENTATION_ROTATE_90), "Camera");
		}
		PhotoPages.addToGallery(PhotoPages.jpeg(new File(dir, "c.jpg"), 300, 300, ExifInterface.ORIENTATION_NORMAL), "Download");
		nativeOf(page).setPhoto("photo");
		tapPopup(R.id.btn_pick_photo);
		Intent albumIntent = shadowOf(page).getNextStartedActivity();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent).setup().get();

		ListView folders = (ListView) album.findViewById(R.id.album_lv);
		assertEquals(2, folders.getAdapter().getCount());
		// The folder order is not fixed, so Camera is found as the folder holding two pictures.
		int camera = ((List<?>) folders.getAdapter().getItem(0)).size() == 2 ? 0 : 1;
		folders.performItemClick(null, camera, camera);
		Intent gridIntent = shadowOf(album).getNextStartedActivity();
		PhotoActivity grid = Robolectric.buildActivity(PhotoActivity.class, gridIntent).setup().get();
		GridView pictures = (GridView) grid.findViewById(R.id.photo_gridview);
		// Selects the two Camera pictures.
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 1);
		Button confirm = (Button) grid.findViewById(R.id.confirm_btn);
		assertEquals("确定(2)", confirm.getText().toString());

		// preview: the first picture is unticked and the preview left with back
		grid.findViewById(R.id.preview_btn).performClick();
		Intent previewIntent = shadowOf(grid).getNextStartedActivity();
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
		assertEquals("确定(2)", ((TextView) preview.findViewById(R.id.preview_count_tv)).getText().toString());
		preview.findViewById(R.id.preview_checkBox).performClick();
		preview.findViewById(R.id.preview_back).performClick();
		// Leaving with back still sets a result, and handing it to the grid brings the untick into
		// the count.
		shadowOf(grid).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertEquals("确定(1)", confirm.getText().toString());

		confirm.performClick();
		// Confirming finishes the grid, and its result makes the album screen finish with the
		// chosen paths.
		shadowOf(album).receiveResult(gridIntent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertTrue(album.isFinishing());
		// The album's result then reaches the page, which uploads.
		answer(page, albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

		BitmapFactory.Options kept = PhotoPages.fromServer(uploadedId(page));
		// A 400 x 300 picture turned 90° is portrait, and a height under 400 shows it was scaled
		// down.
		assertTrue(kept.outHeight > kept.outWidth && kept.outHeight < 400);
	}

	@Test
	public void aMissingPictureIsLeftOutAndTheOthersAreUploaded() throws Exception {
		LoadHtmlActivity page = PhotoPages.open();
		nativeOf(page).setPhoto("photo");
		tapPopup(R.id.btn_pick_photo);
		File dir = new File(page.getCacheDir(), "picked");
		// The first path names no file.
		ArrayList<String> paths = new ArrayList<String>(Arrays.asList(new File(dir, "deleted.jpg").getPath(),
				PhotoPages.jpeg(new File(dir, "a.jpg"), 40, 30, ExifInterface.ORIENTATION_NORMAL).getPath(),
				PhotoPages.jpeg(new File(dir, "b.jpg"), 40, 30, ExifInterface.ORIENTATION_NORMAL).getPath()));
		// uploadPhoto is called directly, without the album screens.
		CommonApi.getInstance().uploadPhoto(paths, page, 2001); // the page's upload request code
		// Two ids come back: the missing picture is left out instead of failing the upload.
		Waits.until(() -> String.valueOf(lastUrl(page)).matches("javascript:adapter.callback\\('photo','u\\d+,u\\d+'\\)"));
		// uploadPhoto takes the missing path out of the list it was given.
		assertEquals(2, paths.size());
	}

	@Test
	public void gridTakesAtMostNinePicturesOfAtMostFourMegabytes() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "many");
		ArrayList<ImageItem> album = new ArrayList<ImageItem>();
		for (int i = 0; i < 11; i++) {
			File file = new File(dir, i + ".jpg");
			dir.mkdirs();
			try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
				// 4194305 is 4 × 1048576 + 1, one byte over the limit; the other files are 1000
				// bytes, sized by setLength with no content.
				f.setLength(i == 0 ? 4194305L : 1000);
			}
			album.add(new ImageItem(file.getPath()));
		}
		PhotoActivity grid = Robolectric.buildActivity(PhotoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("album", album)).setup().get();
		GridView pictures = (GridView) grid.findViewById(R.id.photo_gridview);
		pictures.performItemClick(null, 0, 0);
		// The too-large picture is refused and left unselected.
		assertEquals("图片过大请重新选择", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 10; i++) {
			pictures.performItemClick(null, i, i);
		}
		// Of ten more taps, the first nine are taken and the tenth, item 10, is refused.
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("确定(9)", ((Button) grid.findViewById(R.id.confirm_btn)).getText().toString());
		// Items 1 to 9 are selected; item 10 and the too-large item 0 are not.
		assertTrue(album.get(9).isSelected() && !album.get(10).isSelected() && !album.get(0).isSelected());

		// a grid opened without an album confirms no pictures
		PhotoActivity empty = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		empty.findViewById(R.id.confirm_btn).performClick();
		// Confirming an empty grid gives an empty photoArr string.
		assertEquals("", shadowOf(empty).getResultIntent().getStringExtra("photoArr"));
	}
}
