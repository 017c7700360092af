/*
 * Decodes image files into downsampled bitmaps and keeps them in one shared, memory-bounded LRU
 * cache keyed by file path. loadBitmap returns a cached bitmap at once; on a miss it decodes on a
 * single background thread, hands the result to the listener through a Handler on the calling
 * thread, then caches it.
 */
package velravo.vhs.healthrun.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一个用于加载位图的单例，封装了图片加载以及压缩的基本功能
 * 加载时以提供的文件的绝对路径为键，将位图放到LruCache中
 */
public class BitmapLoader {
	
	/**
	 * 实现位图加载完成事件的接口，用户实现当位图加载完毕后执行的一些操作
	 */
	public static interface BitmapLoadListener {
		public void onBitmapLoaded(Bitmap bmp, String path);
	}
	
	/**
	 * 单例
	 */
	private static BitmapLoader instance = new BitmapLoader();
	/**
	 * 缓存，维护加载的位图
	 */
	private LruCache<String, Bitmap> cache;	
	/**
	 * 线程池
	 */
	private ExecutorService executor;

	private BitmapLoader() {
		// One worker thread, so decodes run one at a time in submission order.
		executor = Executors.newFixedThreadPool(1);

		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Capacity is a quarter of the heap limit in kilobytes, matching the unit of sizeOf: a 64
		// MB heap gives 16384 KB.
		int cacheSize = maxMemory / 4;
		cache = new LruCache<String, Bitmap>(cacheSize) {

			protected int bitmapSize(String key, Bitmap value) {
				// A 1000x1000 ARGB_8888 bitmap has 4000 row bytes, so it counts as 4000 * 1000 /
				// 1024 = 3906 KB.
				return value.getRowBytes() * value.getHeight() / 1024;
			}

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return bitmapSize(key, value);
			}
		};
	}
	
	/**
	 * 获取单例
	 */
	public static BitmapLoader getInstance() {
		return instance;
	}
	
	/**
	 * 计算最佳压缩比
	 * @param opts 位图选项配置
	 * @param reqWidth 新位图的宽度
	 * @param reqHeight 新位图的高度
	 */
	private int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
		// A zero size means decode at full resolution.
		if (reqWidth == 0 || reqHeight == 0) {
			return 1;
		}
		
		final int cWidth = opts.outWidth;
		final int cHeight = opts.outHeight;
		int inSampleSize = 1;
		// Taking the smaller ratio keeps at least one side at or above the request: 4000x3000
		// asked down to 1000x1000 gives ratios 4 and 3, so 3.
		if ((cWidth > reqWidth) || (cHeight > reqHeight)) {
			// 计算宽高的压缩比例
			final int cWidthRatio = Math.round((float) cWidth / (float) reqWidth);
			final int cHeightRatio = Math.round((float) cHeight / (float) reqHeight);
			// 获取最小的比例作为最终的压缩比例
			inSampleSize = (cWidthRatio < cHeightRatio) ? cWidthRatio : cHeightRatio;
		}
		
		return inSampleSize;
	}

	/**
	 * 从缓存中获取位图
	 * @param key 缓存键值
	 */
	private Bitmap getBitmapFromCache(String key) {
		return this.cache.get(key);
	}
	
	/**
	 * 将加载后的图片进行压缩
	 * @param fileName 图片的绝对路径
	 * @param reqWidth 新位图的宽度
	 * @param reqHeight 新位图的高度
	 */
	private Bitmap decodeSampledBitmap(String fileName, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// 只加载位图信息
		BitmapFactory.decodeFile(fileName, opts);
		// 计算最佳压缩比
		opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		// 重新加载图片
		return BitmapFactory.decodeFile(fileName, opts);
	}
	
	/**
	 * 将位图以键值对的方式存入缓存中
	 * 以绝对路径为键值
	 */
	private void putBitmapToCache(String key, Bitmap bmp) {
		// Existing entries are kept, and null results from failed decodes are never cached.
		if (getBitmapFromCache(key) == null) {
			if (bmp != null) {
				cache.put(key, bmp);
			}
		}
	}
	
	/**
	 * 加载位图，缓存中没有时在后台线程中加载，完成后通过监听器回调
	 */
	public Bitmap loadBitmap(final String path, final Point size, final BitmapLoadListener listener) {
		Bitmap bmp = getBitmapFromCache(path);
		
		// Created on the calling thread, so loadBitmap needs a thread with a Looper, and the
		// listener runs on that thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap bmp = (Bitmap)msg.obj;
				listener.onBitmapLoaded(bmp, path);
			}
		
		};
		
		// On a miss null is returned now and the listener later gets the bitmap, or null if
		// decoding failed; on a hit the listener is not called.
		if (bmp == null) {
			this.executor.execute(new Runnable() {
				public void run() {
					Bitmap bmp = decodeSampledBitmap(path, 
						(size == null) ? 0 : size.x, 
						(size == null) ? 0 : size.y);
					Message msg = handler.obtainMessage();
					msg.obj = bmp;
					handler.sendMessage(msg);
					
					putBitmapToCache(path, bmp);
				}			
			});
		}
		
		return bmp;
	}
	
}
