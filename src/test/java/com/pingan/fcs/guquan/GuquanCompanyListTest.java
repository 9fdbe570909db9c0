/*
 * Runs CompanyListActivity and SearchCompanyActivity under Robolectric over the companies that
 * GuquanEntryTest.load provides before each test. Screens are opened through Screens.open. A
 * picker is answered by handing a result intent back with receiveResult, which is how the
 * activities would get it. Rows are compared as text through the rows and fields helpers. Search
 * results take one of two paths: when the search was started by a list, the filters go back to
 * that list as an activity result; when the search was opened alone, it starts a new
 * CompanyListActivity.
 */
package com.pingan.fcs.guquan;

import static com.pingan.fcs.Screens.click;
import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.Screens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * CompanyListActivity (the filter bar and its pickers, the grouped 投资类 list, the flat list and the rows) and
 * SearchCompanyActivity (its fields, pickers and checks; the results with the representative highlighted).
 */
@RunWith(RobolectricTestRunner.class)
public class GuquanCompanyListTest {

	@Before
	public void setUp() throws Exception {
		GuquanEntryTest.load();
	}

	static CompanyListActivity list(String type, String subtype) {
		// The list's filter comes from the type and subtype extras, for example "category" with
		// "投资类".
		return open(CompanyListActivity.class, new Intent().putExtra("type", type).putExtra("subtype", subtype));
	}

