/*
 * Serializable named group with an id that holds a list of cinema records.
 */
package com.jalladex.custom.entity;

import com.jalladex.custom.net.entity.CinemaData;

import java.io.Serializable;
import java.util.List;

public class ElectronicCinema implements Serializable {
    public String id;
    public String name;
    public List<CinemaData> cinema;
}
