/*
 * Holds one news entry as read by parseNewsNode: button text, description, image URL, link and
 * title.
 */
package com.fentatix.game.launcher.schemas;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Lets Firebase Realtime Database mapping skip keys this class lacks.
 */
@IgnoreExtraProperties
public class News {
    public String button, description, image_url, link, title;

    public News() {}

    public News(String button, String description, String image_url, String link, String title) {
        this.button = button;
        this.description = description;
        this.image_url = image_url;
        this.link = link;
        this.title = title;
    }
}
