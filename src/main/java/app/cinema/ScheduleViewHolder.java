/*
 * Shows one showtime row in a schedule list: price, start and end time, language and format, hall,
 * time-of-day icon and a buy button. create loads the digital-clock typeface into a static field
 * once and records the screen width. It then inflates the row, and the constructor finds the views
 * and applies theme colors. bindShow fills the row from a ShowInfo, stores that ShowInfo as the
 * item's tag for clicks, and returns the time-of-day icon it chose. Callers pass that return value
 * as previousTimeIcon for the next row, so rows in the same period show the icon only once. A
 * click on the row or on the button passes the tagged ShowInfo to the ScheduleClickListener.
 */
package app.cinema;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.net.entity.ShowInfo;

import app.order.payment.StringUtils;
import common.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * <p>主界面场次显示</p>
 */
public class ScheduleViewHolder extends RecyclerView.ViewHolder {

    public static final int NO_PRICE = -2;

    /**
     * Returned by getTimeIconRes for start times before 6 am; it is never a drawable id.
     */
    private static final int NO_ICON = -1;
    /**
     * Static and overwritten by each create call; it becomes -1 when the context is not an
     * Activity.
     */
    private static int screenWidth = 480;
    /**
     * Loaded from assets once and shared by all rows; applyTheme uses it, so a holder built before
     * any create call gets a null typeface.
     */
    private static Typeface typeface;
    public final static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static List<PlayInfo> playInfos;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView mediaText;
    private TextView hallText;
    private TextView priceText;
    private LinearLayout priceLayout;
    private TextView memberPriceText;
    private TextView servicePriceText;
    private TextView yuanText;
    private TextView areaPriceText;
    private TextView actionButton;
    private TextView minPriceText;
    private ImageView timeIcon;
    private View timeIconBottom;
    private View horizontalDivider;
    private FrameLayout memberMoneyLayout;
    private ImageView memberMoneyIcon;
    private LinearLayout nonMemberLayout;
    private ScheduleClickListener clickListener;
    private boolean inSelectMode;
    private boolean inMemberMode;
    private View topDivider;

    public ScheduleViewHolder(View itemView) {
        super(itemView);
        // Views must be found before applyTheme, which dereferences those fields.
        bindViews();
        applyTheme();
    }

    public static ScheduleViewHolder create(Context context) {
        if (null == typeface) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGII.TTF");
        }

