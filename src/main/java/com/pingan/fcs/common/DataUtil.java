/*
 * Reads and writes two SQLite stores: the company table through DatabaseHelper's shared database,
 * and the city database file at DBManager's path, which is opened and closed on every call.
 * Company searches build a WHERE clause from the filled filter fields, add each value as a bound
 * argument rather than SQL text, and map each row back through toEntity in COLUMNS order. COLUMNS,
 * the values array in saveCompanyToDataBase and the indexes in toEntity must stay in the same
 * order; a column added in one must be added in all three.
 */
package com.pingan.fcs.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pingan.fcs.entity.CityModel;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Local data of the equity module: the company table of DatabaseHelper and the city database that
 * DBManager copies (tables guquan_city and caiku_city).
 */
public class DataUtil {

	/** The pickers' "no filter" value (R.string.all). */
	private static final String ALL = "全部";

	private static final int HOT_CITY_COUNT = 4;

	private static final String[] COLUMNS = { "sortDesc", "characterDesc",
			"registerAddressDesc", "companyShortDesc", "companyCode",
			"companyDesc", "dateInvest", "corporateRepresentative", "sort",
			"character", "indexCompany", "maglevelDesc", "isAttention" };

	/** Companies of a category first, then by code. */
	private static final String ORDER = "sort, companyCode";

	private static SQLiteDatabase companyDb(Context context) {
		return DatabaseHelper.getInstance(context.getApplicationContext()).getDb();
	}

