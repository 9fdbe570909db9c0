/*
 * Static holders shared between screens: two synchronized maps of companies, and three views that
 * one screen sets and another reads. Single map calls are synchronized, but iterating a map still
 * requires holding the map's lock. The view fields keep their views alive until they are replaced.
 */
package com.pingan.fcs.common;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.guquan.entity.CompanyEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The equity module's companies in memory, filled by WelcomeActivity from the company list, and
 * the views GongSiJiaGouFragment hands to ShowNextCompany.
 */
public class CompanyMountData {

	/** Companies by indexCompany; the headquarters is "0000". Filled off the UI thread. */
	public static Map<String, CompanyEntity> hmGroup = Collections
			.synchronizedMap(new HashMap<String, CompanyEntity>());

	/** Dormant partners (dormantpartnerList) by indexCompany. */
	public static Map<String, CompanyEntity> hmGroup_W = Collections
			.synchronizedMap(new HashMap<String, CompanyEntity>());

	/** The tree box that opened ShowNextCompany. */
	public static TextView tvCheck;

	/** The hidden next row of the tree and its connecting line, shown by ShowNextCompany. */
	public static RelativeLayout nextViewGroup;
	public static TextView nextLine;
}
