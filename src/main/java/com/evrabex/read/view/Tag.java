/*
 * Holds a tag's id, title and checked flag; TagListView shows the title on a button, keeps this
 * object as the button's view tag and returns it on a tap.
 */
package com.evrabex.read.view;

/** One entry of a {@link TagListView}. */
public class Tag {
    private int id;
    private boolean checked;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
