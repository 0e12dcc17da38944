/*
 * Holds one article's image number, title and description, set by callers; getImage builds a
 * resource URI from the number on each call.
 */
package com.elrovex.pixelmons.model;

import android.net.Uri;

/**
 * One article page: its image is the drawable image<number>, numbered from 1.
 */
public class Article {

    private int mImage;
    private String mTitle;
    private String mDescription;

    public Uri getImage() {
        // With image 2 this yields .../drawable/image2; the package name is fixed in the string.
        return Uri.parse("android.resource://com.elrovex.pixelmons/drawable/image" + mImage);
    }

    public void setImage(int image) {
        mImage = image;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
