/*
 * Shared set-up for the photo tests. open registers the Gallery provider as MediaStore and opens
 * the user page with a signed-in user. tapPopup, shoot and answer act for the user and the system,
 * and each idles the main looper so the page's posted work has run before the test looks. jpeg and
 * addToGallery make real pictures and gallery rows, and fromServer reads back the size of an
 * uploaded image from StubServer. Gallery keeps image rows in an in-memory SQLite table and serves
 * them by id, as a list, through scan_file and as files.
 */
package com.pingan.fcs.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.Screens;
import com.pingan.fcs.entity.RedirectEntity;

import stubserver.StubServer;

/** What the photo tests share: a signed-in page in LoadHtmlActivity, the pop-up, the camera, pictures and the gallery. */
final class PhotoPages {
	private PhotoPages() {
	}

	/** A page of the seed's server in LoadHtmlActivity, with a signed-in user (uid, umcode and the saved cookie). */
	static LoadHtmlActivity open() {
		// Registered before the page opens, so every MediaStore query, insert and file open made
		// by the app or by shoot reaches Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// commit writes at once, so the page reads these values as it opens.
		Screens.clean().edit().putString("uid", "7").putString("umcode", "ZHANGSAN").putString("cookie", "um=ZHANGSAN").commit();
		RedirectEntity entity = new RedirectEntity();
		entity.setToUrl("user.html");
		entity.setTitle("个人信息");
		return Screens.open(LoadHtmlActivity.class, new Intent().putExtra("entity", entity));
	}

	/** Taps a button of the take-photo pop-up that is showing. */
	static void tapPopup(int buttonId) {
		// The pop-up is the latest PopupWindow the application showed, and the button is found in
		// its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttonId)
				.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Gives a started activity's result back to the page, as the system does when that screen finishes. */
	static Intent answer(Activity page, Intent started, int resultCode, Intent data) {
		// receiveResult delivers the result to the page's onActivityResult for the request that
		// started it.
		shadowOf(page).receiveResult(started, resultCode, data);
		ShadowLooper.idleMainLooper();
		// Returns the intent the page starts in answer, or null; it is consumed, so a later
		// getNextStartedActivity sees the one after it.
		return shadowOf(page).getNextStartedActivity();
	}

	/** Taps 拍照 in the pop-up and does what the camera does with its Intent: writes a 640 x 480 JPEG turned 90° by EXIF to EXTRA_OUTPUT. */
	static Intent shoot(Activity page) throws Exception {
		tapPopup(R.id.btn_take_photo);
		Intent camera = shadowOf(page).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Stored landscape: 640 x 480 pixels with EXIF ROTATE_90, which the app must turn upright.
		File shot = jpeg(new File(page.getCacheDir(), "camera.jpg"), 640, 480, ExifInterface.ORIENTATION_ROTATE_90);
		// Written through the content resolver, so a content Uri goes to Gallery.openFile and a
		// file Uri goes straight to the file.
		try (OutputStream out = page.getContentResolver()
				.openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(Files.readAllBytes(shot.toPath()));
		}
		return camera;
	}

	static File jpeg(File file, int width, int height, int exifOrientation) throws Exception {
		// Makes the folder, for example DCIM under the cache dir, before writing.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// One solid colour is enough; size and EXIF are what the tests check.
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// EXIF is written only when a turn is asked for, so NORMAL pictures carry no orientation
		// tag.
		if (exifOrientation != ExifInterface.ORIENTATION_NORMAL) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
			exif.saveAttributes();
		}
		return file;
	}

	/** The size of the image the stub server keeps under id, as ImageDownload serves it. */
	static BitmapFactory.Options fromServer(String id) throws Exception {
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Only the header is decoded: outWidth, outHeight and outMimeType are set and no bitmap is
		// kept.
		size.inJustDecodeBounds = true;
		try (InputStream in = new URL("http://127.0.0.1:" + StubServer.start().port
				+ "/fcs/do/common/json/ImageDownload/download/" + id + ".big").openStream()) {
			BitmapFactory.decodeStream(in, null, size);
		}
		return size;
	}

	/** Puts a picture file in the device's gallery (MediaStore) under the folder bucket; its content Uri. */
	static Uri addToGallery(File file, String bucket) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		// Pictures with the same bucket name get the same id, so the album groups them into one
		// folder.
		values.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		// Stored in seconds, since lastModified gives milliseconds.
		values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * The phone's media provider as the app and the camera use it: images by Uri or all of them, scan_file (Android
	 * turns the file Uri the app gives the camera into a content Uri with it) and writing a picture through its Uri.
	 */
	public static class Gallery extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path makes an in-memory database, new on each onCreate.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
					+ " bucket_display_name TEXT, date_modified INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String id = uri.getLastPathSegment();
			// A Uri ending in digits names one row, for example .../media/3; any other last
			// segment lists all rows.
			boolean one = TextUtils.isDigitsOnly(id);
			return db.query("images", projection, one ? "_id=?" : null, one ? new String[] { id } : null, null, null,
					sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the given Uri, giving the content Uri that
			// addToGallery returns.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Any other method answers null.
			if (!method.equals("scan_file")) return null;
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			Bundle out = new Bundle();
			// The path becomes a new row, and its content Uri is returned under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			try (Cursor row = query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				// Only an existing row id can be opened; the file at its _data path opens in the
				// mode asked for, read or write.
				if (!TextUtils.isDigitsOnly(uri.getLastPathSegment()) || !row.moveToFirst()) throw new FileNotFoundException(uri.toString());
				return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
			}
		}

		@Override
		public String getType(Uri uri) {
			// Every row is a JPEG, so one type serves all Uris.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Rows are never removed or changed; delete and update both report 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
