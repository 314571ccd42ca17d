/*
 * Reads contacts from the Android contacts provider into the app's model objects. getRawContacts
 * lists raw contacts not flagged deleted, with their version and account. getContact takes one of
 * those ids, loads all its Data rows and sends each row, by MIME type, to a parse helper that maps
 * the generic DATA columns into a model object; the result is then stamped with the raw contact id
 * and MIME type. Group memberships cost a second query on Groups to get a title, and photo blobs
 * are Base64-encoded. Failing queries give empty, zero or null results instead of exceptions.
 */
package com.mitavel.security.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Base64;

import com.mitavel.security.model.Contact;
import com.mitavel.security.model.ContactAddress;
import com.mitavel.security.model.ContactEmail;
import com.mitavel.security.model.ContactIM;
import com.mitavel.security.model.ContactName;
import com.mitavel.security.model.ContactOrganization;
import com.mitavel.security.model.ContactOtherData;
import com.mitavel.security.model.ContactPhone;
import com.mitavel.security.model.ContactRaw;
import com.mitavel.security.model.ContactWebsite;

import java.util.ArrayList;

public class ContactReader {
	private Context context;
	/**
	 * Taken from the context that AppContextHolder supplies when the reader is constructed, and
	 * reused by the instance queries.
	 */
	private ContentResolver resolver;

	public ContactReader() {
		context = AppContextHolder.getContext();
		resolver = context.getContentResolver();
	}

