package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * One show of a movie. The last fields are filled in by the home page before the seat map opens.
 */
public class ShowInfo implements Serializable {
    /**
     * Serializable, so a whole show can be passed as an Intent extra.
     */
    public String show_id;
    public String start_time;
    public String end_time;
    public String language;
    public String media;
    public String hall_name;
    public String area_flag;
    public String remain_seat_type;
    public String is_all_sold;
    public String promo_desc;
    public String service_fee;
    public String member_price;
    public String nonmember_price;
    public String market_price;
    public String min_price_desc;

    /**
     * From here on are the fields the home page fills in; they do not come with the show list.
     */
    public String show_date;
    public String taday;
    public String start_date;
    public String movie_name;
    public String movie_id;
    public String movie_img_url;
}
