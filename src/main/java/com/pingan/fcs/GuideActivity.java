/*
 * Shows the guide pictures in a ViewPager, building one full-size ImageView per page on demand and
 * removing it when the pager drops it. The register/login bar is revealed only while the last page
 * is selected. Clicking either button stores the seen flag, starts the next screen and finishes
 * this one, so back does not return to the guide.
 */
package com.pingan.fcs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The first-run guide: a few pages, the last with 注册 (register) and 登录 (log in). Either one
 * marks the guide as seen (pref "config" isFirstIn = false, read by SplashActivity and
 * FestivalPicActivity) and opens LoadHtmlActivity on the register page (fromGuide) or the login
 * page.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private static final int[] PAGES = { R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_act);
		// Final because the page listener below reads it; onPageSelected fires only on a change of
		// page, so the bar's state on the first page comes from the layout.
		final View buttons = findViewById(R.id.guide_buttons);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity is the
				// whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				// The adapter must add the view to the container itself; the pager only keeps the
				// returned object.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages only position 2 shows the bar, and swiping back to an earlier
				// page hides it again.
				buttons.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.guide_register).setOnClickListener(this);
		findViewById(R.id.guide_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// commit writes synchronously, so the flag is on disk before this screen finishes.
		getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		Intent intent = new Intent(this, LoadHtmlActivity.class);
		if (v.getId() == R.id.guide_register) {
			intent.putExtra("fromGuide", true);
		}
		startActivity(intent);
		// Finishing removes the guide from the back stack.
		finish();
	}
}