	/**
	 * Counts raw contacts not flagged deleted. It returns 0 both when the provider gives no cursor
	 * and when the query throws, so 0 cannot tell an empty store from a failure.
	 */
	public int getRawContactCount() {
		Cursor cursor = null;
		try {
			cursor = resolver.query(RawContacts.CONTENT_URI,
					new String[] { RawContacts._ID, RawContacts.VERSION },
					RawContacts.DELETED + " = 0", null, null);
			if (cursor != null) {
				return cursor.getCount();
			}
			return 0;
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Return all contact from Raw contacts tables
	 */
	public ArrayList<ContactRaw> getRawContacts() {
		Cursor cursor = null;
		ArrayList<ContactRaw> rawcontacts = new ArrayList<ContactRaw>();
		try {
			cursor = resolver.query(RawContacts.CONTENT_URI, new String[] {
					RawContacts._ID, RawContacts.VERSION,
					RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE },
					RawContacts.DELETED + " = 0", null, null);
			if (cursor != null) {
				// Each row becomes one ContactRaw whose contactid is the raw contact _ID, the
				// value getContact expects.
				while (cursor.moveToNext()) {
					ContactRaw contactraw = new ContactRaw();
					contactraw.contactid = cursor.getLong(cursor
							.getColumnIndex(RawContacts._ID));
					contactraw.version = cursor.getInt(cursor
							.getColumnIndex(RawContacts.VERSION));
					contactraw.accountname = cursor.getString(cursor
							.getColumnIndex(RawContacts.ACCOUNT_NAME));
					contactraw.accounttype = cursor.getString(cursor
							.getColumnIndex(RawContacts.ACCOUNT_TYPE));
					rawcontacts.add(contactraw);
				}
			}
			return rawcontacts;
		} catch (Exception e) {
			// On an exception the rows read so far are returned, so the list may be partial.
			return rawcontacts;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
	}

	/**
	 * Return contact instance base on raw contact id
	 * 
	 * @param contactid
	 * @param withPhoto whether the photo is read as well
	 */
	public Contact getContact(long contactid, boolean withPhoto) {
		Cursor cursor = null;
		try {
			// All fifteen generic DATA columns are fetched because each MIME type keeps its fields
			// in different slots; each parse helper reads only the ones it needs.
			String[] projection = new String[] { Data.DATA1, Data.DATA2,
					Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7,
					Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11,
					Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15,
					Data.DATA_VERSION, Data.MIMETYPE, Data._ID };
			cursor = resolver.query(
					Data.CONTENT_URI,
					projection,
					ContactsContract.Data.RAW_CONTACT_ID + " = " + contactid,
					null, null);

			// contact stays null when there is no cursor or no rows, so an unknown id and a
			// failure (see the catch) both yield null.
			Contact contact = null;
			if (cursor != null && cursor.getCount() != 0) {
				String mimetype = "";
				contact = new Contact();
				while (cursor.moveToNext()) {
					// The string "mimetype" is the column name that Data.MIMETYPE stands for, and
					// it is in the projection.
					mimetype = cursor.getString(cursor
							.getColumnIndex("mimetype"));
					// Name and nickname are single-valued, so a later row of the same type
					// replaces an earlier one; the other kinds accumulate in lists.
					if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
						contact.name = parseName(cursor);
						contact.name.contactid=contactid;
						contact.name.mimetype=mimetype;
					} else if (mimetype.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
						contact.nickName = parseNickName(cursor);
						contact.nickName.contactid=contactid;
						contact.nickName.mimetype=mimetype;
					} else if (mimetype
							.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
						ContactPhone phone = parsePhone(cursor);
						phone.contactid=contactid;
						phone.mimetype=mimetype;
						contact.phone.add(phone);
						
					} else if (mimetype
							.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
						// Every Event row goes into birthdays, whatever its event type, because
						// parseEvent does not read DATA2.
						ContactOtherData data = parseEvent(cursor);
						data.contactid=contactid;
						data.mimetype=mimetype;
						contact.birthdays.add(data);
					} else if (mimetype
							.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
						ContactOtherData data = parseNote(cursor);
						data.contactid=contactid;
						data.mimetype=mimetype;
						contact.notes.add(data);
					} else if (mimetype
							.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
						ContactEmail email = parseEmail(cursor);
						email.contactid=contactid;
						email.mimetype=mimetype;
						contact.email.add(email);
					} else if (mimetype
							.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
						ContactOrganization organization = parseOrganization(cursor);
						organization.contactid=contactid;
						organization.mimetype=mimetype;
						contact.organization.add(organization);
					} else if (mimetype
							.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
						ContactWebsite website = parseWebsite(cursor);
						website.contactid=contactid;
						website.mimetype=mimetype;
						contact.websites.add(website);
					} else if (mimetype
							.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
						ContactAddress address = parseAddress(cursor);
						address.contactid=contactid;
						address.mimetype=mimetype;
						contact.address.add(address);
					} else if (mimetype
							.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
						// parseGroup returns null when the group title is missing or blank, and
						// such memberships are left out.
						ContactOtherData groupdata = parseGroup(cursor);
						if(groupdata!=null){
							groupdata.contactid=contactid;
							groupdata.mimetype=mimetype;
							contact.groupnames.add(groupdata);
						}
					}
					else if (mimetype.equals(Im.CONTENT_ITEM_TYPE)) {
						ContactIM contactim = parseIm(cursor);
						contactim.contactid=contactid;
						contactim.mimetype=mimetype;
						contact.im.add(contactim);
					} else if(mimetype.equals(Photo.CONTENT_ITEM_TYPE)) {
						// Photo rows are skipped unless withPhoto is set. A missing or empty blob
						// leaves contact.photo unset.
						if(withPhoto) {
							byte[] photodata = parsePhoto(cursor);
							if(photodata!=null && photodata.length>0) {
								ContactOtherData phdata = new ContactOtherData();
								phdata.contactid=contactid;
								phdata.mimetype=mimetype;
								contact.photo = phdata;
								// Base64.DEFAULT output includes line breaks, so the stored value
								// is wrapped text.
								contact.photo.value = Base64.encodeToString(photodata, Base64.DEFAULT);
							}
						}
					}
				}
			}
			return contact;
		} catch (Exception e) {
			// Rows of any other MIME type fall through the chain unread. Any exception throws away
			// the partly built contact, and the method returns null.
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Maps StructuredName columns: DATA2 given name into firstname and DATA3 family name into
	 * lastname.
	 */
	private ContactName parseName(Cursor cursor) {
		// nameid keeps the Data row _ID, so this name row can be addressed later.
		ContactName name = new ContactName();
		name.nameid = cursor.getLong(cursor.getColumnIndex(Data._ID));
		name.firstname = cursor.getString(cursor
				.getColumnIndex(Data.DATA2));
		// DATA5 holds the middle name, DATA4 the prefix and DATA6 the suffix, the StructuredName
		// column slots; DATA8, the phonetic middle name, is not read.
		name.middlename = cursor.getString(cursor
				.getColumnIndex(Data.DATA5));
		name.lastname = cursor.getString(cursor
				.getColumnIndex(Data.DATA3));
		name.prefix = cursor.getString(cursor
				.getColumnIndex(Data.DATA4));
		name.suffix = cursor.getString(cursor
				.getColumnIndex(Data.DATA6));
		name.firstnamephonetic = cursor.getString(cursor
				.getColumnIndex(Data.DATA7));// phonetic first name
		name.lastnamephonetic = cursor.getString(cursor
				.getColumnIndex(Data.DATA9));// phonetic last name
		return name;
	}

	
	private ContactPhone parsePhone(Cursor cursor) {
		// For phone rows DATA1 holds the number, DATA2 the integer type code and DATA3 the custom
		// label used with the custom type.
		long id = cursor.getLong(cursor.getColumnIndex(Data._ID));
		int type = cursor.getInt(cursor.getColumnIndex(Data.DATA2));
		String value = cursor.getString(cursor.getColumnIndex(Data.DATA1));
		String label = cursor.getString(cursor.getColumnIndex(Data.DATA3));
		ContactPhone sdata = new ContactPhone();
		sdata.id=id;
		sdata.type=type;
		sdata.label=label;
		sdata.value=value;
		return sdata;
	}

	private ContactEmail parseEmail(Cursor cursor) {
		// Email rows use the same layout as phone rows: DATA1 address, DATA2 type code, DATA3
		// custom label.
		long id = cursor.getLong(cursor.getColumnIndex(Data._ID));
		int type = cursor.getInt(cursor.getColumnIndex(Data.DATA2));
		String value = cursor.getString(cursor.getColumnIndex(Data.DATA1));
		String label = cursor.getString(cursor.getColumnIndex(Data.DATA3));
		ContactEmail sdata = new ContactEmail();
		sdata.id=id;
		sdata.type=type;
		sdata.label=label;
		sdata.value=value;
		return sdata;
	}
	/**
	 * Parse Postal Address
	 */
	private ContactAddress parseAddress(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex(Data._ID));
		int type = cursor.getInt(cursor.getColumnIndex(Data.DATA2));
		String label = cursor.getString(cursor.getColumnIndex(Data.DATA3));
		ContactAddress postaladdress = new ContactAddress();
		postaladdress.id=id;
		postaladdress.type=type;
		postaladdress.label=label;
		// DATA4 to DATA10 are StructuredPostal's street, PO box, neighborhood, city, region,
		// postcode and country. The DATA1 formatted address is not read.
		postaladdress.street = cursor.getString(cursor.getColumnIndex(Data.DATA4));
		postaladdress.po = cursor.getString(cursor.getColumnIndex(Data.DATA5));
		postaladdress.neighborhood = cursor.getString(cursor.getColumnIndex(Data.DATA6));
		postaladdress.city = cursor.getString(cursor.getColumnIndex(Data.DATA7));
		postaladdress.state= cursor.getString(cursor.getColumnIndex(Data.DATA8));
		postaladdress.zip = cursor.getString(cursor.getColumnIndex(Data.DATA9));
		postaladdress.country = cursor.getString(cursor.getColumnIndex(Data.DATA10));
		return postaladdress;
	}

	/**
	 * Parse Organization
	 */
	private ContactOrganization parseOrganization(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex(Data._ID));
		int type = cursor.getInt(cursor.getColumnIndex(Data.DATA2));
		String label = cursor.getString(cursor.getColumnIndex(Data.DATA3));
		// DATA5 is the Organization department column.
		String dept = cursor.getString(cursor.getColumnIndex(Data.DATA5));
		// Jobtitle is the DATA4 title and title the DATA6 job description, as ContactWriter writes
		// them back.
		String company = cursor.getString(cursor.getColumnIndex(Data.DATA1));
		String jobTitle = cursor.getString(cursor.getColumnIndex(Data.DATA4));
		ContactOrganization sdata = new ContactOrganization();
		sdata.id=id;
		sdata.type=type;
		sdata.label=label;
		sdata.company=company;
		sdata.title=cursor.getString(cursor.getColumnIndex(Data.DATA6));
		sdata.jobtitle=jobTitle;
		sdata.department=dept;
		return sdata;
	}

	private ContactOtherData parseGroup(Cursor cursor) {
		if(cursor!=null) {
			// In a GroupMembership row DATA1 holds the Groups row id. Resolving it costs one more
			// provider query for each membership row.
			long id = cursor.getLong(cursor.getColumnIndex(Data.DATA1));
			String title = getGroupTitle(context, id);
			// Blank or missing titles give null, and getContact then leaves the membership out.
			if(title!=null && title.trim().length()>0) {
				ContactOtherData sdata = new ContactOtherData();
				sdata.id=id;
				sdata.value=title;
				return sdata;
			}
		}
		return null; 
	}
	
	/**
	 * Looks up a group title by row id. It returns null when no group matches or the query fails;
	 * a null cursor makes moveToFirst throw, which the catch absorbs.
	 */
	private String getGroupTitle(Context context, long groupid) {
		Cursor cursor = null;
		String title = null;
		try {
			cursor = context.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups.TITLE }, "_id=?", new String[] { String.valueOf(groupid) }, null);
			if(cursor.moveToFirst()) {
				title = cursor.getString(cursor.getColumnIndexOrThrow(Groups.TITLE));
			}
		} catch(Exception ex) {
		} finally {
			if(cursor!=null) {
				cursor.close();
			}
		}
		return title;
	}
	
