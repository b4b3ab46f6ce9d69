/*
 * Caches decoded bitmaps in one table keyed by path, resource id text or caller key, holding each
 * through a soft reference so the system may reclaim it under memory pressure. Every getBitmap
 * overload follows the same steps: look up the key, reuse the bitmap if it is still live and not
 * recycled, otherwise drop the entry, decode afresh and store the new reference. A separate table
 * caches decode options per file name until clearOptionsMap empties it.
 */
package com.torbedor.iReader.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/*
 * 应用经常用到的bitmap资源可以交给这里，这里以软引用缓存，加快读取速度
 */
public class BitmapMgr
{
	private static BitmapMgr mStaticBitmap;
	private Hashtable<String, BitmapRef> mBitmaps = new Hashtable<String, BitmapRef>();// 以path为key，map到bitmap引用

	private ReferenceQueue<Bitmap> mRefQueue = new ReferenceQueue<Bitmap>();

	private Hashtable<String, BitmapFactory.Options> mOptions = new Hashtable<String, BitmapFactory.Options>();// 存放图的options信息

	private BitmapMgr()
	{

	}

	/**
	 * Lazily creates the single shared instance on the first call.
	 */
	public static BitmapMgr getInstance()
	{
		if (mStaticBitmap == null)
			mStaticBitmap = new BitmapMgr();
		return mStaticBitmap;
	}

	private class BitmapRef extends SoftReference<Bitmap>
	{
		public BitmapRef(Bitmap r, ReferenceQueue<? super Bitmap> q)
		{
			super(r, q);
		}
	}

	/**
	 * 根据path 获取bitmap 对象
	 * @param path
	 * @param options 解码参数
	 * @return 解码失败时为null
	 */
	public Bitmap getBitmap(String path, BitmapFactory.Options options)
	{
		Bitmap image = null;
		try
		{
			if (path == null || path.equals(""))
				return null;

			// 有path相关的缓存，所以增加了此部分代码
			BitmapRef ref = mBitmaps.get(path);

			if (ref != null)
				image = ref.get();

			// A failed decode stores a reference to null, so the next call for the same path finds
			// nothing and decodes again.
			if (image == null || image.isRecycled())
			{
				// 虽然有Key，没有图，或者图被System回收
				mBitmaps.remove(path);
				// 读取不缓存的图片
				if (path.startsWith("/res/raw/"))
				{
					InputStream rs = getClass().getResourceAsStream(path);
					try
					{
						image = BitmapFactory.decodeStream(rs, null, options);
					}
					finally
					{
						if (rs != null)
							rs.close();
					}

					ref = new BitmapRef(image, mRefQueue);
					mBitmaps.put(path, ref);
				}
				else
				{
					image = BitmapFactory.decodeFile(path, options);
					ref = new BitmapRef(image, mRefQueue);
					mBitmaps.put(path, ref);
				}
			}
		}
		catch (Exception e)
		{
			image = null;
		}
		return image;
	}

