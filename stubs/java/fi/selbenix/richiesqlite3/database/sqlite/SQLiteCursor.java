/*
 * Stand-in for the bundled SQLite build's cursor (fi.selbenix.richiesqlite3), which cannot be had.
 * The stand-in database hands out Android's own cursors, so no cursor is of this type and callers
 * that tune its window keep Android's default window.
 */
package fi.selbenix.richiesqlite3.database.sqlite;

import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

public class SQLiteCursor extends android.database.sqlite.SQLiteCursor {
  public SQLiteCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
    super(driver, editTable, query);
  }
}
