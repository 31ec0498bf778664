/*
 * Serializable city record with coordinates, bounding values and a pinyin spelling from which a
 * sort key is derived.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class City implements Serializable {
    public City() {
    }

    private static final long serialVersionUID = 1L;
    public String name = "";
    public String id;
    public String lng;
    public String lat;
    public String hot_city;

    public String sortLetters;
    public String pinyin;
    public String upperlng;
    public String upperlat;
    public String lowerlng;
    public String lowerlat;

    public String getSortLetters() {
        // Null or empty pinyin gives "*" and leaves sortLetters unchanged. Otherwise the first
        // uppercased letter is stored and returned, so "beijing" yields "B".
        if (this.pinyin == null || this.pinyin.isEmpty())
            return "*";
        this.sortLetters = String.valueOf(this.pinyin.toUpperCase().charAt(0));
        return this.sortLetters;
    }


    @Override
    public String toString() {
        // sortLetters prints as last stored, so it can differ from pinyin until getSortLetters
        // runs.
        return "City{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", hot_city='" + hot_city + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", upperlng='" + upperlng + '\'' +
                ", upperlat='" + upperlat + '\'' +
                ", lowerlng='" + lowerlng + '\'' +
                ", lowerlat='" + lowerlat + '\'' +
                '}';
    }
}
