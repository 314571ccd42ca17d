/*
 * Describes one scan result and persists it through ORMLite in the "ignore_list" table. Only id,
 * mItemName, mEnumType and mPackageName are stored columns; size, child type, repair, SD-install,
 * move and description live only in memory.
 */
package com.mitavel.security.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ignore_list")
public class BaseScanItem {
	/**
	 * Filled in by ORMLite on insert; no accessor exposes it, only toString().
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = true)
	protected String mItemName;
	/**
	 * mEnumType and mPackageName must be set before the row is saved, since both columns reject
	 * null.
	 */
	@DatabaseField(canBeNull = false)
	private String mEnumType;
	@DatabaseField(canBeNull = false)
	private String mPackageName;
	private long mSize;
	private String mChildEnumType;
	private boolean mNeedRepair;
	private boolean mInstallSd;
	private boolean mCanMove;
	private String mDescription;

	/**
	 * New items default to needing repair and an empty description; the other flags start false
	 * and size starts at 0.
	 */
	public BaseScanItem() {
		mNeedRepair = true;
		mDescription = "";
	}

	/**
	 * Copies every field except id and mDescription, so the copy has id 0 and a null description,
	 * not "".
	 */
	public BaseScanItem(BaseScanItem other) {
		this.mItemName = other.getItemName();
		this.mEnumType = other.getEnumType();
		this.mChildEnumType = other.getChildEnumType();
		this.mPackageName = other.getPackageName();
		this.mSize = other.getSize();
		this.mNeedRepair = other.needRepair();
		this.mInstallSd = other.isInstallSd();
		this.mCanMove = other.canMove();
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long mSize) {
		this.mSize = mSize;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public void setItemName(String aItemName) {
		mItemName = aItemName;
	}

	public void setEnumType(String aEnumType) {
		mEnumType = aEnumType;
	}

	public String getItemName() {
		return mItemName;
	}

	public String getEnumType() {
		return mEnumType;
	}

	public String getChildEnumType() {
		return mChildEnumType;
	}

	public void setChildEnumType(String aChildEnumType) {
		this.mChildEnumType = aChildEnumType;

	}

	public void setNeedRepair(boolean aNeedRepair) {
		mNeedRepair = aNeedRepair;
	}

	public boolean needRepair() {
		return mNeedRepair;
	}

	public boolean isInstallSd() {
		return mInstallSd;
	}

	public void setInstallSd(boolean aInstallSd) {
		this.mInstallSd = aInstallSd;
	}

	public boolean canMove() {
		return mCanMove;
	}

	public void setCanMove(boolean aCanMove) {
		this.mCanMove = aCanMove;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * Prints only the stored columns, with id written as ",id" directly followed by its value,
	 * e.g. ",id3, mItemName=...".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(",id").append(id);
		sb.append(", mItemName=").append(mItemName);
		sb.append(", mPkgName=").append(mPackageName);
		sb.append(",mEnumType=").append(mEnumType);
		return sb.toString();
	}
}
