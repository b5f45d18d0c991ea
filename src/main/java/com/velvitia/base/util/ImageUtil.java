package com.velvitia.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 사진 파일을 읽을 때 GC 때문에 OOM 이 발생할 수 있으므로,
 * Bitmap.Options 로 읽을 때 명시적으로 GC 를 해줘야 된다.
 */
public class ImageUtil {
	/** 이미지 사이즈 값을 저장할 자료 구조*/
	public static class ImageSize {
		/**
		 * Public mutable fields; callers may change a returned size directly.
		 */
		public int width, height;
		public ImageSize(int width, int height) {
			super();
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Output size for portrait or square images in getModifiedBitmapSize.
	 */
	private final static int DEFAULT_WIDTH = 640;
	private final static int DEFAULT_HEIGHT = 800;
	
	/**
	 * Square output used when the source is strictly wider than tall.
	 */
	private final static int LANDSCAPE_WIDTH = 720;
	private final static int LANDSCAPE_HEIGHT = 720;
	
	
	/** 파일로 이미지 저장 (JPEG)
	 * @param bitmap Bitmap 파일
	 * @param path 파일 경로
	 * @param quality 품질
	 * @return 성공여부
	 */
	public static boolean saveJpeg(Bitmap bitmap, String path, int quality)
	{
		return saveBitmap(bitmap, path, quality, Bitmap.CompressFormat.JPEG);
	}
	
	/** 파일로 이미지 저장
	 * @param bitmap Bitmap 파일
	 * @param path 파일 경로
	 * @param quality 품질
	 * @param format 압축 타입
	 * @return 성공여부
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format)
	{
		if(bitmap == null)
		{
			return false;
		}
		
		if(bitmap.isRecycled())
		{
			return false;
		}
		
		FileOutputStream out;
		try {
			out = new FileOutputStream(path);
			try {
				if (!bitmap.compress(format, quality, out)) return false;
				out.flush();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();	
			return false;
		} 
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/** 파일을 읽어서 가로 폭 기준에 맞게 크기 줄임
	 * @param context Context 정보
	 * @param path 파일 경로
	 * @param width 읽어야 되는 최소 가로 폭
	 * @return 디코딩된 비트맵
	 */
	public static Bitmap loadScaledBitmap(Context context, String path, int width)
	{
		if(path == null || path.length() == 0)
		{
			return null;
		}
		
		// Any path starting with "http", including https, is fetched over the network, so this
		// must not run on the main thread.
		if(path.startsWith("http"))
		{
			return downloadBitmap(context, path, width);
		}
		return loadBitmap(context, path, width);
	}
	
	public static Bitmap loadBitmap(Context context, String path, int width)
	{
		return decodeSampledBitmap(context, path, width, -1);
	}
	
	/** width, height 를 적용하여 Bitmap을 가져옴
	 */
	public static Bitmap decodeSampledBitmap(Context context, String path, int width, int height)
	{
		if(path == null || "".equals(path))
		{
			return null;
		}
		
		File file = new File(path);
		if(!file.exists())
		{
			return null;
		}

		try
		{
			ExifInterface exInf = new ExifInterface(path);
			int orientation = exInf.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	
			// insampleSize stays 1 when width <= 0, so the image is decoded at full resolution.
			int originalWidth = 0, originalHeight = 0, insampleSize = 1;
			
			// get JPEG size
			if(width > 0)
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opt);
				
				// outWidth/outHeight are -1 when the header cannot be read. The exception is
				// caught below and null is returned.
				if( opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1)
		        {
		        	throw new Exception("Error! Image not loaded");
		        }
				
				originalWidth = opt.outWidth;
		        originalHeight = opt.outHeight;
		        
		        // Calculate inSampleSize
		        while(true) {
		        	// For ROTATE_90 and ROTATE_270 the stored height becomes the displayed width
		        	// after rotation, so height is compared instead. Example: stored width 4000,
		        	// target width 1000: 4000 to 2000 (sample 2), 2000 to 1000 (sample 4), then
		        	// 500 < 1000 stops. Sample 4 keeps the decoded width at or above the target.
		        	if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
		        	{
		        		if (originalHeight/2 < width) {
		        			break;
		        		}
		        	}
		        	else
		        	{
		        		if (originalWidth/2 < width) {
		        			break;
		        		}
		        	}
		        	
		            originalWidth /= 2;
		            originalHeight /= 2;
		            insampleSize *= 2;
		        }
			}
			
			// decode it
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = insampleSize;
			opt.inDither = false;
			opt.inScaled = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// A null decode fails at getWidth below, lands in the catch, and the method returns
			// null.
			Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
			
			// 회전 방향 바로 잡기
			switch (orientation) 
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					bitmap = rotateBitmap(bitmap, 90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					bitmap = rotateBitmap(bitmap, 180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					bitmap = rotateBitmap(bitmap, 270);
					break;
				default:
					break;
			}

			// Scales down to exactly width. With no height, the aspect is kept: 1000x750 at width
			// 800 gives h = 800*750/1000 = 600 (integer division truncates).
			if(bitmap.getWidth() > width && width > 0)
			{
				int h;
				if(height <= 0)
				{
					h = width * bitmap.getHeight() / bitmap.getWidth();
				}
				else
				{
					h = height;
				}
				bitmap = scaleBitmap(bitmap, width, h);
			}
			else if(width > 0 && height > 0)
			{
				// When the bitmap is not wider than width but both sizes are given, it is
				// stretched, possibly upward, to exactly width x height.
				bitmap = scaleBitmap(bitmap, width, height);
			}
			
	        return bitmap;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			if(t instanceof OutOfMemoryError)
			{
				System.gc();
			}
		}
		
		return null;
	}
	
