/*
 * Checks the pay-order store against a real SQLite database under Robolectric. One test adds an
 * order, reads it back by user and changes its status. It then fills the table to
 * Config.RECORD_MAX_NUM and shows that a further add keeps the count at that cap. The other test
 * builds a version 1 table by hand and shows that opening the dao at version 2 keeps the old row
 * readable next to a new one.
 */
package com.quamevo.zcsdk.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quamevo.zcsdk.bean.GooglePlayOrder;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayOrderDaoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Linear search for the order with this id in a page of results. Returns null when none
	 * matches, which the test uses to assert that an order is gone. Calls equals on getOrderId(),
	 * so an order with a null id would throw.
	 */
	private static GooglePlayOrder byOrderId(List<GooglePlayOrder> orders, String orderId) {
		for (GooglePlayOrder order : orders) {
			if (order.getOrderId().equals(orderId)) {
				return order;
			}
		}
		return null;
	}

	@Test
	public void addFindChangeStatusAndCap() {
		// Opened at version 2, the same version the upgrade test opens over its hand-built version
		// 1 file.
		PayOrderDao dao = new PayOrderDao(context, "pay_order.db", 2);
		// Order A1 belongs to user u1, so only queries for u1 are expected to return it.
		dao.add("{\"orderId\":\"A1\"}", "sig", "Gems", "600", "0", "A1", "0", "2024-01-02 03:04:05", "gems_6", "u1");

		GooglePlayOrder order = byOrderId(dao.queryPart(0, 10, "u1"), "A1");
		assertEquals("Gems", order.getGoods());
		assertEquals("0", order.getType());
		// changeStatus rewrites the value that getType() returns: "0" before the call, "1" after
		// it.
		dao.changeStatus("A1", "1");
		assertEquals("1", byOrderId(dao.queryPart(0, 10, "u1"), "A1").getType());

		// Starting from getSum() makes the loop add exactly the cap minus what is already stored;
		// with one order stored and a cap of N, it adds N - 1 fillers, all for user u3.
		for (int i = dao.getSum(); i < Config.RECORD_MAX_NUM; i++) {
			dao.add("{}", "sig", "Filler", "1", "0", "F" + i, "1", "2024-01-01 00:00:00", "filler", "u3");
		}
		assertEquals(Config.RECORD_MAX_NUM, dao.getSum());

		// The table is at the cap, so adding B2 must not grow the count; the next two assertions
		// show that B2 is kept.
		dao.add("{}", "sig", "Gold", "100", "0", "B2", "0", "2024-01-02 03:04:06", "gold_1", "u2");
		assertEquals(Config.RECORD_MAX_NUM, dao.getSum());
		assertEquals("Gold", byOrderId(dao.queryPart(0, 10, "u2"), "B2").getGoods());
		assertEquals(null, byOrderId(dao.queryPart(0, 10, "u1"), "A1")); // the oldest order made room
	}

	@Test
	public void upgradeFromVersionOneAddsColumns() {
		// Builds the database file at the same path the dao will open, before any dao exists, so
		// the dao finds an existing version 1 schema instead of creating a new one.
		File file = context.getDatabasePath("pay_order.db");
		// The databases directory may not exist yet in a fresh app, and SQLite cannot create a
		// file inside a missing directory.
		file.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Version 1 layout: only the autoincrement id and the eight ZGame_data columns, so the
		// upgrade has to add the columns that later adds and queries use.
		v1.execSQL("create table pay_order(_id integer primary key autoincrement,"
				+ " ZGame_data_one varchar(1024), ZGame_data_two varchar(1024), "
				+ "ZGame_data_three varchar(128), ZGame_data_four varchar(32), ZGame_data_five varchar(32), "
				+ "ZGame_data_six varchar(64), ZGame_data_seven varchar(32), ZGame_data_eight datetime)");
		ContentValues values = new ContentValues();
		// The old row's values go through EncryptUtils.concealEncrypt, and the test expects the
		// dao to read them back as the plain "Old gems" and "OLD1".
		values.put("ZGame_data_three", EncryptUtils.concealEncrypt("Old gems"));
		values.put("ZGame_data_six", EncryptUtils.concealEncrypt("OLD1"));
		v1.insert("pay_order", null, values);
		// Stamping version 1 on the file makes the dao's version 2 open run the upgrade path.
		v1.setVersion(1);
		v1.close();

		PayOrderDao dao = new PayOrderDao(context, "pay_order.db", 2);
		dao.add("{}", "sig", "New gems", "600", "0", "NEW1", "0", "2024-01-02 03:04:05", "gems_6", "u1");

		// The row written before the upgrade has no user id, yet it is expected among u1's results
		// from queryPartUpdate, together with u1's new order: two rows in all.
		List<GooglePlayOrder> orders = dao.queryPartUpdate(0, 10, "u1");
		assertEquals(2, orders.size());
		assertEquals("Old gems", byOrderId(orders, "OLD1").getGoods());
		assertEquals("New gems", byOrderId(orders, "NEW1").getGoods());
	}
}
