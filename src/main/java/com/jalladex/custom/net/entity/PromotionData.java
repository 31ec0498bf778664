package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ShareInfo;

import java.io.Serializable;

/**
 * A promotion page to open; type 3 pop-up, 4 advert, 7 card agreement.
 */
public class PromotionData implements Serializable {
    public String promotion_url;
    /**
     * An int, unlike the text flags elsewhere: 3, 4 or 7.
     */
    public int type;
    public ShareInfo share;
}
