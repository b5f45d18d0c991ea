/*
 * Maps each URL to a file in the app cache directory, named by the decimal form of the URL's
 * hashCode, and can delete every file in that directory. Two URLs with equal hashes share one
 * file.
 */
package com.velvitia.base.listview;

import android.content.Context;

import com.velvitia.base.util.FileUtils;
import com.velvitia.base.util.Logger;

import java.io.File;

public class FileCache {
	
	private File cacheDir;
	
	public FileCache(Context context){
		cacheDir = FileUtils.getCacheDirectory(context);
		Logger.logVerbose("FileCache : " + cacheDir);
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) return;
		for (File f: files) f.delete();
	}
	
	public File getFile(String url) {
		String name = String.valueOf(url.hashCode());
		return new File(cacheDir, name);
	}
	
}
