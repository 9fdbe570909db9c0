/*
 * Holds the names of two custom permissions as string constants for code to reference.
 */
package com.pingan.fcs;

public final class Manifest {
	public final static class permission {
		public static final String JPUSH_MESSAGE = "com.pingan.fcs.permission.JPUSH_MESSAGE";
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
