/*
 * Pairs a contact id with whether that contact has a photo. Both fields are public and can be
 * changed.
 */
package com.brareno.core.internal.model;

public class ContactsPhotoItem {
    public int contactId;
    public boolean havePhoto;

    public ContactsPhotoItem(int contactId, boolean havePhoto) {
        this.contactId = contactId;
        this.havePhoto = havePhoto;
    }

    public String toString() {
        return "ContactsPhotoItem [contactId=" + contactId + ", havePhoto=" + havePhoto + "]";
    }
}
