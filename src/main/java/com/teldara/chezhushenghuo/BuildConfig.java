package com.teldara.chezhushenghuo;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
