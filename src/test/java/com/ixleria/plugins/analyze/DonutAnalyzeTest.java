/*
 * Checks DonutAnalyze against a fresh local CountServer per test: count posts reach the server,
 * debug mode logs the server's answer or the error under the DonutAnalyze tag, and the MAC comes
 * from WifiManager. Each post runs on a background thread, so tests join it before asserting.
 */
package com.ixleria.plugins.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixleria.plugins.util.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import stubs.CountServer;

@RunWith(RobolectricTestRunner.class)
public class DonutAnalyzeTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private CountServer server;

	@Before
	public void setUp() throws Exception
	{
		server = new CountServer(0);
		// Must be set before posting, since each test's server gets a new port.
		Common.CONUT_ITEM_URL = "http://localhost:" + server.port() + "/count";
		DonutAnalyze.setDebug(true);
		DonutAnalyze.init(context);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** 等待 postCount 的上报线程结束 */
	private static void awaitPosts() throws InterruptedException
	{
		// Joins every live thread whose class is declared inside DonutAnalyze, waiting up to 10 s
		// each; all other threads are ignored.
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.getClass().getEnclosingClass() == DonutAnalyze.class)
			{
				t.join(10000);
			}
		}
	}

	private static List<String> logged()
	{
		List<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DonutAnalyze"))
		{
			msgs.add(item.msg);
		}
		return msgs;
	}

	@Test
	public void postCountDownCountsEachCallAndLogsTheAnswer() throws Exception
	{
		// The channel holds & and non-ASCII text, so the count only matches if the query string
		// was encoded.
		DonutAnalyze.postCountDown(context, "甜甜圈", "渠道&1");
		awaitPosts();
		DonutAnalyze.postCountDown(context, "甜甜圈", "渠道&1");
		awaitPosts();

		assertEquals(2, server.count("甜甜圈", "渠道&1"));
		// The second post gets the server's new total, 2, as its body.
		assertTrue(logged().contains("withReceiver get data:2"));
	}

	@Test
	public void postCountDownWithNoServerLogsTheError() throws Exception
	{
		// With the server stopped the connection fails, taking the error path.
		server.stop();
		DonutAnalyze.postCountDown(context, "app", "market");
		awaitPosts();

		assertTrue(logged().stream().anyMatch(m -> m.startsWith("withError get data:")));
	}

	@Test
	public void debugOffLogsNeitherAnswerNorError() throws Exception
	{
		DonutAnalyze.setDebug(false);
		DonutAnalyze.postCountDown(context, "app", "market");
		awaitPosts();
		// The first post reached the server (count 1); this stop makes the second fail, and with
		// debug off neither outcome is logged.
		server.stop();
		DonutAnalyze.postCountDown(context, "app", "market");
		awaitPosts();

		assertEquals(1, server.count("app", "market"));
		assertTrue(logged().stream().noneMatch(m -> m.startsWith("with")));
	}

	@Test
	public void getLocalMacAddressGivesTheWifiMac()
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("11:22:33:44:55:66");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

		assertEquals("11:22:33:44:55:66", DonutAnalyze.getLocalMacAddress(context));
	}
}
