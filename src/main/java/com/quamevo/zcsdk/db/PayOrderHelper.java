/*
 * Opens and versions the SQLite file that PayOrderDao uses, creating the pay_order table with an
 * autoincrement _id and ten data columns. A database stored at version 1 and opened with a higher
 * version gets the last two columns added, and if it already held rows, those rows get encrypted
 * placeholder values.
 */
package com.quamevo.zcsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevo.zcsdk.utils.EncryptUtils;
import com.quamevo.zcsdk.utils.LogUtils;

public class PayOrderHelper extends SQLiteOpenHelper {
	public PayOrderHelper(Context context) {
		super(context, "pay_order.db", null, 1);
	}

	public PayOrderHelper(Context context, String db, int dbVersion) {
		super(context, db, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table pay_order(_id integer primary key autoincrement,"
				+ " ZGame_data_one varchar(1024), ZGame_data_two varchar(1024), "
				+ "ZGame_data_three varchar(128), ZGame_data_four varchar(32), ZGame_data_five varchar(32), "
				+ "ZGame_data_six varchar(64), ZGame_data_seven varchar(32), ZGame_data_eight datetime," +
				"ZGame_data_nine varchar(133),ZGame_data_ten varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.d("oldVersion: " + oldVersion + "; newVersion: " + newVersion);

		// Rows are counted before the columns are added, and the placeholder update runs only if
		// the table held any. Any other old version passes through unchanged.
		Cursor cursor = db.rawQuery("select count(*) from pay_order", null);
		int sum = 0;
		while (cursor.moveToNext()) {
			sum = (int) cursor.getLong(0);
		}
		cursor.close();

		if (oldVersion == 1) {
			db.execSQL("alter table pay_order add column ZGame_data_nine varchar(133)");
			db.execSQL("alter table pay_order add column ZGame_data_ten varchar(20)");
			// 旧数据填入占位值
			if (sum > 0 ) {
				ContentValues cv = new ContentValues();
				// The placeholders are the encrypted literal strings, and queryPartUpdate matches
				// the one stored in the account column.
				cv.put("ZGame_data_nine", EncryptUtils.concealEncrypt("product_id"));
				cv.put("ZGame_data_ten", EncryptUtils.concealEncrypt("account"));
				db.update("pay_order", cv, null, null);
			}
		}
	}

}
