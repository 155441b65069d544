/*
 * initWithJsonObject fills the fields and returns the same object; an absent id becomes 0 and an
 * absent title an empty string.
 */
package com.xyz.setringtone.model;

import org.json.JSONObject;

/**
 * Ringtone category built from a server JSON object.
 */
public class Category {
    int id;
    String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Category initWithJsonObject(JSONObject json)
    {
        this.id = json.optInt("id", 0);
        this.title = json.optString("title").trim();
        return this;
    }
}
