/*
 * Shows one news item passed as the "ne" extra and marks it read in two places. CompanyApi records
 * it on the server, and the reply goes to ZiXunFragment. ZiXunFragment.newsList is also updated
 * here: matching entries are flagged "Y" and the count is recalculated. The right-hand home button
 * appears only when the screen is opened with "fromGuquanMain" set to true, and it returns result
 * 100.
 */
package com.pingan.fcs.guquan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.api.CompanyApi;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.guquan.entity.NewsEntity;

/**
 * @ClassName: ZiXunDetailsActivity
 * @Description: 资讯详情界面
 * 
 */
public class ZiXunDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView subject_txt;
	private TextView time_txt;
	private TextView content_txt;
	private NewsEntity ne;
	/**
	 * Request code sent with the mark-read call, so ZiXunFragment can identify the reply.
	 */
	private int MARKNEWREAD = 800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		if (getIntent() != null) {
			ne = (NewsEntity) getIntent().getSerializableExtra("ne");
			if (ne != null) {
				CompanyApi.getInstance().markNewRead(ne.getIdNew(),
						ZiXunFragment.getZiXunFragment(), MARKNEWREAD);
				for (NewsEntity n : ZiXunFragment.newsList) {
					if (n != null) {
						// Entries are matched by id, so every copy of the item is flagged and
						// setCount runs once per match.
						if (n.getIdNew().equals(ne.getIdNew())) {
							n.setIsRead("Y");
							ZiXunFragment.setCount();
						}
					}
				}
			}
		}

		// Views must be found before listeners and data are bound to them.
		initView();
		initListener();
		initData();
	}

	public void initView() {
		super.initView();
		subject_txt = (TextView) findViewById(R.id.subject_txt);
		time_txt = (TextView) findViewById(R.id.time_txt);
		content_txt = (TextView) findViewById(R.id.content_txt);
	}

	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
	}

	public void initData() {
		super.initData();
		button_middle.setVisibility(View.VISIBLE);
		button_right.setVisibility(View.VISIBLE);
		if (getIntent() != null
				&& getIntent().getBooleanExtra("fromGuquanMain", false)) {
			button_right.setBackground(getResources().getDrawable(
					R.drawable.neiye_home_selector));
			button_middle.setVisibility(View.VISIBLE);
		} else {
			button_right.setVisibility(View.INVISIBLE);
			button_middle.setVisibility(View.INVISIBLE);
		}
		// Requires the "ne" extra; without it ne is null and these calls throw.
		subject_txt.setText(ne.getSubject());
		time_txt.setText(ne.getDateVindicate());
		content_txt.setText(ne.getContent());
		title_txt.setText(getString(R.string.zixun_details));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			finish();
			break;
		case R.id.title_right:
			setResult(100);
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		run = false;
		newMsgIv.setVisibility(View.INVISIBLE);
	}
}
