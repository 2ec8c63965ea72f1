/*
 * Keeps each purchase's client status in a local SQLite table keyed by transaction id, so that a
 * purchase left unfinished can be found and retried. saveClientStatus writes or replaces a row,
 * selectRetryTargetList reads a member's rows whose status is in a given set,
 * updateRetryTargetRetryCount raises a row's retry count and deleteRetryTarget removes it. Each
 * method opens its own helper and closes it when done. All are synchronized on the class, so calls
 * from different threads run one at a time.
 */
package com.ixrorio.hsp.payment.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The client statuses of purchases, one row per transaction, kept on the device so that a purchase
 * the app could not finish is found again: status is the step reached, or RTRY for a retry target.
 */
public class PaymentDBManager extends SQLiteOpenHelper {
	private static final String TABLE = "client_status";
	/**
	 * These are the columns read back, in the order selectRetryTargetList indexes them; status is
	 * not among them, so index 6 is step.
	 */
	private static final String[] COLUMNS = { "tx_id", "member_no", "receiver_member_no", "game_no", "product_id", "store_id",
			"step", "code", "detail", "retry", "data", "receipt", "reserved" };

	private PaymentDBManager(Context context) {
		super(context.getApplicationContext(), "hsp_payment.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// status holds RTRY for a retry target and otherwise the same value as step, so queries on
		// status can pick out retry targets while step keeps the step reached.
		db.execSQL("CREATE TABLE " + TABLE + " (tx_id INTEGER PRIMARY KEY, member_no INTEGER, receiver_member_no INTEGER, game_no INTEGER,"
				+ " product_id TEXT, store_id TEXT, status TEXT, step TEXT, code INTEGER, detail TEXT, retry INTEGER DEFAULT 0,"
				+ " data TEXT, receipt TEXT, reserved TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Saves a purchase's status under its transaction, as a retry target when it is one. */
	public static synchronized void saveClientStatus(Context context, ClientStatusData data) {
		PaymentHeader header = data.getHeader();
		ContentValues values = new ContentValues();
		values.put("tx_id", header.getTxId());
		values.put("member_no", header.getMemberNo());
		values.put("receiver_member_no", header.getReceiverMemberNo());
		values.put("game_no", header.getGameNo());
		values.put("product_id", header.getProductId());
		values.put("store_id", header.getStoreId());
		// status and step differ only for a retry target: a header at CL300 that is marked as a
		// target is stored with status RTRY and step CL300.
		values.put("status", data.isTargetRtry() ? ClientStatus.RTRY_RETRY_TARGET.getValue() : header.getStatus());
		values.put("step", header.getStatus());
		values.put("code", header.getCode());
		values.put("detail", data.getDetailMessage());
		values.put("retry", data.getRetry());
		values.put("data", data.getData());
		values.put("receipt", data.getReceipt());
		values.put("reserved", data.getReserved());
		try (PaymentDBManager helper = new PaymentDBManager(context)) {
			// tx_id is the primary key, so saving the same transaction again replaces the whole
			// row, with the retry count taken from data.
			helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public static synchronized void deleteRetryTarget(Context context, long txId, String status) {
		try (PaymentDBManager helper = new PaymentDBManager(context)) {
			helper.getWritableDatabase().delete(TABLE, "tx_id = ? AND status = ?", new String[] { String.valueOf(txId), status });
		}
	}

	public static synchronized List<ClientStatusData> selectRetryTargetList(Context context, long memberNo, String[] statuses) {
		List<String> args = new ArrayList<String>(Arrays.asList(statuses));
		args.add(0, String.valueOf(memberNo));
		// There is one placeholder per status, so two statuses give member_no = ? AND status IN
		// (?,?), with the member number put first in args.
		String in = String.join(",", Collections.nCopies(statuses.length, "?"));
		List<ClientStatusData> list = new ArrayList<ClientStatusData>();
		try (PaymentDBManager helper = new PaymentDBManager(context);
				Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, "member_no = ? AND status IN (" + in + ")",
						args.toArray(new String[0]), null, null, "tx_id")) {
			while (c.moveToNext()) {
				PaymentHeader header = new PaymentHeader();
				header.setTxId(c.getLong(0));
				header.setMemberNo(c.getLong(1));
				header.setReceiverMemberNo(c.getLong(2));
				header.setGameNo(c.getInt(3));
				header.setProductId(c.getString(4));
				header.setStoreId(c.getString(5));
				// Index 6 is step, so the header carries the step reached, not the RTRY marker.
				header.setStatus(c.getString(6));
				header.setCode(c.getInt(7));
				ClientStatusData data = new ClientStatusData(header, c.getString(8), c.getString(10), c.getString(11), c.getInt(9));
				data.setReserved(c.getString(12));
				// Every row read back is marked as a retry target.
				data.setTargetRtry(true);
				list.add(data);
			}
		}
		return list;
	}

	public static synchronized void updateRetryTargetRetryCount(Context context, long txId, long memberNo, String status) {
		try (PaymentDBManager helper = new PaymentDBManager(context)) {
			helper.getWritableDatabase().execSQL("UPDATE " + TABLE + " SET retry = retry + 1 WHERE tx_id = ? AND member_no = ? AND status = ?",
					new Object[] { txId, memberNo, status });
		}
	}
}
