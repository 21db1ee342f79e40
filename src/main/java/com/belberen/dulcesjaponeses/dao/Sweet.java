package com.belberen.dulcesjaponeses.dao;

import android.graphics.Bitmap;

/**
 * One row of the Sweets table, with the texts and images that DatabaseHelper looks up from its
 * name: title_, desc_, img_ and the decoded ic_ thumbnail.
 */
public class Sweet {

    private int id;

    private String name;

    private int idCategory;

    private String title;

    private String description;

    private int imageResId;

    /**
     * Transient: SweetDetailFragment saves a Sweet as JSON with Gson, which can't write a Bitmap.
     */
    private transient Bitmap thumbnail;

    public Sweet() {
    }

    public Sweet(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
