/*
 * Thin wrappers over android.util.Log that use the given class's simple name as the tag.
 */
package com.ixleria.plugins.util;

import android.util.Log;

public class LOG
{
	public static void e(Class<?> cls, String msg)
	{
		Log.e(cls.getSimpleName(), msg);
	}

	public static void d(Class<?> cls, String msg)
	{
		Log.d(cls.getSimpleName(), msg);
	}
}
