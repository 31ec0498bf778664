/*
 * Serializable share content: text, title, link and image link.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    public String contents;
    public String title;
    public String url;
    public String image_url;

    @Override
    public String toString() {
        // All four fields print quoted, and a null field shows as the text null.
        return "ShareInfo{" +
                "contents='" + contents + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", image_url='" + image_url + '\'' +
                '}';
    }
}
