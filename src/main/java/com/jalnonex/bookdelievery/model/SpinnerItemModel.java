/*
 * Both fields are read-only. color is a resource id, so it has to be resolved through the
 * resources before it can be drawn.
 */
package com.jalnonex.bookdelievery.model;

/**
 * One entry of CustomSpinnerAdapter: a status text and the colour resource shown beside it.
 */
public class SpinnerItemModel {

    private String status;
    private int color;

    public String getStatus() {
        return status;
    }

    public int getColor() {
        return color;
    }
}
