package com.evmelio.face.mixo;

public final class BuildConfig {
	public static final boolean DEBUG = false;

	public static final String APPLICATION_ID = "com.evmelio.face.mixo";
	public static final String BUILD_TYPE = "release";

	public static final int VERSION_CODE = 1500120;
	public static final String VERSION_NAME = "1.2.0";
}
