/*
 * Static helpers around ContentResolver queries and updates, each building a small projection,
 * reading either the first row or every row, and returning plain Java values. Each method that
 * opens a cursor closes it through MiscUtils.closeCursor in a finally block, even on early return.
 * Failures are logged and turned into sentinels: -1 for count, max and update, the caller's
 * default for single values, and null for list and map queries. idInClause and toggleSortOrder
 * build selection and sort strings to pass into these queries. No state is shared between calls.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ContentUtils {
	// Counts all rows of the uri, no selection.
	public static int queryMax(Context context, Uri uri) {
		// Delegates to queryCount with no selection, so the result is the row count, or -1 on
		// failure, not a column maximum.
		return queryCount(context, uri, null, null);
	}
	
	public static int queryMax(Context context, Uri uri, String maxColumn, String where, String[] whereArgs) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		// The aggregate is passed as a projection column, so the provider must accept SQL
		// expressions there; the query yields a single row.
		String[] cols = new String[] {
			"max(" + maxColumn + ")"
		};
		
		try {
			c = cr.query(uri, cols, where, whereArgs, null);
			if(c != null && c.moveToFirst()) {
				int max = c.getInt(0);
				return max;
			}
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error max", e);
		}
		finally {
			MiscUtils.closeCursor(c);
		}
		// Reached on exception or a null or empty cursor, so callers cannot tell this from a real
		// maximum of -1.
		return -1;
	}
	
	/**
	 * Returns the row count reported by ContentResolver.update, or -1 if the update threw.
	 */
	public static int updateInt(Context context, Uri uri, String intColumn, String where, String[] whereArgs, int intVal) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv;
		
		cv = new ContentValues(1);
		cv.put(intColumn, intVal);
		
		try {
			int updated = cr.update(uri, cv, where, whereArgs);
			return updated;
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error setting int", e);
		}
		
		return -1;
	}
	
	/**
	 * Same as updateInt but stores a long; the intColumn parameter names the target column.
	 */
	public static int updateLong(Context context, Uri uri, String intColumn, String where, String[] whereArgs, long longVal) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv;
		
		cv = new ContentValues(1);
		cv.put(intColumn, longVal);
		
		try {
			int updated = cr.update(uri, cv, where, whereArgs);
			return updated;
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error setting long", e);
		}
		
		return -1;
	}
	
	/**
	 * Only the first row is read, so sortOrder decides which row wins, e.g. "date DESC" returns
	 * the newest value. No rows, a SQL NULL or an exception all yield defVal.
	 */
	public static int queryInt(Context context, Uri uri, String intColumn, String where, String[] whereArgs, String sortOrder, int defVal) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		String[] cols = new String[] {
			intColumn	
		};
		
		try {
			c = cr.query(uri, cols, where, whereArgs, sortOrder);
			if(c != null && c.moveToFirst() && !c.isNull(0)) {
				int val = c.getInt(0);
				return val;
			}
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error getting int", e);
		}
		finally {
			MiscUtils.closeCursor(c);
		}
		
		return defVal;
	}
	
	/**
	 * Projects count(*) so the provider returns one row holding the number of matches; -1 means
	 * the query failed or returned no cursor.
	 */
	public static int queryCount(Context context, Uri uri, String where, String[] whereArgs) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		String[] cols = new String[] {
				"count(*)"
		};
		
		try {
			c = cr.query(uri, cols, where, whereArgs, null);
			if(c != null && c.moveToFirst()) {
				int count = c.getInt(0);
				return count;
			}
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error counting matches", e);
		}
		finally {
			MiscUtils.closeCursor(c);
		}
		return -1;
	}
	
	/**
	 * Long counterpart of queryInt: first row under sortOrder, defVal for no rows, NULL or
	 * exception.
	 */
	public static long queryLong(Context context, Uri uri, String longColumn, String where, String[] whereArgs, String sortOrder, long defVal) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		String[] cols = new String[] {
			longColumn	
		};
		
		try {
			c = cr.query(uri, cols, where, whereArgs, sortOrder);
			if(c != null && c.moveToFirst() && !c.isNull(0)) {
				long val = c.getLong(0);
				return val;
			}
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error getting long", e);
		}
		finally {
			MiscUtils.closeCursor(c);
		}
		
		return defVal;
	}
	
	public static String queryString(Context context, Uri uri, String stringColumn, String where, String[] whereArgs, String sortOrder, String defVal) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		String[] cols = new String[] {
			stringColumn	
		};
		
		try {
			c = cr.query(uri, cols, where, whereArgs, sortOrder);
			// Unlike the numeric readers there is no isNull check, so a NULL in the first row is
			// returned as whatever getString gives rather than defVal.
			if(c != null && c.moveToFirst()) {
				String val = c.getString(0);
				return val;
			}
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error getting string", e);
		}
		finally {
			MiscUtils.closeCursor(c);
		}
		
		return defVal;
	}
	
	/**
	 * DESC is checked first: "name" becomes "name DESC", "name ASC" becomes "name DESC", "name
	 * DESC" becomes "name". replace hits every occurrence, so "a DESC, b DESC" becomes "a, b".
	 * sortOrder must be non-null.
	 */
	public static String toggleSortOrder(String sortOrder) {
		int desc = sortOrder.indexOf(" DESC");
		int asc = sortOrder.indexOf(" ASC");
		
		if(desc != -1) {
			return sortOrder.replace(" DESC", "");
		}
		if(asc != -1) {
			return sortOrder.replace(" ASC", " DESC");
		}
		
		return sortOrder + " DESC";
	}
	
	/**
	 * For [3, 7] this builds "_id IN (3,7)"; a null or empty list returns null, which as a
	 * selection filters nothing.
	 */
	public static String idInClause(ArrayList<Long> libs) {
		String selection = null;
		if(libs != null && libs.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(BaseColumns._ID);
			sb.append(" IN (");
			for(Long lib : libs) {
				sb.append(lib);
				sb.append(",");
			}
			// Drops the comma left after the last id.
			sb.setLength(sb.length() - 1);
			sb.append(")");
			selection = sb.toString();
		}
		return selection;
	}
	
	/**
	 * Each row becomes (long value, String[2]); the array is always length 2, with slot 1 left
	 * null when stringCol2 is null.
	 */
	public static ArrayList<Pair<Long, String[]>> queryPairs(Context context, Uri uri, String longCol, String stringCol1, String stringCol2, String where, String[] whereArgs, String sortOrder) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		
		String[] dataCols;
		if(stringCol2 == null) {
			dataCols = new String[] { longCol, stringCol1 };
		}
		else {
			dataCols = new String[] { longCol, stringCol1, stringCol2 };
		}
		
		try {
			c = cr.query(uri, dataCols, where, whereArgs, sortOrder);
			// A null cursor returns null, while a query with no matches returns an empty list.
			if(c == null) return null;
			
			ArrayList<Pair<Long, String[]>> items = new ArrayList<Pair<Long, String[]>>();
			
			while(c.moveToNext()) {
				long id = c.getLong(0);
				String[] strs = new String[2];
				strs[0] = c.getString(1);
				if(stringCol2 != null) {
					strs[1] = c.getString(2);
				}
				Pair<Long, String[]> pair = new Pair<Long, String[]>(id, strs);
				items.add(pair);
			}
			
			return items;
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error getting items", e);
		}
		finally {
			MiscUtils.closeCursor(c);
		}
		return null;
	}
	
	/**
	 * Collects the first column of every row in cursor order; null on a null cursor or exception.
	 */
	public static ArrayList<String> queryStrings(Context context, Uri uri, String stringCol, String where, String[] whereArgs, String sortOrder) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		
		String[] dataCols = new String[] { stringCol };
		
		try {
			c = cr.query(uri, dataCols, where, whereArgs, sortOrder);
			if(c == null) return null;
			
			ArrayList<String> items = new ArrayList<String>();
			
			while(c.moveToNext()) {
				String string = c.getString(0);
				items.add(string);
			}
			
			return items;
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error getting strings", e);
		}
		finally {
			MiscUtils.closeCursor(c);
		}
		return null;
	}
	
	/**
	 * Receives each value read by forEachLong, one call per row.
	 */
	public interface LongCallback {
		public void onValue(long id);
	}
	
	/**
	 * Calls the callback once per row in sortOrder. An exception thrown by the callback is caught
	 * and logged, which stops iteration; the cursor is still closed.
	 */
	public static void forEachLong(Context context, Uri uri, String longCol, String where, String[] whereArgs, String sortOrder, LongCallback callback) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		
		String[] dataCols = new String[] { longCol };
		
		try {
			c = cr.query(uri, dataCols, where, whereArgs, sortOrder);
			if(c == null) return;
			
			while(c.moveToNext()) {
				long id = c.getLong(0);
				
				callback.onValue(id);
			}
			
			return;
		}
		catch(Exception e) {
			Log.e("ContentUtils", "for each long error", e);
		}
		finally {
			MiscUtils.closeCursor(c);
		}
		return;
	}
	
	public static HashMap<Long, String> queryIdMap(Context context, Uri uri, String col, String where, String[] whereArgs, String sortOrder) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		
		String[] dataCols = new String[] {
			BaseColumns._ID,
			col
		};
		
		try {
			c = cr.query(uri, dataCols, where, whereArgs, sortOrder);
			if(c == null) return null;
			
			// LinkedHashMap keeps the rows in sortOrder; a repeated _id overwrites the earlier
			// value but keeps its original position.
			HashMap<Long, String> results = new LinkedHashMap<Long, String>();
			
			while(c.moveToNext()) {
				long id = c.getLong(0);
				String val = c.getString(1);
				results.put(id, val);
			}
			
			return results;
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error getting items", e);
		}
		finally {
			MiscUtils.closeCursor(c);
		}
		return null;
	}
	
	/**
	 * Reads the first column of every row as a long in cursor order; null on a null cursor or
	 * exception, empty list when nothing matches.
	 */
	public static ArrayList<Long> queryLongs(Context context, Uri uri, String longCol, String where, String[] whereArgs, String sortOrder) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		
		String[] dataCols = new String[] { longCol };
		
		try {
			c = cr.query(uri, dataCols, where, whereArgs, sortOrder);
			if(c == null) return null;
			
			ArrayList<Long> items = new ArrayList<Long>();
			
			while(c.moveToNext()) {
				long l = c.getLong(0);
				items.add(l);
			}
			
			return items;
		}
		catch(Exception e) {
			Log.e("ContentUtils", "error getting longs", e);
		}
		finally {
			MiscUtils.closeCursor(c);
		}
		return null;
	}
}
