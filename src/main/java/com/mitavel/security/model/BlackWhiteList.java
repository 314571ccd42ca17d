/*
 * Persists one phone-number entry in the ORMLite table "black_white_list", and the class can be
 * serialized. Entries are equal when phone number and mType both match. hashCode uses the phone
 * number alone, which stays consistent because equal entries share it.
 */
package com.mitavel.security.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "black_white_list")
public class BlackWhiteList implements Serializable{
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	protected int _id;
	@DatabaseField(canBeNull = true)
	protected String mContactName;
	@DatabaseField(canBeNull = false)
	protected String mPhoneNumber;
	@DatabaseField(canBeNull = false)
	protected long mDate;
	@DatabaseField(canBeNull = false)
	protected int mType;
	
	/**
	 * select & unselect
	 */
	protected boolean mChoice;
	
	
	
	
	
	
	
	public  String getContactName() {
		return mContactName;
	}

	public  void setContactName(String contactName) {
		mContactName = contactName;
	}

	public  String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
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

	/**
	 * mChoice has no column annotation, so the selection is not saved and resets to false when the
	 * row is reloaded.
	 */
	public boolean isChoice() {
		return mChoice;
	}

	public void setChoice(boolean mChoice) {
		this.mChoice = mChoice;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(",_id").append(_id);
		sb.append(", contact_name=").append(mContactName);
		sb.append(", phone_number=").append(mPhoneNumber);
		sb.append(", mdate=").append(mDate);
		sb.append(", mtype=").append(mType);
		
		return sb.toString();
	}
	
	
	@Override
	public int hashCode() {
	
		// Throws NullPointerException if mPhoneNumber is null, e.g. on an instance not yet filled
		// in; the column itself rejects null.
		return mPhoneNumber.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof BlackWhiteList) {
			BlackWhiteList blackWhiteList = (BlackWhiteList) o;
			// Numbers are compared by exact string equality, so two differently formatted forms of
			// one number count as distinct.
			if (blackWhiteList.getPhoneNumber().equals(this.getPhoneNumber()) && blackWhiteList.getType() == this.mType) {
				return true;
			}
		}
		return false;
	}
	
	
}