	/**
	 * DATA1 is the event date text. Only the literal text "null" becomes empty; a real SQL NULL
	 * stays null.
	 */
	private ContactOtherData parseEvent(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex(Data._ID));
		String value = cursor.getString(cursor.getColumnIndex(Data.DATA1));
		if("null".equals(value)) {
			value = "";
		}
		ContactOtherData sdata = new ContactOtherData();
		sdata.id=id;
		sdata.value=value;
		return sdata;
	}

	/**
	 * Same shape as parseEvent: DATA1 is the note text, and only the literal "null" becomes empty.
	 */
	private ContactOtherData parseNote(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex(Data._ID));
		String value = cursor.getString(cursor.getColumnIndex(Data.DATA1));
		if("null".equals(value)) {
			value = "";
		}
		ContactOtherData sdata = new ContactOtherData();
		sdata.id=id;
		sdata.value=value;
		return sdata;
	}

	private ContactWebsite parseWebsite(Cursor cursor) {
		// Website rows carry the URL in DATA1, the type code in DATA2 and the custom label in
		// DATA3.
		long id = cursor.getLong(cursor.getColumnIndex(Data._ID));
		String value = cursor.getString(cursor.getColumnIndex(Data.DATA1));
		int type = cursor.getInt(cursor.getColumnIndex(Data.DATA2));
		String label = cursor.getString(cursor.getColumnIndex(Data.DATA3));
		ContactWebsite data = new ContactWebsite();
		data.id=id;
		data.value=value;
		data.type=type;
		data.label=label;
		return data;
	}

	private ContactOtherData parseNickName(Cursor cursor) {
		// DATA1 is the nickname. The literal "null" is turned into an empty string here as in
		// parseEvent.
		long id = cursor.getLong(cursor.getColumnIndex(Data._ID));
		String value = cursor.getString(cursor.getColumnIndex(Data.DATA1));
		if("null".equals(value)) {
			value = "";
		}
		ContactOtherData sdata = new ContactOtherData();
		sdata.id=id;
		sdata.value=value;
		return sdata;
	}
	
	private ContactIM parseIm(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex(Data._ID));
		String value = cursor.getString(cursor.getColumnIndex(Data.DATA1));// im address value
		String label = cursor.getString(cursor.getColumnIndex(Data.DATA3));// custom label
		int type = cursor.getInt(cursor.getColumnIndex(Data.DATA2));// label type
		int proto=cursor.getInt(cursor.getColumnIndex(Data.DATA5));// Protocol
		String customProtocol=cursor.getString(cursor.getColumnIndex(Data.DATA6));
		
		ContactIM contactim = new ContactIM();
		contactim.id=id;
		contactim.value=value;
		contactim.type=type;
		contactim.label=label;
		contactim.protocol = proto;
		contactim.customProtocol=customProtocol;
		// Im.getProtocolLabel returns customProtocol when proto is the custom protocol code and a
		// localized protocol name otherwise, giving a display name for the IM account.
		contactim.name = Im.getProtocolLabel(AppContextHolder.getContext().getResources(),proto, customProtocol).toString();
		return contactim;
	}
	
	private byte[] parsePhoto(Cursor cursor) {
		// Photo.PHOTO is the blob column of the photo row and may be null when the row has no
		// image.
		return cursor.getBlob(cursor.getColumnIndex(Photo.PHOTO));
	}
	
	/**
	 * Finds a group id by exact title. It returns -1 for a null or blank name, for no match and on
	 * failure; when several groups share a title, the first row the provider returns is used.
	 */
	public static long getGroupId(Context context, String groupname) {
		Cursor cursor = null;
		long groupid = -1;
		if(groupname==null || groupname.trim().length()==0) {
			return groupid;
		}
		try {
			cursor = context.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID }, "title=?", new String[] { groupname }, null);
			if(cursor.moveToFirst()) {
				groupid =  cursor.getLong(cursor.getColumnIndexOrThrow(Groups._ID));
			}
		} catch(Exception ex) {
		} finally{
			if(cursor!=null) {
				cursor.close();
			}
		}
		return groupid;
	}
	
	
	/**
	 * Maps a phone number to a contact display name through PhoneLookup's filter URI, after
	 * Uri.encode escapes characters such as '+' or '#' for the path. It returns null for empty
	 * input, for no match and on failure, and only the first match is read.
	 */
	public static String lookupDisplayName(Context context, String number) {
		if (!TextUtils.isEmpty(number)) {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			Cursor cursor = null;
			String displayname = null;
			String projection[] = new String[] {
				PhoneLookup._ID,
				PhoneLookup.DISPLAY_NAME
			};
			try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if(cursor!=null && cursor.getCount()>0) {
					if (cursor.moveToFirst())
					displayname = cursor.getString(1);
				} 
			} catch (Exception e) {
			} finally {
				if(cursor!=null) {
					cursor.close();
				}
			}
			return displayname;
		}
		return null;	
	}
}
