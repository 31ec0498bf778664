package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * One photo of a cinema's header pager, handed to the image gallery as JSON.
 */
public class PosterData implements Serializable {
    /**
     * Turned into JSON for the gallery, so the field names become its keys.
     */
    public String original_poster_url;
    /** Its index among the cinema's photos. */
    public int position;
}
