package com.evmelio.face.mixo.util;

import android.content.Context;

/**
 * First-run set-up of the face data: copies the cascade data files into the app's data folder
 * unless they are all there already.
 */
public class SampleImages {
	public static void processFaceSamples(Context context) {
		AppState.initProcessor();
		if (!AppState.processor.isDataFileInLocalDir(context)) {
			AppState.processor.copyDataFiles(context);
		}
	}
}