	/** The names of the flat list's rows. */
	static String rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.company_list);
		StringBuilder sb = new StringBuilder();
		// Counting to the adapter's size minus its footers keeps footer views from being cast to
		// CompanyEntity. Positions start at 0, so this assumes the list has no header views.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(((CompanyEntity) lv.getItemAtPosition(i)).getCompanyShortDesc()).append(' ');
		}
		return sb.toString().trim();
	}

	/** Opens a picker from the filter bar and answers it as the picker does. */
	static Intent pick(Activity a, int bar, String value) {
		click(a, bar);
		Intent picker = shadowOf(a).getNextStartedActivity();
		// The answer copies the picker's own intent and only adds the chosen subtype, so it
		// carries the same type back.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent(picker).putExtra("subtype", value));
		// Runs the posted main-thread work, so the list has been filtered again before the caller
		// reads it.
		ShadowLooper.idleMainLooper();
		return picker;
	}

	@Test
	@Config(qualifiers = "w320dp-h260dp") // a small screen, so that the list scrolls
	public void investmentCategoryGroupsItsCompanies() {
		CompanyListActivity a = list("category", "投资类");
		ExpandableListView elist = (ExpandableListView) a.findViewById(R.id.elist);
		assertEquals(View.VISIBLE, elist.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.company_list).getVisibility());
		// The title counts the companies in the category, here four.
		assertEquals("公司列表(4家)", text(a, R.id.tvTitle));
		assertEquals("(投资类)", text(a, R.id.company_category_value));
		String groups = "";
		for (int i = 0; i < elist.getExpandableListAdapter().getGroupCount(); i++) {
			groups += elist.getExpandableListAdapter().getGroup(i) + " ";
		}
		// Groups are listed in this fixed order, and only groups holding a company appear.
		assertEquals("核心管理 物业投资 项目投资 联营合营 ", groups);

		// With every group collapsed, flat position 1 is the header of group 1. Once that group is
		// open, position 2 is its first child, 星河置业.
		elist.performItemClick(null, 1, 1); // a group opens, its child opens the company
		ShadowLooper.idleMainLooper();
		assertTrue(elist.isGroupExpanded(1));
		elist.performItemClick(null, 2, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(CompanyDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("星河置业", ((CompanyEntity) details.getSerializableExtra("ce")).getCompanyShortDesc());

		elist.setSelectionFromTop(2, 0); // the child at the top: its group's header floats
		// Lets the scroll work run so the floating header is updated.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View header = a.findViewById(R.id.grlayout);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("物业投资", ((TextView) header.findViewById(R.id.gtv)).getText().toString());
		// num shows how many children the floating group has, one here.
		assertEquals("1", ((TextView) header.findViewById(R.id.num)).getText().toString());
		// Tapping the floating header collapses its group and hides the header again.
		click(a, R.id.grlayout);
		assertFalse(elist.isGroupExpanded(1));
		assertEquals(View.GONE, header.getVisibility());
	}

	@Test
	public void groupChosenOnTheHeadquartersOpensAmongTheListedGroups() {
		// "which" 4 is 联营合营, the fifth group of 投资类; the seed has no 创新基金 (3), so it is listed fourth
		Intent intent = new Intent().putExtra("type", "category").putExtra("subtype", "投资类");
		ExpandableListView elist = (ExpandableListView) open(CompanyListActivity.class,
				intent.putExtra("which", 4)).findViewById(R.id.elist);
		// Group 3 in the list is the one chosen, since group numbers skip the absent 创新基金.
		assertTrue(elist.isGroupExpanded(3));
		assertEquals("南海港务", ((CompanyEntity) elist.getExpandableListAdapter().getChild(3, 0)).getCompanyShortDesc());
		// putExtra replaces "which" on the same intent. A group that isn't listed expands nothing.
		elist = (ExpandableListView) open(CompanyListActivity.class, intent.putExtra("which", 3))
				.findViewById(R.id.elist);
		for (int i = 0; i < 4; i++) {
			assertFalse(elist.isGroupExpanded(i));
		}
	}

	@Test
	public void flatListSearchesAndRowsOpenTheirCompany() {
		CompanyListActivity a = list("category", "保险类");
		assertEquals(View.VISIBLE, a.findViewById(R.id.company_list).getVisibility());
		assertEquals("星河财险 星河寿险", rows(a));
		assertEquals("公司列表(2家)", text(a, R.id.tvTitle));
		click(a, R.id.title_right); // a search from the list hands its filters back
		Intent asked = shadowOf(a).getNextStartedActivity();
		SearchCompanyActivity s = open(SearchCompanyActivity.class, asked);
		// The search screen is prefilled with the list's category.
		assertEquals("保险类", text(s, R.id.leibie_condition_txt));
		((EditText) s.findViewById(R.id.faren_daibiao_txt)).setText("孙");
		click(s, R.id.search_btn);
		// A search opened from a list returns RESULT_OK with its filters and does not start a new
		// list.
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertNull(shadowOf(s).getNextStartedActivity());
		// The result is handed back by hand, since Robolectric does not deliver it.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("星河财险", rows(a));
		assertEquals("公司列表(1家)", text(a, R.id.tvTitle));

		ListView lv = (ListView) a.findViewById(R.id.company_list);
		lv.performItemClick(null, 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals("0001", ((CompanyEntity) details.getSerializableExtra("ce")).getIndexCompany());
		// The details are told they were opened from a list.
		assertTrue(details.getBooleanExtra("isFromCompanyList", false));

		// a category row of the headquarters' details comes back as result 100 and filters again
		shadowOf(a).receiveResult(details, 100, new Intent().putExtra("type", "category").putExtra("subtype", "银行类"));
		assertEquals("星河银行 北方城商行", rows(a));
		assertEquals("(银行类)", text(a, R.id.company_category_value));
		lv.performItemClick(null, 0, 0); // the details' home button (RESULT_OK) closes the list too
		// Home from the details comes back as RESULT_OK, with no data, and the list finishes as
		// well.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void filterBarPickersFilterAgain() {
		CompanyListActivity a = list("area", "深圳");
		// Filtering by area alone keeps the headquarters among the rows.
		assertEquals("集团总部 星河财险 星河寿险 星河银行", rows(a));
		Intent picker = pick(a, R.id.ownership_property_rl, "子公司");
		// The property picker is asked with type "property" and an empty subtype.
		assertEquals("property ", picker.getStringExtra("type") + " " + picker.getStringExtra("subtype"));
		// Choosing 子公司 drops the headquarters, and each later pick narrows the filters already
		// chosen.
		assertEquals("星河财险 星河寿险 星河银行", rows(a));
		picker = pick(a, R.id.company_category_rl, "银行类");
		assertEquals("category", picker.getStringExtra("type"));
		assertEquals("星河银行", rows(a));
		assertEquals("公司列表(1家)", text(a, R.id.tvTitle));
		pick(a, R.id.area_distribution_rl, "北京");
		// When no company matches, nodata takes the list's place and the title reads 0家.
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.company_list).getVisibility());
		assertEquals("公司列表(0家)", text(a, R.id.tvTitle));

		click(a, R.id.company_category_rl); // a cancelled picker keeps the filter
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("(银行类)", text(a, R.id.company_category_value));
		click(a, R.id.title_bottom);
		// title_bottom opens the explanation of the codes.
		assertEquals(CodeIntroductionActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Empties what a company may lack: name, code, legal representative and date. */
	static void blank(Object company) {
		CompanyEntity c = (CompanyEntity) company;
		c.setCompanyShortDesc("");
		c.setCompanyCode("");
		c.setCorporateRepresentative("");
		c.setDateInvest("");
	}

	/** The name, code, representative and date that a row shows. */
	static String fields(View row) {
		String s = "";
		for (int id : new int[] { R.id.title, R.id.value, R.id.faren, R.id.date }) {
			// Joins the four texts, ending each with "|", so a row with nothing shown reads
			// "||||".
			s += ((TextView) row.findViewById(id)).getText() + "|";
		}
		return s;
	}

	@Test
	public void recycledRowsShowNothingOfTheCompanyBefore() {
		// The first row shows its company; the same view, passed back as convertView for a blanked
		// company, must show none of it.
		ListView lv = (ListView) list("category", "保险类").findViewById(R.id.company_list);
		View row = lv.getChildAt(0);
		assertEquals("星河财险|1001|孙建|2002-12|", fields(row));
		blank(lv.getItemAtPosition(1));
		assertEquals("||||", fields(lv.getAdapter().getView(1, row, lv)));

		ExpandableListView elist = (ExpandableListView) list("category", "投资类").findViewById(R.id.elist);
		// A null convertView makes the adapter inflate a new child row, which is then reused for
		// the blanked child (1, 0).
		row = elist.getExpandableListAdapter().getChildView(0, 0, false, null, elist);
		assertEquals("星河资管|3001|万放|2005-05|", fields(row));
		blank(elist.getExpandableListAdapter().getChild(1, 0));
		assertEquals("||||", fields(elist.getExpandableListAdapter().getChildView(1, 0, false, row, elist)));
	}

	/** Picks a month in the dialog that the date field opens. */
	static void month(Activity a, int field, int year, int month) {
		click(a, field);
		DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based and the day is fixed at 1, so (2012, 4) shows as "2012-05".
		dpd.updateDate(year, month, 1);
		dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String searchToast(Activity a) {
		// Resetting first means a toast left by an earlier step can't be read; null means the
		// search showed none.
		ShadowToast.reset();
		click(a, R.id.search_btn);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void checksRefuseAnIncompleteSearchAndClearResets() {
		SearchCompanyActivity s = open(SearchCompanyActivity.class, new Intent());
		// The checks run in order: a filter is required first, then an end month once a start
		// month is set, then a start no later than the end.
		assertEquals("必须选择筛选条件", searchToast(s));
		month(s, R.id.from_time_layout, 2012, 4);
		assertEquals("2012-05", text(s, R.id.from_time_txt));
		assertEquals("结束时间不能为空", searchToast(s));
		month(s, R.id.to_time_layout, 2011, 0);
		assertEquals("开始时间不能在结束时间之后", searchToast(s));
		// A refused search starts nothing.
		assertNull(shadowOf(s).getNextStartedActivity());
		((EditText) s.findViewById(R.id.gongshi_name_txt)).setText("星河");
		click(s, R.id.title_right); // 清空
		// After clearing, the name is empty and the category reads 全部, which is removed here so an
		// empty result means reset.
		assertEquals("", text(s, R.id.gongshi_name_txt) + text(s, R.id.leibie_condition_txt).replace("全部", ""));
		// The date fields go back to their placeholder texts.
		assertEquals("开始时间 结束时间", text(s, R.id.from_time_txt) + " " + text(s, R.id.to_time_txt));
		month(s, R.id.to_time_layout, 2011, 0);
		// An end month with no start month is refused with its own message.
		assertEquals("开始时间不能为空", searchToast(s));
	}

	@Test
	public void searchOpensTheListWithTheRepresentativeHighlighted() {
		SearchCompanyActivity s = open(SearchCompanyActivity.class, new Intent());
		// The property field opens CompanySelectionActivity asking for type "property".
		Intent picker = pick(s, R.id.guquan_condition, "子公司");
		assertEquals(CompanySelectionActivity.class.getName() + " property",
				picker.getComponent().getClassName() + " " + picker.getStringExtra("type"));
		// The area field opens AreaCityList, and the chosen city shows in its text.
		assertEquals(AreaCityList.class.getName(), pick(s, R.id.quyu_condition, "深圳").getComponent().getClassName());
		assertEquals("深圳", text(s, R.id.quyu_condition_txt));
		((EditText) s.findViewById(R.id.faren_daibiao_txt)).setText("丁");
		month(s, R.id.from_time_layout, 2002, 11);
		// The same month at both ends is allowed and covers only 2002-12.
		month(s, R.id.to_time_layout, 2002, 11);
		click(s, R.id.search_btn);
		// A search opened alone finishes and starts a new CompanyListActivity that carries its
		// filters.
		assertTrue(s.isFinishing());
		Intent found = shadowOf(s).getNextStartedActivity();
		assertEquals(CompanyListActivity.class.getName(), found.getComponent().getClassName());

		CompanyListActivity list = open(CompanyListActivity.class, found);
		assertEquals("星河寿险", rows(list));
		assertEquals("(子公司)", text(list, R.id.ownership_property_value));
		ListView lv = (ListView) list.findViewById(R.id.company_list);
		View row = lv.getChildAt(0);
		TextView faren = (TextView) row.findViewById(R.id.faren);
		assertEquals("丁力", faren.getText().toString());
		// The representative's first character, which matches the searched "丁", carries a red
		// span, 0xFFFF0000.
		ForegroundColorSpan[] red = ((Spanned) faren.getText()).getSpans(0, 1, ForegroundColorSpan.class);
		assertEquals(0xFFFF0000, red[0].getForegroundColor());
		// A date-bounded search also shows each row's invest month.
		assertEquals(View.VISIBLE, row.findViewById(R.id.date).getVisibility());
		assertEquals("2002-12", ((TextView) row.findViewById(R.id.date)).getText().toString());
	}
}
