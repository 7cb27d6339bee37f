package com.evrabex.read.bean;

/**
 * A banner: the book it opens and its image url.
 */
public class TuiJian {
    private int bookId;
    private String tuijianUrl;


    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getTuijianUrl() {
        return tuijianUrl;
    }

    public void setTuijianUrl(String tuijianUrl) {
        this.tuijianUrl = tuijianUrl;
    }
}
