/*
 * Contact entry for the user that adds a country ISO code to the fields passed to ContactsItem.
 * Gson exposes it both ways, and toString prints only the country code.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

public class ContactsItemSelf extends ContactsItem {
    @Expose(deserialize = true, serialize = true)
    public String countryIso;

    public ContactsItemSelf(String countryIso, String name, String phone, String email, String image_url) {
        super(name, phone, email, image_url);
        this.countryIso = countryIso;
    }

    public String toString() {
        return "ContactsItemSelf [countryIso=" + countryIso + "]";
    }

}
