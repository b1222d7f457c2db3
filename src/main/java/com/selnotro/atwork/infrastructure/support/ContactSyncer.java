/*
 * Copies a colleague into the phone's contacts in one batch of content provider operations.
 * syncContact reads the mobile and email, then looks for a raw contact whose structured name
 * equals the colleague's title. It either creates a local raw contact with that name or reuses the
 * one found. Then it adds a phone row and an email row for whichever values are present.
 */
package com.selnotro.atwork.infrastructure.support;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.ArrayList;

/**
 * Copies a colleague into the phone's contacts: a contact with the colleague's name, mobile and
 * email. A colleague already copied (a contact of the same name) gets the mobile and email added.
 */
public class ContactSyncer {

    private final ContentResolver resolver;

    public ContactSyncer(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * @return false when there is nothing to copy (no mobile and no email) or the contacts refused
     * the rows
     */
    public boolean syncContact(ShowListItem item) {
        // Only an Employee carries a mobile and email; any other item has neither and returns
        // false.
        String mobile = item instanceof Employee ? ((Employee) item).mobile : null;
        String email = item instanceof Employee ? ((Employee) item).email : null;
        if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(email)) {
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        long rawContactId = findRawContact(item.getTitle());
        // No match: insert a raw contact with no account, then its name row.
        if (rawContactId < 0) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            // data(-1) makes each row refer back to operation 0, the raw contact inserted here, so
            // it must stay first in the list. For a new contact with a mobile only, the batch is
            // raw contact, name, phone: three operations.
            operations.add(data(-1).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, item.getTitle()).build());
        }
        if (!TextUtils.isEmpty(mobile)) {
            operations.add(data(rawContactId).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }
        if (!TextUtils.isEmpty(email)) {
            operations.add(data(rawContactId).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
        }
        try {
            // applyBatch runs the rows together; any exception, such as a missing contacts
            // permission, gives false.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A data row of the raw contact; -1 for the one inserted first in the batch.
     */
    private static ContentProviderOperation.Builder data(long rawContactId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        // A back reference takes the id from result 0 of the batch; a known id is written as is,
        // e.g. 42 for an existing contact.
        return rawContactId < 0 ? builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                : builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
    }

    private long findRawContact(String name) {
        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name}, null)) {
            // The first matching raw contact's id, or -1 when there is none or the query gives no
            // cursor; try-with-resources closes the cursor.
            return null != cursor && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
