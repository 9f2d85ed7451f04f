/*
 * Gson sets the private fields directly, since there are no setters. data stays a raw JsonElement,
 * so each caller reads it in its own shape, for example through ApiConnection.dataText.
 */
package com.jalnonex.bookdelievery.model;

import com.google.gson.JsonElement;

/**
 * The envelope of every Api answer: the server's status (see Constant.STATUS_CODE), its message
 * and its data.
 */
public class BaseData {

    private int status;
    private String message;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}
