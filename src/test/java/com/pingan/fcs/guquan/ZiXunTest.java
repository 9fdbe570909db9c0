/*
 * Tests the news tab of GuquanMainActivity with helpers from CompanyDetailsTest. ZiXunFragment
 * keeps the list in its static newsList, unread items first and each part newest first, and
 * news_count_tv shows how many are unread. Opening an item marks it read on the server and lowers
 * the count; a later reply replaces the list, parsed in the background and applied on the UI
 * thread.
 */
package com.pingan.fcs.guquan;

import static com.pingan.fcs.Screens.click;
import static com.pingan.fcs.Screens.text;
import static com.pingan.fcs.guquan.CompanyDetailsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.pingan.fcs.R;
import com.pingan.fcs.Waits;
import com.pingan.fcs.api.CompanyApi;
import com.pingan.fcs.guquan.entity.NewsEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZiXunTest {

	/** GuquanMainActivity on its 重要资讯 tab. */
	static GuquanMainActivity newsTab() {
		GuquanMainActivity main = start(GuquanMainActivity.class, new Intent());
		click(main, R.id.zhongyaozixun_rl);
		return main;
	}

	/**
	 * Reads the static list, so it shows the stored order rather than what the screen has drawn.
	 */
	static List<String> subjects() {
		List<String> s = new ArrayList<>();
		for (NewsEntity n : ZiXunFragment.newsList) s.add(n.getSubject());
		return s;
	}

	@After
	public void tearDown() {
		CompanyDetailsTest.tearDownAll();
	}

	@Test
	public void readingNewsMarksItAndHomeReturnsToTheMap() throws Exception {
		loadCompanies();
		GuquanMainActivity main = newsTab();
		ListView list = (ListView) main.findViewById(R.id.new_message_list);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("集团发布年度业绩", subjects().get(0));
		assertEquals("星河财险推出新车险产品", subjects().get(3)); // the one read
		assertEquals("3", text(main, R.id.news_count_tv));

		// Opening item 0 lowers the count from 3 to 2, and the stub then records a news request in
		// which item 1 has isRead Y.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		ZiXunDetailsActivity detail = start(ZiXunDetailsActivity.class, open);
		assertEquals("2", text(main, R.id.news_count_tv));
		Waits.until(() -> server("do/stock/queryCompany/getNews").matches(".*\"idNew\":\"1\"[^}]*\"isRead\":\"Y\".*"));
		// title_right on the detail screen returns a result that moves the main screen to tab 0.
		click(detail, R.id.title_right);
		shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		click(main, R.id.zhongyaozixun_rl);
		assertEquals("集团发布年度业绩", subjects().get(2)); // read ones after the unread
	}

	@Test
	public void unreadFirstEachPartNewestFirst() throws Exception {
		String news = "[{'idNew':'1','indexCompany':'0001','subject':'A','dateVindicate':'2014-03-01','readBy':[]},"
				+ "{'idNew':'2','indexCompany':'0001','subject':'B','dateVindicate':'2014-03-20','readBy':['ZHANGSAN']},"
				+ "{'idNew':'3','indexCompany':'0001','subject':'C','dateVindicate':'2014-03-10','readBy':[]},"
				+ "{'idNew':'4','indexCompany':'0001','subject':'D','dateVindicate':'2014-03-25','readBy':['ZHANGSAN']}]";
		loadCompanies(news.replace('\'', '"'));
		GuquanMainActivity main = newsTab();
		// C and A are unread, with C newer; D and B have a reader, with D newer.
		assertEquals(java.util.Arrays.asList("C", "A", "D", "B"), subjects());
		assertEquals("2", text(main, R.id.news_count_tv));
	}

	@Test
	public void newsArrivingWhileTheTabIsShownReachItsList() throws Exception {
		loadCompanies();
		// Clearing the static list makes the tab start empty, so the four items can only come from
		// the reply.
		ZiXunFragment.newsList = null;
		GuquanMainActivity main = newsTab();
		ListView list = (ListView) main.findViewById(R.id.new_message_list);
		assertEquals(0, list.getCount());
		CompanyApi.getInstance().getNews(ZiXunFragment.getZiXunFragment(), 500); // as WelcomeActivity asks
		Waits.until(() -> list.getCount() == 4);
		assertEquals("3", text(main, R.id.news_count_tv));

		// a later reply is parsed in the background; the list on screen takes it on the UI thread
		List<Runnable> background = Waits.holdBackgroundTasks();
		ZiXunFragment.getZiXunFragment().refresh(500, "{\"code\":\"1\",\"data\":[{\"idNew\":\"9\",\"subject\":\"X\","
				+ "\"dateVindicate\":\"2014-03-01\",\"isRead\":\"N\"}]}");
		// Running the held parse does not change the shown adapter at once; the count changes only
		// after the UI thread applies the new list.
		background.get(0).run();
		assertEquals(4, list.getAdapter().getCount());
		Waits.until(() -> list.getCount() == 1);
		assertEquals("1", text(main, R.id.news_count_tv));
	}
}
