package com.custom.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.example.push.DemoApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton holding a two-thread event pool, a lazily made single-thread queue, and an in-memory
 * LRU cache of image bytes.
 */
public class EventHandlingPoolUtils {
	/**
	 * live time for a thead in a threadpool,
	 */
	private static final int KEEP_ALIVE_TIME = 1;

	/**
	 * cache max width and height of photo
	 */
	private final int mMaxWidth = 100;
	private final int mMaxHeight = 100;

	/**
	 * the cache size in your memory
	 */
	private final int IMAGE_CACHE_SIZE = (int) (Runtime.getRuntime()
			.maxMemory() / 1024) / 8;

	/**
	 * * the task queue, which your task will be add to.
	 */
	private final BlockingQueue<Runnable> mEnventHandleQueue = new LinkedBlockingQueue<Runnable>();
	private final BlockingQueue<Runnable> mAudioQueue = new LinkedBlockingQueue<Runnable>();

	/**
	 * * the time unit in live time for a thread
	 */
	private final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	/**
	 * the cache in your memory, which can cache photo to your memory.
	 */
	private final LruCache<String, byte[]> mPhotoCache = new LruCache<String, byte[]>(
			IMAGE_CACHE_SIZE) {
		@Override
		protected int sizeOf(String key, byte[] value) {
			return value.length / 1024;
		}
	};

	/**
	 * the threadpool for your event handling
	 */
	private ThreadPoolExecutor theadPoolExcutor;
	/**
	 * the single one intance for the crateing an threadpool
	 */
	private static EventHandlingPoolUtils imageHandlingUtils;

	private ThreadPoolExecutor threadQueue;

	/**
	 * Synchronized so concurrent first calls create one instance only.
	 */
	public static synchronized EventHandlingPoolUtils newInstance() {
		if (imageHandlingUtils == null) {
			imageHandlingUtils = new EventHandlingPoolUtils();
		}
		return imageHandlingUtils;
	}

	/**
	 * init the pool in the contructor
	 */
	private EventHandlingPoolUtils() {
		// The queue is unbounded, so core and max size stay at 2 and extra tasks wait rather than
		// spawn threads.
		theadPoolExcutor = new ThreadPoolExecutor(2, 2, KEEP_ALIVE_TIME,
				KEEP_ALIVE_TIME_UNIT, mEnventHandleQueue);
	}
	