	/**
	 * openOrCreateDatabase makes an empty file when none exists; the queries then throw
	 * SQLiteException, a kind of SQLException, which the callers catch.
	 */
	private static SQLiteDatabase cityDb() {
		return SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ DBManager.DB_NAME, null);
	}

	public static void deleteCompanyList(Context context) {
		// A null where clause deletes every row.
		companyDb(context).delete("company", null, null);
	}

	public static void saveCompanyToDataBase(Context context, CompanyEntity ce) {
		String[] values = { ce.getSortDesc(), ce.getCharacterDesc(),
				ce.getRegisterAddressDesc(), ce.getCompanyShortDesc(),
				ce.getCompanyCode(), ce.getCompanyDesc(), ce.getDateInvest(),
				ce.getCorporateRepresentative(), ce.getSort(),
				ce.getCharacter(), ce.getIndexCompany(), ce.getMaglevelDesc(),
				ce.getIsAttention() };
		ContentValues cv = new ContentValues();
		// values[i] is stored under COLUMNS[i], so the two arrays must match in both length and
		// order.
		for (int i = 0; i < COLUMNS.length; i++) {
			cv.put(COLUMNS[i], values[i]);
		}
		// A company already stored (a reply that comes while the list was kept offline) is replaced.
		companyDb(context).delete("company", "indexCompany = ?", new String[] { ce.getIndexCompany() });
		companyDb(context).insert("company", null, cv);
	}

	/**
	 * Companies matching every filled field of filter: category (sortDesc starts with it), property
	 * (characterDesc), area, name and legal representative (contained); investSubType (核心管理…)
	 * contained in sortDesc; begin/end ("yyyy-MM", inclusive) on dateInvest. Empty, null or 全部
	 * means no filter. Never null.
	 */
	public static List<CompanyEntity> searchCompanyByType(Context context,
			CompanyEntity filter, String investSubType, String begin, String end) {
		List<String> args = new ArrayList<String>();
		String where = where(filter, investSubType, begin, end, args);
		List<CompanyEntity> list = new ArrayList<CompanyEntity>();
		Cursor c = companyDb(context).query("company", COLUMNS, where,
				args.toArray(new String[args.size()]), null, null, ORDER);
		try {
			while (c.moveToNext()) {
				list.add(toEntity(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static int searchCompanyCountByType(Context context, CompanyEntity filter) {
		// Counts by loading every matching row, with only the entity filter applied.
		return searchCompanyByType(context, filter, null, null, null).size();
	}

	/** A sorted copy, in the order of the searches; missing entries (null) go last. */
	public static List<CompanyEntity> orderList(List<CompanyEntity> list) {
		// Sorting a copy leaves the caller's list unchanged. Example: sort "1" with code "B" comes
		// before sort "2" with code "A".
		List<CompanyEntity> sorted = new ArrayList<CompanyEntity>(list);
		Collections.sort(sorted, new Comparator<CompanyEntity>() {
			@Override
			public int compare(CompanyEntity a, CompanyEntity b) {
				if (a == null || b == null) {
					// Two nulls are equal; a single null sorts after the other entry.
					return a == b ? 0 : (a == null ? 1 : -1);
				}
				// A null field counts as "". The comparison is on text, so sort "10" comes before
				// "9".
				int r = text(a.getSort()).compareTo(text(b.getSort()));
				return r != 0 ? r : text(a.getCompanyCode()).compareTo(text(b.getCompanyCode()));
			}
		});
		return sorted;
	}

	/** Adds a city of the server's list to guquan_city unless it is already there. */
	public static void handleAreaListData(Context context, CityModel city) {
		try {
			SQLiteDatabase db = cityDb();
			try {
				Cursor c = db.rawQuery("SELECT 1 FROM guquan_city WHERE CITYNAME = ?",
						new String[] { city.getCityName() });
				// Only existence matters, so SELECT 1 and moveToFirst are enough.
				boolean exists = c.moveToFirst();
				c.close();
				if (!exists) {
					ContentValues cv = new ContentValues();
					cv.put("CITYNAME", city.getCityName());
					cv.put("NAMESORT", city.getNameSort());
					cv.put("SHORTNAME", city.getCityShortName());
					cv.put("SPELLING", city.getCitySpelling());
					db.insert("guquan_city", null, cv);
				}
			} finally {
				db.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The (at most four) areas with the most companies, most first; { null } when no company has
	 * an area, which AreaCityList shows as 暂无.
	 */
	public static String[] searchHotCities(Context context) {
		List<String> hot = new ArrayList<String>();
		Cursor c = companyDb(context).rawQuery(
				"SELECT registerAddressDesc, count(*) AS n FROM company"
						+ " WHERE registerAddressDesc IS NOT NULL AND registerAddressDesc NOT IN ('', 'null')"
						+ " GROUP BY registerAddressDesc ORDER BY n DESC, registerAddressDesc", null);
		try {
			// Stops after four rows; equal counts are ordered by area name ascending.
			while (hot.size() < HOT_CITY_COUNT && c.moveToNext()) {
				hot.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		// new String[1] holds a single null element.
		return hot.isEmpty() ? new String[1] : hot.toArray(new String[hot.size()]);
	}

	/** The weather service's id of a city of caiku_city, or null when it has none. */
	public static String getCityIdFromWeatherDatabase(Context context, String cityName) {
		String id = null;
		try {
			SQLiteDatabase db = cityDb();
			try {
				Cursor c = db.rawQuery("SELECT CITYID FROM caiku_city WHERE CITYNAME = ?",
						new String[] { cityName });
				// Only the first matching row is used if a city name appears twice.
				if (c.moveToFirst()) {
					id = c.getString(0);
				}
				c.close();
			} finally {
				db.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// An empty id is reported as null, the same as a missing one.
		return TextUtils.isEmpty(id) ? null : id;
	}

	private static String where(CompanyEntity f, String investSubType, String begin,
			String end, List<String> args) {
		// "1=1" lets every condition start with " AND ", and with no filter at all the query
		// returns every row.
		StringBuilder sb = new StringBuilder("1=1");
		if (f != null) {
			// Example: category "A" adds "sortDesc LIKE ?" with the argument "A%", a prefix match.
			add(sb, args, "sortDesc LIKE ?", f.getSortDesc(), "", "%");
			// Property is the only exact match, with no wildcards.
			add(sb, args, "characterDesc = ?", f.getCharacterDesc(), "", "");
			add(sb, args, "registerAddressDesc LIKE ?", f.getRegisterAddressDesc(), "%", "%");
			add(sb, args, "companyShortDesc LIKE ?", f.getCompanyShortDesc(), "%", "%");
			add(sb, args, "corporateRepresentative LIKE ?", f.getCorporateRepresentative(), "%", "%");
		}
		// This may add a second sortDesc condition next to the category one; both must hold.
		add(sb, args, "sortDesc LIKE ?", investSubType, "%", "%");
		// substr takes the first seven characters, the year-month, and compares them as text
		// against the bounds.
		add(sb, args, "substr(dateInvest, 1, 7) >= ?", begin, "", "");
		add(sb, args, "substr(dateInvest, 1, 7) <= ?", end, "", "");
		return sb.toString();
	}

	private static void add(StringBuilder sb, List<String> args, String condition,
			String value, String prefix, String suffix) {
		// The condition and its argument are skipped together, so placeholders and arguments stay
		// aligned one to one.
		if (!TextUtils.isEmpty(value) && !ALL.equals(value)) {
			sb.append(" AND ").append(condition);
			args.add(prefix + value + suffix);
		}
	}

	private static CompanyEntity toEntity(Cursor c) {
		// Indexes follow the order of COLUMNS in the query.
		CompanyEntity ce = new CompanyEntity();
		ce.setSortDesc(c.getString(0));
		ce.setCharacterDesc(c.getString(1));
		ce.setRegisterAddressDesc(c.getString(2));
		ce.setCompanyShortDesc(c.getString(3));
		ce.setCompanyCode(c.getString(4));
		ce.setCompanyDesc(c.getString(5));
		ce.setDateInvest(c.getString(6));
		ce.setCorporateRepresentative(c.getString(7));
		ce.setSort(c.getString(8));
		ce.setCharacter(c.getString(9));
		ce.setIndexCompany(c.getString(10));
		ce.setMaglevelDesc(c.getString(11));
		ce.setIsAttention(c.getString(12));
		return ce;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
