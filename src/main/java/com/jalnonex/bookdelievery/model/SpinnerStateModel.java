/*
 * A mutable id and name pair. CustomStateSpinnerAdapter shows the name and returns the id as the
 * row's item id.
 */
package com.jalnonex.bookdelievery.model;

/**
 * One entry of a state, city or order-status spinner.
 */
public class SpinnerStateModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
