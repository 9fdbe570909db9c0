/*
 * Exercises the follow and recent-view lists on the follow tab of GuquanMainActivity, which
 * GuanZhuFragment fills from StubServer and from cache files. setUp deletes the FOLLOW_LIST and
 * RECENT_LIST files before loading companies, so each test starts from the follows on the server
 * and no recent views. Replies are handled off the test thread, so the tests poll with
 * Waits.until. They check both the rows on screen, read by names and shown, and the text that the
 * server helper returns for getFollowList, so pinning and cancelling are seen on both sides.
 */
package com.pingan.fcs.guquan;

import static com.pingan.fcs.Screens.click;
import static com.pingan.fcs.Screens.swipeLeft;
import static com.pingan.fcs.guquan.CompanyDetailsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.Waits;
import com.pingan.fcs.common.BaseFragment;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuanZhuTest {

	@Before
	public void setUp() throws Exception {
		// Without removing both cache files, the lists saved by an earlier test would be shown
		// before any reply arrives.
		CApplication.getInstance().deleteFile("FOLLOW_LIST");
		CApplication.getInstance().deleteFile("RECENT_LIST");
		loadCompanies();
	}

	@After
	public void tearDown() {
		tearDownAll();
	}

	static GuquanMainActivity followTab() {
		// Each call starts a new main activity and switches it to the follow tab.
		GuquanMainActivity main = start(GuquanMainActivity.class, new Intent());
		click(main, R.id.wodeguanzhu_rl);
		return main;
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Reads only the rows that are laid out as children, not the adapter's whole content, so
		// rows scrolled out of view are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.guanzhu_title)).getText().toString());
		}
		return names;
	}

	@Test
	public void followedNewestFirstThenPinAndCancel() throws Exception {
		// Following 0006 from its details adds a third follow to the two already held. It shows
		// first, so the newest follow leads the list.
		click(details("0006"), R.id.follow_layout);
		GuquanMainActivity main = followTab();
		ListView list = (ListView) main.findViewById(R.id.guanzhu_liebiao);
		Waits.until(() -> list.getChildCount() == 3);
		assertEquals(java.util.Arrays.asList("星河创投", "星河银行", "星河财险"), names(list));

		// Swiping row 2 left scrolls it to uncover its action buttons, which is why its scrollX
		// turns positive.
		swipeLeft(list, 2);
		assertTrue(list.getChildAt(2).getScrollX() > 0);
		list.getChildAt(2).findViewById(R.id.item_right2).performClick();
		// Runs the posted main-thread work so the toast exists before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("已置顶", ShadowToast.getTextOfLatestToast());
		// Pinning moves 0001 to the top both on screen and in the follow list the server now
		// holds.
		Waits.until(() -> names(list).get(0).equals("星河财险") && server("do/stock/queryCompany/getFollowList").contains("[\"0001\","));

		swipeLeft(list, 1);
		list.getChildAt(1).findViewById(R.id.item_right1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		// Cancelling removes the row on screen and the code on the server; the wait needs both.
		Waits.until(() -> list.getChildCount() == 2 && !server("do/stock/queryCompany/getFollowList").contains("0006"));
		assertEquals(java.util.Arrays.asList("星河财险", "星河银行"), names(list));

		// the next visit asks the server again: the pinned one stays first
		CApplication.getInstance().deleteFile("FOLLOW_LIST");
		// With the cache file gone, this visit can only fill the list from the server's reply.
		GuquanMainActivity next = followTab();
		ListView again = (ListView) next.findViewById(R.id.guanzhu_liebiao);
		Waits.until(() -> again.getChildCount() == 2);
		assertEquals(java.util.Arrays.asList("星河财险", "星河银行"), names(again));
		// item_left is the row's body, and tapping it opens the details of the row's company,
		// 0003.
		again.getChildAt(1).findViewById(R.id.item_left).performClick();
		Intent open = shadowOf(next).getNextStartedActivity();
		assertEquals("0003", ((CompanyEntity) open.getSerializableExtra("ce")).getIndexCompany());
	}

	@Test
	public void recentViewsClearAndEmptyStates() throws Exception {
		// With the follows held by the stub replaced by an entry with nothing in it, the tab shows
		// no_attention_layout rather than a list.
		StubServer.start().set("follows", "{\"ZHANGSAN\":{}}");
		GuquanMainActivity main = followTab();
		Waits.until(() -> main.findViewById(R.id.no_attention_layout).getVisibility() == View.VISIBLE);
		click(main, R.id.zuijin_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_recent_layout).getVisibility());

		// Each details visit records a recent view; later visits come first, so 0003 is listed
		// before 0001.
		details("0001");
		details("0003");
		click(main, R.id.zuijin_btn);
		ListView recent = (ListView) main.findViewById(R.id.zuijin_liebiao);
		Waits.until(() -> recent.getChildCount() == 2);
		assertEquals(java.util.Arrays.asList("星河银行", "星河财险"), names(recent));
		recent.getChildAt(1).performClick();
		assertEquals("0001", ((CompanyEntity) shadowOf(main).getNextStartedActivity().getSerializableExtra("ce")).getIndexCompany());

		// Clearing shows the empty layout at once, along with a dialog that closes by itself,
		// which the wait below covers.
		click(main, R.id.clear_all_recent);
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_recent_layout).getVisibility());
		Dialog cleared = ShadowDialog.getLatestDialog();
		assertTrue(cleared.isShowing());
		Waits.until(() -> !cleared.isShowing());
		click(main, R.id.zuijin_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_recent_layout).getVisibility());
	}

	static String shown(View row) {
		// Joins the title, the code label and the code, writing "-" for a hidden one and ending
		// each with "|". A shown row gives, for example, "星河银行|编码：|2001|".
		String s = "";
		for (int id : new int[] { R.id.guanzhu_title, R.id.company_name_tv, R.id.guanzhu_value }) {
			TextView tv = (TextView) row.findViewById(id);
			s += (tv.getVisibility() == View.VISIBLE ? tv.getText() : "-") + "|";
		}
		return s;
	}

	@Test
	public void recycledRowsShowNothingOfTheCompanyBefore() throws Exception {
		details("0000");
		details("0001");
		details("0003");
		GuquanMainActivity main = followTab();
		ListView follows = (ListView) main.findViewById(R.id.guanzhu_liebiao);
		Waits.until(() -> follows.getChildCount() == 2);
		View row = follows.getChildAt(0);
		assertEquals("星河银行|编码：|2001|", shown(row));
		// The adapter hands out the entity itself, so blanking it changes what getView binds next.
		CompanyEntity blank = (CompanyEntity) follows.getAdapter().getItem(1);
		blank.setCompanyShortDesc("");
		blank.setCompanyCode("");
		assertEquals("|编码：||", shown(follows.getAdapter().getView(1, row, follows)));

		click(main, R.id.zuijin_btn);
		ListView recent = (ListView) main.findViewById(R.id.zuijin_liebiao);
		Waits.until(() -> recent.getChildCount() == 3);
		row = recent.getChildAt(2);
		assertEquals("集团总部|-|-|", shown(row)); // the headquarters hides its code
		((CompanyEntity) recent.getAdapter().getItem(0)).setCompanyShortDesc("");
		// Once the headquarters' row is reused for a company with no name, the hidden code fields
		// show again with an empty value.
		assertEquals("|编码：||", shown(recent.getAdapter().getView(0, row, recent)));
		row = recent.getChildAt(0);
		((CompanyEntity) recent.getAdapter().getItem(1)).setCompanyCode("");
		assertEquals("星河财险|编码：||", shown(recent.getAdapter().getView(1, row, recent)));
	}

	@Test
	public void fragmentFromItsFactoryShowsTheFollows() throws Exception {
		// Clears the private static GUAN_FRAGMENT by reflection before getInstance is called, so
		// the test does not depend on what earlier tests left in that field.
		Field made = GuanZhuFragment.class.getDeclaredField("GUAN_FRAGMENT");
		made.setAccessible(true);
		made.set(null, null);
		GuquanMainActivity main = start(GuquanMainActivity.class, new Intent());
		BaseFragment follows = GuanZhuFragment.getInstance();
		// commitNow attaches the fragment at once, so getView below is not null.
		main.getSupportFragmentManager().beginTransaction().add(follows, "follows").commitNow();
		ListView list = (ListView) follows.getView().findViewById(R.id.guanzhu_liebiao);
		Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}

	@Test
	public void followRepliesReachTheShownListOnlyOnTheUiThread() throws Exception {
		GuquanMainActivity main = followTab();
		ListView list = (ListView) main.findViewById(R.id.guanzhu_liebiao);
		Waits.until(() -> list.getChildCount() == 2);
		GuanZhuFragment shown = GuanZhuFragment.getGuanZhuFragment();
		// a reply without a data array keeps the follows, and they are saved again
		CApplication.getInstance().deleteFile("FOLLOW_LIST");
		// A reply with no data array keeps the two follows shown and writes them back to the cache
		// file that was just deleted.
		shown.refresh(200, "{\"code\":\"1\"}");
		Waits.until(() -> FileUtils.getDataFromCache(CApplication.getInstance(), "FOLLOW_LIST") != null);
		assertEquals(2, list.getChildCount());

		// From here background tasks are held rather than run, so the test decides when the reply
		// is parsed.
		List<Runnable> background = Waits.holdBackgroundTasks();
		shown.refresh(200, "{\"code\":\"1\",\"data\":[\"0003\"]}");
		background.get(0).run(); // parsed in the background
		// Just after parsing, the adapter still holds two follows, so the new list reaches it only
		// through later main-thread work.
		assertEquals(2, list.getAdapter().getCount());
		Waits.until(() -> list.getChildCount() == 1);
		assertEquals(java.util.Arrays.asList("星河银行"), names(list));
	}

	@SuppressWarnings("unchecked")
	static List<CompanyEntity> recent() {
		// Unchecked cast of the cached RECENT_LIST; it is null when the file does not exist.
		return (List<CompanyEntity>) FileUtils.getDataFromCache(CApplication.getInstance(), "RECENT_LIST");
	}

	@Test
	public void recentKeepsElevenNewestFirstWithoutRepeats() throws Exception {
		// The loaded companies plus one extra, 0099, added last, make twelve recent views in all.
		List<CompanyEntity> seen = new ArrayList<>(CompanyMountData.hmGroup.values());
		CompanyEntity extra = new CompanyEntity();
		extra.setIndexCompany("0099");
		seen.add(extra);
		for (CompanyEntity c : seen) {
			GuanZhuFragment.addRecent(c);
		}
		List<CompanyEntity> recent = recent();
		// Only eleven are kept, newest first. 0099 leads, and the oldest, seen.get(0), is dropped,
		// so seen.get(1) ends the list.
		assertEquals(11, recent.size());
		assertEquals("0099", recent.get(0).getIndexCompany());
		assertEquals(seen.get(1).getIndexCompany(), recent.get(10).getIndexCompany());
		// Viewing a listed company again moves it to the front instead of adding a second copy, so
		// 0099 falls to position 1.
		GuanZhuFragment.addRecent(seen.get(5));
		recent = recent();
		assertEquals(seen.get(5).getIndexCompany(), recent.get(0).getIndexCompany());
		assertEquals("0099", recent.get(1).getIndexCompany());
		int copies = 0;
		for (CompanyEntity c : recent) {
			if (c.getIndexCompany().equals(seen.get(5).getIndexCompany())) copies++;
		}
		assertEquals(1, copies);
	}
}
