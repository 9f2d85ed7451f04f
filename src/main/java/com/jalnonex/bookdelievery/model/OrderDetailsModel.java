/*
 * A read-only holder that Gson fills from an order answer. The nested Book carries only the book's
 * name, and the address comes as separate village, tehsil, pin, city and state strings. The copy
 * texts in OrdersTest and DetailsTest list these values line by line.
 */
package com.jalnonex.bookdelievery.model;

/**
 * One book order as the order lists give it. messageId is numeric; createdAt reads
 * "yyyy-MM-dd HH:mm:ss".
 */
public class OrderDetailsModel {

    /**
     * Boxed, so it is null when an order has no id. An id of 12 is held as 12.0, and the details
     * screen shows it as 12.
     */
    private Double messageId;
    private String mobileNumber;
    private String name;
    private String address;
    private String village;
    private String tehsil;
    private String pin;
    private String city;
    private String state;
    /**
     * Null when the order has no book. OrdersTest shows such an order with an empty book name,
     * even in a reused row.
     */
    private Book book;
    private String bookPath;
    private String createdAt;
    private String current_status;

    public Double getMessageId() {
        return messageId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getVillage() {
        return village;
    }

    public String getTehsil() {
        return tehsil;
    }

    public String getPin() {
        return pin;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public Book getBook() {
        return book;
    }

    public String getBookPath() {
        return bookPath;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCurrent_status() {
        return current_status;
    }

    public static class Book {

        private String name;

        public String getName() {
            return name;
        }
    }
}
