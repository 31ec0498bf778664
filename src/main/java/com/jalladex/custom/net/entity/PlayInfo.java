package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A movie on the home page with its show days and the shows of each day (keyed by show_date).
 */
public class PlayInfo implements Serializable {
    public String movie_id;
    public String movie_name;
    public String movie_desc;
    public String movie_img_url;
    public List<DaysAndPreferential> days;
    /**
     * Look up a day's shows with its show_date, in "yyyy-MM-dd" form.
     */
    public Map<String, List<ShowInfo>> shows;
}
