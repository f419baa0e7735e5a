/*
 * Contact set exposed to Gson in both directions: the user's own entry in my and friends in
 * friend. Both are null until assigned.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Contacts {

    @Expose(deserialize = true, serialize = true)
    public ContactsItemSelf my = null;

    @Expose(deserialize = true, serialize = true)
    public List<ContactsItem> friend = null;

    public String toString() {
        return "Contacts [my=" + my + ", friend=" + friend + "]";
    }

}
