/*
 * Two-level image cache for Volley's ImageLoader. Bitmaps live in a HashMap until it holds ten;
 * then all of them are written as JPEG files in the app cache directory and the map is emptied.
 * Lookups check the map first, then a file named by the URL-encoded url. initilize must run before
 * either method, since it creates the map and sets the directory.
 */
package com.google.android.alliance.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class AllianceCache implements ImageLoader.ImageCache {
	private static AllianceCache cache;
	private String cacheDir;
	private HashMap<String, Bitmap> memory;

	public static AllianceCache getInstance() {
		if (cache == null)
			cache = new AllianceCache();
		return cache;
	}

	public void initilize(Context context) {
		memory = new HashMap<String, Bitmap>();
		cacheDir = context.getCacheDir().toString() + File.separator;
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		try {
			if (memory.containsKey(url)) // 检查内存缓存是否存在
				bitmap = memory.get(url);
			else { // 如果内存缓存不存在，检查文件是否存在
				// The url, URL-encoded, is the file name under the cache directory.
				File file = new File(cacheDir, URLEncoder.encode(url, "UTF-8"));
				if (file.exists())
					bitmap = BitmapFactory.decodeFile(file.toString());
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// Triggers only at exactly ten entries: the eleventh put writes ten files, clears the map
		// and leaves just the new bitmap, even if its url was already cached.
		if (memory.size() == 10) { // 超过缓存限制，则先全部转存到外存
			for (Iterator<String> it = memory.keySet().iterator(); it.hasNext();) {
				try {
					String name = it.next();
					Bitmap temp = memory.get(name);
					File file = new File(cacheDir, URLEncoder.encode(name, "UTF-8"));
					try (FileOutputStream stream = new FileOutputStream(file, false)) {
						temp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stream.flush();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			memory.clear(); // 清空内存缓存
		}
		memory.put(url, bitmap);
	}

}
