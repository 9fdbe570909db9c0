/*
 * Lists the gallery's images grouped by folder and hands the user's pick back to the caller.
 * initData builds two parallel lists from MediaStore, folder names and folder contents, and the
 * adapter and the row click both index into them by position. A tap passes that folder's image
 * list to PhotoActivity. When PhotoActivity answers RESULT_OK, its Intent is returned unchanged
 * and this screen closes.
 */
package com.pingan.fcs.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 相册列表：按文件夹列出手机中的图片，点击进入PhotoActivity选择，选好的"photoArr"原样返回
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {

	private static final int ALBUM_TO_PHOTO = 1;

	private ListView albumLv;
	/**
	 * bucketNames and buckets are parallel: index i of one names the folder whose images are at
	 * index i of the other.
	 */
	private List<String> bucketNames = new ArrayList<String>();
	private List<ArrayList<ImageItem>> buckets = new ArrayList<ArrayList<ImageItem>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album_act);

		initView();
		initListener();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		albumLv = (ListView) findViewById(R.id.album_lv);
		albumLv.setEmptyView(findViewById(R.id.album_empty));
	}

	@Override
	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(this);
		albumLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
				intent.putExtra("album", buckets.get(position));
				startActivityForResult(intent, ALBUM_TO_PHOTO);
			}
		});
	}

	@Override
	public void initData() {
		loadBuckets();
		albumLv.setAdapter(new AlbumAdapter());
	}

	/**
	 * Groups the images of MediaStore by folder (bucket), newest first in each folder and the
	 * folder of the newest image first.
	 */
	private void loadBuckets() {
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Sorted newest first by modification time, so the first image met in each folder is that
		// folder's newest.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// With no cursor nothing is loaded, the lists stay empty, and the list shows album_empty.
		if (cursor == null)
			return;
		Map<String, Integer> indexById = new LinkedHashMap<String, Integer>();
		try {
			while (cursor.moveToNext()) {
				// Column indexes follow the projection order: 0 is the path, 1 the folder id, 2
				// the folder name. Reordering the projection means changing these indexes too.
				String path = cursor.getString(0);
				if (TextUtils.isEmpty(path))
					continue;
				// String.valueOf turns a null folder id into "null", so images without a folder id
				// all share one folder.
				String bucketId = String.valueOf(cursor.getString(1));
				Integer index = indexById.get(bucketId);
				// A folder is created together with its first image, so no folder is ever empty
				// and folders stay ordered by their newest image. For example, images A (folder
				// x), B (folder y), C (folder x) give x [A, C] then y [B].
				if (index == null) {
					index = buckets.size();
					indexById.put(bucketId, index);
					String name = cursor.getString(2);
					bucketNames.add(TextUtils.isEmpty(name) ? "相册" : name);
					buckets.add(new ArrayList<ImageItem>());
				}
				buckets.get(index).add(new ImageItem(path));
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_Left) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PhotoActivity's (or its preview's) choice goes back to the caller as it came.
		if (requestCode == ALBUM_TO_PHOTO && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.photo_album_item, parent, false);
			}
			List<ImageItem> images = buckets.get(position);
			// The first image is the folder's newest and serves as its cover; get(0) holds because
			// no folder is empty. The label joins the name and the count, e.g. "Camera(12)".
			ImageLoader.getInstance().displayImage("file://" + images.get(0).getImagePath(),
					(ImageView) convertView.findViewById(R.id.album_cover));
			((TextView) convertView.findViewById(R.id.album_name))
					.setText(bucketNames.get(position) + "(" + images.size() + ")");
			return convertView;
		}
	}
}
