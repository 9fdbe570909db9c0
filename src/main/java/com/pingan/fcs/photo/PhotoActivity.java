/*
 * Shows a grid of album images passed in under "album", lets the user select up to nine of them,
 * and returns the chosen paths. Selection is held in each ImageItem's selected flag, and chooseNum
 * keeps a running count that the grid tap handler, the preview round trip and the confirm label
 * all read and update. Preview opens PreviewActivity for a result with only the selected items. A
 * BACK_TO_PHOTO reply re-applies the selection here, while a RESULT_OK reply is passed straight up
 * to this screen's caller.
 */
package com.pingan.fcs.photo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 提供图片的展示，选择功能
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {

	private GridView gv;
	private Button previewBtn, confirmBtn;
	private PicAdapter adapter;
	/**
	 * Request code used to start the preview; onActivityResult matches replies against it.
	 */
	private static final int PHOTO_TO_PREVIEW = 101;

	private List<ImageItem> dataList;

	/**
	 * Number of items whose selected flag is set, seeded in initData from preselected items so the
	 * label and the nine-image check need no rescan.
	 */
	private int chooseNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_album_gridview);

		// Views are looked up before listeners attach to them, and the adapter is created last,
		// once the list has been read.
		initView();
		initListener();
		initData();
	}

	@Override
	public void initView() {
		super.initView();

		previewBtn = (Button) findViewById(R.id.preview_btn);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		gv = (GridView) findViewById(R.id.photo_gridview);
	}

	@Override
	public void initListener() {
		super.initListener();

		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);

		previewBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem imageItem = dataList.get(position);
				if (imageItem == null)
					return;

				// At exactly nine selected, a tap can only deselect; tapping an unselected item
				// shows a toast and adds nothing.
				if (chooseNum == 9) {
					if (imageItem.isSelected()) {// 如果已经选择了的
						imageItem.setSelected(false);
						chooseNum -= 1;
					} else {
						Utils.toastInfo(PhotoActivity.this, "最多选择9张图片");
					}
					confirmBtn.setText("确定(" + chooseNum + ")");
					adapter.notifyDataSetChanged();
				} else {
					// 超过4M的图片不能选择
					if (FileUtils.getFileSize(imageItem.getImagePath()) > 4194304L) {
						Utils.toastInfo(PhotoActivity.this, "图片过大请重新选择");
						return;
					}

					if (imageItem.isSelected()) {// 如果已经选择了的
						imageItem.setSelected(false);
						chooseNum -= 1;
					} else {
						imageItem.setSelected(true);
						chooseNum += 1;
					}
					confirmBtn.setText("确定(" + chooseNum + ")");
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void initData() {
		// The cast is unchecked; a missing extra becomes an empty list so the loops below see zero
		// items.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra("album");
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}

		// With no images this returns before an adapter exists, so the grid stays empty.
		if (dataList == null || dataList.size() <= 0) {
			return;
		}

		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).isSelected()) {
				chooseNum++;
			}
		}

		adapter = new PicAdapter(this, dataList);
		gv.setAdapter(adapter);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_Left:
			finish();
			break;
		case R.id.title_right:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.preview_btn:
			if (chooseNum == 0)// 没有选择图片预览不可点
				return;
			// Only selected items are sent, in grid order, so the preview pages match the current
			// selection.
			ArrayList<ImageItem> fileNamesList = new ArrayList<ImageItem>();
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).isSelected()) {
					fileNamesList.add(dataList.get(i));
				}
			}
			Intent it = new Intent(PhotoActivity.this, PreviewActivity.class);
			it.putExtra(PreviewActivity.FILENAMES, fileNamesList);
			// FROM_UPLOAD makes PreviewActivity read this ImageItem list and answer with
			// BACK_TO_PHOTO when the user goes back.
			it.putExtra(PreviewActivity.FROM_UPLOAD, true);
			startActivityForResult(it, PHOTO_TO_PREVIEW);
			break;
		case R.id.confirm_btn:
			// Each selected path is followed by a comma, so selections a and b give "a,b,";
			// receivers split on commas.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).isSelected()) {
					sb.append(dataList.get(i).getImagePath());
					sb.append(",");
				}
			}
			Intent data = new Intent();
			data.putExtra("photoArr", sb.toString());
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case PHOTO_TO_PREVIEW:
			switch (resultCode) {
			// Confirming in the preview also closes this screen, forwarding the preview's reply as
			// this activity's result.
			case RESULT_OK:
				if (data != null) {
					setResult(RESULT_OK, data);
				} else {
					setResult(RESULT_OK);
				}
				finish();
				break;
			case PreviewActivity.BACK_TO_PHOTO:
				if (data != null) {
					String photoStr = data.getStringExtra("photoArr");
					// An empty reply means nothing stayed checked; the grid then keeps its
					// previous selection.
					if (TextUtils.isEmpty(photoStr))
						return;

					// String.split drops the trailing empty entry, so "a,b," gives exactly two
					// paths.
					String[] photoArrays = photoStr.split(",");

					/**
					 * 处理选择后操作 ----- start
					 * */
					for (int i = 0; i < dataList.size(); i++) {
						dataList.get(i).setSelected(false);// 都不选中
					}

					// Each returned path re-selects the grid item with an equal path; the count
					// below is taken from the returned list, not from how many items matched.
					for (int i = 0; i < dataList.size(); i++) {
						for (int j = 0; j < photoArrays.length; j++) {
							if (photoArrays[j].equals(dataList.get(i).getImagePath())) {
								dataList.get(i).setSelected(true);
							}
						}
					}

					/**
					 * 处理选择后操作 ----- end
					 * */
					chooseNum = photoArrays.length;
					confirmBtn.setText("确定(" + chooseNum + ")");
					adapter.notifyDataSetChanged();

				}
				break;
			}
		}

	}
}
