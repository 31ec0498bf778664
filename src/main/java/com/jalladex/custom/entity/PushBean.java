/*
 * Serializable push message with type, link, title, content, a cinema scope, movie ids and a time
 * window.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.List;

public class PushBean implements Serializable {
    public String type;
    public String url;
    public String title;
    public String content;
    public String cinema_all;

    public List<String> cinema_include;
    public List<String> movie_id;
    public String start_time;
    public String end_time;

    public PushBean() {
        // Only url gets an empty default; the other fields stay null until filled.
        url = "";
    }

    @Override
    public String toString() {
        // movie_id is a list but is printed inside quotes; both list fields print through the
        // list's own toString.
        return "PushBean{" +
                "type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", cinema_all='" + cinema_all + '\'' +
                ", cinema_include=" + cinema_include +
                ", movie_id='" + movie_id + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                '}';
    }
}
