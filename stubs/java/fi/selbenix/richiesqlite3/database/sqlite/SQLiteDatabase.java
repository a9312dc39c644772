/*
 * Stand-in for the bundled SQLite build (fi.selbenix.richiesqlite3, SQLite's Android bindings under
 * the maker's package), which cannot be had: the called members over android.database.sqlite,
 * which Robolectric runs. Open flags are SQLite's own (1 read-only, 2 read-write, 4 create).
 */
package fi.selbenix.richiesqlite3.database.sqlite;

import android.database.Cursor;

public final class SQLiteDatabase {
  public static final int OPEN_READONLY = 1;
  public static final int OPEN_CREATE = 4;

  /** The bundled build's cursor factory; callers pass null for the default cursors. */
  public interface CursorFactory {}

  private final android.database.sqlite.SQLiteDatabase database;

  private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
    this.database = database;
  }

  public static SQLiteDatabase openDatabase(String path, CursorFactory factory, int flags) {
    int androidFlags = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS
        | ((flags & OPEN_READONLY) != 0 ? android.database.sqlite.SQLiteDatabase.OPEN_READONLY : 0)
        | ((flags & OPEN_CREATE) != 0 ? android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY : 0);
    return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, androidFlags));
  }

  public static SQLiteDatabase openOrCreateDatabase(String path, CursorFactory factory) {
    return openDatabase(path, factory, 2 | OPEN_CREATE);
  }

  public Cursor rawQuery(String sql, String[] selectionArgs) {
    return database.rawQuery(sql, selectionArgs);
  }

  public void execSQL(String sql) {
    database.execSQL(sql);
  }

  public SQLiteStatement compileStatement(String sql) {
    return new SQLiteStatement(database.compileStatement(sql));
  }

  public void beginTransaction() {
    database.beginTransaction();
  }

  public void setTransactionSuccessful() {
    database.setTransactionSuccessful();
  }

  public void endTransaction() {
    database.endTransaction();
  }

  public void close() {
    database.close();
  }
}
