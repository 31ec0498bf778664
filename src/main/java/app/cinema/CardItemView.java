/*
 * Fills a card layout with one member card's details. An ElectronicCard level is first turned into
 * a MemberCard of type "2" with status "1", then drawn by the same MemberCard bind. Type "2" cards
 * get the online style from TextStyleUtil. Other cards get one of two fixed backgrounds and text
 * colours, chosen by canRecharge. After that, both kinds share the same steps: validity text,
 * status row, card number in groups of four, level label, and a balance text size picked from the
 * balance's digit count and the screen width.
 */
package app.cinema;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.ElectronicCard;
import com.jalladex.custom.net.entity.MemberCard;

import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;
import common.DisplayUtils;
import common.Logger;

public class CardItemView extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final Activity activity;
    public View innerLayout;
    private TextView cinemaView;
    private TextView numberView;
    private TextView availableTimeView;
    private TextView levelView;
    private TextView onlineLevelView;
    public TextView remainView;
    private TextView remainUnitView;
    private TextView scoreView;
    private TextView remainHeadView;
    private LinearLayout statusLayout;
    public LinearLayout balanceLayout;
    private TextView statusView;
    private LinearLayout detailLayout;


    /**
     * Inflates the card layout into the parent without attaching it, as a RecyclerView item view
     * requires.
     */
    public static CardItemView create(Activity activity, ViewGroup viewGroup) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_card_detail, viewGroup, false);
        return new CardItemView(activity, view);
    }

    public CardItemView(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        initViews();
        // initViews must run first, because initColors colours the views it looks up.
        initColors();
    }

    private void initViews() {
        innerLayout = itemView.findViewById(R.id.card_detail_inner_layout);
        balanceLayout = (LinearLayout) itemView.findViewById(R.id.ll_card_balance);
        cinemaView = (TextView) itemView.findViewById(R.id.card_detail_cinema);
        numberView = (TextView) itemView.findViewById(R.id.card_detail_number);
        availableTimeView = (TextView) itemView.findViewById(R.id.card_detail_avaliable_time);
        levelView = (TextView) itemView.findViewById(R.id.card_detail_level);
        onlineLevelView = (TextView) itemView.findViewById(R.id.tv_card_online_level);
        scoreView = (TextView) itemView.findViewById(R.id.card_detail_score);
        remainHeadView = (TextView) itemView.findViewById(R.id.card_detail_remain_head);
        remainView = (TextView) itemView.findViewById(R.id.card_detail_remain);
        remainUnitView = (TextView) itemView.findViewById(R.id.card_detail_remain_unit);
        statusLayout = (LinearLayout) itemView.findViewById(R.id.cardstatusli);
        statusView = (TextView) itemView.findViewById(R.id.cardstatus);
        detailLayout = (LinearLayout) itemView.findViewById(R.id.carddetailli);
    }

    private void initColors() {
        int color = ColorUtil.getColor(16);
        numberView.setTextColor(color);
        availableTimeView.setTextColor(color);
        remainView.setTextColor(ColorUtil.getColor(12));
    }

    /** An online card level's face: the online-card (type "2") face of its level. */
    public void bind(ElectronicCard level) {
        // The balance is set to an empty string, not left unset, because the shared bind calls
        // card.balance.contains. Status "1" keeps the status row hidden.
        MemberCard card = new MemberCard();
        card.type = "2";
        card.type_id = level.out_card_level_type_id;
        card.card_color = level.color;
        card.type_desc = level.out_level_type;
        card.level = level.out_level_name;
        card.card_status = "1";
        card.balance = "";
        bind(card);
    }

    public void bind(MemberCard card) {

        // Stores the bound card on the item view as its tag.
        itemView.setTag(card);
        // card.type must not be null, since equals is called on it.
        if (card.type.equals("2")) {
            int colors = ColorUtil.getColor(13);
            scoreView.setTextColor(colors);
            numberView.setTextColor(colors);
            availableTimeView.setTextColor(colors);
            remainUnitView.setTextColor(colors);
            cinemaView.setTextColor(colors);
            levelView.setTextColor(colors);
            remainView.setTextColor(colors);
            scoreView.setTextColor(colors);
            remainHeadView.setTextColor(colors);
            // type_id is joined with "" so that it is passed as a string.
            TextStyleUtil.applyCardStyle(onlineLevelView,innerLayout,card.type_id+"",card.card_color);
            // INVISIBLE keeps the score and number space in the layout, while GONE removes the
            // cinema name entirely.
            scoreView.setVisibility(View.INVISIBLE);
            cinemaView.setVisibility(View.GONE);
            numberView.setVisibility(View.INVISIBLE);
            onlineLevelView.setVisibility(View.VISIBLE);
            if(card.canRecharge()){
                balanceLayout.setVisibility(View.VISIBLE);
            }else {
                balanceLayout.setVisibility(View.GONE);
            }
            onlineLevelView.setText(card.type_desc);
        } else {
            // Non-online cards use fixed colours instead of theme colours, so every text matches
            // the chosen background.
            int cardRechargeStyle = Color.parseColor("#7e5714");
            int cardNoRechargeStyle = Color.parseColor("#424757");
            if(card.canRecharge()){
                balanceLayout.setVisibility(View.VISIBLE);
                innerLayout.setBackgroundResource(R.drawable.shitika_chongzhi_bg);
                scoreView.setTextColor(cardRechargeStyle);
                numberView.setTextColor(cardRechargeStyle);
                availableTimeView.setTextColor(cardRechargeStyle);
                remainUnitView.setTextColor(cardRechargeStyle);
                cinemaView.setTextColor(cardRechargeStyle);
                levelView.setTextColor(cardRechargeStyle);
                remainView.setTextColor(cardRechargeStyle);
                scoreView.setTextColor(cardRechargeStyle);
                remainHeadView.setTextColor(cardRechargeStyle);
            }else {
                balanceLayout.setVisibility(View.GONE);
                innerLayout.setBackgroundResource(R.drawable.shitika_quanyi_bg);
                scoreView.setTextColor(cardNoRechargeStyle);
                numberView.setTextColor(cardNoRechargeStyle);
                availableTimeView.setTextColor(cardNoRechargeStyle);
                remainUnitView.setTextColor(cardNoRechargeStyle);
                cinemaView.setTextColor(cardNoRechargeStyle);
                levelView.setTextColor(cardNoRechargeStyle);
                remainView.setTextColor(cardNoRechargeStyle);
                scoreView.setTextColor(cardNoRechargeStyle);
                remainHeadView.setTextColor(cardNoRechargeStyle);
            }
            cinemaView.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.VISIBLE);
            onlineLevelView.setVisibility(View.GONE);
            // The score is hidden when integral is null or empty. Otherwise it shows the label
            // resource, then the integral, then "分".
            if (TextUtils.isEmpty(card.integral)) {
                scoreView.setVisibility(View.INVISIBLE);
            } else {
                String integral = activity.getResources().getString(R.string.card_detail_score)
                        + card.integral + "分";
                        if(card.canRecharge()){
                            scoreView.setText(integral);
                            scoreView.setVisibility(View.VISIBLE);
                        }else {
                            scoreView.setText(integral);
                            scoreView.setVisibility(View.VISIBLE);
                        }
            }
        }
        
        Logger.e("card", card.card_status+"==="+card.card_status_desc);
        Logger.d("card.valid_time",card.valid_time);
        // When valid_time is null, the validity text is blank.
        if(card.valid_time != null){
            // Only the part before the first space is formatted, as formatDate shows.
            String validTime = formatDate(card.valid_time);
            availableTimeView.setText(activity.getString(R.string.card_detail_avaliable_time,validTime));
        } else {
            availableTimeView.setText("");
        }
        // card_status must not be null. Any status other than "1" shows the status row and removes
        // the detail block's top margin. Status "1" sets that margin to 8dp and hides the row.
        if (!card.card_status.equals("1")) {
            LinearLayout.LayoutParams detailParams = (LinearLayout.LayoutParams) detailLayout
                    .getLayoutParams();
            detailParams.topMargin = 0;
            detailLayout.setLayoutParams(detailParams);
            statusLayout.setVisibility(View.VISIBLE);

            statusView.setText(card.card_status_desc);
            
            Logger.e("card.card_status", card.card_status);
            // Statuses "3", "4" and "6" blank the validity text that was set just above.
            if(card.card_status.equals("3") || card.card_status.equals("4")||card.card_status.equals("6")){
                availableTimeView.setText("");
            }

        } else {
            ((LinearLayout.LayoutParams) detailLayout.getLayoutParams()).topMargin = DisplayUtils.dp2px(activity, 8);
            statusLayout.setVisibility(View.GONE);
        }
        remainUnitView.setText("¥");
        cinemaView.setText(card.cinema_name);
        // 卡号每4位加一个空格
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(card.card_num)) {
            int len = card.card_num.length();

            // Adds a space after every fourth character. For example, "1234567890" becomes "1234
            // 5678 90", and "12345678" becomes "1234 5678 " with a trailing space. A null or empty
            // card number leaves the text empty.
            for(int i = 0; i < len; ++i) {
                sb.append(card.card_num.charAt(i));
                if ((i + 1) % 4 == 0) {
                    sb.append(" ");
                }
            }
        }
        numberView.setText(sb);

        WindowManager windowManager = activity.getWindowManager();

        // An empty level shows the fixed "充值卡" label. Only the other branch makes levelView
        // visible.
        if (TextUtils.isEmpty(card.level)) {
            levelView.setText("充值卡");
        } else {
            levelView.setVisibility(View.VISIBLE);
            levelView.setText(card.level);
        }

        // Display.getWidth returns the width in pixels. It is used for the size override below.
        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        Logger.e("mRemainMoney", " " + screenWidth);

        // With a decimal point, the size depends on the integer part: "123456.78" gives 15 and
        // "99.5" gives 28. Without one, the size depends on length: "12345" gives 28, "1234567"
        // gives 20, and anything longer gives 15. All sizes are in sp.
        if (card.balance.contains(".")) {
            String[] parts = card.balance.split("\\.");
            if (parts[0].length() >= 6) {
                remainView.setTextSize(15);
            } else {
                remainView.setTextSize(28);
            }
        } else if (card.balance.length() <= 5) {
            remainView.setTextSize(28);
        } else if (card.balance.length() > 5 && card.balance.length() <= 7) {
            remainView.setTextSize(20);
        } else {
            remainView.setTextSize(15);
        }

        // Screens 480 to 540 pixels wide override whatever size was chosen above with 12.
        if (screenWidth >= 480 && screenWidth <= 540) {
            remainView.setTextSize(12);
        }
        remainView.setText(card.balance);


    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Splits on spaces and passes only the first part to DateAdapter.formatDateText. For a date
     * and time separated by a space, that means only the date part is formatted.
     */
    public String formatDate(String validTime){
        String[] parts = validTime.split(" ");
        return DateAdapter.formatDateText(activity,parts[0]);
    }
}
