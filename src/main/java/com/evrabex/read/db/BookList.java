/*
 * Serializable so that a reader's position can travel as an intent extra and be stored by
 * SharUtils.saveObject. ReadActivity rewrites charsetId and charset each time a chapter loads.
 */
package com.evrabex.read.db;

import java.io.Serializable;
import java.util.List;

/**
 * Where a reader stands in a book: book id and name, the chapter's name and id, and all chapter names.
 */
public class BookList implements Serializable {
    private int id;
    private String bookname;
    private String charset;
    /**
     * 0 means no chapter has been read yet, in which case ReadActivity opens chapter 1.
     */
    private int charsetId;
    /**
     * Serialized with the other fields, so the list stored here must itself be serializable.
     */
    private List<String> charsetList;

    /**
     * Fixed so that instances written earlier still deserialize as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public int getCharsetId() {
        return charsetId;
    }

    public void setCharsetId(int charsetId) {
        this.charsetId = charsetId;
    }

    public List<String> getCharsetList() {
        return charsetList;
    }

    public void setCharsetList(List<String> charsetList) {
        this.charsetList = charsetList;
    }
}
