/*
 * Helpers for SQLite schema maintenance: rebuilding a table with a new column list, adding a
 * missing column, running a SQL script from assets in one transaction, and inspecting
 * sqlite_master and table_info. The static initializer loads a native library and looks up
 * EventLog and SQLiteDatabase members by reflection, storing the results in static fields. Most
 * helpers format the table name straight into the SQL text, while getTableSql binds it as a
 * parameter.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

public final class SqliteUtils {
  private static final String[] SCHEMA_TYPES = { "table", "index", "view", "trigger" };
  private static Method readEventsMethod = null;
  private static Method getDataMethod = null;
  private static Method getTimeNanosMethod = null;
  /**
   * Stays -1 when the reflective lookup does not get that far.
   */
  private static int eventDbCorrupt = -1;
  private static boolean nativeLoaded = false;

  static {
    try {
      System.loadLibrary("sqlite-utils");
      nativeLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      Log.e("SQLiteUtils", "error loading native SQLite library");
    }

    // readEventsMethod is set first and reset to null on any later failure, so it is non-null only
    // when every lookup in this block succeeded.
    try {
      Class eventLogClazz = Class.forName("android.util.EventLog");
      readEventsMethod = eventLogClazz.getDeclaredMethod("readEvents", new Class[] {
          int[].class, Collection.class
      });
      Class eventClazz = Class.forName("android.util.EventLog$Event");
      getDataMethod = eventClazz.getDeclaredMethod("getData");
      getTimeNanosMethod = eventClazz.getDeclaredMethod("getTimeNanos");
      Class sqliteDbClazz = Class.forName("android.database.sqlite.SQLiteDatabase");
      Field eventDbCorruptField = sqliteDbClazz.getDeclaredField("EVENT_DB_CORRUPT");
      eventDbCorruptField.setAccessible(true);
      eventDbCorrupt = (Integer) eventDbCorruptField.get(null);
    } catch (Exception e) {
      Log.e("SQLiteUtils", "EventLog error", e);
      readEventsMethod = null;
    }
  }

  /**
   * Rows are moved with SELECT *, so localColumnPart must define the same number of columns, in
   * the same order, as the current table. The order is: copy to the _Temp table, drop, recreate,
   * copy back, drop the temp table.
   */
  public static void rebuildTable(SQLiteDatabase db, String table, String localColumnPart) {
    db.execSQL(String.format("CREATE TEMPORARY TABLE %s_Temp (%s)", table, localColumnPart));
    db.execSQL(String.format("INSERT INTO %s_Temp SELECT * FROM %s", table, table));
    db.execSQL(String.format("DROP TABLE %s", table));
    db.execSQL(String.format("CREATE TABLE %s (%s)", table, localColumnPart));
    db.execSQL(String.format("INSERT INTO %s SELECT * FROM %s_Temp", table, table));
    db.execSQL(String.format("DROP TABLE %s_Temp", table));
  }

  public static void addColumnIfMissing(SQLiteDatabase db, String table, String columnPart,
      String fullColumnDef) {
    // The limit "1" reads at most one row; the cursor's column names are enough to test for the
    // column, even on an empty table.
    Cursor curs = db.query(table, null, null, null, null, null, null, "1");
    if (curs != null) {
      try {
        int cidx = curs.getColumnIndex(columnPart);
        if (cidx == -1) {
          Log.d("SQLiteUtils", "altering table to add column");
          // fullColumnDef is placed after the column name, so it holds only the type and
          // constraints, for example "INTEGER DEFAULT 0".
          db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", table, columnPart,
              fullColumnDef));
        } else {
          Log.d("SQLiteUtils", "already has column");
        }
      } finally {
        curs.close();
      }
    } else {
      Log.d("SQLiteUtils", "no cursor");
    }
  }

  // A statement ends at a line ending in ';', or at "END;" once a BEGIN block has started.
  public static boolean executeSqlAsset(Context context, SQLiteDatabase db, String fileName) {
    // Everything runs in one transaction. A read error, or an SQLiteException escaping execSQL,
    // reaches endTransaction without setTransactionSuccessful and rolls back every earlier
    // statement.
    db.beginTransaction();
    BufferedReader reader = null;

    try {
      reader = new BufferedReader(
          new InputStreamReader(context.getAssets().open(fileName)));
      String line = null;
      boolean multiline = false;
      StringBuilder queryBuilder = new StringBuilder();

      while ((line = reader.readLine()) != null) {
        line = line.trim();
        // Only whole lines that begin with "--" after trimming are skipped.
        if (line.startsWith("--")) {
          continue;
        }

        queryBuilder.append(line).append("\n");
        // A trigger written as "... BEGIN", "UPDATE b SET x = 1;", "END;" is buffered until the
        // END; line and then sent as one statement. Once multiline is set, the inner ';' does not
        // end it.
        if (line.contains("BEGIN")) {
          multiline = true;
        }

        if ((!multiline && line.endsWith(";")) || line.contains("END;")) {
          String sql = queryBuilder.toString();

          try {
            db.execSQL(sql);
          } catch (SQLiteException e) {
            // A duplicate-column error from ALTER TABLE ... ADD COLUMN is swallowed, so a script
            // can be rerun on a database that already has the column. Any other error propagates.
            boolean alterTableStatement = sql.startsWith("ALTER TABLE")
                && sql.contains("ADD COLUMN")
                && e.getMessage().contains("duplicate column name");
            if (!alterTableStatement) {
              throw e;
            }
          }

          queryBuilder.setLength(0);
          multiline = false;
        }
      }

      // Leftover text without a terminator is only logged: it is not executed, and the transaction
      // still commits.
      if (queryBuilder.length() > 0) {
        Log.d("SQLiteUtils", "WARNING: trailing characters in sql program");
      }

      db.setTransactionSuccessful();
      return true;
    } catch (IOException e) {
      Log.e("SQLiteUtils", "couldn't read sql file", e);
      return false;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          Log.e("SQLiteUtils", "couldn't close sql file", e);
        }
      }
      db.endTransaction();
    }
  }

  public static boolean tableExists(SQLiteDatabase db, String tableName) {
    boolean result = false;
    // table_info returns one row per column, and none for a missing table.
    Cursor curs = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
    if (curs != null) {
      try {
        boolean exists = curs.getCount() > 0;
        result = exists;
      } finally {
        curs.close();
      }
    }

    return result;
  }

  /**
   * Returns the CREATE TABLE text, or null when no table of that name exists.
   */
  public static String getTableSql(SQLiteDatabase db, String tableName) {
    String sql = null;
    Cursor curs = db.rawQuery("SELECT sql FROM sqlite_master WHERE type=\'table\' AND name=?",
        new String[] { tableName });
    if (curs != null) {
      try {
        if (curs.moveToFirst()) {
          sql = curs.getString(0);
        }
      } finally {
        curs.close();
      }
    }

    return sql;
  }

  public static boolean columnDefinitionContains(SQLiteDatabase db, String tableName,
      String columnName, String constraint) {
    String sql = getTableSql(db, tableName);
    if (sql == null) {
      throw new SQLiteException("could not get sql for table: " + tableName);
    } else {
      // 40 and 41 are the char codes for '(' and ')'; the column list is taken between the first
      // '(' and the last ')'.
      int sqlParenIdx = sql.indexOf(40);
      int sqlCloseParenIdx = sql.lastIndexOf(41);
      if (sqlParenIdx != -1 && sqlCloseParenIdx != -1) {
        String columnDefsSql = sql.substring(sqlParenIdx + 1, sqlCloseParenIdx);
        String[] columns = columnDefsSql.split(",");
        int i = 0;

        for (int len = columns.length; i < len; ++i) {
          String columnDef = columns[i];
          // Definitions are split on commas, then on single spaces. The first token is matched to
          // columnName case-sensitively, and each later token to constraint ignoring case. For
          // example, "name TEXT NOT NULL" with constraint "null" gives true. The first matching
          // column decides the result.
          String[] columnDefParts = columnDef.trim().split(" ");
          if (columnDefParts[0].equals(columnName)) {
            int j = 1;

            for (int jlen = columnDefParts.length; j < jlen; ++j) {
              if (columnDefParts[j].equalsIgnoreCase(constraint)) {
                return true;
              }
            }

            return false;
          }
        }

        throw new SQLiteException("table \'" + tableName + "\' does not have column " + columnName);
      } else {
        throw new SQLiteException("invald sql for table: " + tableName);
      }
    }
  }
}