	public Bitmap getBitmap(String path, BitmapFactory.Options options, boolean isCache)
	{
		Bitmap image = null;
		try
		{
			if (path == null || path.equals(""))
				return null;
			if (!isCache)
			{
				return getBitmap(path, options);
			}
			BitmapRef ref = mBitmaps.get(path);

			if (ref != null)
				image = ref.get();

			if (image == null || image.isRecycled())
			{
				// 虽然有Key，没有图，或者图被System回收
				mBitmaps.remove(path);
				// 读取不缓存的图片
				if (path.startsWith("/res/raw/"))
				{
					InputStream rs = getClass().getResourceAsStream(path);
					try
					{
						image = BitmapFactory.decodeStream(rs, null, options);
					}
					finally
					{
						if (rs != null)
							rs.close();
					}

					ref = new BitmapRef(image, mRefQueue);
					mBitmaps.put(path, ref);
				}
				else
				{
					// 优化对封面图片的读取
					FileInputStream is = new FileInputStream(path);
					try
					{

					// The first 13 bytes are checked for the iReader_Cover marker; a file shorter
					// than that returns null and caches nothing.
					byte[] buffer = new byte[16];
					int cnt = is.read(buffer, 0, 13);
					// 读取特定头个字节
					if (cnt < 13)
					{
						is.close();
						return null;
					}
					String tag = new String(buffer, 0, 13, "ISO-8859-1");

					if (tag.equalsIgnoreCase("iReader_Cover"))
					{
						// After the marker, the rest of the stream is decoded as the image and the
						// caller's options are not applied; other files are decoded whole from the
						// path with the options.
						image = BitmapFactory.decodeStream(is);
					}
					else
					{
						// 其他非正常流程，传统读取，避免文件丢失，影响图片显示
						image = BitmapFactory.decodeFile(path, options);
					}

					}
					finally
					{
						is.close();
					}

					ref = new BitmapRef(image, mRefQueue);
					mBitmaps.put(path, ref);
				}
			}
		}
		catch (Exception e)
		{
			image = null;
		}
		return image;
	}

	/** A resource bitmap with the default decoding options, kept like the others. */
	public Bitmap getBitmap(int ResId)
	{
		return getBitmap(ResId, null);
	}

	public Bitmap getBitmap(int ResId, BitmapFactory.Options options)
	{
		Bitmap image = null;
		// The id is stored as its decimal text, in the same table as the path keys.
		String strKey = Integer.toString(ResId);

		BitmapRef ref = mBitmaps.get(strKey);
		if (ref != null)
			image = ref.get();

		if (image == null || image.isRecycled())
		{
			// 虽然有Key，没有图
			mBitmaps.remove(strKey);

			Resources r = APP.getAppContext().getResources();
			image = BitmapFactory.decodeResource(r, ResId, options);
			ref = new BitmapRef(image, mRefQueue);
			mBitmaps.put(strKey, ref);
		}

		return image;
	}
	
	public interface BitmapCreate
	{
		public Bitmap createBitmap ();
	}
	
	public Bitmap getBitmap (BitmapCreate creater, String key) {
		Bitmap image = null;
		String strKey = key;

		BitmapRef ref = mBitmaps.get(strKey);
		if (ref != null)
			image = ref.get();

		if (image == null || image.isRecycled())
		{
			// 虽然有Key，没有图
			mBitmaps.remove(strKey);
			// The creator is called only on a miss, and its result, even null, is cached under the
			// key.
			image = creater.createBitmap();
	
			ref = new BitmapRef(image, mRefQueue);
			mBitmaps.put(strKey, ref);
		}

		return image;
	}
	
	public Bitmap getBitmap(InputStream is, String key, BitmapFactory.Options options)
	{
		Bitmap image = null;
		String strKey = key;

		BitmapRef ref = mBitmaps.get(strKey);
		if (ref != null)
			image = ref.get();

		if (image == null || image.isRecycled())
		{
			// 虽然有Key，没有图
			mBitmaps.remove(strKey);
			image = BitmapFactory.decodeStream(is, null, options);
	
			ref = new BitmapRef(image, mRefQueue);
			mBitmaps.put(strKey, ref);
		}

		return image;
	}
	
	/**
	 * Returns the cached options for the file name if present; otherwise decodes the stream into
	 * the given options object, stores that same object and returns it.
	 */
	public BitmapFactory.Options getBitmapOptions(InputStream is, String fileName, BitmapFactory.Options options)
	{
		BitmapFactory.Options newOptions = mOptions.get(fileName);
		if(newOptions == null)
		{
			mOptions.remove(fileName);
			BitmapFactory.decodeStream(is, null, options);
			mOptions.put(fileName, options);
			newOptions = options;		
		}		
		return newOptions;
	}

	public void clearOptionsMap()
	{
		mOptions.clear();
	}

}
