/*
 * Manages three Haar cascade XML files in the app's private mdata directory and forwards bitmap
 * work to native methods. isDataFileInLocalDir resolves the file paths into fields and reports
 * whether all three exist; copyDataFiles then writes all three from raw resources, overwriting any
 * present, and relies on those fields being set first. filter, makeCacheLine, sumLinePixel and
 * test only pass their arguments to the matching native function.
 */
package com.evmelio.face.mixo;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HamProcessing {

	private File dataDir = null;
	private File f_frontalface = null;
	private File f_lefteye = null;
	private File f_righteye = null;
	private File f_testface = null;

	/**
	 * Context.getDir creates the directory if it does not exist; MODE_PRIVATE limits it to this
	 * app.
	 */
	public static File getDataFileInLocalDir(Context context) {
		return context.getDir("mdata", Context.MODE_PRIVATE); // Return an absolute path for stored files
	}

	/**
	 * Copies a raw resource to outFile in 4096-byte chunks. On an IO error it is logged and the
	 * partial file deleted, so isDataFileInLocalDir reports it missing and the copy runs again.
	 */
	private void putDataFileInLocalDir(Context context, int rawID, File outFile) {
		try (InputStream is = context.getResources().openRawResource(rawID);
				FileOutputStream os = new FileOutputStream(outFile)) {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			outFile.delete();
		}
	}

	public void filter(Bitmap in, Bitmap out, int mode) {
		nativeFilter(in, out, mode);

	}

	public void copyDataFiles(Context context) {
		putDataFileInLocalDir(context, R.raw.haarcascade_frontalface_alt2, f_frontalface);
		putDataFileInLocalDir(context, R.raw.haarcascade_mcs_lefteye, f_lefteye);
		putDataFileInLocalDir(context, R.raw.haarcascade_mcs_righteye, f_righteye);
	}

	/**
	 * Assigns the file fields as a side effect, so it must run before copyDataFiles. Any exception
	 * is logged and reported as false.
	 */
	public boolean isDataFileInLocalDir(Context context) {
		try {
			dataDir = getDataFileInLocalDir(context);
			f_frontalface = new File(dataDir, "haarcascade_frontalface_alt2.xml");
			f_lefteye = new File(dataDir, "haarcascade_mcs_lefteye.xml");
			f_righteye = new File(dataDir, "haarcascade_mcs_righteye.xml");
			
			if ( f_frontalface.exists() && f_lefteye.exists() && f_righteye.exists())
				return true; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void makeCacheLine(Bitmap in, Bitmap cacheline, int opt) {
		nativeMakeCacheLine(in, cacheline, opt);
	}

	public int sumLinePixel(Bitmap test) {
		return nativeSumLinePixel(test);
	}

	public void test(Bitmap srcbit, Bitmap faceline, String outPath) {
		nativeTest(srcbit, faceline, outPath);
		
	}
	
	private native static void nativeFilter(Bitmap in, Bitmap out, int mode);

	private native static void nativeTest(Bitmap srcbit, Bitmap faceline, String outPath);
	
	private native static void nativeMakeCacheLine(Bitmap in, Bitmap cacheline, int opt);
	
	private native static int nativeSumLinePixel(Bitmap bit);	
}
