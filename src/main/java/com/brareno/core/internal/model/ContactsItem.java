package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

/**
 * An address book entry sent with contacts.
 */
public class ContactsItem {
    @Expose(deserialize = true, serialize = true)
    public String name;
    @Expose(deserialize = true, serialize = true)
    public String phone;
    @Expose(deserialize = true, serialize = true)
    public String email;
    @Expose(deserialize = true, serialize = true)
    public String imageUrl;

    public ContactsItem(String name, String phone, String email, String imageUrl) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.imageUrl = imageUrl;
    }
}
