/*
 * Base class for SQLite access through one DBHelper for the database "donut_ixleria.db" at version
 * 150514. Each write method is synchronized on the instance. It opens the writable database, does
 * its work and closes the helper in finally, so no connection is kept between calls. Failures are
 * printed and logged and turned into a return value of -1, 0 or false instead of being thrown.
 * Subclasses provide query.
 */
package com.ixleria.plugins.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixleria.plugins.util.LOG;

import java.util.List;

public abstract class DBControl
{
	protected DBHelper	dbHelper	= null;

	protected DBControl(Context context)
	{
		dbHelper = new DBHelper(context, "donut_ixleria.db", null, 150514);
	}

	/**
	 * 查询
	 * @param tableName 表名
	 * @param whereClause where条件 
	 * @return 对应的对象
	 */
	public abstract List<Object> query(String tableName, String whereClause);

	/**
	 * 进行普通插入操作
	 * @param tableName 表名
	 * @param cv ContentValues对象
	 * @return 该行对应的ID-RowId
	 */
	public synchronized long insert(String tableName, ContentValues cv)
	{
		// -1 is also what SQLiteDatabase.insert returns when a row is rejected, so callers see one
		// failure value for null input, exceptions and rejected rows.
		long mRowid = -1;

		if (cv == null)
		{
			return mRowid;
		}
		try
		{
			SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
			mRowid = mSQLiteDatabase.insert(tableName, null, cv);
			
		} catch (Exception e)
		{
			e.printStackTrace();
			LOG.e(DBControl.class, e + "");
		}
		finally
		{
			dbHelper.close();
		}

		return mRowid;
	}

	/**
	 * 批量插入
	 * @param tableName 表名
	 * @param cvList ContentValues所组成的链表
	 * @return 是否插入成功
	 */
	public synchronized boolean multiInsert(String tableName, List<ContentValues> cvList)
	{
		if (cvList == null || cvList.size() < 1)
		{
			return false;
		}

		SQLiteDatabase mSQLiteDatabase = null;
		try
		{
			mSQLiteDatabase = dbHelper.getWritableDatabase();
			mSQLiteDatabase.beginTransaction();
			for (int i = 0; i < cvList.size(); i++)
			{
				long tempRowid = mSQLiteDatabase.insert(tableName, null, cvList.get(i));
				// A row id below 1 counts as failure. Returning here skips
				// setTransactionSuccessful, so endTransaction in finally rolls back every row
				// already inserted. For example, with three values and a failure on the second,
				// the first is undone and false is returned.
				if (tempRowid < 1)
				{
					return false;
				}
			}

			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
			LOG.e(DBControl.class, e + "");
			return false;
		}
		finally
		{
			// Still null when getWritableDatabase threw, in which case no transaction was started
			// and none must be ended.
			if (mSQLiteDatabase != null)
			{
				mSQLiteDatabase.endTransaction();
			}
			dbHelper.close();
		}

		return true;
	}

	/**
	 * 删除SQL语句
	 * @param tableName 表名
	 * @param whereClause 删除的条件
	 * @return 收影响的行数
	 */
	public synchronized int delete(String tableName, String whereClause)
	{
		int mNum = 0;
		
		try
		{
			SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
			// The where clause goes in as given, with no bound arguments; a null clause deletes
			// every row of the table.
			mNum = mSQLiteDatabase.delete(tableName, whereClause, null);
		} catch (Exception e)
		{
			e.printStackTrace();
			LOG.e(DBControl.class, e + "");
		}
		finally
		{
			dbHelper.close();
		}

		return mNum;
	}

	/**
	 * 更新SQL语句
	 * @param tableName 表名
	 * @param whereClause 更新的条件
	 * @param cv ContentValues对象
	 * @return 受影响的行数
	 */
	public synchronized int update(String tableName, String whereClause, ContentValues cv)
	{
		int mNum = 0;

		// A null or empty where clause is refused, so this method never updates a whole table.
		if (cv == null || TextUtils.isEmpty(whereClause))
		{
			return mNum;
		}
		
		try
		{
			SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
			mNum = mSQLiteDatabase.update(tableName,cv,whereClause,null);
		} catch (Exception e)
		{
			e.printStackTrace();
			LOG.e(DBControl.class, e + "");
		}
		finally
		{
			dbHelper.close();
		}
		
		return mNum;
	}
	
	/**
	 * 批量更新
	 * @param tableName 表名
	 * @param columnName 唯一表示列名
	 * @param cvList 更新的数据
	 * @return 是否成功
	 */
	public synchronized boolean multiUpdate(String tableName,String columnName, List<ContentValues> cvList)
	{
		if (cvList == null || cvList.size() < 1)
		{
			return false;
		}
		
		SQLiteDatabase mSQLiteDatabase = null;
		try
		{
			mSQLiteDatabase = dbHelper.getWritableDatabase();
			mSQLiteDatabase.beginTransaction();
			for (int i = 0; i < cvList.size(); i++)
			{
				// Each ContentValues must include the key column itself, and its value becomes the
				// bound argument. For example, columnName "id" with id=5 updates WHERE id = ? with
				// "5". A value that matches no row gives 0 and rolls back the whole batch.
				int mNum = mSQLiteDatabase.update(tableName,cvList.get(i),columnName+" = ?",new String[] { cvList.get(i).getAsString(columnName) });
				
				if (mNum < 1)
				{
					return false;
				}
			}

			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
			LOG.e(DBControl.class, e + "");
			return false;
		}
		finally
		{
			if (mSQLiteDatabase != null)
			{
				mSQLiteDatabase.endTransaction();
			}
			dbHelper.close();
		}

		return true;
	}
	
	/**
	 * 执行SQL语句(比较危险的操作，请确保你的语句是正确的再进行操作)
	 * @param sql
	 */
	public synchronized void doSql(String sql)
	{
		// A null statement is ignored without a log entry; any other statement is logged before it
		// runs.
		if (sql != null)
		{
			LOG.d(DBControl.class, sql);
			try
			{
				SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
				mSQLiteDatabase.execSQL(sql);
			}catch (Exception e)
			{
				e.printStackTrace();
				LOG.e(DBControl.class, e + "");
			}
			finally
			{
				dbHelper.close();
			}
		}
	}
}
