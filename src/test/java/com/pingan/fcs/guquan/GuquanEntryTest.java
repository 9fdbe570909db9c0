/*
 * Drives the module's entry under Robolectric against the stub server. load opens WelcomeActivity,
 * which fills the database and CompanyMountData's static maps with the seed's 11 companies. Each
 * test then opens WelcomeActivity or GuquanMainActivity and checks what it shows and what it
 * starts. The maps, the stored rows and CApplication's flags outlast a single load, so load(false)
 * keeps them when they still hold the seed. Other test classes reuse load, drawableRes and count
 * from here.
 */
package com.pingan.fcs.guquan;

import static com.pingan.fcs.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.Waits;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.common.Constant;
import com.pingan.fcs.common.DataUtil;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Entry: WelcomeActivity loads the company list into SQLite and memory, then GuquanMainActivity and its tabs;
 * the 股权地图 tab (ThrDPagerFragment): the three pages of the cube pager, their counts and where they lead.
 */
@RunWith(RobolectricTestRunner.class)
public class GuquanEntryTest {

	/** Loads the seed's companies as the module's entry does (WelcomeActivity), unless fresh is false and they stay. */
	static WelcomeActivity load(boolean fresh) throws Exception {
		// The stub is reset on every call so that values one test set with set(...) do not reach
		// the next. The flag is set true first and is cleared again only if a reload follows, so
		// screens opened after a kept load treat the data as present.
		StubServer.start().reset();
		CApplication.getInstance().setHasStockData(true);
		// Data is kept only when the caller allows it, headquarters key 0000 is in memory and the
		// database holds exactly 11 rows (an empty filter counts all of them). Any other state
		// forces a full reload.
		if (!fresh && CompanyMountData.hmGroup.containsKey("0000") && count(new CompanyEntity()) == 11) {
			return null;
		}
		// Clearing the flag and both maps first makes the wait below see this load's data, not
		// data left from an earlier one.
		CApplication.getInstance().setHasStockData(false);
		CompanyMountData.hmGroup.clear();
		CompanyMountData.hmGroup_W.clear();
		WelcomeActivity w = open(WelcomeActivity.class, new Intent());
		// The wait runs at most three times (i = 0, 1, 2). The third AssertionError is rethrown,
		// so a load that never finishes still fails the test.
		for (int i = 0;; i++) { // a JVM's first request may outlast one bound (class loading)
			try {
				Waits.until(() -> CApplication.getInstance().isHasStockData() && !CompanyMountData.hmGroup_W.isEmpty());
				return w;
			} catch (AssertionError e) {
				if (i == 2) {
					throw e;
				}
			}
		}
	}

	static void load() throws Exception {
		load(false);
	}

	static GuquanMainActivity main() {
		return open(GuquanMainActivity.class, new Intent());
	}

