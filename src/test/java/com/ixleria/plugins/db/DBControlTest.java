/*
 * Exercises DBControl's insert, update, delete and batch methods through a subclass whose query
 * returns names ordered by id. The batch methods are checked to keep all rows or none, and to
 * return false rather than throw on empty input, a failing row or an unopenable database.
 */
package com.ixleria.plugins.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBControlTest
{
	/** 调用者的子类：query 返回匹配行的 name */
	static class Store extends DBControl
	{
		Store()
		{
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public List<Object> query(String tableName, String whereClause)
		{
			List<Object> rows = new ArrayList<>();
			// Ordering by id keeps the expected lists stable.
			Cursor c = dbHelper.getReadableDatabase().query(tableName, new String[] { "name" }, whereClause, null, null, null, "id");
			while (c.moveToNext())
			{
				rows.add(c.getString(0));
			}
			c.close();
			dbHelper.close();
			return rows;
		}
	}

	private final Store store = new Store();

	private static ContentValues row(int id, String name)
	{
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		return cv;
	}

	@Before
	public void setUp()
	{
		store.doSql("CREATE TABLE app (id INTEGER PRIMARY KEY, name TEXT)");
	}

	@Test
	public void insertGivesTheRowIdAndMinusOneForNull()
	{
		assertEquals(7, store.insert("app", row(7, "a")));
		// Null values insert nothing and give -1.
		assertEquals(-1, store.insert("app", null));
		assertEquals(Arrays.asList("a"), store.query("app", null));
	}

	@Test
	public void multiInsertKeepsAllRowsOrNone()
	{
		assertTrue(store.multiInsert("app", Arrays.asList(row(1, "a"), row(2, "b"))));
		// Row 1 already exists, so the whole batch rolls back and row 3 is not kept either.
		assertFalse(store.multiInsert("app", Arrays.asList(row(3, "c"), row(1, "dup"))));
		assertEquals(Arrays.asList("a", "b"), store.query("app", null));

		assertFalse(store.multiInsert("app", Collections.emptyList()));
		assertFalse(store.multiInsert("app", null));
	}

	@Test
	public void updateChangesMatchingRowsOnlyWithWhereAndValues()
	{
		store.multiInsert("app", Arrays.asList(row(1, "a"), row(2, "b")));
		ContentValues cv = new ContentValues();
		cv.put("name", "x");

		assertEquals(1, store.update("app", "id = 2", cv));
		// An empty where clause updates no rows rather than all; null values likewise give 0.
		assertEquals(0, store.update("app", "", cv));
		assertEquals(0, store.update("app", "id = 1", null));
		assertEquals(Arrays.asList("a", "x"), store.query("app", null));
	}

	@Test
	public void multiUpdateKeepsAllUpdatesOrNone()
	{
		store.multiInsert("app", Arrays.asList(row(1, "a"), row(2, "b")));

		assertTrue(store.multiUpdate("app", "id", Arrays.asList(row(1, "x"), row(2, "y"))));
		// id 9 matches no row, so the batch fails and row 1's change to z is undone; a missing
		// table fails the same way.
		assertFalse(store.multiUpdate("app", "id", Arrays.asList(row(1, "z"), row(9, "none"))));
		assertFalse(store.multiUpdate("none", "id", Arrays.asList(row(1, "z"))));
		// The key column is name: the row whose name is y (id 2) gets id 0, so ordered by id the
		// names are y, x.
		assertTrue(store.multiUpdate("app", "name", Arrays.asList(row(0, "y"))));
		assertEquals(Arrays.asList("y", "x"), store.query("app", null));
	}

	@Test
	public void batchesFailWhenTheDatabaseCannotOpen()
	{
		// A directory where the database file should be makes opening fail.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("donut_ixleria.db");
		file.delete();
		file.mkdir();

		assertFalse(store.multiInsert("app", Arrays.asList(row(1, "a"))));
		assertFalse(store.multiUpdate("app", "id", Arrays.asList(row(1, "a"))));
	}

	@Test
	public void deleteGivesTheNumberOfRowsGone()
	{
		store.multiInsert("app", Arrays.asList(row(1, "a"), row(2, "b"), row(3, "c")));

		// Ids 2 and 3 match, so 2 rows go.
		assertEquals(2, store.delete("app", "id > 1"));
		assertEquals(Arrays.asList("a"), store.query("app", null));
	}
}
