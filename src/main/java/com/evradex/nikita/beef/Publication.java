/*
 * Holds one card of the events feed: its id, title, description, image, image resource, URL,
 * expiry date and category. It has plain getters and setters and no validation, so every field may
 * be null or zero until set.
 */
package com.evradex.nikita.beef;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * One card of the events feed: an event, sale or master class, or the intro card (id 0).
 */
public class Publication {
    int id;
    String title;
    String description;
    Bitmap image;
    int idImage;
    /**
     * DetailsUpdatedActivity loads the event picture from this URL with Glide.
     */
    String url;
    /**
     * This is null until setDate_expired is called.
     */
    Date date_expired;
    String category;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getDate_expired() {
        return date_expired;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setDate_expired(Date date_expired) {
        this.date_expired = date_expired;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
