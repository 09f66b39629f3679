/*
 * Drives the library end to end as an app would: it posts two download counts to a local
 * CountServer and waits for both, prints the device MAC, starts a download and reads its state,
 * then runs insert, batch insert, update, query and delete through a DBControl subclass. Results
 * are printed, not asserted.
 */
package com.ixleria.plugins;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.ixleria.plugins.analyze.DonutAnalyze;
import com.ixleria.plugins.db.DBControl;
import com.ixleria.plugins.download.DownLoadCallSystem;
import com.ixleria.plugins.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.CountServer;

/**
 * 示例：像一个应用那样使用本库，在 Robolectric 中运行：mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	/** 调用者的子类：query 返回匹配行的 name */
	static class AppStore extends DBControl
	{
		AppStore(Application context)
		{
			super(context);
		}

		@Override
		public List<Object> query(String tableName, String whereClause)
		{
			List<Object> rows = new ArrayList<>();
			// Reads only the name column; a null whereClause selects every row, and with no
			// orderBy the row order is whatever SQLite returns.
			Cursor c = dbHelper.getReadableDatabase().query(tableName, new String[] { "name" }, whereClause, null, null, null, null);
			while (c.moveToNext())
			{
				rows.add(c.getString(0));
			}
			c.close();
			// Closes the helper after each query; the next call reopens it.
			dbHelper.close();
			return rows;
		}
	}

	@Test
	public void run() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();

		CountServer server = new CountServer(0);
		// Repoint the count URL at the server's chosen port before any count is posted.
		Common.CONUT_ITEM_URL = "http://localhost:" + server.port() + "/count";
		DonutAnalyze.init(context);
		DonutAnalyze.postCountDown(context, "甜甜圈", "market");
		DonutAnalyze.postCountDown(context, "小游戏", "market");
		// Posting is asynchronous, so poll until the server has seen both counts.
		while (server.count("甜甜圈", "market") + server.count("小游戏", "market") < 2)
		{
			Thread.sleep(50);
		}
		System.out.println("counts: 甜甜圈/market=" + server.count("甜甜圈", "market") + " 小游戏/market=" + server.count("小游戏", "market"));
		server.stop();

		System.out.println("mac: " + DonutAnalyze.getLocalMacAddress(context));

		String url = "http://example.com/apps/game.apk";
		DownLoadCallSystem down = new DownLoadCallSystem(context);
		down.DownWithURL("游戏", url);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + ", checkDownState: " + down.checkDownState(url));

		AppStore store = new AppStore(context);
		store.doSql("CREATE TABLE app (id INTEGER PRIMARY KEY, name TEXT)");
		ContentValues one = new ContentValues();
		one.put("name", "甜甜圈");
		System.out.println("insert: " + store.insert("app", one));
		ContentValues two = new ContentValues();
		two.put("name", "小游戏");
		ContentValues three = new ContentValues();
		three.put("name", "计算器");
		System.out.println("multiInsert: " + store.multiInsert("app", Arrays.asList(two, three)));
		ContentValues renamed = new ContentValues();
		renamed.put("name", "大游戏");
		// Rows got ids 1, 2, 3 in insert order, so id = 2 renames 小游戏 to 大游戏 and prints 1.
		System.out.println("update: " + store.update("app", "id = 2", renamed));
		System.out.println("query: " + store.query("app", null));
		// Removes ids 2 and 3, printing 2 and leaving only 甜甜圈.
		System.out.println("delete: " + store.delete("app", "id > 1"));
		System.out.println("query: " + store.query("app", null));
	}
}
