/*
 * Stores bound Weibo accounts in a SQLite table keyed by weibo type, so there is at most one row
 * per type. The open helper creates the table on first use. save replaces a row by that key, while
 * delete and getUserInfo select by it. getUserList returns every row ordered by type, and all
 * reads go through query, which maps columns to UserBean by position.
 */
package cn.obrodex.dataaccess.daoimpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.obrodex.dataaccess.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound Weibo accounts, at most one of each weibo type.
 */
public class UserDaoimpl {

	private static final String TABLE = "weibo_user";

	private SQLiteOpenHelper helper;

	public UserDaoimpl(Context context) {
		// Database version 1 with an empty onUpgrade, so raising the version alone leaves an
		// existing table as it is.
		helper = new SQLiteOpenHelper(context, "weibo.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// weibo_type as primary key is what lets INSERT OR REPLACE in save overwrite an
				// earlier binding of the same type. Column order here must match the eight
				// placeholders in save and the positional reads in query.
				db.execSQL("CREATE TABLE " + TABLE + " (weibo_type INTEGER PRIMARY KEY,"
						+ " weibo_user_name TEXT, weibo_user_id TEXT, oauth_token TEXT,"
						+ " oauth_token_secret TEXT, profile_image TEXT, expires_in INTEGER,"
						+ " add_time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Keeps the binding, in place of any earlier one of its weibo type. */
	public void save(UserBean user) {
		// Values are bound by position. For example, a Tencent binding writes 2 into weibo_type
		// and replaces any row that already has weibo_type 2.
		helper.getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO " + TABLE + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { user.getWeiboType(), user.getWeiboUserName(),
						user.getWeiboUserId(), user.getOauthToken(),
						user.getOauthTokenSecret(), user.getProfileImage(),
						user.getExpiresIn(), user.getAddTime() });
	}

	/** Returns how many bindings were deleted. */
	public int delete(int weiboType) {
		// SQLiteDatabase.delete returns the number of rows removed. With weibo_type as the key
		// this is 0 when no binding of that type existed and otherwise 1.
		return helper.getWritableDatabase().delete(TABLE, "weibo_type = ?",
				new String[] { String.valueOf(weiboType) });
	}

	/** The binding of that weibo type, or null. */
	public UserBean getUserInfo(int weiboType) {
		List<UserBean> users = query("weibo_type = ?",
				new String[] { String.valueOf(weiboType) });
		// The primary key guarantees at most one row, so the first element is the whole answer.
		return users.isEmpty() ? null : users.get(0);
	}

	public List<UserBean> getUserList() {
		return query(null, null);
	}

	private List<UserBean> query(String selection, String[] selectionArgs) {
		// Null columns selects every column in table order, which the positional getters below
		// rely on. Rows come sorted by weibo_type, so Sina (1) comes before Tencent (2).
		Cursor c = helper.getReadableDatabase().query(TABLE, null, selection,
				selectionArgs, null, null, "weibo_type");
		List<UserBean> users = new ArrayList<UserBean>();
		while (c.moveToNext()) {
			users.add(new UserBean(c.getInt(0), c.getString(1), c.getString(2),
					c.getString(3), c.getString(4), c.getString(5), c.getLong(6),
					c.getInt(7)));
		}
		// The cursor is closed before returning; the list holds UserBean objects built from the
		// row values.
		c.close();
		return users;
	}
}
