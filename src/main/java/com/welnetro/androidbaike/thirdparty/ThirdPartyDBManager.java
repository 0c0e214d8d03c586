/*
 * Stores, for each app user, one row per third-party platform with its bound token, account,
 * binding flag and enabled flag, in a SQLite table. Call insertBasic for a user first to create
 * the rows. bind and setBeUsed then only update existing rows, and getInforDBList reads them back
 * as ThirdPartyShowObject rows. All public data methods are synchronized on the shared instance.
 */
package com.welnetro.androidbaike.thirdparty;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方平台绑定信息数据库
 */
public class ThirdPartyDBManager extends SQLiteOpenHelper {
	private static final String TABLE = "third_party";
	/**
	 * Shared instance, replaced by getInstance when a different application context arrives.
	 */
	private static ThirdPartyDBManager instance;
	private final Context appContext;

	private ThirdPartyDBManager(Context context) {
		super(context, "thirdparty.db", null, 1);
		appContext = context;
	}

	/**
	 * Always keyed on the application context, so passing an Activity does not keep that Activity
	 * referenced.
	 */
	public static synchronized ThirdPartyDBManager getInstance(Context context) {
		// 应用换了（如测试里重建）才重新打开
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new ThirdPartyDBManager(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite key (user_id, id) allows one row per user and platform, which insertBasic
		// relies on to skip rows that already exist. token and account stay null until bind.
		db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT, id INTEGER, name TEXT, binding_state INTEGER,"
				+ " be_used INTEGER, token TEXT, account TEXT, PRIMARY KEY (user_id, id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 该用户没有记录时插入五个平台（id 0..4） */
	public synchronized void insertBasic(String userId) {
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < ThirdPartyShowObject.NAMES.length; i++) {
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("id", i);
			values.put("name", ThirdPartyShowObject.NAMES[i]);
			values.put("binding_state", 0);
			values.put("be_used", 0);
			// CONFLICT_IGNORE keeps any existing row unchanged, so calling this again never
			// duplicates rows or clears a binding. Rows with ids 0 to NAMES.length-1 are inserted,
			// so 0 to 4 for five names.
			db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/** 该用户的平台列表，按id排序 */
	public synchronized List<ThirdPartyShowObject> getInforDBList(String userId) {
		List<ThirdPartyShowObject> list = new ArrayList<ThirdPartyShowObject>();
		// Ordered by id, so when all rows from insertBasic exist, the list position equals the
		// platform id. An unknown user gives an empty list.
		Cursor c = getReadableDatabase().query(TABLE, null, "user_id=?", new String[] { userId }, null, null, "id");
		while (c.moveToNext()) {
			ThirdPartyShowObject obj = new ThirdPartyShowObject();
			obj.setId(c.getInt(c.getColumnIndexOrThrow("id")));
			obj.setName(c.getString(c.getColumnIndexOrThrow("name")));
			obj.setBinding_state(c.getInt(c.getColumnIndexOrThrow("binding_state")));
			obj.setBe_used(c.getInt(c.getColumnIndexOrThrow("be_used")));
			obj.setAccess_token(c.getString(c.getColumnIndexOrThrow("token")));
			obj.setAccount(c.getString(c.getColumnIndexOrThrow("account")));
			list.add(obj);
		}
		c.close();
		return list;
	}

	/** 绑定：记下token和账号，并启用 */
	public synchronized void bind(String userId, int id, String token, String account) {
		ContentValues values = new ContentValues();
		values.put("binding_state", 1);
		values.put("be_used", 1);
		values.put("token", token);
		values.put("account", account);
		// Sets both flags to 1. If insertBasic has not run for this user, no row matches and
		// nothing is stored.
		update(userId, id, values);
	}

	/** 启用/停用 */
	public synchronized void setBeUsed(String userId, int id, int beUsed) {
		ContentValues values = new ContentValues();
		values.put("be_used", beUsed);
		update(userId, id, values);
	}

	private void update(String userId, int id, ContentValues values) {
		// Matches on user and platform id. The id is passed as text because selection arguments
		// are strings.
		getWritableDatabase().update(TABLE, values, "user_id=? AND id=?", new String[] { userId, String.valueOf(id) });
	}
}
