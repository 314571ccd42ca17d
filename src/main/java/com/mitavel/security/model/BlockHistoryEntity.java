/*
 * Stores one block-history entry as an ORMLite row in "block_history". Each entry holds a number,
 * an optional display name, category and message body, plus date, type and read state. isExpand is
 * a plain field outside the table.
 */
package com.mitavel.security.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "block_history")
public class BlockHistoryEntity {

	public static final String CALL_LOG = "call_log";

	public static final String SMS = "sms";

	@DatabaseField(generatedId = true)
	private int _id;
	/**
	 * Display name, category and body may be null, while number, date, type and read must be set
	 * before saving.
	 */
	@DatabaseField(canBeNull = true)
	private String mDisplayName;
	@DatabaseField(canBeNull = false)
	private String mPhoneNumber;
	@DatabaseField(canBeNull = true)
	private String mCategory;
	@DatabaseField(canBeNull = true)
	private String mMsgBody;
	@DatabaseField(canBeNull = false)
	private long mDate;
	@DatabaseField(canBeNull = false)
	private int mType;
	/**
	 * An int rather than a boolean: isUnRead() treats 0 as unread and any other value as read.
	 */
	@DatabaseField(canBeNull = false)
	private int mRead;

	public boolean isExpand;

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public String getMsgBody() {
		return mMsgBody;
	}

	public void setMsgBody(String mMsgBody) {
		this.mMsgBody = mMsgBody;
	}

	public long getDate() {
		return mDate;
	}

	public void setDate(long mDate) {
		this.mDate = mDate;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public int getRead() {
		return mRead;
	}

	public void setRead(int mRead) {
		this.mRead = mRead;
	}

	public boolean isUnRead() {
		return getRead() == 0;
	}

	/**
	 * Prints every column, with id first as ",_id" directly followed by its value.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(",_id").append(_id);
		sb.append(", display_name=").append(mDisplayName);
		sb.append(", phone_number=").append(mPhoneNumber);
		sb.append(", category=").append(mCategory);
		sb.append(", msgbody=").append(mMsgBody);
		sb.append(", date=").append(mDate);
		sb.append(", type=").append(mType);
		sb.append(", read=").append(mRead);
		return sb.toString();

	}

}
