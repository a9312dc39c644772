/*
 * Stand-in for the bundled SQLite build's compiled statement (fi.selbenix.richiesqlite3), which
 * cannot be had: hands on to Android's SQLiteStatement.
 */
package fi.selbenix.richiesqlite3.database.sqlite;

public final class SQLiteStatement {
  private final android.database.sqlite.SQLiteStatement statement;

  SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
    this.statement = statement;
  }

  public void bindString(int index, String value) {
    statement.bindString(index, value);
  }

  public void bindLong(int index, long value) {
    statement.bindLong(index, value);
  }

  public void bindBlob(int index, byte[] value) {
    statement.bindBlob(index, value);
  }

  public void bindNull(int index) {
    statement.bindNull(index);
  }

  public void clearBindings() {
    statement.clearBindings();
  }

  public void execute() {
    statement.execute();
  }

  public String simpleQueryForString() {
    return statement.simpleQueryForString();
  }
}
