/*
 * Checks DataUtil's queries against the database that GuquanEntryTest.load fills before each test:
 * the filtered search and its count, orderList, searchHotCities, and the saving of companies and
 * cities. codes turns a result into company codes joined by spaces. When no subtype or month bound
 * is given, it also asserts that searchCompanyCountByType agrees with the list's size, so every
 * plain filter tests both queries at once.
 */
package com.pingan.fcs.guquan;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.common.DBManager;
import com.pingan.fcs.common.DataUtil;
import com.pingan.fcs.entity.CityModel;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of DataUtil over the seed's companies: filters, counts, order, hot cities and saving. */
@RunWith(RobolectricTestRunner.class)
public class GuquanDataUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		GuquanEntryTest.load();
	}

	/** A filter of category, property, area, name and representative, in that order; missing ones are null. */
	static CompanyEntity filter(String... v) {
		// copyOf pads the values to five with nulls, so filter("投资类") sets only the category.
		v = Arrays.copyOf(v, 5);
		CompanyEntity f = new CompanyEntity();
		f.setSortDesc(v[0]);
		f.setCharacterDesc(v[1]);
		f.setRegisterAddressDesc(v[2]);
		f.setCompanyShortDesc(v[3]);
		f.setCorporateRepresentative(v[4]);
		return f;
	}

	private String codes(CompanyEntity f) {
		return codes(f, null, null, null);
	}

	private String codes(CompanyEntity f, String investSubType, String begin, String end) {
		List<CompanyEntity> found = DataUtil.searchCompanyByType(context, f, investSubType, begin, end);
		// The count query takes only the filter, so the two queries are compared only when the
		// extra bounds are absent.
		if (investSubType == null && begin == null && end == null) {
			assertEquals(found.size(), DataUtil.searchCompanyCountByType(context, f));
		}
		StringBuilder sb = new StringBuilder();
		for (CompanyEntity ce : found) {
			sb.append(ce.getCompanyCode()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void filtersCombineAndAllMeansNoneAndMonthsBoundTheDate() {
		String all = "0000 1001 1002 2001 2002 3001 3002 3003 3004 4001 5001"; // by sort, then code
		assertEquals(all, codes(new CompanyEntity()));
		// The value 全部 and empty strings both act as no filter.
		assertEquals(all, codes(filter("全部", "全部", "全部", ""), null, "", ""));
		assertEquals("3001 3002 3003 3004", codes(filter("投资类")));
		assertEquals("3002", codes(filter("投资类"), "物业投资", null, null));
		assertEquals("2002", codes(filter("银行类", "参股公司")));
		// A partial property such as "公司" matches nothing, while names and representatives match
		// on any part, as "星河" and "海" show.
		assertEquals("", codes(filter(null, "公司")));
		assertEquals(8, DataUtil.searchCompanyCountByType(context, filter(null, "子公司")));
		assertEquals("0000 1001 1002 2001", codes(filter(null, null, "深圳")));
		assertEquals("1001 1002 2001 3001 3002 3004 4001 5001", codes(filter(null, null, null, "星河")));
		assertEquals("1002", codes(filter(null, null, null, "星河", "丁")));
		assertEquals("3003", codes(filter(null, null, null, null, "海")));
		// months bound the invest date, inclusively
		assertEquals("3002 5001", codes(null, null, "2011-08", "2011-09"));
		assertEquals("3004 4001", codes(null, null, "2013-01", null));
		// With only an end month, everything up to that month matches.
		assertEquals("0000", codes(null, null, null, "1990-01"));
		assertEquals("1001 1002", codes(filter("保险类"), null, "2002-12", "2002-12"));
	}

	@Test
	public void orderListSortsACopyByCategoryThenCode() {
		CompanyEntity bank = CompanyMountData.hmGroup.get("0009"), hq = CompanyMountData.hmGroup.get("0000"),
				invest = CompanyMountData.hmGroup.get("0004"), bank2 = CompanyMountData.hmGroup.get("0003");
		List<CompanyEntity> given = Arrays.asList(invest, null, bank, hq, bank2);
		List<CompanyEntity> ordered = DataUtil.orderList(given);
		// orderList puts the headquarters first, then orders by category and code, and puts null
		// last.
		assertEquals(Arrays.asList(hq, bank2, bank, invest, null), ordered);
		// The list passed in is left unchanged, and the returned one can be changed, since remove
		// succeeds on it.
		assertSame(invest, given.get(0));
		ordered.remove(null);
		assertEquals(4, ordered.size());
	}

	@Test
	public void hotCitiesAreTheAreasWithMostCompanies() {
		// Cities are ordered by how many companies are registered in each.
		assertEquals(Arrays.asList("深圳", "上海", "北京", "天津"), Arrays.asList(DataUtil.searchHotCities(context)));
		List<CompanyEntity> saved = new ArrayList<CompanyEntity>(CompanyMountData.hmGroup.values());
		DataUtil.deleteCompanyList(context);
		// With no companies, the result is one null entry, not an empty array.
		assertArrayEquals(new String[] { null }, DataUtil.searchHotCities(context));
		for (CompanyEntity ce : saved) {
			DataUtil.saveCompanyToDataBase(context, ce);
		}
		assertEquals(Arrays.asList("深圳", "上海"), Arrays.asList(DataUtil.searchHotCities(context)).subList(0, 2));
	}

	@Test
	public void savingAgainReplacesTheCompanyAndCitiesAreAddedOnce() {
		CompanyEntity ce = CompanyMountData.hmGroup.get("0006");
		ce.setCompanyShortDesc("星河创投二");
		// The entity is renamed again after being saved, so finding it by the saved name shows
		// that the database keeps what was written.
		DataUtil.saveCompanyToDataBase(context, ce);
		ce.setCompanyShortDesc("星河创投");
		assertEquals("4001", codes(filter(null, null, null, "创投二")));
		DataUtil.saveCompanyToDataBase(context, ce);
		// Saving the same company again replaces its row, and the count stays at eleven.
		assertEquals(11, DataUtil.searchCompanyCountByType(context, new CompanyEntity()));

		CityModel city = new CityModel();
		city.setCityName("苏州");
		city.setCitySpelling("suzhou");
		city.setCityShortName("sz");
		city.setNameSort("S");
		DataUtil.handleAreaListData(context, city);
		// Adding the same city twice keeps a single row, which the raw query on DBManager's
		// database file counts.
		DataUtil.handleAreaListData(context, city);
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null, 0);
				Cursor c = db.rawQuery("SELECT SPELLING FROM guquan_city WHERE CITYNAME = ?", new String[] { "苏州" })) {
			assertEquals(1, c.getCount());
		}
	}
}
