/*
 * Stores one named battery profile as an ORMLite row in "battery_mode", one column per field. Each
 * setting has a getter and setter. Brightness, timeout and volume also carry a separate boolean
 * status column alongside their int value. The id is generated by the database on insert and is
 * read only by toString().
 */
package com.mitavel.security.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "battery_mode")
public class BatteryMode {

	/**
	 * Assigned by ORMLite when the row is created; there is no setter, so a new instance keeps 0
	 * until it is saved.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * No uniqueness constraint is declared, so two rows may share a mode name.
	 */
	@DatabaseField(columnName = "mode_name")
	private String mModeName;

	/**
	 * Stored as a plain int; nothing here checks its range, so callers decide which values are
	 * valid.
	 */
	@DatabaseField(columnName = "bright_percentage")
	private int mBrightPercentage;

	/**
	 * This is a separate column from mBrightPercentage, so changing this flag leaves the stored
	 * level untouched; timeout and volume follow the same pairing.
	 */
	@DatabaseField(columnName = "bright_percentage_status")
	private boolean mBrightPercentageStatus;

	@DatabaseField(columnName = "timeout")
	private int mTimeout;

	@DatabaseField(columnName = "timeout_status")
	private boolean mTimeoutStatus;
	
	/**
	 * The toggles for airplane, mobile data, wifi, auto-sync and bluetooth are single booleans
	 * with no status partner.
	 */
	@DatabaseField(columnName = "airplane")
	private boolean mAirplane;
	
	@DatabaseField(columnName = "mobile_data")
	private boolean mMobileData;
	
	@DatabaseField(columnName = "volume")
	private int mVolume;
	
	@DatabaseField(columnName = "volume_status")
	private boolean mVolumeStatus;
	
	@DatabaseField(columnName = "wifi")
	private boolean mWifi;
	
	@DatabaseField(columnName = "autosync")
	private boolean mAutoSync;
	
	@DatabaseField(columnName = "bluetooth")
	private boolean mBlueTooth;
	
	
	
	

	public int getBrightPercentage() {
		return mBrightPercentage;
	}

	public void setBrightPercentage(int mBrightPercentage) {
		this.mBrightPercentage = mBrightPercentage;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public void setTimeout(int mTimeout) {
		this.mTimeout = mTimeout;
	}

	public boolean isAirplane() {
		return mAirplane;
	}

	public void setAirplane(boolean mAirplane) {
		this.mAirplane = mAirplane;
	}

	public boolean isMobileData() {
		return mMobileData;
	}

	public void setMobileData(boolean mMobileData) {
		this.mMobileData = mMobileData;
	}

	public int getVolume() {
		return mVolume;
	}

	public void setVolume(int mVolume) {
		this.mVolume = mVolume;
	}

	public String getModeName() {
		return mModeName;
	}

	public void setModeName(String mModeName) {
		this.mModeName = mModeName;
	}

	public boolean isWifi() {
		return mWifi;
	}

	public void setWifi(boolean mWifi) {
		this.mWifi = mWifi;
	}

	public boolean isAutoSync() {
		return mAutoSync;
	}

	public void setAutoSync(boolean mAutoSync) {
		this.mAutoSync = mAutoSync;
	}

	public boolean isBlueTooth() {
		return mBlueTooth;
	}

	public void setBlueTooth(boolean mBlueTooth) {
		this.mBlueTooth = mBlueTooth;
	}

	public boolean isBrightPercentageStatus() {
		return mBrightPercentageStatus;
	}

	public void setBrightPercentageStatus(boolean mBrightPercentageStatus) {
		this.mBrightPercentageStatus = mBrightPercentageStatus;
	}

	public boolean isTimeoutStatus() {
		return mTimeoutStatus;
	}

	public void setTimeoutStatus(boolean mTimeoutStatus) {
		this.mTimeoutStatus = mTimeoutStatus;
	}

	public boolean isVolumeStatus() {
		return mVolumeStatus;
	}

	public void setVolumeStatus(boolean mVolumeStatus) {
		this.mVolumeStatus = mVolumeStatus;
	}

	/**
	 * Lists every column in declaration order. Separators vary between ", " and ",", and id is
	 * printed as ",id" directly followed by its value, e.g. ",id2, mModeName=...".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(",id").append(id);
		sb.append(", mModeName=").append(mModeName);
		sb.append(", mBrightPercentage=").append(mBrightPercentage);
		sb.append(", mBrightPercentageStatus=").append(mBrightPercentageStatus);
		sb.append(",mTimeout=").append(mTimeout);
		sb.append(",mTimeoutStatus=").append(mTimeoutStatus);
		sb.append(", mAirplane=").append(mAirplane);
		sb.append(",mMobileData=").append(mMobileData);
		sb.append(", mVolume=").append(mVolume);
		sb.append(",mVolumeStatus=").append(mVolumeStatus);
		sb.append(",mWifi=").append(mWifi);
		sb.append(",mAutoSync=").append(mAutoSync);
		sb.append(",mBlueTooth=").append(mBlueTooth);
		return sb.toString();
	}
}
