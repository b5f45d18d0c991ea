package com.velvitia.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers that locate app and public picture directories and build timestamped file paths.
 * Directory getters create missing folders and return null when no usable directory can be
 * obtained.
 */
public class FileUtils {
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		try {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// Copies the whole source in 1 KB chunks. The destination is truncated and overwritten if
			// it already exists.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
	
	/** 파일 삭제
	 * @param path 삭제할 파일 절대 경로
	 * @return 성공 여부
	 */
	public static boolean deleteFile(String path)
	{
		if(path == null || path.length() == 0)
		{
			return false;
		}
		
		File file = new File(path);
		// Directories are never deleted. A missing file, a directory or a failed delete all return
		// false.
		if(file.exists() && !file.isDirectory())
		{
			return file.delete();
		}
		else
		{
			return false;
		}
	}
	
	/** 캐쉬 폴더 가져오기
	 * 1. /sdcard/Android/data/패키지명/cache 에 저장 (앱지우면 사라짐)
	 * 2. /data/data/패키지명/cache 에 저장 (앱지우면 사라짐)
	 */
	public static File getCacheDirectory(Context context)
	{
		File file = null;
		// External cache is only tried while storage is mounted. getExternalCacheDir can still
		// return null, which falls through to internal cache.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = context.getExternalCacheDir(); 	// 앱 삭제하면 자동으로 삭제됨
		}
		
		if(file == null)
		{
			file = context.getCacheDir();
		}
		
		if(file == null)
		{
			// Last resort is the crop directory, which may itself be null.
			return getCropDirectory(context);
		}
		
		
		if(!file.exists())
		{
			file.mkdirs();
		}
		
		return file;
	}

	/** 앱 실행을 위한 디렉토리 가져오기
	 * 1. /sdcard/Android/data/패키지명/files/crop 에 저장
	 * 2. /data/data/패키지명/app_crop 에 저장
	 */
	public static File getCropDirectory(Context context)
	{
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			file = context.getExternalFilesDir("crop"); // 앱 삭제하면 자동으로 삭제됨
		}
		
		if(file == null)
		{
			// getDir creates the folder if needed, under internal storage with an "app_" prefix.
			file = context.getDir("crop", Context.MODE_PRIVATE);
		}
		
		if(file == null)
		{
			return null;
		}
		
		if(!file.exists())
		{
			if(!file.mkdirs())
			{
				return null;
			}
		}
		
		return file;
	}
	
	
	/** Crop 이미지를 자르기 위한 경로 생성
	 */
	public static String createCropImagePath(Context context)
	{
		File dir = getCropDirectory(context);
		if(dir == null)
		{
			return null;
		}
		
		// The name has one-second resolution, so two calls within the same second return the same
		// path. The locale is fixed here, unlike createImageFile.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN);
		String prefix = "IMG_";
		prefix += fmt.format(new Date());
		return dir.getPath() + File.separator + prefix + ".jpg";
	}
	
	/** Crop 경로 생성
	 * @param fileName 생성할 파일 명
	 * @return 파일 저장할 경로
	 */
	public static String getCropFilePath(Context context, String fileName)
	{
		File dir = getCropDirectory(context);
		if(dir == null)
		{
			return null;
		}
		
		// fileName is appended as given, so any separators in it create a deeper path that is not
		// made here.
		return dir.getPath() + File.separator + fileName;
	}
	
	private static File getPicturesDirectory(Context context)
	{
		File dir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// This is the shared public Pictures folder, not tied to the app, so files there stay
			// after uninstall.
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		
		if(dir==null)
		{
			return null;
		}
		
		if(!dir.exists())
		{
			if(!dir.mkdirs())
			{
				return null;
			}
		}
		
		return dir;
	}
	
	/** 이미지 Crop 위한 임시 저장 경로 생성
	 */
	public static String createPicturesCropPath(Context context)
	{
		File dir = getPicturesDirectory(context);
		if(dir==null)
		{
			return null;
		}
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN);
		String prefix = "IMG_";
		prefix += fmt.format(new Date());
		// The ".jpg.crop" suffix keeps this temporary file distinct from the ".jpg" outputs in the
		// same folder.
		return dir.getPath() + File.separator + prefix + ".jpg.crop";
	}
	
	/** 이미지 파일 생성
	 * @param subdir 서브 디렉토리
	 */
	public static File createImageFile(Context context, String subdir)
	{
		File dir = getPicturesSubdirectory(context, subdir);
		if(dir==null)
		{
			return null;
		}
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.getDefault());
		String prefix = "IMG_";
		prefix += fmt.format(new Date());
		String filePath = dir.getPath() + File.separator + prefix + ".jpg";
		return new File(filePath);
	}
	
	/** 경로 생성
	 * @param subdir 서브 디렉토리
	 * @return 파일 시스템 위치
	 */
	public static String createImagePath(Context context, String subdir)
	{
		File dir = getPicturesSubdirectory(context, subdir);
		if(dir==null)
		{
			return null;
		}
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.getDefault());
		String prefix = "IMG_";
		prefix += fmt.format(new Date());
		return dir.getPath() + File.separator + prefix + ".jpg";
	}

	/** 서브 디렉토리 경로
	 * @param subdir 서브 디렉토리
	 * @return Path
	 */
	public static String getPicturesSubdirPath(Context context, String subdir)
	{
		File dir = getPicturesDirectory(context);
		if(dir==null)
		{
			return null;
		}
		
		// This only builds the path. The subdirectory is not created, unlike in
		// getPicturesSubdirectory.
		return dir.getPath() + File.separator + subdir;
	}
	
	/** 사진 디렉토리 가져오기
	 */
	private static File getPicturesSubdirectory(Context context, String subdir)
	{
		File dir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		
		if(dir==null)
		{
			return null;
		}
		
		// mkdirs creates every missing level, so subdir may contain nested folders.
		dir = new File(dir.getAbsolutePath() + File.separator + subdir);
		if(!dir.exists())
		{
			if(!dir.mkdirs())
			{
				return null;
			}
		}
		
		return dir;
	}
	
	/** 공유 용 이미지 생성
	 */
	public static String getShareImagePath(Context context, String subdir)
	{
		File dir = getPicturesSubdirectory(context, subdir);
		if(dir == null)
		{
			return null;
		}
		
		// The name is fixed, so each new share image overwrites the previous one in that
		// subdirectory.
		return dir.getPath() + File.separator + "IMG_SHARE.jpg";
	}
	
	/** 파일 존재 여부
	 */
	public static boolean fileExists(String path)
	{
		// A null path throws NullPointerException from the File constructor.
		File file = new File(path);
		return file.exists();
	}
	
	/** 파일명 변경
	 */
	public static boolean renameFile(String oldPath, String newPath)
	{
		File file = new File(oldPath);
		// renameTo reports failure by returning false rather than throwing.
		return file.renameTo(new File(newPath));
	}
}