	public static Bitmap downloadBitmap(Context context, String url, int width)
	{
		if(url == null || "".equals(url)) {
			return null;
		}
		
		try
		{
			Logger.logVerbose("ImageUtil : 1");
			URL downloadUrl = new URL(url);
			Logger.logVerbose("ImageUtil : 2");
			int originalWidth = 0, originalHeight = 0, insampleSize = 1;
			
			// get JPEG size
			if(width > 0) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				// The bounds pass consumes its stream, so the URL is fetched again for the real
				// decode below.
				try (InputStream in = downloadUrl.openConnection().getInputStream()) {
					BitmapFactory.decodeStream(in, null, opt);
				}
				
				Logger.logVerbose("ImageUtil : 3 cancel : " + opt.mCancel + ", width : " + opt.outWidth + ", height : " + opt.outHeight);
				if( opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
		        	throw new Exception("Error! Image not loaded");
		        }
				
				originalWidth = opt.outWidth;
		        originalHeight = opt.outHeight;
		        
		        // Calculate inSampleSize
		        int size = Math.max(originalWidth, originalHeight);
		        while(true) {
		        	if (size/2 < width) {
		        		break;
		        	}
		        	
		            size /= 2;
		            insampleSize *= 2;
		        }
		        Logger.logVerbose("ImageUtil : 4");
			}
			
			// decode it
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = insampleSize;
			opt.inDither = false;
			opt.inScaled = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap;
			try (InputStream in = downloadUrl.openConnection().getInputStream()) {
				bitmap = BitmapFactory.decodeStream(in, null, opt);
			}
			Logger.logVerbose("ImageUtil : 5");
			
			if(bitmap == null) {
				return null;
			}
			
			// Fits the longer side to width. Example: 750x500, width 700 gives h = 700*500/750 =
			// 466.
			if(width > 0 && bitmap.getWidth() >= bitmap.getHeight() && bitmap.getWidth() > width)
			{
				int h;
				h = width * bitmap.getHeight() / bitmap.getWidth();
				bitmap = scaleBitmap(bitmap, width, h);
				Logger.logVerbose("ImageUtil : 6");
			} else if(width > 0 && bitmap.getHeight() > bitmap.getWidth() && bitmap.getHeight() > width) {
			    int w = width * bitmap.getWidth() / bitmap.getHeight();
			    bitmap = scaleBitmap(bitmap, w, width);
			    Logger.logVerbose("ImageUtil : 7");
			}
			return bitmap;
		}
		catch(MalformedURLException e) {
		    e.printStackTrace();
		}
		catch(Throwable t) {
			t.printStackTrace();
			if(t instanceof OutOfMemoryError)
			{
				System.gc();
			}
		}
		
		return null;
	}
	
	/* 전체 비트맵 로딩하지 않고
	 * 부분 비트맵 로딩하려면 insampleSize로 부분을 먼저 잘라야 함
	 * Memory 절약을 위함.
	 */
	/** 비트맵 영역 읽기
	 * @param resolver Content Resolver
	 * @param path 파일 경로
	 * @param width 기준 가로폭
	 * @param divisor 비율
	 * @param leftX 시작 좌측 X좌표
	 * @param topY 시작 상단 Y좌표
	 * @param rightX 끝 X좌표
	 * @param bottomY 끝 Y좌표
	 * @return 부분만 잘라서 가져온 비트맵. 디코드 중에 오류 나면 null 반환
	 */
    @Deprecated
	public static Bitmap decodeRegion(ContentResolver resolver, String path, int width, int divisor, float leftX, float topY, float rightX, float bottomY) {
		if(path == null || "".equals(path)) {
			return null;
		}
		
		File file = new File(path);
		if(!file.exists()) {
			return null;
		}
		
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, opt);
	        final int originalWidth = opt.outWidth;
	        
