package com.jalladex.custom.ui.activity.order;

import com.jalladex.custom.entity.maipinInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the order-confirm screen (not held in this project) shares with the more-goods picker:
 * the price parts of the order and the extra goods chosen.
 */
public class OrderConfirmActivity {
    /**
     * Static state: the values stay from one order to the next until set again, and
     * selectedMaipinList until cleared.
     */
    public static double maipinPrice;
    public static double handleFee;
    public static double totalServiceFee;
    public static double moviePrice;
    public static double couponTotalSubsidy;
    public static int moreMaipinCount;
    public static List<maipinInfo> selectedMaipinList = new ArrayList<>();
}
