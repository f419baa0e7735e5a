package com.brareno.core.internal.model;

import com.google.gson.JsonObject;

/**
 * Holds a JSON object value of an answer as it came (null where it was no object).
 */
public class JsonObjectWrapper {
    private JsonObject jsonObject;

    public void setJsonObject(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
