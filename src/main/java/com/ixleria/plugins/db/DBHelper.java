/*
 * Opens the named SQLite database without creating or migrating anything: onCreate and onUpgrade
 * are empty, so tables exist only once callers create them.
 */
package com.ixleria.plugins.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类，不建表：调用者通过 DBControl.doSql 建自己的表
 */
public class DBHelper extends SQLiteOpenHelper
{
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
