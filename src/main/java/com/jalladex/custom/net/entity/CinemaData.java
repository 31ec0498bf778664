/*
 * Carries a cinema's details as public fields, mostly strings. It is Serializable, so the whole
 * object can be stored or passed along, including its nested discount notice and feature list.
 */
package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ShareInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A cinema: what the home page caches and the detail page shows.
 */
public class CinemaData implements Serializable {
    public String id;
    public String name;
    public String can_sell_minutes;
    public String notice;
    public DiscountsNotice discounts_notice;
    public String is_app_aes_encrypt;
    public ShareInfo share;
    public String phone;
    public String address;
    /** "lng,lat" */
    public String coordinate;
    /**
     * lng and lat are held apart from coordinate, and nothing here keeps the three in step.
     */
    public String lng;
    public String lat;
    public String bus_line;
    public String subway;
    public String car;
    public List<FeatureInfo> feature;
    public String feature_info;
    public String[] photo;
    public String city_name;
    public String region_area;
    /** Metres from the user's location, -1 when unknown. */
    public int distanceMe = -1;

    /**
     * The title and link of the discount notice; it is Serializable so the enclosing cinema can be
     * serialized too.
     */
    public static class DiscountsNotice implements Serializable {
        public String discounts_notice_title;
        public String discounts_notice_url;
    }
}
