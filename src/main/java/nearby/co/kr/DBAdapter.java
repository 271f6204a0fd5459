/*
 * Wraps one SQLite file with two tables, login (username, password, seq) and uid (registration).
 * The helper creates both only when the file is first made. The constructor opens the file for
 * writing at once, so each instance holds an open database until close.
 */
package nearby.co.kr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the saved login (login) and the push registration id (uid).
 */
public class DBAdapter {

	private static final String DATABASE_NAME = "nearby.db";
	private static final int DATABASE_VERSION = 1;

	private final SQLiteOpenHelper helper;
	private final SQLiteDatabase db;

	public DBAdapter(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table login ( username text, password text, seq text )");
				db.execSQL("create table uid ( registration text )");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		db = helper.getWritableDatabase();
	}

	/**
	 * Runs the SQL text as given, with no bound arguments; the caller closes the returned Cursor.
	 */
	public Cursor excuteQuery(String sql) {
		return db.rawQuery(sql, null);
	}

	public void excuteSQL(String sql) {
		db.execSQL(sql);
	}

	public void close() {
		helper.close();
	}
}
