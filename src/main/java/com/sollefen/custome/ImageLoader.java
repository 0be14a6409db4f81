/*
 * Loads bitmaps for list rows by url and sets them on ImageView rows, trying memory caches first,
 * then a local store through NetUtils, then an asynchronous download. Plain images live in an
 * access-ordered map of strong entries, and entries that overflow it move into a map of soft
 * references. Rounded images, made with a 55f corner radius, go into a separate map that only
 * clearOnExit empties. While the list is busy, only the caches and the local store are read.
 * Otherwise a download may start, and a timer is re-armed that empties the two plain-image maps
 * ten seconds after the last such call. A per-view url map keeps a late download from landing on a
 * recycled row.
 */
package com.sollefen.custome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.NetUtils;
import com.sollefen.common.UiUtils;
import com.sollefen.greentea.vanke.R;
import com.galhttprequest.GalHttpRequest;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 使用方法如下 private ImageLoader imageLoader;
 *            imageLoader = new ImageLoader(context, adapter);
 *            getView方法中使用：
 *            imageLoader.loadImage(url, img, defaultImage, isBusy, avatar);
 *            退出时调用 imageLoader.clearOnExit();
 */
public class ImageLoader {
	/**
	 * Upper bound on first-level entries, read by removeEldestEntry on every insert; the
	 * constructors replace the default 10.
	 */
	private int maxCapacity = 10;
	// 第一级缓存活跃缓存
	private HashMap<String, FadeInBitmap> mFirstLevelCache = new LinkedHashMap<String, FadeInBitmap>(
			maxCapacity * 2, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, FadeInBitmap> eldest) {
			// Runs after every put: with maxCapacity 10, the 11th distinct url makes size 11, so
			// the least recently used entry is moved into the soft-reference map and dropped here;
			// it stays recoverable until memory runs short.
			if (size() > maxCapacity) {
				mSecondLevelCache.put(eldest.getKey(),
						new SoftReference<FadeInBitmap>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};
	// 第二级缓存软引用，防止内存不足
	private ConcurrentHashMap<String, SoftReference<FadeInBitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<FadeInBitmap>>(maxCapacity);
	/**
	 * Rounded images by url, held strongly with no size limit; clear() leaves this map intact and
	 * only clearOnExit empties it.
	 */
	private HashMap<String, Bitmap> mPermanentCache = new HashMap<String, Bitmap>();  

	// 从缓存中移除图像的时间
	private static final long DELAY_BEFORE_PURGE = 10 * 1000;
	private Context context;
	private BaseAdapter adapter;
	// 每个ImageView最后一次要显示的url，列表复用行时迟到的图片不再设置
	private Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

	/**
	 * maxCapacity counts entries, not bytes.
	 */
	public ImageLoader(Context context, int maxCapacity, BaseAdapter adapter) {
		this.context = context;
		this.maxCapacity = maxCapacity;
		this.adapter = adapter;
	}

	/**
	 * The default limit scales with text density: with scaledDensity 2.0 the first-level map holds
	 * 100 entries, and the cast truncates, so 1.5 gives 75.
	 */
	public ImageLoader(Context context, BaseAdapter adapter) {
		this(context,
				(int) (50 * BMapApiDemoApp.displayMetrics.scaledDensity),
				adapter);
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates this loader, so the purge
	 * runnable runs on that thread.
	 */
	private Handler mPurgeHandler = new Handler();
	private Runnable mClearCache = new Runnable() {
		public void run() {
			clear();
		}

	};

	/**
	 * 重置清除缓存的Handler
	 */
	private void resetPurgeTimer() {
		// Removing the pending purge before posting keeps a single purge queued, so the caches are
		// emptied ten seconds after the last non-busy plain load, not after the first.
		mPurgeHandler.removeCallbacks(mClearCache);
		mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
	}

	/**
	 * 手动清除图片缓存
	 */
	public void clear() {
		// Drops only the strong and soft plain-image maps; rounded images in mPermanentCache
		// survive, so a purge does not blank avatars.
		if (mFirstLevelCache != null) {
			mFirstLevelCache.clear();

		}
		if (mSecondLevelCache != null) {
			mSecondLevelCache.clear();

		}
	}

	/**
	 * 退出时清除全部图片缓存
	 */
	public void clearOnExit() {
		// Unlike clear, this also empties the rounded-image map.
		if (mFirstLevelCache != null) {
			mFirstLevelCache.clear();
		}
		if (mSecondLevelCache != null) {
			mSecondLevelCache.clear();
		}
		if (mPermanentCache != null) {
			mPermanentCache.clear();
		}
	}

	/**
	 * ListView中异步加载图片
	 * 
	 * @param url
	 * @param imageView
	 * @param defaultImage
	 * @param isbusy
	 *            如果为true 列表正在滚动，只从缓存加载图片
	 * @param avatar
	 *            如果为true 加载圆角图片
	 */
	public void loadImage(final String url, final ImageView imageView,
			final Drawable defaultImage, boolean isbusy, final boolean avatar) {

		// Recorded before the null check, so a row rebound to a null url also stops any download
		// still pending for its old url from being shown; the WeakHashMap lets views be collected.
		mViewUrls.put(imageView, url);
		if (url == null) {
			imageView.setImageDrawable(defaultImage);
			return;
		}
		// 非圆角效果
		if (!avatar) {
			// 滚动情况下加载图片
			if (isbusy) {
				// The busy path never touches the network: memory caches first, then the local
				// store; a miss shows the default image, and nothing retries until a later
				// non-busy call for this view.
				FadeInBitmap fadeInBitmap = getBitmapFromCache(url);
				if (fadeInBitmap == null) {
					// 加载本地图片
					Bitmap temp = NetUtils
							.getBitmapFromCacheWithoutNet(url,
									context,
									"imageLoader滚动情况下加载图片");
					if (temp != null) {
						// A bitmap freshly read from the local store gets a new animation, so it
						// slides in the first time it is shown.
						FadeInBitmap mfadeInBitmap = new FadeInBitmap(
								temp, R.anim.slide_down_fade_in);
						addImage2Cache(url, mfadeInBitmap);
						setImageWithAnim(imageView, mfadeInBitmap);
					} else {
						imageView.setImageDrawable(defaultImage);
					}
				} else {
					setImageWithAnim(imageView, fadeInBitmap);
				}
			} else {
				// Each non-busy plain load pushes the purge back by ten seconds.
				resetPurgeTimer();
				FadeInBitmap fadeInBitmap = getBitmapFromCache(url);
				if (fadeInBitmap == null) {
					Bitmap temp = NetUtils
							.getBitmapFromCacheWithoutNet(url,
									context,
							"imageLoader滚动情况下加载图片");
					if (temp != null) {
						FadeInBitmap tempfadeInBitmap = new FadeInBitmap(
								temp, R.anim.slide_down_fade_in);

						addImage2Cache(url, tempfadeInBitmap);
						setImageWithAnim(imageView, tempfadeInBitmap);
					} else {
						imageView.setImageDrawable(defaultImage);
						// The callback runs later; the bitmap is cached, but shown only if the view
						// has not since been given another url (a recycled row).
						NetUtils
								.asynBitMapFromUri(
										url,
										context,
										new GalHttpRequest.GalHttpLoadImageCallBack() {
											public void imageLoaded(
													Bitmap mBitmap) {
												FadeInBitmap mFadeInBitmap = new FadeInBitmap(
														mBitmap,
														R.anim.slide_down_fade_in);
												addImage2Cache(
														url,
														mFadeInBitmap);
												// Compares against the latest url that loadImage
												// recorded for this view; a null entry, from a row
												// rebound to a null url, makes equals return false.
												if (url.equals(mViewUrls.get(imageView)))
													setImageWithAnim(imageView,
															mFadeInBitmap);
											}
										}, null, null, "imageLoader加载图片");
					}
				} else {
					setImageWithAnim(imageView, fadeInBitmap);
				}
			}
		} else {
			// 圆角效果
			if (isbusy) {
				// Rounded images bypass the two-level caches and the purge timer; they are looked
				// up only in mPermanentCache.
				Bitmap bitmap = getFromPermanent(url);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					Bitmap temp = NetUtils
							.getBitmapFromCacheWithoutNet(url,
									context,
									"imageLoader滚动情况下加载图片");
					if (temp != null) {
						// The rounded copy, not temp, is stored, so later hits skip the rounding
						// work.
						Bitmap b = UiUtils.getRoundedCornerBitmap(temp,
								55f);
						mPermanentCache.put(url, b);
						imageView.setImageBitmap(b);
					} else {
						imageView.setImageDrawable(defaultImage);
					}
				}
			} else {
				Bitmap bitmap = getFromPermanent(url);
				if (bitmap == null) {
					Bitmap temp = NetUtils
							.getBitmapFromCacheWithoutNet(url,
									context,
									"imageLoader滚动情况下加载图片");
					if (temp != null) {
						Bitmap b = UiUtils.getRoundedCornerBitmap(temp,
								55f);
						mPermanentCache.put(url, b);
						imageView.setImageBitmap(b);
					} else {
						imageView.setImageDrawable(defaultImage);
						// Same download as the plain path, but the result is rounded before it is
						// cached.
						NetUtils.asynBitMapFromUri(url, context, new GalHttpRequest.GalHttpLoadImageCallBack() {
							public void imageLoaded(Bitmap mBitmap) {
								Bitmap b = UiUtils
										.getRoundedCornerBitmap(
												mBitmap, 55f);
								// The downloaded bitmap is recycled once the rounded copy exists,
								// so only the rounded copy is kept and mBitmap must not be used
								// after this line.
								mBitmap.recycle();
								mPermanentCache.put(url, b);
								if (url.equals(mViewUrls.get(imageView)))
									imageView.setImageBitmap(b);
							}
						}, null, null, "imageLoader加载图片");
					}
				} else {
					imageView.setImageBitmap(bitmap);
				}

			}
		}
	}

	/**
	 * 显示图片，首次显示时播放动画
	 * 
	 * @param imageView
	 * @param fadeInBitmap
	 */
	private void setImageWithAnim(final ImageView imageView,
			FadeInBitmap fadeInBitmap) {
		// The bitmap is set on every call; only the animation is one-shot.
		imageView.setImageBitmap(fadeInBitmap.getBitmap());
		// 已经播放完毕就不重复播放
		if (fadeInBitmap.getAnim() != null
				&& !fadeInBitmap.getAnim().hasEnded()) {
			imageView.startAnimation(fadeInBitmap.getAnim());
			// Clearing the animation after starting it means later displays of the same cached
			// entry, for example on a recycled row, show the image without replaying the slide-in.
			fadeInBitmap.setAnim(null);
		}
	}

	/**
	 * 从两级缓存中获取图片的操作
	 * 
	 * @param url
	 */
	public FadeInBitmap getBitmapFromCache(String url) {
		// An empty or null url counts as a miss.
		if ("".equals(url) || url == null) {
			return null;
		}
		// The first level wins; a soft-level hit is returned without being promoted back into the
		// first level.
		FadeInBitmap fadeInBitmap = getFromFirstLevelCache(url);
		if (fadeInBitmap == null) {
			fadeInBitmap = getFromSecondLevelCache(url);
		}
		return fadeInBitmap;
	}

	/**
	 * 从第二级缓存软引用中去取值
	 * 
	 * @param url
	 */
	private FadeInBitmap getFromSecondLevelCache(String url) {
		if (url == null) {
			return null;
		}
		FadeInBitmap fadeInBitmap = null;
		SoftReference<FadeInBitmap> softReference = mSecondLevelCache.get(url);
		if (softReference != null) {
			fadeInBitmap = softReference.get();
			// The collector has cleared the referent, so the dead entry is removed to keep the map
			// from filling with empty references.
			if (fadeInBitmap == null) {
				mSecondLevelCache.remove(url);
			}
		}
		return fadeInBitmap;
	}

	/**
	 * 得到Permanent图片缓存
	 * 
	 * @param url
	 */
	private Bitmap getFromPermanent(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = null;
		synchronized (mPermanentCache) {
			bitmap = mPermanentCache.get(url);
		}
		return bitmap;
	}

	/**
	 * 第一级缓存得到缓存图片的操作
	 * 
	 * @param url
	 */
	private FadeInBitmap getFromFirstLevelCache(String url) {
		if (url == null) {
			return null;
		}
		FadeInBitmap fadeInBitmap = null;
		// Reads and writes of the first level both lock on the map object, since a get on an
		// access-ordered map reorders entries and so changes its structure.
		synchronized (mFirstLevelCache) {
			fadeInBitmap = mFirstLevelCache.get(url);
			if (fadeInBitmap != null) {
				// 删除当前图片,重新插入，表明最近使用过
				mFirstLevelCache.remove(url);
				mFirstLevelCache.put(url, fadeInBitmap);
			}
		}
		return fadeInBitmap;
	}

	/**
	 * 放入图片缓存
	 * 
	 * @param url
	 * @param fadeInBitmap
	 */
	public void addImage2Cache(String url, FadeInBitmap fadeInBitmap) {
		// A null url or bitmap is ignored; an existing url is replaced and marked most recent, and
		// a new url may push the least recent entry into the soft map.
		if (fadeInBitmap != null && url != null) {
			synchronized (mFirstLevelCache) {
				mFirstLevelCache.put(url, fadeInBitmap);
			}
		}
	}
}
