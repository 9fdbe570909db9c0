/*
 * Provides a SQLite database of place names that ships as a raw resource. Each open copies that
 * resource over the database file under DB_PATH and then opens the copy, so local changes are lost
 * on the next open. closeDatabase and deleteDataBase act on the same file. getInstance keeps the
 * first DBManager it makes, together with the Context from that call.
 */
package com.pingan.fcs.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.pingan.fcs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
	private static final String PACKAGE_NAME = "com.pingan.fcs";// 包名
	public final static String DB_PATH = "/data"// 存放的路径
				+ Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;
	public static final String DB_NAME = "china_city_name.db";// 国家地名分类代码db

	private SQLiteDatabase database;
	private static DBManager instance = null;
	private Context mContext;

	public static DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	public DBManager(Context context) {
		mContext = context;
	}

	/**
	 * 打开
	 */
	public void openDateBase() {
		// Leaves database null when the copy fails, because the private overload returns null
		// after a caught IOException.
		this.database = this.openDateBase(DB_PATH + "/" + DB_NAME);
	}

	/**
	 * 删除
	 */
	public void deleteDataBase() {
		File file = new File(DB_PATH + "/" + DB_NAME);
		if (file.exists()) {
			SQLiteDatabase.deleteDatabase(file);
		}
	}

	/**
	 * 打开
	 * @param dbFile 文件路径
	 * @return
	 */
	private SQLiteDatabase openDateBase(String dbFile) {
		File fileDbPath = new File(DB_PATH);
		if (!fileDbPath.exists()) {
			// mkdirs also creates a missing parent directory.
			fileDbPath.mkdirs();
		}

		SQLiteDatabase database = null;
		File file = new File(dbFile);
		InputStream is = null;
		FileOutputStream os = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// 每次打开都用raw中的DB文件覆盖
			is = mContext.getResources().openRawResource(R.raw.china_city_name);// 获取DB文件输入流
			os = new FileOutputStream(dbFile);
			byte[] buffer = new byte[is.available()];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
			is.close();
			// Reached only after the whole raw stream has been written; a FileNotFoundException or
			// IOException skips it and null is returned.
			database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			// The output stream is closed here on every path; the input stream is closed only on
			// success.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
		return database;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

}
