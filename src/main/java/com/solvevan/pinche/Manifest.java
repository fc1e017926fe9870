package com.solvevan.pinche;

/**
 * Holds permission names as string constants; declaring them here grants nothing.
 */
public final class Manifest {

    public static final class permission {

    	public static final String JPUSH_MESSAGE = "com.solvevan.pinche.permission.JPUSH_MESSAGE";

		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
