/*
 * AppState.processor must already be made by initProcessor, since the call goes through it without
 * a check.
 */
package com.evmelio.face.mixo.util;

import android.content.Context;

/**
 * First-run set-up of the face data: copies the cascade data files into the app's data folder.
 * MainActivity calls it once AppState.processor has found them missing.
 */
public class SampleImages {
	public static void processFaceSamples(Context context) {
		AppState.processor.copyDataFiles(context);
	}
}