        try {
            screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        } catch (Exception e) {
            e.printStackTrace();
            screenWidth = -1;
        }
        // Inflated without a parent, so layout attributes that depend on a parent are not applied
        // to the root.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_main_schedule, null, false);
        return new ScheduleViewHolder(root);
    }

    public void setClickListener(ScheduleClickListener listener) {
        this.clickListener = listener;
    }

    private void bindViews() {
        memberMoneyLayout = (FrameLayout) itemView.findViewById(R.id.fa_member_money);
        priceLayout = (LinearLayout) itemView.findViewById(R.id.li_jiage);
        servicePriceText = (TextView) itemView.findViewById(R.id.cinema_price);
        nonMemberLayout = (LinearLayout) itemView.findViewById(R.id.schedule_nonmenber);
        yuanText = (TextView) itemView.findViewById(R.id.schedule_yuan);
        memberPriceText = (TextView) itemView.findViewById(R.id.tv_member_price);
        memberMoneyIcon = (ImageView) itemView.findViewById(R.id.view_member_money);
        timeIcon = (ImageView) itemView.findViewById(R.id.schedule_time_icon);
        timeIconBottom = itemView.findViewById(R.id.schedule_time_icon_bottom);
        startTimeText = (TextView) itemView.findViewById(R.id.schedule_time_start);
        endTimeText = (TextView) itemView.findViewById(R.id.schedule_time_end);
        mediaText = (TextView) itemView.findViewById(R.id.schedule_media);
        hallText = (TextView) itemView.findViewById(R.id.schedule_hall);
        areaPriceText = (TextView) itemView.findViewById(R.id.fenqu_price);
        minPriceText = (TextView) itemView.findViewById(R.id.min_price_desc);
        priceText = (TextView) itemView.findViewById(R.id.schedule_price);
        actionButton = (TextView) itemView.findViewById(R.id.schedule_btn);
        // The row and the button report the same thing, the itemView tag set in bindShow; a click
        // before any bind passes null.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onItemClick(itemView.getTag());
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onItemClick(itemView.getTag());
                }
            }
        });
        horizontalDivider = itemView.findViewById(R.id.schedule_divider_h);
    }

    private void applyTheme() {
        itemView.setBackgroundColor(ColorUtil.getColor(1));
        yuanText.setTextColor(ColorUtil.getColor(20));
        servicePriceText.setTextColor(ColorUtil.getColor(14));
        startTimeText.setTypeface(typeface);
        startTimeText.setTextSize(20);
        startTimeText.setTextColor(ColorUtil.getTextColor());
        endTimeText.setTextColor(ColorUtil.getColor(14));
        mediaText.setTextColor(ColorUtil.getTextColor());
        hallText.setTextColor(ColorUtil.getColor(14));
        ColorUtil.applyTagStyle(areaPriceText);
        priceText.setTextColor(ColorUtil.getColor(20));
        minPriceText.setTextColor(ColorUtil.getColor(20));
        ColorUtil.applyDividerColor(horizontalDivider);
    }

    /**
     * <p>界面数据填充</p>
     */
    public int bindShow(final ShowInfo show, final int previousTimeIcon, final String date, final long saleCutoffMillis, final boolean showNoon) {
        Log.e("show.member_price====", show.member_price + "");

        // A service fee that formats to "0" hides the label; any other value shows it with a fee
        // prefix.
        if (show != null && StringUtils.isNotEmpty(show.service_fee)) {
            String feeStr = StringUtils.formatPrice(show.service_fee);

            if (feeStr.equals("0")) {
                servicePriceText.setText("");
                servicePriceText.setVisibility(View.GONE);
            } else {
                servicePriceText.setVisibility(View.VISIBLE);
                servicePriceText.setText("含服务费¥" + feeStr);
            }

        } else {
            servicePriceText.setText("");
            servicePriceText.setVisibility(View.GONE);
        }


        memberPriceText.setVisibility(View.VISIBLE);
        nonMemberLayout.setVisibility(View.VISIBLE);
        // "-1" marks a missing price. A member-only show hides the non-member block, a
        // non-member-only show hides the member price, and a show with all three prices gets the
        // orange member style. When member and non-member prices exist but market_price is "-1",
        // none of the branches runs, and both blocks stay visible from the lines above.
        if (show.nonmember_price.equals("-1")) {
            memberPriceText.setText("¥" + show.member_price);
            memberPriceText.setBackgroundResource(R.drawable.shouye_icon_huiyuan);
            memberPriceText.setTextColor(ColorUtil.getColor(20));
            nonMemberLayout.setVisibility(View.GONE);
        } else if (show.member_price.equals("-1")) {
            priceText.setText(formatPrice(show.nonmember_price));
            memberPriceText.setVisibility(View.GONE);
        } else if (!show.member_price.equals("-1") && !show.market_price.equals("-1") && !show.nonmember_price.equals("-1")) {
            memberMoneyIcon.setBackgroundResource(R.drawable.shouye_icon_huiyuanorange);
            memberPriceText.setBackgroundResource(R.drawable.shouye_icon_huiyuanorange);
            memberPriceText.setText("¥" + show.member_price);
            priceText.setText(formatPrice(show.nonmember_price));
            memberPriceText.setTextColor(ColorUtil.getColor(12));
        }

        // Runs after the branches above and rewrites priceText and memberPriceText with formatted
        // values.
        bindPrices(show);

        // The ShowInfo stored here is what both click listeners pass on.
        itemView.setTag(show);

        startTimeText.setText(show.start_time);
        endTimeText.setText(show.end_time + itemView.getContext().getString(R.string.common_end));
        mediaText.setText(show.language + "/" + show.media);
        hallText.setText(show.hall_name);
        Log.e("show.area_flag===", show.area_flag + "");
        if (null != show.area_flag && show.area_flag.equals("1")) {
            areaPriceText.setVisibility(View.VISIBLE);
        } else {
            areaPriceText.setVisibility(View.GONE);
        }

        // Used later as an index into the remain_seat_type string array for the button text.
        int remainSeat = Integer.valueOf(show.remain_seat_type);
        int noonIcon = getTimeIconRes(show.start_time);
        // A row with the same time icon as the row before it (previousTimeIcon, a drawable resource
        // id or NO_ICON) hides its icon.
        itemView.findViewById(R.id.schedule_tomorrow_layout).setVisibility(View.GONE);
        // Example: with a previous row at 10:00 and this row at 11:30, both get the morning icon,
        // so this row hides it; a 14:00 row after them shows the afternoon icon.
        if (previousTimeIcon == noonIcon) {
            timeIcon.setVisibility(View.GONE);
        } else if (noonIcon == NO_ICON) {

            // A show before 6 am that follows a daytime row reveals the next-day separator;
            // showNoon decides whether the night icon also appears.
            View tomorrowDivider = itemView.findViewById(R.id.schedule_tomorrow_divider);
            ColorUtil.applyDividerColor(tomorrowDivider);

            View tomorrowLayout = itemView.findViewById(R.id.schedule_tomorrow_layout);
            tomorrowLayout.setVisibility(View.VISIBLE);
            View lineView = itemView.findViewById(R.id.schedule_tomorrow_line);
            ColorUtil.applyDividerColor(lineView);
            TextView tomorrowText = (TextView) itemView.findViewById(R.id.schedule_tomorrow_text);
            tomorrowText.setTextColor(ColorUtil.getColor(14));
            if (showNoon) {
                timeIcon.setVisibility(View.VISIBLE);
                timeIcon.setImageResource(R.drawable.home_icon_night);
            } else {
                timeIcon.setVisibility(View.GONE);
            }

        } else {
            timeIcon.setVisibility(View.VISIBLE);
            timeIcon.setImageResource(noonIcon);
        }

        boolean outTime = false;
        // Rows with NO_ICON, those starting before 6 am, are never marked expired.
        if (NO_ICON != noonIcon) {
            // ":00" supplies the seconds that DATE_TIME_PATTERN expects, because start_time holds
            // only hours and minutes.
            long playTime = parseTimeMillis(date + " " + show.start_time + ":00");
            long current = System.currentTimeMillis();
            // Sales close saleCutoffMillis before the show starts.
            outTime = playTime - saleCutoffMillis < current;
        }

        // An expired show takes precedence over a sold-out one, and both disable the button with
        // the same greyed style.
        if (outTime) {
            actionButton.setEnabled(false);
            actionButton.setText("场次过期");
            actionButton.setBackgroundDrawable(ColorUtil.getDrawableFactory().createButtonBackground(ColorUtil.getColor(7), true));
            actionButton.setTextColor(ColorUtil.getDrawableFactory().createTextColors(ColorUtil.getColor(7), 0));
        } else if (show.is_all_sold.equals("1")) {
            actionButton.setEnabled(false);
            actionButton.setText("座位售罄");
            actionButton.setBackgroundDrawable(ColorUtil.getDrawableFactory().createButtonBackground(ColorUtil.getColor(7), true));
            actionButton.setTextColor(ColorUtil.getDrawableFactory().createTextColors(ColorUtil.getColor(7), 0));
        } else {
            actionButton.setEnabled(true);
            // A promotion text, when present, replaces the remaining-seat text and uses the
            // promotion button style.
            if (StringUtils.isNotEmpty(show.promo_desc)) {
                ColorUtil.applyPromoButtonStyle(actionButton);
                actionButton.setText(show.promo_desc);
            } else {
                ColorUtil.applyButtonStyle(actionButton);
                String[] seatTips = itemView.getContext().getResources().getStringArray(R.array.remain_seat_type);
                actionButton.setText(seatTips[remainSeat]);
            }
        }

        // The caller passes this value as previousTimeIcon when binding the next row.
        return noonIcon;
    }

    public void bindPrices(final ShowInfo show) {
        // The minimum-price note is shown only when a non-member price exists; if there is none,
        // minPriceText keeps whatever visibility it had.
        if (null != show) {
            if (StringUtils.isNotEmpty(show.nonmember_price)) {
                priceText.setText(formatPrice(show.nonmember_price));
                if (show.min_price_desc != null && !show.min_price_desc.equals("")) {
                    minPriceText.setVisibility(View.VISIBLE);
                    minPriceText.setText(show.min_price_desc);
                } else {
                    minPriceText.setVisibility(View.GONE);
                }
            }
            memberPriceText.setText("¥" + formatPrice(show.member_price));
        }
    }

    /**
     * 影片价格的显示规则（1. 只保留到小数点后一位；2.去掉末尾的.0；3.整数部分为3位或4位时不保留小数）
     */
    private String formatPrice(String price) {
        // Worked cases: "35.50" is cut to "35.5" and returned; "35.00" becomes "35.0" and returns
        // "35"; "120.5" returns "120"; "1200.5" returns "1200". A price with no dot is returned
        // unchanged. A trailing dot, as in "35.", throws in substring, which is caught, and the
        // input is returned.
        try {
            if (StringUtils.isNotEmpty(price) && price.contains(".")) {
                price = price.substring(0, price.indexOf(".") + 2);
                Logger.e("getPrice", "price = " + price);
                String[] prices = price.split("[.]");
                String integerPart = prices[0];
                String fractionalPart = prices[1];

                if (integerPart.length() == 4) {
                    return integerPart;
                }

                if (integerPart.length() == 3) {
                    return price.substring(0, 3);
                } else {
                    try {
                        int tenth = Integer.valueOf(fractionalPart);
                        if (tenth == 0) {
                            return integerPart;
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return price;
    }


    /**
     * Hour bands: 0 to 5 gives NO_ICON, 6 to 11 morning, 12 to 17 afternoon, 18 and later night;
     * the hour must be numeric or Integer.valueOf throws.
     */
    private int getTimeIconRes(String time) {
        int hour = Integer.valueOf(time.split(":")[0]);

        int resId;
        if (hour < 6) {
            resId = NO_ICON;
        } else if (hour < 12) {
            resId = R.drawable.home_icon_morning;
        } else if (hour < 18) {
            resId = R.drawable.home_icon_afternoon;
        } else {
            resId = R.drawable.home_icon_night;
        }
        return resId;
    }

    /**
     * When parsing fails, the Calendar keeps the current time, so bindShow treats such a show as
     * expired whenever saleCutoffMillis is above zero.
     */
    public static long parseTimeMillis(String time) {
        DateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c.getTimeInMillis();
    }

    public interface ScheduleClickListener {
        void onItemClick(Object o);
    }

}
