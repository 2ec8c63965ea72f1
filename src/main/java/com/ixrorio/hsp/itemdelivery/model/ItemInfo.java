/*
 * Plain holder for one item in an item delivery request: an item id, a sequence number, a
 * quantity, a store id and a member number. The constructor sets all five fields, and each field
 * has a getter and a setter. No value is validated.
 */
package com.ixrorio.hsp.itemdelivery.model;

/**
 * 아이템 지급 요청에서 사용할 단위 아이템 정보
 */
public class ItemInfo {

	/**
	 * 아이템 고유 아이디
	 */
	private String itemId;

	private long itemSequence;

	/**
	 * 아이템 구매 갯수
	 */
	private int quantity;

	private String storeId;

	/**
	 * 아이템 보내기 기능을 사용한 경우에 보낸 대상의 유저 넘버
	 */
	private long sentMemberNo;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public long getItemSequence() {
		return itemSequence;
	}

	public void setItemSequence(long itemSeq) {
		this.itemSequence = itemSeq;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public long getSentMemberNo() {
		return sentMemberNo;
	}

	public void setSentMemberNo(long sentMemberNo) {
		this.sentMemberNo = sentMemberNo;
	}

	/**
	 * Stores every argument as given, with no null or range check, so a quantity of zero or less
	 * is kept as is.
	 */
	public ItemInfo(String itemId, long itemSeq, int quantity, String storeId, long sentMemberNo) {
		this.itemId = itemId;
		this.itemSequence = itemSeq;
		this.quantity = quantity;
		this.storeId = storeId;
		this.sentMemberNo = sentMemberNo;
	}

	@Override
	public String toString() {
		// Labels itemSequence as itemSeq in the output, so log lines show that key rather than the
		// field name.
		return "ItemInfo [itemId=" + itemId + ", itemSeq=" + itemSequence + ", quantity=" + quantity + ", storeId=" + storeId
				+ ", sentMemberNo=" + sentMemberNo + "]";
	}
}