	/**
	 * Returns the resource id the view's picture was created from: the drawable for an ImageView,
	 * the background for any other view.
	 */
	static int drawableRes(View v) {
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Counts the stored companies that match filter; the tests pass an empty CompanyEntity to
	 * count all of them.
	 */
	static int count(CompanyEntity filter) {
		return DataUtil.searchCompanyCountByType(RuntimeEnvironment.getApplication(), filter);
	}

	@Test
	public void welcomeLoadsDataThenOpensMain() throws Exception {
		// With the list deleted first, all 11 counted rows come from this load.
		DataUtil.deleteCompanyList(RuntimeEnvironment.getApplication());
		WelcomeActivity w = load(true);
		assertEquals(11, count(new CompanyEntity()));
		assertEquals("集团总部", CompanyMountData.hmGroup.get("0000").getCompanyShortDesc());
		assertEquals("N", Constant.strAdminFlag);
		// At 600 ms the splash animation is running on point_thr but nothing has been started. A
		// further 3500 ms starts GuquanMainActivity and finishes the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertNotNull(w.findViewById(R.id.point_thr).getAnimation());
		assertNull(shadowOf(w).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(GuquanMainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void offlineWelcomeToastsAndKeepsTheList() throws Exception {
		load();
		CompanyEntity kept = new CompanyEntity(); // a stored company that the server's list does not hold
		kept.setIndexCompany("9999");
		DataUtil.saveCompanyToDataBase(RuntimeEnvironment.getApplication(), kept);
		// Clearing the flag lets the wait below detect the reply to the request that the new
		// WelcomeActivity still sends while offline (no active network).
		CApplication.getInstance().setHasStockData(false);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		open(WelcomeActivity.class, new Intent());
		assertEquals("网络状况不佳，请检查网络", ShadowToast.getTextOfLatestToast());
		// the list request is still sent; once its reply is stored, the list holds it and the company it had
		Waits.until(() -> CApplication.getInstance().isHasStockData());
		// The 11 companies from the server plus the kept 9999 make 12, so storing the reply did
		// not drop a company it lacks.
		assertEquals(12, count(new CompanyEntity()));
	}

	@Test
	public void splashLeftWithBackStoresTheListSkippingShortCityEntriesAndOpensNothing() throws Exception {
		load();
		// The bare 宁波 entry lacks the %-separated parts that the other two have; storing still
		// completes, with the same 11 companies.
		StubServer.start().set("cityList", "[\"宁波%ningbo%nb%\", \"宁波\", \"北京%beijing%bj%B\"]");
		CApplication.getInstance().setHasStockData(false);
		// Back and then the full teardown leave the splash before its timer fires. The list is
		// still stored afterwards, and idling 4000 ms past that starts no activity.
		ActivityController<WelcomeActivity> w = Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup();
		w.get().onBackPressed();
		w.pause().stop().destroy();
		Waits.until(() -> CApplication.getInstance().isHasStockData());
		assertEquals(11, count(new CompanyEntity()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertNull(shadowOf(w.get()).getNextStartedActivity());
	}

	@Test
	public void loadingDialogWaitsForTheData() throws Exception {
		// With the flag false and an empty database, GuquanMainActivity opens its loading dialog.
		// The load run after it closes the dialog and sets the subsidiary count to 8.
		CApplication.getInstance().setHasStockData(false);
		DataUtil.deleteCompanyList(RuntimeEnvironment.getApplication());
		GuquanMainActivity m = main();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		TextView childCount = (TextView) m.findViewById(R.id.child_company_rl).findViewById(R.id.count_company_tv);
		load(true);
		Waits.until(() -> !loading.isShowing() && "8家".equals(childCount.getText().toString()));
	}

	@Test
	public void loadingTimesOutWithAToast() throws Exception {
		CApplication.getInstance().setHasStockData(false);
		GuquanMainActivity m = main();
		// Writing 40 into the private times counter skips the real wait: at 0.5 s a tick, 40 ticks
		// are 20 s, after which the toast shows and the dialog is closed.
		Field times = GuquanMainActivity.class.getDeclaredField("times");
		times.setAccessible(true);
		times.setInt(m, 40); // 40 waits of 0.5 s have passed
		Waits.until(() -> "网络不太给力，请返回重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void guideThenTabsWithTheirIconsAndBackLeaves() throws Exception {
		load();
		CApplication.getInstance().setInGuquan(true);
		GuquanMainActivity m = main();
		View guide = m.findViewById(R.id.tv_guide);
		// The guide shows its three pictures in this order, each tap advancing one. After the
		// third tap it is gone.
		for (int picture : new int[] { R.drawable.guide_sousuo, R.drawable.guide_fankui, R.drawable.guide_xingzhi }) {
			assertEquals(View.VISIBLE, guide.getVisibility());
			assertEquals(picture, drawableRes(guide));
			guide.performClick();
		}
		assertEquals(View.GONE, guide.getVisibility());

		// Clicking each tab must select the tag at the same index, create a fragment under that
		// tag, switch the tab icon to its selected drawable and give the tab the selected
		// background.
		FragmentTabHost host = (FragmentTabHost) m.findViewById(android.R.id.tabhost);
		int[] tabs = { R.id.gongsijiagou_rl, R.id.wodeguanzhu_rl, R.id.zhongyaozixun_rl, R.id.guquanditu_rl };
		String[] tags = { "gongsi_jiagou", "wode_guanzhu", "zhongyao_zixun", "guquan_ditu" };
		int[] selected = { R.drawable.xingzhi_djiagou, R.drawable.xingzhi_dguanzhu, R.drawable.xingzhi_dzixun,
				R.drawable.xingzhi_dditu };
		for (int i = 0; i < tabs.length; i++) {
			View tab = m.findViewById(tabs[i]);
			tab.performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(tags[i], host.getCurrentTabTag());
			assertNotNull(m.getSupportFragmentManager().findFragmentByTag(tags[i]));
			assertEquals(selected[i], drawableRes(tab.findViewById(R.id.image_tab)));
			assertEquals(R.drawable.xingzhi_dditiao, drawableRes(tab));
		}
		// Once the loop has moved on, the news tab is back to its plain icon and has no
		// background.
		View news = m.findViewById(R.id.zhongyaozixun_rl);
		assertEquals(R.drawable.xingzhi_zixun, drawableRes(news.findViewById(R.id.image_tab)));
		assertNull(news.getBackground());

		// Back finishes the screen and clears both module flags. The flag is set again so the next
		// main() does not wait, and that screen's guide stays hidden because it is shown only
		// once.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
		assertFalse(CApplication.getInstance().isInGuquan() || CApplication.getInstance().isHasStockData());
		CApplication.getInstance().setHasStockData(true);
		assertEquals(View.GONE, main().findViewById(R.id.tv_guide).getVisibility()); // once only
	}

	/**
	 * Reads the text of view id inside tile, or of tile itself when id is 0.
	 */
	static String text(Activity m, int tile, int id) {
		View v = m.findViewById(tile);
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	/** Taps a view of the pages and answers what it started: class, then extras "type" and "subtype". */
	static String tap(Activity m, int id) {
		// The simple class name is what is left after the last dot. A CompanyEntity extra "ce" is
		// reported by its index instead of type and subtype, and a missing extra prints as null.
		m.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		Intent i = shadowOf(m).getNextStartedActivity();
		String s = i.getComponent().getShortClassName().replaceAll(".*\\.", "");
		if (i.hasExtra("ce")) {
			return s + " " + ((CompanyEntity) i.getSerializableExtra("ce")).getIndexCompany();
		}
		return s + " " + i.getStringExtra("type") + " " + i.getStringExtra("subtype");
	}

	@Test
	public void cubePagerShowsTheCountsAndOpensTheListsAndTheHeadquarters() throws Exception {
		load();
		CApplication.getInstance().setInGuquan(true);
		GuquanMainActivity m = main();
		// The seed has 8 subsidiaries and one company in each of the other two properties. The
		// area labels show city(count), including cities with zero.
		assertEquals("8家", text(m, R.id.child_company_rl, R.id.count_company_tv));
		assertEquals("1家", text(m, R.id.cangu_company_rl, R.id.count_company_tv));
		assertEquals("1家", text(m, R.id.lianyin_company_rl, R.id.count_company_tv));
		assertEquals("深圳(4)", text(m, R.id.shenzhen_tv, 0));
		assertEquals("上海(2)", text(m, R.id.shanghai_tv, 0));
		assertEquals("太原(0)", text(m, R.id.taiyuan_tv, 0));

		ViewPager pager = (ViewPager) m.findViewById(R.id.jazzy_pager);
		TextView hint = (TextView) m.findViewById(R.id.text_hint);
		String[] hints = { "股权性质", "区域分布", "公司类别", "股权性质" };
		// The pager cycles its three pages with period 3: items 301 and 304 show the same hint,
		// and 299 shows the same hint as 302 because 299 = 302 - 3.
		for (int i = 0; i < hints.length; i++) {
			pager.setCurrentItem(301 + i);
			ShadowLooper.idleMainLooper();
			assertEquals(hints[i], hint.getText().toString());
		}
		assertEquals(R.drawable.xingzhi_ddian, drawableRes(m.findViewById(R.id.point_two)));
		pager.setCurrentItem(299);
		ShadowLooper.idleMainLooper();
		assertEquals("区域分布", hint.getText().toString());

		// Headquarters views open CompanyDetailsActivity for 0000. The other views open
		// CompanyListActivity with type category, property or area and their label as subtype, and
		// area_ll opens AreaCityList for all areas.
		assertEquals("CompanyDetailsActivity 0000", tap(m, R.id.jituan_zongbu_rl));
		assertEquals("CompanyListActivity category 保险类", tap(m, R.id.baoxian_bt));
		assertEquals("CompanyListActivity category 创新类", tap(m, R.id.chuanxin_bt));
		assertEquals("CompanyListActivity property 子公司", tap(m, R.id.child_company_rl));
		assertEquals("CompanyListActivity property 联营合营公司", tap(m, R.id.lianyin_company_rl));
		assertEquals("CompanyDetailsActivity 0000", tap(m, R.id.company_rl));
		assertEquals("CompanyListActivity area 深圳", tap(m, R.id.shenzhen_tv));
		assertEquals("CompanyListActivity area 西双版纳", tap(m, R.id.xishuangbanna_tv));
		assertEquals("AreaCityList area 全国", tap(m, R.id.area_ll));
		assertEquals("CompanyDetailsActivity 0000", tap(m, R.id.pingan_iv));
		assertEquals("SearchCompanyActivity null null", tap(m, R.id.title_right));
		m.findViewById(R.id.title_Left).performClick(); // leaves the module
		assertTrue(m.isFinishing());
		assertFalse(CApplication.getInstance().isInGuquan() || CApplication.getInstance().isHasStockData());
	}
}
