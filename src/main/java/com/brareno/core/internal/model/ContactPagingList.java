/*
 * Holds one PagingList as morelist. Its accessors use the raw PagingList type, so T is not
 * enforced through them.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.PagingList;

public class ContactPagingList<T> {
    PagingList<T> morelist;

    public PagingList getMorelist() {
        return morelist;
    }

    public void setMorelist(PagingList morelist) {
        this.morelist = morelist;
    }

    public String toString() {
        return "ContactPagingList [morelist=" + morelist + "]";
    }

}
