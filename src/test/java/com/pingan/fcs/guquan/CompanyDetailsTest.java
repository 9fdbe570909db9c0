package com.pingan.fcs.guquan;

import static com.pingan.fcs.Screens.click;
import static com.pingan.fcs.Screens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.Waits;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.CompanyMountData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailsTest {
	static final List<ActivityController<?>> open = new ArrayList<>();

	/** Resets the server and loads the companies and news through WelcomeActivity, as the entry does. */
	static void loadCompanies() throws Exception {
		loadCompanies(null);
	}

	/** The same with these four news items (JSON) on the server. */
	static void loadCompanies(String news) throws Exception {
		StubServer.start().reset();
		if (news != null) StubServer.start().set("news", news);
		CApplication.getInstance().setHasStockData(false);
		ZiXunFragment.newsList = null;
		start(WelcomeActivity.class, new Intent());
		Waits.until(() -> CApplication.getInstance().isHasStockData() && ZiXunFragment.newsList != null
				&& ZiXunFragment.newsList.size() == 4);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		open.add(c);
		return c.get();
	}

	static CompanyDetailsActivity details(String index) {
		return start(CompanyDetailsActivity.class,
				new Intent().putExtra("ce", CompanyMountData.hmGroup.get(index)));
	}

	/** What the stub server answers now (the app's requests go through the same server). */
	static String server(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + StubServer.start().port + "/fcs/" + path).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Before
	public void setUp() throws Exception {
		loadCompanies();
	}

	@After
	public void tearDown() {
		tearDownAll();
	}

	static void tearDownAll() {
		for (ActivityController<?> c : open) {
			c.pause().stop().destroy();
		}
		open.clear();
	}

	/** The cells of one row of a table whose rows are built by its adapter. */
	static List<String> row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		ViewGroup cells = (ViewGroup) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < cells.getChildCount(); i++) {
			texts.add(((TextView) cells.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	@Test
	public void companyDataAndFollow() throws Exception {
		CompanyDetailsActivity d = details("0006");
		assertEquals("星河创投", text(d, R.id.company_name_txt));
		assertEquals("编码：4001", text(d, R.id.company_code_txt));
		assertEquals("2013年06月", text(d, R.id.dateInvest_txt));
		assertEquals(View.VISIBLE, d.findViewById(R.id.follow_layout).getVisibility());
		click(d, R.id.follow_layout);
		assertEquals(View.VISIBLE, d.findViewById(R.id.notfollow_layout).getVisibility());
		Waits.until(() -> server("do/stock/queryCompany/getFollowList").contains("[\"0006\",\"0003\",\"0001\"]"));
		click(d, R.id.notfollow_layout);
		Waits.until(() -> !server("do/stock/queryCompany/getFollowList").contains("0006"));
		assertEquals("0", CompanyMountData.hmGroup.get("0006").getIsAttention());
	}

	@Test
	public void headquartersNewsTickerAndCodeRules() throws Exception {
		CompanyDetailsActivity d = details("0000");
		assertEquals(View.VISIBLE, d.findViewById(R.id.zongbu).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.company_code_txt).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.tr_money).getVisibility());
		ActivityController<?> controller = open.get(open.size() - 1);
		ViewGroup ticker = (ViewGroup) d.findViewById(R.id.xinxi_dongtai_layout);
		assertEquals(1, ticker.getChildCount()); // news of this company within 30 days
		// the strip moves on the UI thread only, also after a second tap and after a pause and resume
		click(d, R.id.tvCompanyDetail);
		controller.pause();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		controller.resume();
		int x = ticker.getScrollX();
		Thread.sleep(100);
		assertEquals(x, ticker.getScrollX());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertNotEquals(x, ticker.getScrollX());
		ticker.getChildAt(0).performClick();
		Intent news = shadowOf(d).getNextStartedActivity();
		ZiXunDetailsActivity detail = start(ZiXunDetailsActivity.class, news);
		assertEquals("集团发布年度业绩", text(detail, R.id.subject_txt));
		Waits.until(() -> server("do/stock/queryCompany/getNews").matches(".*\"idNew\":\"1\"[^}]*\"isRead\":\"Y\".*"));
		assertEquals("Y", ZiXunFragment.newsList.get(0).getIsRead());

		click(d, R.id.zongbu);
		CodeIntroductionActivity rules = start(CodeIntroductionActivity.class, shadowOf(d).getNextStartedActivity());
		assertEquals("编码规则", text(rules, R.id.tvTitle));
		click(rules, R.id.title_Left);
		assertTrue(rules.isFinishing());

		// a news reply reaches the shared list on the UI thread only
		List<Runnable> background = Waits.holdBackgroundTasks();
		d.refresh(500, "{\"code\":\"1\",\"data\":[{\"subject\":\"新\",\"indexCompany\":\"0000\"}]}");
		background.get(0).run();
		assertEquals("集团发布年度业绩", ZiXunFragment.newsList.get(0).getSubject());
		ShadowLooper.idleMainLooper();
		assertEquals("新", ZiXunFragment.newsList.get(0).getSubject());
	}

	@Test
	public void structureChartOnceWithShareholderDialog() throws Exception {
		CompanyDetailsActivity d = details("0009");
		ViewGroup chart = (ViewGroup) d.findViewById(R.id.child_capital_structure);
		click(d, R.id.tvCapitalStructure);
		int views = chart.getChildCount();
		assertTrue(views > 2);
		click(d, R.id.tvCompanyDetail);
		click(d, R.id.tvCapitalStructure);
		assertEquals(views, chart.getChildCount());
		View box = null;
		for (int i = 0; i < chart.getChildCount(); i++) {
			if (chart.getChildAt(i).hasOnClickListeners()) box = chart.getChildAt(i);
		}
		box.performClick();
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("北方城商行股东构成", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("集团总部 15.00%\n东方控股 30.00%", ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());

		CompanyDetailsActivity hq = details("0000");
		click(hq, R.id.tvCapitalStructure);
		assertEquals(View.VISIBLE, hq.findViewById(R.id.capital_structure).getVisibility());
		Waits.until(() -> ((android.widget.ImageView) hq.findViewById(R.id.iv_image)).getDrawable() != null);

		// a parent's record without a relation character is a plain shareholder's as well
		CompanyMountData.hmGroup_W.get("W001").getSubsidiaryList().get(0).setCharacter(null);
		CompanyDetailsActivity plain = details("0009");
		click(plain, R.id.tvCapitalStructure);
		ViewGroup plainChart = (ViewGroup) plain.findViewById(R.id.child_capital_structure);
		assertEquals(views, plainChart.getChildCount());
		assertTrue(plainChart.getChildAt(chart.indexOfChild(box)).hasOnClickListeners());
	}

	@Test
	public void holdingsTabsTreeOnceAndHeadquartersCategories() throws Exception {
		CompanyDetailsActivity d = details("0004");
		click(d, R.id.tvHold);
		assertEquals("全部2", text(d, R.id.all_tv));
		assertEquals("子公司2", text(d, R.id.zigongsi_tv));
		assertEquals("联营0", text(d, R.id.lianying_tv));
		click(d, R.id.zigongsi_tv);
		assertEquals(2, ((ListView) d.findViewById(R.id.company_list)).getAdapter().getCount());
		click(d, R.id.gotojiagou);
		assertEquals(View.VISIBLE, d.findViewById(R.id.invest_holding_jiagou).getVisibility());
		ViewGroup tree = (ViewGroup) d.findViewById(R.id.firstViewGroup_jiagou);
		assertEquals(1, tree.getChildCount()); // 星河香港, which holds 星河置业
		click(d, R.id.tvFinanceList);
		click(d, R.id.tvHold);
		assertEquals(1, tree.getChildCount());

		CompanyDetailsActivity hq = details("0000");
		click(hq, R.id.tvHold);
		ViewGroup rows = (ViewGroup) hq.findViewById(R.id.ViewGroup);
		assertEquals(9, rows.getChildCount());
		assertEquals("10家", text(hq, R.id.tvGroupNameNum));
		rows.getChildAt(4).performClick();
		Intent list = shadowOf(hq).getNextStartedActivity();
		assertEquals(CompanyListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("投资类", list.getStringExtra("subtype"));
		assertEquals(0, list.getIntExtra("which", -1));
	}

	@Test
	public void financeTablesWithYearColumnAndYearPicker() throws Exception {
		CompanyDetailsActivity hq = details("0000");
		click(hq, R.id.tvFinanceList);
		ListView years = (ListView) hq.findViewById(R.id.date_listview);
		Waits.until(() -> years.getAdapter() != null);
		assertEquals("2013", years.getAdapter().getItem(0));
		assertEquals("2012", years.getAdapter().getItem(1));
		assertEquals(5, ((ViewGroup) hq.findViewById(R.id.finance_title_layout)).getChildCount());
		assertEquals("3,360,312", row(hq, R.id.finance_info_listview, 0).get(0));
		assertEquals("15.4%", row(hq, R.id.finance_info_listview, 0).get(4));
		click(hq, R.id.yewu_layout);
		assertEquals(View.VISIBLE, hq.findViewById(R.id.lirun_include).getVisibility());
		assertEquals("2013", text(hq, R.id.finance_year_tv));
		assertEquals(java.util.Arrays.asList("5,120.0", "5,340.0", "10,460.0", "5,500.0", "5,800.0", "11,300.0"),
				row(hq, R.id.lirun_fenbu_listview, 0));
		click(hq, R.id.year_select);
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		picker.updateDate(2012, 0, 1);
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2012", text(hq, R.id.finance_year_tv));
		assertEquals(java.util.Arrays.asList("4,600.0", "", "", "", "", ""), row(hq, R.id.lirun_fenbu_listview, 0));

		// offline, another company shows none of the figures seen last
		CApplication app = CApplication.getInstance();
		String online = app.getWANLITONG();
		app.setWANLITONG("127.0.0.1:1/fcs/");
		try {
			assertNull(((ListView) details("0001").findViewById(R.id.date_listview)).getAdapter());
		} finally {
			app.setWANLITONG(online);
		}
		// online, its own figures, without a column that is empty in every year
		CompanyDetailsActivity d = details("0001");
		Waits.until(() -> ((ListView) d.findViewById(R.id.date_listview)).getAdapter() != null);
		assertEquals(4, ((ViewGroup) d.findViewById(R.id.finance_title_layout)).getChildCount());
		assertEquals(java.util.Arrays.asList("268,112", "45,612", "116,221", "7,101"), row(d, R.id.finance_info_listview, 1));
		assertEquals(View.GONE, d.findViewById(R.id.yewu_layout).getVisibility());
	}

	/** The headquarters' details once the server's profit table, gainList of 2014, shows. */
	private static CompanyDetailsActivity profits(String gainList) throws Exception {
		StubServer.start().set("gainList", gainList);
		CompanyDetailsActivity hq = details("0000");
		Waits.until(() -> text(hq, R.id.finance_year_tv).equals("2014"));
		return hq;
	}

	@Test
	public void profitColumnsOfAYearWithoutItsHalves() throws Exception {
		// plain notation for ten million or more; "" for a null value
		CompanyDetailsActivity hq = profits("[[\"2014\",\"q1\",12345678.5,null,1,1,1,1,1,1,1,1,1],[\"2014\",\"q2\",2,2,2,2,2,2,2,2,2,2,2],"
				+ "[\"2014\",\"q3\",3,3,3,3,3,3,3,3,3,3,3]]");
		assertEquals(java.util.Arrays.asList("12,345,678.5", "2.0", "", "3.0", "", ""), row(hq, R.id.lirun_fenbu_listview, 0));
		assertEquals(java.util.Arrays.asList("", "2.0", "", "3.0", "", ""), row(hq, R.id.lirun_fenbu_listview, 1));

		// the cached table is shown; the refresh's background part leaves the lists it holds alone
		StubServer.start().set("gainList", "[[\"2015\",\"q1\",5,5,5,5,5,5,5,5,5,5,5]]");
		List<Runnable> background = Waits.holdBackgroundTasks();
		CompanyDetailsActivity again = details("0000");
		ListView years = (ListView) again.findViewById(R.id.date_listview);
		assertEquals(2, years.getAdapter().getCount());
		Waits.until(() -> !background.isEmpty());
		background.get(0).run();
		assertEquals(2, years.getAdapter().getCount());
		Waits.until(() -> text(again, R.id.finance_year_tv).equals("2015"));
		assertEquals(java.util.Arrays.asList("5.0", "", "", "", "", ""), row(again, R.id.lirun_fenbu_listview, 0));
	}

	@Test
	public void profitColumnsOfAYearWithAFirstHalfButNoFirstQuarters() throws Exception {
		CompanyDetailsActivity hq = profits("[[\"2014\",\"q3\",3,3,3,3,3,3,3,3,3,3,3],[\"2014\",\"q4\",4,4,4,4,4,4,4,4,4,4,4],"
				+ "[\"2014\",\"q5\",5,5,5,5,5,5,5,5,5,5,5],[\"2014\",\"q6\",6,6,6,6,6,6,6,6,6,6,6]]");
		assertEquals(java.util.Arrays.asList("", "", "", "3.0", "4.0", "6.0"), row(hq, R.id.lirun_fenbu_listview, 0));
	}
}
