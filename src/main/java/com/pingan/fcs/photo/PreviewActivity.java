/*
 * Pages through a set of image paths in a ViewPager and lets the user uncheck single images before
 * returning the remaining ones. Paths come either from an ImageItem list under FILENAMES when
 * FROM_UPLOAD is set, or from a comma-joined "photoArr" string, with "photoId" choosing the
 * starting page. booleanList maps each path to its checked state, all starting true, and count
 * holds how many are checked; the page listener, the checkbox and the three exit paths all share
 * these. Back, by key or button, returns the checked paths with BACK_TO_PHOTO only in upload mode.
 * The confirm label returns them with RESULT_OK on the launching intent.
 */
package com.pingan.fcs.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.adapter.PreviewAdapter;
import com.pingan.fcs.common.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 选择图片的预览
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Result code PhotoActivity checks so it can re-apply the selection made here and stay open.
	 */
	public static final int BACK_TO_PHOTO = 100;
	public static final String FILENAMES = "fileNames";
	public static final String FROM_UPLOAD = "fromUpload";

	private PreviewAdapter mAdapter;
	private ViewPager mViewPager;
	private RelativeLayout top_relative, bottom_relative;
	private TextView preview_count_tv;
	private TextView preview_current_count_tv;
	private Button preview_back;
	private CheckBox preview_checkBox;
	/**
	 * Index of the current page; set from the photoId match in initData and on each page change,
	 * and used by the checkbox to find its path.
	 */
	private int position;
	private int count;// 选中的图片数量
	private String[] photoList;
	private Map<String, Boolean> booleanList; // 图片id <-->
												// 是否被选中

	private boolean fromUpload = false; // 该变量解决 在日志上传中准备上传的图片列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);

		initView();
		initListener();
		initData();
	}

	@Override
	public void initView() {
		super.initView();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		preview_current_count_tv = (TextView) findViewById(R.id.preview_current_count_tv);
		preview_count_tv = (TextView) findViewById(R.id.preview_count_tv);
		top_relative = (RelativeLayout) findViewById(R.id.top_relative);
		top_relative.getBackground().setAlpha(100); // 0~255透明度值 透明度值越小，透明度完全就会消失
		bottom_relative = (RelativeLayout) findViewById(R.id.bottom_relative);
		bottom_relative.getBackground().setAlpha(100);
		preview_checkBox = (CheckBox) findViewById(R.id.preview_checkBox);
		preview_back = (Button) findViewById(R.id.preview_back);
	}

	@Override
	public void initListener() {
		super.initListener();

		preview_back.setOnClickListener(this);
		preview_checkBox.setOnClickListener(this);
		preview_count_tv.setOnClickListener(this);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				mAdapter.setCurrentPosition(arg0);
				mAdapter.notifyDataSetChanged();

				// Guards the array index; with no photoList the labels and checkbox are left
				// alone.
				if (photoList != null && (position < photoList.length)) {
					preview_current_count_tv.setText((arg0 + 1) + "/" + photoList.length);

					// Every path was put into booleanList in initData, so this lookup finds a
					// value; duplicate paths share one entry, so checking one checks both.
					Boolean isSelected = booleanList.get(photoList[arg0]);// 选择过
					preview_checkBox.setChecked(isSelected);

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		preview_current_count_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	public void initData() {
		super.initData();

		if (getIntent() != null) {
			Intent intent = getIntent();
			// A type of "2" hides the checkbox and confirm label further down.
			String type = getIntent().getStringExtra("type");
			String photoId = intent.getStringExtra("photoId");
			String photoArr = intent.getStringExtra("photoArr");
			intent.getStringExtra("callback");

			fromUpload = intent.getBooleanExtra(FROM_UPLOAD, false);

			if (fromUpload) {
				List<ImageItem> fileNamesList = (List<ImageItem>) intent.getSerializableExtra(FILENAMES);

				// With an empty or missing list photoList stays null and no adapter is set, so the
				// count labels keep their layout text.
				if (fileNamesList != null && fileNamesList.size() > 0) {
					photoList = new String[fileNamesList.size()];
					for (int i = 0; i < fileNamesList.size(); i++) {
						ImageItem imageItem = fileNamesList.get(i);
						photoList[i] = imageItem.getImagePath();
					}
					mAdapter = new PreviewAdapter(this, photoList, true);
					mViewPager.setAdapter(mAdapter);
				}
			} else {
				if (!TextUtils.isEmpty(photoArr)) {
					// Empty entries stay in photoList and are only skipped when matching photoId;
					// if photoId occurs more than once, the last match sets position.
					photoList = photoArr.split(",");

					if (photoList != null && photoList.length != 0) {
						int len = photoList.length;
						for (int i = 0; i < len; i++) {
							if (TextUtils.isEmpty(photoList[i]))
								continue;

							if (!TextUtils.isEmpty(photoId)) {
								// 设置viewpager中的position位置
								if (photoId.equals(photoList[i])) {
									position = i;
								}
							}
						}
					}
				}

				mAdapter = new PreviewAdapter(this, photoList, false);
				mViewPager.setAdapter(mAdapter);
			}

			if (photoList != null) {
				// count starts at the full length because every image begins checked.
				count = photoList.length;
				preview_count_tv.setText("确定(" + photoList.length + ")");
				preview_current_count_tv.setText((position + 1) + "/" + photoList.length);

				booleanList = new HashMap<String, Boolean>();
				for (int i = 0; i < photoList.length; i++) {
					booleanList.put(photoList[i], true);
				}

				// An array of zero entries, such as a photoArr made only of commas, fails this
				// test and the pager is left on its first item.
				if (position < photoList.length) {
					mViewPager.setCurrentItem(position);
					mViewPager.setOffscreenPageLimit(1); // 左右各放1张图片
				}
			}

			// 日志中预览
			if (!TextUtils.isEmpty(type) && "2".equals(type)) {
				preview_checkBox.setVisibility(View.GONE);
				preview_count_tv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back builds the same result as the back button below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromUpload) {// 返回 已经选择好的图片
				// 把选中，存储到map缓存的数据返回去
				StringBuilder photoArrays = new StringBuilder();
				if (photoList != null && booleanList != null) {
					for (int i = 0; i < photoList.length; i++) {
						boolean isSelect = booleanList.get(photoList[i]);
						if (isSelect) {
							photoArrays.append(photoList[i]);
							photoArrays.append(",");
						}
					}
				}
				Intent data = new Intent();
				data.putExtra("photoArr", photoArrays.toString());
				// BACK_TO_PHOTO is not RESULT_OK, so PhotoActivity re-applies this selection and
				// stays open instead of finishing.
				setResult(BACK_TO_PHOTO, data);
			}
			// Outside upload mode no result is set, so the caller sees the default cancelled
			// result.
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_back:
			if (fromUpload) {// 返回 已经选择好的图片
				// 把选中，存储到map缓存的数据返回去
				StringBuilder photoArrays = new StringBuilder();
				if (photoList != null && booleanList != null) {
					for (int i = 0; i < photoList.length; i++) {
						boolean isSelect = booleanList.get(photoList[i]);
						if (isSelect) {
							photoArrays.append(photoList[i]);
							photoArrays.append(",");
						}
					}
				}
				Intent data = new Intent();
				data.putExtra("photoArr", photoArrays.toString());
				setResult(BACK_TO_PHOTO, data);
			}
			finish();
			break;
		case R.id.preview_checkBox:
			// The checkbox has already toggled when the click arrives, so isChecked gives the new
			// state.
			boolean isSelect = preview_checkBox.isChecked();
			booleanList.put(photoList[position], isSelect);

			// 改变 选中的图片数量
			if (isSelect) {
				// For example, with three images all checked, unchecking one makes count 2 and the
				// label "确定(2)".
				count += 1;
			} else {
				count -= 1;
			}

			preview_count_tv.setText("确定(" + count + ")");
			break;
		case R.id.preview_count_tv:

			// Unlike the back paths, the trailing comma is removed here: checked a and b give
			// "a,b".
			StringBuilder photoArr = new StringBuilder();

			if (photoList != null && booleanList != null) {
				for (int i = 0; i < photoList.length; i++) {
					boolean isSel = booleanList.get(photoList[i]);
					if (isSel) {
						photoArr.append(photoList[i]);
						photoArr.append(",");
					}
				}
				if (getIntent() != null) {
					String pa = "";

					// With nothing checked the builder is empty and the returned string is empty
					// too.
					if (!TextUtils.isEmpty(photoArr)) {
						int pos = photoArr.lastIndexOf(",");
						if (pos != -1) {
							pa = photoArr.deleteCharAt(pos).toString();
						}
					}

					// The result reuses the launching intent with "photoArr" overwritten, so its
					// other extras go back unchanged; PhotoActivity forwards it as its own result
					// and finishes.
					getIntent().putExtra("photoArr", pa);// 传回去的拍照id
					this.setResult(RESULT_OK, getIntent());

					finish();
				}
			}
			break;
		}
	}
}
