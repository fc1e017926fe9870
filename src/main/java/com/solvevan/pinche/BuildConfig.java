package com.solvevan.pinche;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
