/*
 * Loads images into ImageViews on a pool of five background threads and keeps a file per URL
 * through FileCache. displayImage records in a weak map which URL each view wants, then queues a
 * PhotoLoader. The loader reads the cached file, or else downloads http URLs into it, or loads
 * other sources through ImageUtil and writes them as JPEG. It then posts a BitmapDisplayer to the
 * handler, and the displayer can mask the bitmap to a circle or a rounded rectangle as set by
 * setRounding. The loader and the displayer both check the map, so a view that has since been
 * given another URL never receives the old image.
 */
package com.velvitia.base.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.velvitia.base.util.ImageUtil;
import com.velvitia.base.util.ResourceIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	
	final int loadingResId = ResourceIds.DrawableRes.MOREAPP_LOADING;
	/**
	 * This is the target decode size in pixels. decodeFile keeps halving only while both sides
	 * stay at or above it after the next halving.
	 */
	public int maxSize = 70;
	Context context = null;
	
	public static final int SHAPE_NONE = 0;
	public static final int SHAPE_CIRCLE = 1;
	public static final int SHAPE_ROUNDED = 2;
	int shape = SHAPE_NONE;
	int borderColor = Color.TRANSPARENT;
	float cornerRadius = 0.0f;
	
	/**
	 * The keys are weak, so views that are no longer referenced drop out. The value is the URL
	 * most recently requested for that view.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executorService;
	
	/**
	 * Handler() binds to the looper of the thread that constructs this loader, and BitmapDisplayer
	 * runs on that thread. Construct the loader on the UI thread.
	 */
	Handler handler = new Handler();
	FileCache fileCache;
	
	public ImageLoader(Context context){
		this.context = context;
		fileCache = new FileCache(context);
		executorService = Executors.newFixedThreadPool(5);
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded, and getBitmap treats that as a
	 * cache miss.
	 */
	private Bitmap decodeFile(File f){
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only the image's dimensions, with no pixels.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;
			// For example, 1000x600 with maxSize 70 goes to 500x300 (scale 2), 250x150 (scale 4)
			// and 125x75 (scale 8), then stops because 125/2 = 62 is under 70.
			while(true){
				if(width_tmp/2 < maxSize || height_tmp/2 < maxSize) break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			
			in = new FileInputStream(f);
			Bitmap returnBitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return returnBitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		if (f == null) return null;
		
		Bitmap b = decodeFile(f);

		if(b != null) return b;
		
		if (url.contains("http://")) {
			try {
				URL uri = new URL(url);
				HttpURLConnection conn = (HttpURLConnection)uri.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				
				InputStream is = conn.getInputStream();
				// The response is written into the cache file and then decoded from it, so the
				// first display is sampled the same way as a later cache hit.
				try (OutputStream os = new FileOutputStream(f)) {
					CopyStream(is, os);
				} finally {
					conn.disconnect();
				}
				b = decodeFile(f);
			} catch (Throwable e) {
				e.printStackTrace();
				// A download cut short must not stay in the cache as if it were the whole image.
				f.delete();
				return null;
			}
		} else {
			try {
				b = ImageUtil.loadScaledBitmap(context, url, maxSize);
				if (b == null) return null;
				FileOutputStream out = new FileOutputStream(f);
				// Non-http images are cached as JPEG at quality 70, which drops any transparency.
				b.compress(Bitmap.CompressFormat.JPEG, 70, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return b;
	}
	
	private void queuePhoto(String url, ImageView imageView) {
		PhotoToLoad p=new PhotoToLoad(url, imageView);
		executorService.submit(new PhotoLoader(p));
	}
	
	/**
	 * Copies in 1 KB chunks until end of stream. A read or write error is thrown to the caller.
	 */
	public void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size=1024;

        byte[] bytes=new byte[buffer_size];
        for(;;) {
          int count=is.read(bytes, 0, buffer_size);
          if(count==-1) break;
          os.write(bytes, 0, count);
        }
    }
	
	/**
	 * The map entry is written before queuing so the loader sees this URL. A later call for the
	 * same view with another URL overwrites the entry, and pending loads for the old URL stop.
	 */
	public void displayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url);
		queuePhoto(url, imageView);
	}	
	
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;
		
		public PhotoToLoad(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}
	
	class PhotoLoader implements Runnable {
		PhotoToLoad photo;
		
		PhotoLoader(PhotoToLoad photoToLoad){
			this.photo = photoToLoad;
		}
		
		@Override
		public void run() {
			try {
				// This is checked before the slow load and again after it, since the view may be
				// reassigned in between.
				if (isImageViewReused(photo))
					return;
				// For an empty URL nothing is loaded, and the view keeps its current image.
				if(photo.url.equals("")) return;
				Bitmap bmp = getBitmap(photo.url);
				if (bmp == null) return;
				if (isImageViewReused(photo))
					 return;
				BitmapDisplayer bd = new BitmapDisplayer(bmp, photo);
				// The bitmap is posted to the handler because views are set on the thread that
				// owns the handler, not on a pool thread.
				handler.post(bd);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true when the view has no entry, as after clearImages, or when its entry names a
	 * different URL.
	 */
	boolean isImageViewReused(PhotoToLoad photoToLoad) {
		String tag=imageViews.get(photoToLoad.imageView);
		if(tag == null || !tag.equals(photoToLoad.url)) return true;
		return false;
	}
	
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		PhotoToLoad photo;
		
		public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
			bitmap = b;
			photo = p;
		}
		
		public void run() {
			if (isImageViewReused(photo)) return;
			if (this.bitmap == null) return;
						
			Bitmap bitmap;
			if (this.bitmap != null && (shape == SHAPE_CIRCLE || shape == SHAPE_ROUNDED)) {
				float x1 = this.bitmap.getWidth() / 2.0f;
				float y1 = this.bitmap.getHeight() / 2.0f;
				// The radius sits one pixel inside the shorter half side: a 100x80 bitmap gives
				// centre (50, 40) and r = 39.
				float r = Math.min(x1, y1) - 1.0f;
				bitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				RectF rect = new RectF();
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(false);
				paint.setStyle(Paint.Style.FILL);
				if (shape == SHAPE_CIRCLE) {
					canvas.drawCircle(x1, y1, r, paint);
				} else {
					rect.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
					canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
				}

				// SRC_IN keeps the image only where the mask shape was drawn, so everything
				// outside the shape stays transparent.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(this.bitmap, 0, 0, paint);
				paint.setXfermode(null);
				// In circle mode, cornerRadius serves as the border stroke width. In rounded mode
				// it is the corner radius.
				if (shape == SHAPE_CIRCLE && cornerRadius > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(cornerRadius);
					paint.setColor(borderColor);
					canvas.drawCircle(x1, y1, r, paint);
				}
				// The source bitmap is recycled once it has been copied into the shaped one.
				this.bitmap.recycle();
				this.bitmap = null;
			} else {
				bitmap = this.bitmap;
			}
			photo.imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Recycles the bitmaps shown in tracked views and then empties the map, so loads still in
	 * flight count as reused and are not shown.
	 */
	public void clearImages() {
		for (Iterator i = imageViews.entrySet().iterator(); i.hasNext();) {
			Entry<ImageView, String> entry = (Entry<ImageView, String>)i.next();
			ImageView view = entry.getKey();
			Drawable drawable = view.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
				view.setImageBitmap(null);
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
			}
		}
		imageViews.clear();
	}
	
	public void clearDiskCache() {
		fileCache.clear();
	}
	
	public File getCacheFile(String url) {
		return fileCache.getFile(url);
	}

	/**
	 * strokeWidth lands in cornerRadius and means the corner radius for SHAPE_ROUNDED or the
	 * border width for SHAPE_CIRCLE.
	 */
	public void setRounding(int shape, int strokeColor, float strokeWidth) {
		this.shape = shape;
		this.borderColor = strokeColor;
		this.cornerRadius = strokeWidth;
	}
	
	public void setMaxSize(int size) {
		this.maxSize = size;
	}
}
