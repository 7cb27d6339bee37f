/*
 * Plain data holder in which every field is a string, so ids copied from JSON keep the server's
 * text form.
 */
package com.evrabex.read.bean;

/**
 * A row of the category, ranking and record lists: id, image, kind, name and description.
 */
public class Type_man {
    private String id;
    private String img;
    /**
     * TypeFragmentMan sets this to the literal "type" for category rows.
     */
    private String type;
    private String name;
    /**
     * TypeFragmentMan trims this value before it is stored.
     */
    private String dec;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }
}
