/*
 * Plain data holder for one directory entry. Setters store values without checks, so unset strings
 * stay null and unset ints stay 0.
 */
package com.evrabex.read.bean;

/**
 * One chapter of a book's directory; level "0" is free, any other level is paid.
 */
public class Mulu {
    private String bookName;
    private int bookid;
    private int chapterid;
    /**
     * Kept as a string, so a free chapter is found by comparing the text with "0", not by numeric
     * value.
     */
    private String level;
    private String chapterName;
    /**
     * An int, so an unset value reads as 0.
     */
    private int isAdd;


    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }
}
