package com.jalladex.custom.net.entity;

/**
 * The full-screen pop-up advert of the home page.
 */
public class PopData {
    public String pop_img_url;
    public String pop_url;
    /**
     * Text, like the jump_type of Advert.
     */
    public String jump_type;
}