	        BitmapRegionDecoder bit;
	        try (InputStream in = resolver.openInputStream(Uri.fromFile(file))) {
	        	bit = BitmapRegionDecoder.newInstance(in, false);
	        }
	        if(bit == null) {
	        	return null;
	        }
	        // It stays 1 when the original is not wider than width.
	        int sampleSize = 1;
	        // Coordinates are in a preview width px wide and are scaled to the original. Example:
	        // original 4000, width 1000 gives ratio 4, so (100,50,300,250) becomes
	        // (400,200,1200,1000). Divisor 200 then gives (1200-400)/200 = 4.
	        if (originalWidth > width) {
	        	// 원본 크기 기준으로 값 재계산하기
	            float ratio = originalWidth / (float) width;
	            
	            // 좌표 구하기
	            leftX *= ratio;
	            topY *= ratio;
	            rightX *= ratio;
	            bottomY *= ratio;
	            
	            // 간격 구하기
	            sampleSize = (int)(rightX - leftX) / divisor;
	            if(sampleSize < 1) {
	            	sampleSize = 1;
	            }
	            
	            Logger.logVerbose("decodeRegion insampleSize : "+sampleSize);
	        }
	        
	        opt = new BitmapFactory.Options();
	        opt.inSampleSize = sampleSize;
	        Rect rect = new Rect((int)leftX, (int)topY, (int)rightX, (int)bottomY);
	        Bitmap returnBitmap = bit.decodeRegion(rect, opt);
	        bit.recycle();
	        return returnBitmap;
		} catch(Throwable t) {
			t.printStackTrace();
			
			if(t instanceof OutOfMemoryError) {
				System.gc();
			}
		}
		
		return null;
	}
	
	/**
	 * Only the out* bounds fields are filled and no pixels are allocated. The sizes are -1 when
	 * the file cannot be decoded.
	 */
	public static BitmapFactory.Options getImageBounds(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return options;
	}


	/**
	 * 이미지가 가로인지 세로인지 판별하여 가로일 경우 사각형 모양으로 가로/세로 크기를 지정
	 * 
	 * @param fileUri uri로 부터 데이터 읽어오기
	 * @return ImageSize
	 */
	public static ImageSize getModifiedBitmapSize(Context context, Uri fileUri)
	{
	    // The defaults are returned unchanged when the Uri cannot be opened.
	    ImageSize size = new ImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        try
        {
            FileDescriptor fileDescriptor = null;
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "r");
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            BitmapFactory.Options opt = ImageUtil.getImageBoundsFromStream(new FileInputStream(fileDescriptor));
            parcelFileDescriptor.close();
            // Only strictly wider images count as landscape. Equal sides use the default portrait
            // size.
            if (opt.outWidth > opt.outHeight)
            {
               size.width = LANDSCAPE_WIDTH;
               size.height = LANDSCAPE_HEIGHT;
            }
            else
            {
               size.width = DEFAULT_WIDTH;
               size.height = DEFAULT_HEIGHT;
            }
            Logger.logVerbose("ImageUtil::getModifiedBitmapSize uri path : " +  fileUri.getPath());
            Logger.logFormatted("ImageUtil opt [%d/%d], size [%d/%d]", opt.outWidth, opt.outHeight, size.width, size.height);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

	    return size;
	}
	

    /** 사진 파일 생성
     * @param appName App Name
     * @param suffix 파일 명에 붙을 Suffix
     */
    public static String createGifPath(String appName, Context context, String suffix)
    {
        // appName becomes a folder under public Pictures. No mounted-state check is made here.
        File dir = getPicturesSubdirectory(appName);
        if(dir==null)
        {
                return null;
        }
        
        SimpleDateFormat fmt = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN);
        String prefix = "GIF_";
        prefix += fmt.format(new Date());
        prefix += "_"+suffix;
        return dir.getPath() + File.separator + prefix + ".gif";
    }
    
    /** 사진 디렉토리 가져오기
     */
    public static File getPicturesSubdirectory(String appName)
    {
            File dir = null;
        
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir = new File(dir, appName);
            
            if(!dir.exists())
            {
                    if(!dir.mkdirs())
                    {
                            return null;
                    }
            }
            
            return dir;
    }
    
    /** 이미지 파일 생성
     * @param appName App Name
     * @param suffix 파일 명에 붙을 Suffix
     */
    public static File createImageFile(String appName, Context context, String suffix)
    {
        // When the directory cannot be made, the null path makes the File constructor throw
        // NullPointerException.
        return new File(createImagePath(appName, context, suffix));
    }
    
    /** 경로 생성
     * @param appName App Name
     * @param suffix 파일 명에 붙을 Suffix
     * @return 파일 시스템 위치
     */
    public static String createImagePath(String appName, Context context, String suffix)
    {
        File dir = getPicturesSubdirectory(appName);
        if(dir==null)
        {
                return null;
        }
        
        SimpleDateFormat fmt = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN);
        String prefix = "IMG_";
        prefix += fmt.format(new Date());
        prefix += "_"+suffix;
        return dir.getPath() + File.separator + prefix + ".jpg";
    }

    /** 공유 용 이미지 생성
     */
    public static String getShareImagePath(String appName, Context context)
    {
            File dir = getPicturesSubdirectory(appName);
            if(dir == null)
            {
                    return null;
            }
            
            return dir.getPath() + File.separator + "IMG_SHARE.jpg";
    }
    
    public static String createVideoPath(Context context, String suffix)
    {
        // This is a fixed folder under the external storage root, shared and kept after uninstall.
        File dir = new File(Environment.getExternalStorageDirectory(), "Video/FaceWarp");
        if(!dir.exists())
        {
                if(!dir.mkdirs())
                {
                    return null;
                }
        }
        
        SimpleDateFormat fmt = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN);
        String prefix = "";
        prefix += fmt.format(new Date());
        prefix += "_"+suffix;
        return dir.getPath() + File.separator + prefix + ".h264";
    }
	
    public static BitmapFactory.Options getImageBoundsFromStream(InputStream stream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        return options;
    }


	/** 비트맵 크기 줄이기
	 * @param original 원본 비트맵
	 * @param newWidth 새로운 가로 폭
	 * @param newHeight 새로운 세로 폭
	 */
	public static Bitmap scaleBitmap(Bitmap original, int newWidth, int newHeight)
	{
		try {
			Matrix matrix = new Matrix();
			// X and Y factors are independent, so the aspect ratio is kept only if the caller
			// passes proportional sizes.
			matrix.postScale(newWidth / (float)original.getWidth(), newHeight / (float)original.getHeight());
			Bitmap returnBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
			// createBitmap may hand back the same instance. The input is recycled only when a new
			// bitmap was made, so callers must use the return value and drop their old reference.
			if(original != returnBitmap) {
				original.recycle();
				original = returnBitmap;
			}
			return original;
		} catch (OutOfMemoryError e) {
			Logger.logVerbose("outofmemory !");
		}
		return original;
	}
	
	/** 비트맵 회전
	 * @param original 원본 비트맵
	 * @param rotation 회전시킬 각도
	 * @return 회전된 비트맵. 메모리 부족 시 원본 비트맵
	 */
	public static Bitmap rotateBitmap(Bitmap original, int rotation)
	{
		if (rotation == 0 || original == null)
		{
			return original;
		}
		
		Matrix matrix = new Matrix();
		// Rotation is about the centre, and createBitmap fits the result's bounds, so 90 and 270
		// swap width and height.
		matrix.setRotate(rotation, original.getWidth()/2.0f, original.getHeight()/2.0f);
		Bitmap returnBitmap = null;
		try {
			returnBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
			if(original != returnBitmap) {
				original.recycle();
				original = returnBitmap;
			}
			return original;
		} catch (OutOfMemoryError e) {
			Logger.logVerbose("outofmemory !");
		}
		return original;
	}
	
	/** 상하 또는 좌우 반전
	 * @param original 원본 비트맵
	 * @param horizontal true(좌우 반전) 또는 false(상하 반전)
	 * @return 반전된 비트맵. 메모리 부족 시 원본 비트맵
	 */
	public static Bitmap flipBitmap(Bitmap original, boolean horizontal, int rotation) 
	{
		if(original == null) 
		{
			return original;
		}
		
		Matrix matrix = new Matrix();
		
		// setRotate comes first and postScale is appended, so the image is rotated and then
		// mirrored.
		if(rotation != 0) {
			matrix.setRotate(rotation, original.getWidth()/2.0f, original.getHeight()/2.0f);
		}
		
		// true mirrors left-right, false mirrors top-bottom, both about the bitmap centre.
		if(horizontal) {
			matrix.postScale(-1f, 1f, original.getWidth() / 2.0f, original.getHeight() / 2.0f);
		} else {
			matrix.postScale(1f, -1f, original.getWidth() / 2.0f, original.getHeight() / 2.0f);
		}
		
		Bitmap returnBitmap = null;
		try 
		{
			returnBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
			if(original != returnBitmap) 
			{
				original.recycle();
				original = returnBitmap;
			}
			
			return original;
		} catch (OutOfMemoryError e) 
		{
			Logger.logVerbose("outofmemory !");
		}
		
		return original;
	}
	
	
}
