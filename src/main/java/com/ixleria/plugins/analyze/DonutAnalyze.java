/*
 * Reports download counts to a remote URL on a background thread and keeps a single instance
 * created by init. postCountDown logs its arguments and passes them to postCount. postCount sends
 * them as the query parameters "downapp" and "fromapp" through CustomerHttpClient.get to
 * Common.CONUT_ITEM_URL. The reply or error comes back through a delegate that logs only while
 * isdebug is set. The private constructor stores the context in a static field, so the most recent
 * init decides which context is held.
 */
package com.ixleria.plugins.analyze;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ixleria.plugins.util.Common;
import com.ixleria.plugins.util.CustomerHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DonutAnalyze
{
	private static Context context;
	/**
	 * Read by the delegate callbacks inside postCount; it starts true, so replies and errors are
	 * logged until setDebug(false) is called.
	 */
	static boolean			isdebug	= true;
	private static DonutAnalyze donutAnalyze;

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文
	 */
	public static void init(Context context)
	{
		// Each call replaces the held instance and overwrites the static context with the new one.
		donutAnalyze= new DonutAnalyze(context);
	}

	/**
	 * @param context
	 * @return 獲取物理地址
	 */
	public static String getLocalMacAddress(Context context)
	{
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Takes the MAC from the current Wi-Fi connection info and returns whatever string
		// WifiInfo reports.
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	private DonutAnalyze(Context context)
	{
		DonutAnalyze.context = context;
	}

	public void postStart(String activityName)
	{

	}

	public void postStop(String activityName)
	{

	}

	public static void setDebug(boolean isdebug)
	{
		DonutAnalyze.isdebug = isdebug;
	}

	/**
	 * @param context
	 * @param name
	 * @param channel
	 */
	public static void postCountUnlock(Context context, String name, String channel)
	{

	}

	/**
	 * @param context
	 * @param name
	 * @param channel
	 */
	public static void postCountDown(Context context, String name, String channel)
	{
		Log.e("DonutAnalyze","name: channel:" +name+channel);
		postCount(name,channel);
	}
	public static void postCountOpen(Context context, String name, String channel)
	{

	}
	public static void postCount(final String name,final String channel)
	{
		new Thread()
		{
			public void run()
			{
				// Appending "" turns a null name or channel into the text "null" instead of a null
				// parameter value.
				NameValuePair downApp = new BasicNameValuePair("downapp", name + "");
				NameValuePair fromApp = new BasicNameValuePair("fromapp", channel + "");
				
			// The client is created and the get is issued inside the new thread, so the request
			// does not run on the caller's thread.
			CustomerHttpClient httpClient=new CustomerHttpClient();
			httpClient.setDelegate(new CustomerHttpClient.CustomerHTTPDelegate() {
				
				@Override
				public void withReceiver(String data) {
					if (isdebug)
						Log.e("DonutAnalyze", "withReceiver get data:"+ data);
				}
				
				@Override
				public void withError(String data) {
					if (isdebug)
						Log.e("DonutAnalyze", "withError get data:"+ data);
				}
			});
				httpClient.get(Common.CONUT_ITEM_URL, downApp, fromApp);
			};
		}.start();
	
	}
}
