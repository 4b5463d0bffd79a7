/*
 * Stores purchase order records in the pay_order SQLite table through PayOrderHelper. Each data
 * column is encrypted with EncryptUtils.concealEncrypt on write and decrypted with concealDecrypt
 * on read. add caps the row count before inserting, while queryAll and the two paged queries
 * return GooglePlayOrder lists newest first. changeStatus rewrites one column found by another,
 * and getSum, getId and delete support the cap. Each method opens its own database from the shared
 * helper and closes it before returning, so no connection stays open between calls.
 */
package com.quamevo.zcsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevo.zcsdk.bean.GooglePlayOrder;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.EncryptUtils;
import com.quamevo.zcsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PayOrderDao {
	/**
	 * Shared by every method; each call asks it for a writable database and closes that database
	 * before returning.
	 */
	private PayOrderHelper helper;

	public PayOrderDao(Context context) {
		helper = new PayOrderHelper(context);
	}

	/**
	 * Lets a caller choose the database file and schema version; a version above the stored one
	 * makes the helper run onUpgrade on first open.
	 */
	public PayOrderDao(Context context, String db, int version) {
		helper = new PayOrderHelper(context, db, version);
	}

	/**
	 * 添加
	 */
	public void add(String ZGame_data_one, String ZGame_data_two,
			String ZGame_data_three, String ZGame_data_four, String ZGame_data_five,
			String ZGame_data_six, String ZGame_data_seven, String ZGame_data_eight, String product_id, String account) {
		// Once the table holds 1000 or more rows, the oldest row, chosen by getId, is deleted before the
		// insert, which keeps the table near 1000 rows. getSum, getId and delete each open and
		// close the database on their own.
		if ( getSum() >= Config.RECORD_MAX_NUM ) {
			// getId takes the first row its unordered select returns, or 1 on an empty table; if
			// no row has that id, delete removes nothing and the insert still goes ahead.
			delete(getId());
		}

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Parameters map to columns in order, with product_id stored in ZGame_data_nine and
		// account in ZGame_data_ten; the query methods read them back at cursor indexes 8 and 9.
		values.put("ZGame_data_one", EncryptUtils.concealEncrypt(ZGame_data_one));
		values.put("ZGame_data_two", EncryptUtils.concealEncrypt(ZGame_data_two));
		values.put("ZGame_data_three", EncryptUtils.concealEncrypt(ZGame_data_three));
		values.put("ZGame_data_four", EncryptUtils.concealEncrypt(ZGame_data_four));
		values.put("ZGame_data_five", EncryptUtils.concealEncrypt(ZGame_data_five));
		values.put("ZGame_data_six", EncryptUtils.concealEncrypt(ZGame_data_six));
		values.put("ZGame_data_seven", EncryptUtils.concealEncrypt(ZGame_data_seven));
		values.put("ZGame_data_eight", EncryptUtils.concealEncrypt(ZGame_data_eight));
		values.put("ZGame_data_nine", EncryptUtils.concealEncrypt(product_id));
		values.put("ZGame_data_ten", EncryptUtils.concealEncrypt(account));
		db.insert("pay_order", null, values);
		values.clear();
		db.close();
	}

	// 查询订单
	public List<GooglePlayOrder> queryAll() {
		List<GooglePlayOrder> list = new ArrayList<GooglePlayOrder>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Rows come back by descending _id, so the most recently inserted row is first; the select
		// order matches cursor indexes 0 to 9 and the GooglePlayOrder constructor order.
		Cursor cursor = db
				.rawQuery(
						"select ZGame_data_one,ZGame_data_two,ZGame_data_three,ZGame_data_four,"
								+ "ZGame_data_five,ZGame_data_six,ZGame_data_seven,ZGame_data_eight," +
								"ZGame_data_nine,ZGame_data_ten "
								+ "from pay_order order by _id desc;", null);
		while (cursor.moveToNext()) {
			String ZGame_data_one = EncryptUtils.concealDecrypt(cursor.getString(0));
			String ZGame_data_two = EncryptUtils.concealDecrypt(cursor.getString(1));
			String ZGame_data_three = EncryptUtils.concealDecrypt(cursor.getString(2));
			String ZGame_data_four = EncryptUtils.concealDecrypt(cursor.getString(3));
			String ZGame_data_five = EncryptUtils.concealDecrypt(cursor.getString(4));
			String ZGame_data_six = EncryptUtils.concealDecrypt(cursor.getString(5));
			String ZGame_data_seven = EncryptUtils.concealDecrypt(cursor.getString(6));
			String ZGame_data_eight = EncryptUtils.concealDecrypt(cursor.getString(7));
			String product_id = EncryptUtils.concealDecrypt(cursor.getString(8));
			String account = EncryptUtils.concealDecrypt(cursor.getString(9));

			GooglePlayOrder info = new GooglePlayOrder(ZGame_data_one,
					ZGame_data_two, ZGame_data_three, ZGame_data_four, ZGame_data_five,
					ZGame_data_six, ZGame_data_seven, ZGame_data_eight, product_id, account);
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

	// 查询订单
	public List<GooglePlayOrder> queryPart(int offset, int limit, String account) {
		List<GooglePlayOrder> list = new ArrayList<GooglePlayOrder>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// The account filter compares stored ciphertext with a freshly encrypted argument, so it
		// finds rows only if concealEncrypt gives the same output for the same input. limit and
		// offset are bound as strings; for example offset 20 and limit 10 return the 21st to 30th
		// newest rows for that account.
		Cursor cursor = db
				.rawQuery(
						"select ZGame_data_one,ZGame_data_two,ZGame_data_three,ZGame_data_four,"
								+ "ZGame_data_five,ZGame_data_six,ZGame_data_seven,ZGame_data_eight," +
								"ZGame_data_nine,ZGame_data_ten "
								+ "from pay_order  where ZGame_data_ten = ? order by _id desc limit ? offset ?;",
						new String[] {EncryptUtils.concealEncrypt(account), limit+"", offset+""});
		while (cursor.moveToNext()) {
			String ZGame_data_one = EncryptUtils.concealDecrypt(cursor.getString(0));
			String ZGame_data_two = EncryptUtils.concealDecrypt(cursor.getString(1));
			String ZGame_data_three = EncryptUtils.concealDecrypt(cursor.getString(2));
			String ZGame_data_four = EncryptUtils.concealDecrypt(cursor.getString(3));
			String ZGame_data_five = EncryptUtils.concealDecrypt(cursor.getString(4));
			String ZGame_data_six = EncryptUtils.concealDecrypt(cursor.getString(5));
			String ZGame_data_seven = EncryptUtils.concealDecrypt(cursor.getString(6));
			String ZGame_data_eight = EncryptUtils.concealDecrypt(cursor.getString(7));
			String product_id = EncryptUtils.concealDecrypt(cursor.getString(8));
			String account2 = EncryptUtils.concealDecrypt(cursor.getString(9));

			GooglePlayOrder info = new GooglePlayOrder(ZGame_data_one,
					ZGame_data_two, ZGame_data_three, ZGame_data_four, ZGame_data_five,
					ZGame_data_six, ZGame_data_seven, ZGame_data_eight, product_id, account2);
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

	// 查询订单，包含升级前未记录账号的订单
	public List<GooglePlayOrder> queryPartUpdate(int offset, int limit, String account) {
		List<GooglePlayOrder> list = new ArrayList<GooglePlayOrder>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// The second argument matches the placeholder that PayOrderHelper.onUpgrade writes into
		// ZGame_data_ten for rows stored before that column existed, so those rows appear for
		// every account. Paging works as in queryPart, but over the combined set.
		Cursor cursor = db
				.rawQuery(
						"select ZGame_data_one,ZGame_data_two,ZGame_data_three,ZGame_data_four,"
								+ "ZGame_data_five,ZGame_data_six,ZGame_data_seven,ZGame_data_eight," +
								"ZGame_data_nine,ZGame_data_ten "
								+ "from pay_order  where ZGame_data_ten = ? or ZGame_data_ten = ? order by _id desc limit ? offset ?;",
						new String[] {EncryptUtils.concealEncrypt(account), EncryptUtils.concealEncrypt("account"), limit+"", offset+""});
		while (cursor.moveToNext()) {
			String ZGame_data_one = EncryptUtils.concealDecrypt(cursor.getString(0));
			String ZGame_data_two = EncryptUtils.concealDecrypt(cursor.getString(1));
			String ZGame_data_three = EncryptUtils.concealDecrypt(cursor.getString(2));
			String ZGame_data_four = EncryptUtils.concealDecrypt(cursor.getString(3));
			String ZGame_data_five = EncryptUtils.concealDecrypt(cursor.getString(4));
			String ZGame_data_six = EncryptUtils.concealDecrypt(cursor.getString(5));
			String ZGame_data_seven = EncryptUtils.concealDecrypt(cursor.getString(6));
			String ZGame_data_eight = EncryptUtils.concealDecrypt(cursor.getString(7));
			String product_id = EncryptUtils.concealDecrypt(cursor.getString(8));
			String account2 = EncryptUtils.concealDecrypt(cursor.getString(9));

			GooglePlayOrder info = new GooglePlayOrder(ZGame_data_one,
					ZGame_data_two, ZGame_data_three, ZGame_data_four, ZGame_data_five,
					ZGame_data_six, ZGame_data_seven, ZGame_data_eight, product_id, account2);
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}


	// 修改数据
	public boolean changeStatus(String ZGame_data_six, String ZGame_data_seven) {
		LogUtils.d("changeStatus方法调用了，ZGame_data_seven :" + ZGame_data_seven);
		SQLiteDatabase db = helper.getWritableDatabase();

		String ZGame_data_six_en = EncryptUtils.concealEncrypt(ZGame_data_six);
		String ZGame_data_seven_en = EncryptUtils.concealEncrypt(ZGame_data_seven);

		ContentValues cv = new ContentValues();
		cv.put("ZGame_data_seven", ZGame_data_seven_en);
		// Rows are found by their encrypted ZGame_data_six value and only ZGame_data_seven
		// changes; every row sharing that value is updated, and none changes if no row matches.
		String where = "ZGame_data_six=?";
		String[] wherevalue = { ZGame_data_six_en };
		db.update("pay_order", cv, where, wherevalue);
		cv.clear();
		db.close();
		// The result is true whatever number of rows the update reported.
		return true;
	}

	// 获取所有记录的条数
	public int getSum() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from pay_order", null);
		int count = 0;
		// count(*) yields exactly one row, so the loop runs once; the long count is narrowed to
		// int.
		while (cursor.moveToNext()) {
			count = (int) cursor.getLong(0);
		}
		cursor.close();
		db.close();
		return count;
	}

	// 删除数据
	public int delete(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returns the number of rows removed, 0 when no row has that id.
		int i = db.delete("pay_order", "_id=?", new String[] { "" + id + "" });
		db.close();
		return i;
	}

	// 取出查询结果中第一条（最早的）数据的id，表为空时返回1
	public int getId() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// With no order by clause, the row picked is whichever SQLite returns first; the id stays
		// 1 on an empty table.
		Cursor cursor = db.rawQuery("select _id from pay_order", null);
		int id = 1;
		if (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return id;
	}


}
