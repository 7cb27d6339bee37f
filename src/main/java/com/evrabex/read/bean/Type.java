package com.evrabex.read.bean;

import java.util.List;

/**
 * A book-city section: its custom id, name, row kind ("8" or "7") and books. id is the page of
 * the section's books the row shows; the first page comes with the section itself.
 */
public class Type {
    private int id = 1;
    private String type_id;
    private String type_name;
    private String type_type;
    private List<Book> mBooks;

    /**
     * The page 换一换 asks for: the one after the row's current page, which it moves on to.
     */
    public int getId() {
        return ++id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getType_type() {
        return type_type;
    }

    public void setType_type(String type_type) {
        this.type_type = type_type;
    }

    public List<Book> getmBooks() {
        return mBooks;
    }

    public void setmBooks(List<Book> mBooks) {
        this.mBooks = mBooks;
    }

    @Override
    public String toString() {
        return "Type{id=" + id + ", type_id=" + type_id + ", type_name=" + type_name
                + ", type_type=" + type_type + ", books=" + (mBooks == null ? 0 : mBooks.size()) + "}";
    }
}
