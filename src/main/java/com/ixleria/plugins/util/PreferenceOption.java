/*
 * Stores each download URL's DownloadManager id in the private preferences file donut_download,
 * keyed by the exact URL string.
 */
package com.ixleria.plugins.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存每个下载链接对应的 DownloadManager 下载ID
 */
public class PreferenceOption
{
	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("donut_download", Context.MODE_PRIVATE);
	}

	/**
	 * @return 下载ID，没有记录时为 -1
	 */
	public static long getDownMap(Context context, String url)
	{
		return prefs(context).getLong(url, -1);
	}

	public static void saveDownMap(Context context, String url, long id)
	{
		// apply updates memory at once and writes to disk later, so an immediate getDownMap
		// already sees the id.
		prefs(context).edit().putLong(url, id).apply();
	}

	public static void removeDownId(Context context, String url)
	{
		prefs(context).edit().remove(url).apply();
	}
}
