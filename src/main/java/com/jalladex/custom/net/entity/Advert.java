package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ShareInfo;

import java.io.Serializable;

/**
 * A banner advert; jump_type "1" leads through login.
 */
public class Advert implements Serializable {
    public String advert_img_url;
    /**
     * Compared as text; "1" leads through login.
     */
    public String jump_type;
    public String advert_url;
    public ShareInfo share;
}
