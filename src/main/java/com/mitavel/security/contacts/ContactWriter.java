/*
 * Writes contacts into the Android contacts provider. insertContact turns one Contact into a batch
 * of ContentProviderOperations: a raw-contact insert, then one data-row insert per field value. It
 * sends them in a single applyBatch call. Each data row links to the raw contact by a back
 * reference to the raw insert's position in the batch. Groups differ: a missing group is created
 * at once by createGroup, before the batch runs. clearAllContacts uses the same batch path to
 * delete data rows and raw contacts.
 */
package com.mitavel.security.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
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

public class ContactWriter {
	/**
	 * Read when the writer is constructed, so the application instance must already exist by then.
	 */
	private Context context = AppContextHolder.getContext();
	/**
	 * @param c The contact to insert
	 * @return the ID of the new raw contact, or -1 if nothing was inserted
	 * @throws RemoteException 
	 * @throws OperationApplicationException 
	 */
	public long insertContact(Contact c)
			throws OperationApplicationException, RemoteException {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// Build the inserts for the raw contact and its data rows.
		buildInsertOperations(c, operations);
		// Apply the operations.
		ContentProviderResult[] results = applyOperations(operations);
		// Get the ID of the newly created contact.
		if (results != null && results.length > 0) {
			// The operation list starts empty, so the raw-contact insert sits at index 0 and
			// results[0] holds its URI. parseId reads the new raw contact ID from that URI.
			return ContentUris.parseId(results[0].uri);
		} else {
			return -1;
		}
	}
	public ContentProviderResult[] applyOperations(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException, RemoteException {
		// All operations go to ContactsContract.AUTHORITY in one call. Failures surface as the
		// declared OperationApplicationException or RemoteException.
		return context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
	}
	private void buildInsertOperations(Contact c, ArrayList<ContentProviderOperation> operations) {
		// Recording the current size lets this method append to a list that already holds
		// operations. Every later row back-references this index, so it must equal the raw
		// insert's position in the batch.
		int rawContactInsertIndex = operations.size();
		// Missing raw and name objects are filled in on the caller's Contact itself, so this call
		// changes that object.
		if (c.raw == null) {
			c.raw = new ContactRaw();
		}
		// A null account type and name make a device-local raw contact. Disabled aggregation keeps
		// the provider from merging it with other contacts.
		operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
			.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
			.withValue(RawContacts.ACCOUNT_TYPE, null)
			.withValue(RawContacts.ACCOUNT_NAME, null)
			.build());
		// name
		if (c.name == null) {
			// With an empty name object, the structured name row below is still inserted, with
			// every field null.
			c.name = new ContactName();
		}
		// GIVEN_NAME is taken from firstname and FAMILY_NAME from lastname, like the phonetic
		// fields.
		operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, c.name.firstname)
                .withValue(StructuredName.MIDDLE_NAME, c.name.middlename)
                .withValue(StructuredName.FAMILY_NAME, c.name.lastname)
                .withValue(StructuredName.PREFIX, c.name.prefix)
                .withValue(StructuredName.SUFFIX, c.name.suffix)
                .withValue(StructuredName.PHONETIC_GIVEN_NAME, c.name.firstnamephonetic)
                .withValue(StructuredName.PHONETIC_FAMILY_NAME, c.name.lastnamephonetic)
                .build());
		// groups
		if (c.groupnames != null && c.groupnames.size() > 0) {
			for (ContactOtherData group: c.groupnames) {
				// The lookup goes by group title, and -1 means not found. createGroup inserts
				// outside the batch, so a new group remains even if applyBatch later fails.
				long groupId = ContactReader.getGroupId(context, group.value);
				if (groupId == -1) {
					groupId = createGroup(group.value);
				}
				// A membership row is added only for a found or newly created group ID.
				if (groupId != -1) {
					operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValueBackReference(GroupMembership.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
							.withValue(GroupMembership.GROUP_ROW_ID, groupId)
							.build());
				}
			}
		}
		// photo
		if (c.photo != null && c.photo.value != null && c.photo.value.trim().length() > 0) {
			// The photo text is Base64 decoded into raw bytes for the PHOTO blob. Invalid Base64
			// makes Base64.decode throw IllegalArgumentException.
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Photo.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, Base64.decode(c.photo.value, Base64.DEFAULT))
					.build());
		}
		// phone
		for (ContactPhone phone: c.phone) {
			// Unlike groups, photo and nickname, the lists phone, email, notes, birthdays,
			// address, organization, websites and im are looped over without null checks. Each
			// must be non-null, though it may be empty. A phone type of 0 or below falls back to
			// TYPE_HOME, so type 0 is stored as home.
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, phone.value)
					.withValue(Phone.TYPE, phone.type > 0 ? phone.type : Phone.TYPE_HOME)
					.withValue(Phone.LABEL, phone.label)
					.build());
		}
		// email
		for (ContactEmail email: c.email) {
			// Email type uses the same fallback: any value at or below 0 becomes TYPE_HOME.
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Email.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, email.value)
					.withValue(Email.TYPE, email.type > 0 ? email.type : Email.TYPE_HOME)
					.withValue(Email.LABEL, email.label)
					.build());
		}
		// notes
		for (ContactOtherData note: c.notes) {
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Note.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
					.withValue(Note.NOTE, note.value)
					.build());
		}
		// birthdays
		for (ContactOtherData b: c.birthdays) {
			// Each birthday becomes an Event row of TYPE_BIRTHDAY, with b.value stored as the
			// start date text.
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Event.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
					.withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
					.withValue(Event.START_DATE, b.value)
					.build());
		}
		// address
		for (ContactAddress address: c.address) {
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.STREET, address.street)
					.withValue(StructuredPostal.POBOX, address.po)
					.withValue(StructuredPostal.NEIGHBORHOOD, address.neighborhood)
					.withValue(StructuredPostal.CITY, address.city)
					.withValue(StructuredPostal.REGION, address.state)
					.withValue(StructuredPostal.POSTCODE, address.zip)
					.withValue(StructuredPostal.COUNTRY, address.country)
					.withValue(StructuredPostal.TYPE, address.type)
					.withValue(StructuredPostal.LABEL, address.label)
					.build());
		}
		// organization
		for (ContactOrganization org: c.organization) {
			// org.jobtitle is stored in TITLE and org.title in JOB_DESCRIPTION.
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Organization.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, org.company)
					.withValue(Organization.TITLE, org.jobtitle)
					.withValue(Organization.JOB_DESCRIPTION, org.title)
					.withValue(Organization.DEPARTMENT, org.department)
					.withValue(Organization.TYPE, org.type)
					.withValue(Organization.LABEL, org.label)
					.build());
		}
		// websites
		for (ContactWebsite website: c.websites) {
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Website.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
					.withValue(Website.URL, website.value)
					.withValue(Website.TYPE, website.type)
					.withValue(Website.LABEL, website.label)
					.build());
		}
		// im
		for (ContactIM im: c.im) {
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Im.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
					.withValue(Im.DATA, im.value)
					.withValue(Im.TYPE, im.type)
					.withValue(Im.LABEL, im.label)
					.withValue(Im.PROTOCOL, im.protocol)
					.withValue(Im.CUSTOM_PROTOCOL, im.customProtocol)
					.build());
		}
		// nickname
		if (c.nickName != null && c.nickName.value != null  && c.nickName.value.trim().length() > 0) {
			// The nickname is stored trimmed and only when non-blank, so "  Bo " is stored as
			// "Bo".
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Nickname.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
					.withValue(Nickname.NAME, c.nickName.value.trim())
					.build());
		}
	}
	public long createGroup(String label) {
		// Only a title is set. The insert takes effect at once, and parseId reads the new group's
		// row ID from the returned URI.
		ContentValues cv = new ContentValues();
		cv.put(Groups.TITLE, label);
		Uri uri = context.getContentResolver().insert(Groups.CONTENT_URI, cv);
		return ContentUris.parseId(uri);
	}
	public boolean clearAllContacts() {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	    // Data rows are deleted before raw contacts within one batch. Neither delete has a
	    // selection, so every row at these URIs is targeted.
	    operations.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).build());
	    operations.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).build());
        try {
			ContentProviderResult[] results = applyOperations(operations);
			int count = 0;
			for (ContentProviderResult result: results) {
				// result.count is the number of rows each delete affected, so true means at least
				// one row was removed.
				count += result.count;
			}
			return count > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return false;
	}
}