	/**
	 * Single thread, so tasks submitted here run one after another in submission order. Creation
	 * is not synchronized.
	 */
	public ThreadPoolExecutor newQueue(){
		if(threadQueue==null){
			threadQueue = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mAudioQueue);
		}
		return threadQueue;
	}

	/**
	 * decode a photo to byte[]
	 * 
	 * @param photoImage
	 *            the photo you want to decode
	 * @return return a decoded photo byte
	 */
	public byte[] decodeImage(Bitmap photoImage, int quality) {
		// Compresses to JPEG at the given quality (0-100); alpha is lost.
		byte[] imageBuffer;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		photoImage.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		imageBuffer = baos.toByteArray();
		Log.e("imageBuffer.length", imageBuffer.length + " ");
		try {
			baos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return imageBuffer;
	}

	/**
	 * Reads the image saved by saveBitmap for the current deviceId; returns null if the file is
	 * absent or cannot be decoded.
	 */
	public Bitmap downloadBitmapFrom() {
		File file = new File(ConstantParams.imagePath
				+ DemoApplication.getInstance().deviceId);
		Bitmap bmp = null;
		try {
			if (file.exists()) {
				FileInputStream is = new FileInputStream(file);
				bmp = BitmapFactory.decodeStream(is);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bmp;

	}

	/**
	 * Saved as lossless PNG under the deviceId name, overwriting any previous image for that
	 * device.
	 */
	public void saveBitmap(Bitmap image) {
		File f = new File(ConstantParams.imagePath
				+ DemoApplication.getInstance().deviceId);
		FileOutputStream fos = null;
		try {
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			if (!f.exists()) {
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			image.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * decode the photobuffer to a photo
	 * 
	 * @param photoBuffer
	 *            the photobuffer you want to decode
	 * @return the decoded photo
	 */
	public Bitmap parseByteArray(byte[] photoBuffer) {
		// If we have to resize this image, first get the natural bounds.
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// The first pass reads only dimensions without allocating pixels; the second decodes with
		// subsampling to save memory.
		decodeOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(photoBuffer, 0, photoBuffer.length,
				decodeOptions);
		int actualWidth = decodeOptions.outWidth;
		int actualHeight = decodeOptions.outHeight;

		// Then compute the dimensions we would ideally like to decode to.
		int desiredWidth = getResizedDimension(mMaxWidth, mMaxHeight,
				actualWidth, actualHeight);
		int desiredHeight = getResizedDimension(mMaxHeight, mMaxWidth,
				actualHeight, actualWidth);

		// Decode to the nearest power of two scaling factor.
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inSampleSize = findBestSampleSize(actualWidth,
				actualHeight, desiredWidth, desiredHeight);

		Bitmap tempBitmap = BitmapFactory.decodeByteArray(photoBuffer, 0,
				photoBuffer.length, decodeOptions);
		Bitmap newBitmap = null;
		// Subsampling only reaches a power of two, so an exact scale follows when the result is
		// still larger than desired. The tempBitmap is recycled only when a new one replaces it. A
		// null result means the bytes were not decodable.
		if (tempBitmap != null
				&& (tempBitmap.getWidth() > desiredWidth || tempBitmap
						.getHeight() > desiredHeight)) {
			newBitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth,
					desiredHeight, true);
			tempBitmap.recycle();
		} else {
			newBitmap = tempBitmap;
		}

		return newBitmap;
	}

	/**
	 * Returns the largest power-of-two divisor for use in downscaling a bitmap
	 * that will not result in the scaling past the desired dimensions.
	 * 
	 * @param actualWidth
	 *            Actual width of the bitmap
	 * @param actualHeight
	 *            Actual height of the bitmap
	 * @param desiredWidth
	 *            Desired width of the bitmap
	 * @param desiredHeight
	 *            Desired height of the bitmap
	 */
	static int findBestSampleSize(int actualWidth, int actualHeight,
			int desiredWidth, int desiredHeight) {
		// Uses the smaller ratio so neither side drops below the desired size; for example,
		// 800x600 to 100x75 gives ratio 8 and sample 8. A desired size of 0 divides to infinity
		// and would never end the loop.
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}

	/**
	 * Scales one side of a rectangle to fit aspect ratio.
	 * 
	 * @param maxPrimary
	 *            Maximum size of the primary dimension (i.e. width for max
	 *            width), or zero to maintain aspect ratio with secondary
	 *            dimension
	 * @param maxSecondary
	 *            Maximum size of the secondary dimension, or zero to maintain
	 *            aspect ratio with primary dimension
	 * @param actualPrimary
	 *            Actual size of the primary dimension
	 * @param actualSecondary
	 *            Actual size of the secondary dimension
	 */
	private static int getResizedDimension(int maxPrimary, int maxSecondary,
			int actualPrimary, int actualSecondary) {
		// If no dominant value at all, just return the actual.
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			return actualPrimary;
		}

		// If primary is unspecified, scale primary to match secondary's scaling
		// ratio.
		if (maxPrimary == 0) {
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}

		if (maxSecondary == 0) {
			return maxPrimary;
		}

		// Keeps the aspect ratio inside both limits: for 400x200 into 100x100, ratio 0.5 gives
		// width 100; for 200x400, the width is capped to 100/2 = 50.
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;
		if (resized * ratio > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	/**
	 * get the photo from the memory cache.
	 * 
	 * @param btmapName
	 *            the key of the cache array in memory
	 * @return return the cached photo
	 */
	public byte[] getCachedImage(String btmapName) {
		return mPhotoCache.get(btmapName);
	}

	/**
	 * cache the photo into the memory
	 * 
	 * @param btmpName
	 *            the photo key
	 * @param imageBuffer
	 *            thecached photo
	 */
	public void cacheImage(String btmpName, byte[] imageBuffer) {
		mPhotoCache.put(btmpName, imageBuffer);
	}

	/**
	 * make the threadpool execute the task
	 * 
	 * @param runnable
	 *            the task you want to add.
	 */
	public void execute(Runnable runnable) {
		theadPoolExcutor.execute(runnable);
	}

	/**
	 * shutdown the thread pool.
	 */
	public void shutDown() {
		// Interrupts running tasks and drops queued ones. The pool cannot be restarted, and the
		// singleton keeps this pool.
		theadPoolExcutor.shutdownNow();
	}
}
