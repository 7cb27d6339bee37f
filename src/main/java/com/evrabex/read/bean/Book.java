/*
 * Plain data holder filled from the server's list answers. Setters store values without checks, so
 * the strings stay null and book_id stays 0 until set.
 */
package com.evrabex.read.bean;

/**
 * A book as the server's lists give it: id, name, cover url, author and description.
 */
public class Book {
    /**
     * An int field, so an unset id reads as 0, not null.
     */
    private int book_id;
    private String book_name;
    private String book_img;
    private String book_aur;
    private String book_dex;


    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_img() {
        return book_img;
    }

    public void setBook_img(String book_img) {
        this.book_img = book_img;
    }

    public String getBook_aur() {
        return book_aur;
    }

    public void setBook_aur(String book_aur) {
        this.book_aur = book_aur;
    }

    public String getBook_dex() {
        return book_dex;
    }

    public void setBook_dex(String book_dex) {
        this.book_dex = book_dex;
    }
}
