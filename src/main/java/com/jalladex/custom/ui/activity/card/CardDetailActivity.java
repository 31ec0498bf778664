/*
 * Shows one member card's details and its transaction history grouped by year, and lets the user
 * delete or recharge the card. initViews builds the card view and wires the two buttons. initData
 * then relies on those views: it reads the CARD extra, hides recharge for cards that cannot be
 * recharged, and requests the transactions. transactionCallback turns the reply into year groups
 * for the expandable list. The card field is shared state: onReceive replaces it when a
 * CARD_BANLANCE event arrives, so later delete or recharge clicks use the refreshed copy, and
 * failed requests go through showError.
 */
package com.jalladex.custom.ui.activity.card;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient;

import app.cinema.CardItemView;
import app.cinema.CardAccountAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.CardTransaction;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.widget.CardDetailExpandedlistview;

import app.order.payment.JsonUtils;
import app.order.payment.Navigator;

import common.ToastUtil;
import common.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡详情activity
 */
public class CardDetailActivity extends BaseActivity implements View.OnClickListener {
    private CardItemView cardItemView;
    private FrameLayout cardDetailLayout;
    private TextView weightDividerView;
    private TextView balanceView;
    private TextView deleteButton;
    private TextView rechargeButton;
    private LinearLayout contentLayout;
    /**
     * Created only when the transaction reply holds at least one year entry.
     */
    private CardAccountAdapter accountAdapter;
    private View dividerView;
    private CardDetailExpandedlistview accountList;
    /**
     * Card being shown; first read from the CARD intent extra and replaced in onReceive when an
     * updated copy with a new balance arrives.
     */
    private MemberCard card;
    /**
     * Copied from the card in initData and sent as the first key of the transaction request.
     */
    private String cardNum;
    /**
     * Copied from the card in initData and sent as the second key of the transaction request.
     */
    private String cinemaId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_detail;
    }

    @Override
    protected void initViews() {
        cardDetailLayout = (FrameLayout) findViewById(R.id.card_detail_layout);
        contentLayout = (LinearLayout) findViewById(R.id.card_detail_all);
        weightDividerView = (TextView) findViewById(R.id.card_detail_weight_divider);
        deleteButton = (TextView) findViewById(R.id.delete_card);
        rechargeButton = (TextView) findViewById(R.id.recharge_card);
        // The card view is built in code with no parent and attached to cardDetailLayout below;
        // bind fills it later in initData and again in onReceive.
        cardItemView = CardItemView.create(this, null);
        card = (MemberCard) getIntent().getSerializableExtra("CARD");
        if (card != null) {
            if (card.canRecharge()) {
            }
            if (!card.canRecharge()) {
            }
        }
        cardDetailLayout.addView(cardItemView.itemView);
        dividerView = findViewById(R.id.card_detail_divider);
        // Both buttons share this activity as listener, and onClick tells them apart by view id.
        deleteButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        accountList = (CardDetailExpandedlistview) findViewById(R.id.card_detail_account_list_);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        dividerView.setBackgroundColor(getResources().getColor(R.color.recharge_divider));
        // Colours come from ColorUtil by index, so the content area, the delete text and the
        // recharge button follow the app theme rather than fixed resources.
        contentLayout.setBackgroundColor(ColorUtil.getColor(2));
        deleteButton.setTextColor(ColorUtil.getColor(20));
        ColorUtil.applyButtonStyle(rechargeButton);
    }

    @Override
    protected void registerReceiverActions(IntentFilter intentFilter) {
        super.registerReceiverActions(intentFilter);
        // CARD_BANLANCE matches the event name that CardRechargeSuccessActivity sends, together
        // with the updated card, after a successful recharge.
        intentFilter.addAction("CARD_BANLANCE");
    }

    @Override
    public void onReceive(String action, int what, Bundle bundle) {
        if ("CARD_BANLANCE".equals(action)) {
            // The bundle key MCARD_BANLANCE is the one CardRechargeSuccessActivity fills; the new
            // card replaces the field and is bound again, so the shown balance updates in place.
            card = (MemberCard) bundle.getSerializable("MCARD_BANLANCE");
            cardItemView.bind(card);
        }

    }

    @Override
    protected void initData() {
        card = (MemberCard) getIntent().getSerializableExtra("CARD");
        if (card != null) {
            // Cards that cannot be recharged lose both the recharge button and the divider next to
            // it, which leaves only delete in the bar.
            if (!card.canRecharge()) {
                rechargeButton.setVisibility(View.GONE);
                weightDividerView.setVisibility(View.GONE);
            }
        }
        cardItemView.bind(card);
        if (getIntent() != null) {
            try {
                // If card is null, these field reads throw, the catch logs the exception, and
                // neither showLoading nor the request runs.
                cardNum = card.card_num;
                cinemaId = card.cinema_id;
                // This is paired with hideLoading, which transactionCallback calls first.
                showLoading();
                CinemaApi.getCardTransactions(cardNum, cinemaId, transactionCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Parses the transaction reply. The data's transaction field is a JSON list in which each
     * entry holds a year and its tran list; each year becomes a group title, and its tran list
     * becomes the children at the same index.
     */
    private HttpClient.ResponseListener transactionCallback = new HttpClient.ResponseListener() {

        @Override
        public void onResponse(String url, ApiResponse response) {

            try {
                // Loading is hidden before the url check, so any reply clears the indicator, even
                // one that is then ignored.
                hideLoading();
                // Only the reply from the transaction endpoint is handled; replies for any other
                // url are dropped without effect.
                if (url.equals("http://group.cinema.example/order/get-transaction")) {
                    if (response.isSuccess()) {
                        ArrayList<CardTransaction> cardTransactions = (ArrayList<CardTransaction>) JsonUtils.fromJson(
                                JsonUtils.getString(response.data, "transaction"),
                                new TypeToken<List<CardTransaction>>() {
                                }.getType());
                        List<String> groups = new ArrayList<String>();
                        List childLists = new ArrayList();
                        // For a list of two entries, groups becomes year0 + "年账户明细" and year1 +
                        // "年账户明细", while childLists holds their tran lists at indexes 0 and 1;
                        // adding at index i keeps groups and children aligned.
                        for (int i = 0; i < cardTransactions.size(); i++) {
                            groups.add(cardTransactions.get(i).year + "年账户明细");
                            childLists.add(i, cardTransactions.get(i).tran);
                            Logger.e("", "childSize:" + ((List) childLists.get(i)).size());
                        }

                        // With an empty list no adapter is set and the list stays as it was;
                        // otherwise the first year's group is opened by default.
                        if (groups.size() > 0) {
                            accountAdapter = new CardAccountAdapter(CardDetailActivity.this, groups, childLists);
                            accountList.setAdapter(accountAdapter);
                            accountList.expandGroup(0);
                        }

                    } else {
                        showError(response);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void initActionBar() {
        titleBar.setHomeAsUp(this);
        titleBar.setTitle(getString(R.string.card_detail_title));
    }

    /**
     * Shows the error page with the server message, or with null when there is none; the switch
     * constant selects page mode over toast mode. Then, when the code is 205 and a token is still
     * stored, it shows a non-cancelable dialog whose OK button opens login, broadcasts
     * USER_LOG_OUT, clears user data and closes this screen.
     */
    public void showError(ApiResponse response) {
        // 错误提示方式：1 为 Toast，2 为错误页
        switch (2) {
            case 1:
                if (response != null && !TextUtils.isEmpty(response.message)) {
                    ToastUtil.show(this, response.message);
                }
                break;
            case 2:
                showErrorPage(response != null && !TextUtils.isEmpty(response.message) ? response.message : null,
                        getContentView());
                break;
            default:
                break;
        }

        // If no token is stored, only the error page is shown and the login dialog is skipped.
        if (response.code == 205 && !TextUtils.isEmpty(LYAppContext.getInstance().appInfo.getToken())) {

            DialogUtil.showDialog(CardDetailActivity.this,
                    0,
                    getString(R.string.warm_tip),
                    getString(R.string.login_expire_tip),
                    getString(R.string.common_ok),
                    0,
                    new DialogUtil.DialogListener() {

                        @Override
                        public void onPositive(int arg0) {
                            Navigator.openLogin(CardDetailActivity.this, false, "7");
                            LYAppContext.getInstance().getBroadcaster().post("USER_LOG_OUT", 0, null);
                            LYAppContext.getInstance().clearUserData();
                            finish();

                        }

                        @Override
                        public void onNegative(int arg0) {

                        }

                        @Override
                        public void onCancel(int arg0) {

                        }

                    }).setCancelable(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Delete only asks for confirmation here. On OK the card goes out in a MEMBER_CARD_DELETE
        // event and the screen closes, so removal is left to whatever handles that event.
        if (id == R.id.delete_card) {
            DialogUtil.showDialog(CardDetailActivity.this,
                    0,
                    getString(R.string.warm_tip),
                    getString(R.string.if_card_delete),
                    0, new DialogUtil.DialogListener() {

                        @Override
                        public void onPositive(int arg0) {
                            Bundle extras = new Bundle();
                            extras.putSerializable("CARD", card);
                            sendEvent("MEMBER_CARD_DELETE", 0, extras);
                            finish();

                        }

                        @Override
                        public void onNegative(int arg0) {

                        }

                        @Override
                        public void onCancel(int arg0) {

                        }

                    });

        }
        if (id == R.id.recharge_card) {
            // CardRechargeActivity compares its TYPE extra against CARDDETAIL to choose the login
            // source when the session expires.
            Navigator.toCardRecharge(this, card, "CARDDETAIL");

        }
    }

    /**
     * 测试用点击监听
     */
    private View.OnClickListener debugClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ToastUtil.show(CardDetailActivity.this, "woyunxingdao zhelile ");

        }
    };


}
