/*
 * Runs a cinema's home screen: a cover flow of movie posters, a synced strip of movie names, a
 * horizontal date list and the show rows for the chosen day, plus an advert banner, a pop-up
 * promotion and notice bars. loadPlayData sends the advert and play-info requests.
 * playInfoCallback parses the reply into playInfos, fills both flows and posts
 * mChangeMovieRunnable, which builds the date list and calls refreshDayShow to inflate one row per
 * show. The current selection is held in selectedMovieIndex, the static selectedMovieId and
 * dateAdapter's selected position, and flow selection, date taps and push data all change it.
 * Broadcasts only set needsReload, so the reload itself happens in onResume, which also reloads
 * when the last request is more than ten minutes old.
 */
package com.jalladex.custom.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient;

import app.cinema.DateAdapter;
import app.cinema.DateViewHolder;
import app.cinema.MainStageAdapter;
import app.cinema.ScheduleViewHolder;
import app.cinema.TopTagAdapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.DaysAndPreferential;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.activity.movies.AdPagerAdapter;
import com.jalladex.custom.ui.widget.MyViewPager;
import com.jalladex.custom.ui.widget.fancycoverflow.FancyCoverFlow;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshBase;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshScorllView;
import com.jalladex.custom.ui.widget.residemenu.ResideMenu;

import app.order.payment.AppManager;
import app.order.payment.BitmapBlurrer;
import app.order.payment.ImageLoader2;
import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;

import analytics.Analytics;

import common.DisplayUtils;
import common.Logger;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 影院 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
    /**
     * Static, so the movie to focus outlives any single instance of this activity. It is set from
     * the MOVIE_ID extra, from push data or from flow selection, and after each load it is matched
     * against movie_id to pick the starting stage position. An empty string matches no movie, so
     * the position stays 0.
     */
    public static String selectedMovieId = "";
    /**
     * Static flag that is set true on the double-back exit path in onBackPressed.
     */
    public static boolean appExiting = true;
    public static boolean isInitialized = false;
    public FancyCoverFlow stageFlow;
    public City selectedCity;
    /**
     * Records whether cityDialog was showing right after it was created, so that a newer location
     * prompt dismisses the older one first.
     */
    public boolean cityDialogShowing = false;
    public Dialog cityDialog = null;
    public TextView onlineTimeText;
    public TextView onlineTimeTipText;
    public LinearLayout timeAllowSaleLayout;
    public View noticeLayout;
    public TextView noticeText;
    /**
     * Start time taken from push data. mChangeMovieRunnable preselects the day whose show_date
     * this string contains, and the last such day wins when several match. onRefresh clears it.
     */
    public String pushStartTime = "";
    private LinearLayout movieDetailLayout;
    private View navLayout;
    private View navLeftLayout;
    private View navRightLayout;
    private View contentLayout;
    private TextView cityText;
    private TextView titleText;
    private FrameLayout dateLayout;
    private FrameLayout dateLayoutInTag;
    private RecyclerView dateRecyclerView;
    private FancyCoverFlow topTagFlow;
    private LinearLayout topTagLayout;
    private ScrollView scrollView;
    private LinearLayout scheduleLayout;
    private RelativeLayout popFullScreenLayout;
    private RelativeLayout popLayout;
    private ImageView popImage;
    private ImageView adImage;
    private ImageButton popCloseButton;
    private DaysAndPreferential defaultPreferential = new DaysAndPreferential();
    private CinemaData cinemaData;
    private ImageView cityIcon;
    private MyViewPager adPager;
    /**
     * Movies from the last successful play-info response, in server order. playInfoCallback
     * adjusts each entry's days list so that index 0 is always today. Both flows,
     * selectedMovieIndex and the click listeners share this index space.
     */
    private List<PlayInfo> playInfos;
    private String todayDate;
    private TopTagAdapter tagAdapter;
    private MainStageAdapter stageAdapter;
    private DateAdapter dateAdapter;
    private TextView hintText;
    private ResideMenu sideMenu; //SideMenu
    private AdPagerAdapter adPagerAdapter;
    private ArrayList<Advert> adverts;// 广告数据
    /**
     * True from the moment loadPlayData starts a request until the play-info response arrives.
     * While it is true, onResume leaves pending push data in place for a later resume.
     */
    private boolean isRequesting;
    /**
     * Time of the last back press that showed the exit hint. A second press within 2000 ms of it
     * exits.
     */
    private long lastBackPressTime;
    /**
     * Index into playInfos for the movie whose schedule is shown. Either flow's selection sets it,
     * and mChangeMovieRunnable resets it to 0 when it falls outside the list.
     */
    private int selectedMovieIndex = 0; //当前电影
    /**
     * Set by the cinema-change, promotion, member-card and login/logout broadcasts. onResume
     * reloads when it is true, and loadPlayData clears it.
     */
    private boolean needsReload;
    /**
     * True until the pop-up promotion has been shown once. After that, refreshPopDialog does
     * nothing.
     */
    private boolean popPending = true;
    /**
     * Limits the new-coupon dialog to one showing per activity instance.
     */
    private boolean couponShown = false;
    private TextView movieNameText;
    private TextView movieDetailText;
    private ImageView backIcon;
    /**
     * Posts the delayed cinema binding in initData and onRefresh. It is separate from the handler
     * used for date and movie changes.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Ten minutes (600000 ms). onResume reloads when the last request is older than this.
     */
    private final long refreshIntervalMillis = 600000L;
    private long lastRequestTime;
    /**
     * Value of the STATUS extra, or -1 when the extra is absent. At 8 the title bar shows a back
     * icon instead of the city, and both back and the left nav button finish the activity.
     */
    private int launchStatus;
    private String currentMovieId;
    private String currentMovieName;
    private RelativeLayout discountNoticeLayout;
    private TextView discountNoticeText;

    /**
     * Set from the TAG extra and defaults to "1". A value of "2" keeps the pop-up promotion
     * hidden.
     */
    private String pushTag = "1";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Finds every view and attaches the click, refresh and flow listeners. applyTheme, initData
     * and the response callbacks all read the fields set here.
     */
    @Override
    protected void initViews() {
        adImage = (ImageView) findViewById(R.id.main_ad_image);
        adPager = (MyViewPager) findViewById(R.id.main_ad_view);
        backIcon = (ImageView) this.findViewById(R.id.iv_back);
        discountNoticeLayout = (RelativeLayout)findViewById(R.id.discount_notice);
        discountNoticeText = (TextView)findViewById(R.id.youhuitx);
        movieNameText = (TextView) this.findViewById(R.id.nametv);
        movieDetailText = (TextView) this.findViewById(R.id.moviedetail);
        movieDetailLayout = (LinearLayout) this.findViewById(R.id.movie_detail);
        movieDetailLayout.setOnClickListener(this);
        timeAllowSaleLayout = (LinearLayout) this.findViewById(R.id.time_allowsale);
        onlineTimeText = (TextView) this.findViewById(R.id.main_time_online);
        onlineTimeTipText = (TextView) this.findViewById(R.id.main_time_online_tip);
        refreshView = (PullToRefreshScorllView) findViewById(R.id.main_PullToRefresh_view);
        scrollView = (ScrollView) findViewById(R.id.main_scroll_view);
        // The pull-to-refresh wrapper drives scrollView, and a pull is handled by onRefresh below.
        refreshView.setRefreshableView(scrollView);
        refreshView.setOnRefreshListener(this);
        contentLayout = findViewById(R.id.main_content_layout);
        cityIcon = (ImageView) findViewById(R.id.main_nav_city_icon);
        navLayout = findViewById(R.id.main_nav_layout);
        navRightLayout = findViewById(R.id.main_nav_right_layout);
        navLeftLayout = findViewById(R.id.main_nav_left_layout);
        navRightLayout.setOnClickListener(this);
        navLeftLayout.setOnClickListener(this);
        cityText = (TextView) findViewById(R.id.main_nav_city);
        titleText = (TextView) findViewById(R.id.main_nav_title);
        titleText.setOnClickListener(this);
        topTagLayout = (LinearLayout) findViewById(R.id.main_top_tag_layout);
        topTagFlow = (FancyCoverFlow) findViewById(R.id.main_top_tag_name_flow);
        stageFlow = (FancyCoverFlow) findViewById(R.id.main_stage_flow);

        // The stage flow keeps unselected posters fully opaque and saturated. The name strip dims
        // unselected names to 30% alpha and overlaps them through negative spacing.
        stageFlow.setSpacing(15);
        stageFlow.setMaxRotation(10);
        stageFlow.setScaleDownGravity(0.5f);

        stageFlow.setUnselectedAlpha(1.0f);
        stageFlow.setUnselectedSaturation(1.0f);
        topTagFlow.setBackgroundColor(0xCC000000);
        topTagFlow.setSpacing(-30);
        topTagFlow.setUnselectedAlpha(0.3f);
        topTagFlow.setScaleDownGravity(0.0f);
        topTagFlow.setUnselectedSaturation(1.0f);
        // Both flows share one click listener, which looks up the clicked index in playInfos. That
        // works because both adapters are filled from the same list in the same order.
        stageFlow.setOnItemClickListener(mItemClickListener);
        topTagFlow.setOnItemClickListener(mItemClickListener);
        // The date list has two possible parents: dateLayout inside the scroll content, and
        // dateLayoutInTag inside the pinned top tag. mOnScrollTouchListener moves dateRecyclerView
        // between them.
        dateLayout = (FrameLayout) findViewById(R.id.main_date_layout);
        dateLayoutInTag = (FrameLayout) findViewById(R.id.main_date_layout_in_tag);
        dateRecyclerView = (RecyclerView) findViewById(R.id.main_date_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRecyclerView.setLayoutManager(manager);
        scheduleLayout = (LinearLayout) findViewById(R.id.main_cinema_schedule_layout);
        //pop弹框
        popFullScreenLayout = (RelativeLayout) findViewById(R.id.main_pop_full_srceen_layout);
        popLayout = (RelativeLayout) findViewById(R.id.main_pop_layout);
        popImage = (ImageView) findViewById(R.id.main_pop_image);
        popCloseButton = (ImageButton) findViewById(R.id.main_pop_image_closed);
        // Tapping the pop-up opens its promotion (see onClick). The close button hides the pop-up
        // and then offers the new-coupon dialog, so the two are never on screen at the same time.
        popFullScreenLayout.setOnClickListener(this);
        popCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFullScreenLayout.setVisibility(View.GONE);
                showNewCouponDialog();
            }
        });

        noticeLayout = findViewById(R.id.notice_layout);
        discountNoticeLayout.setOnClickListener(this);
    }

    @Override
    protected void applyTheme() {
        // Every color comes from ColorUtil's palette by index, so these views follow the active
        // theme.
        super.applyTheme();
        cityIcon.setImageResource(R.drawable.home_icon_city);
        cityText.setTextColor(ColorUtil.getColor(15));
        titleText.setTextColor(ColorUtil.getColor(15));
        navLayout.setBackgroundColor(ColorUtil.getColor(0));
        onlineTimeText.setTextColor(ColorUtil.getColor(14));
        onlineTimeTipText.setTextColor(ColorUtil.getColor(14));
        discountNoticeLayout.setBackgroundColor(ColorUtil.getColor(22));
        dateRecyclerView.setBackgroundColor(ColorUtil.getColor(2));
        scheduleLayout.setBackgroundColor(ColorUtil.getColor(1));
        scrollView.setBackgroundColor(ColorUtil.getColor(1));
    }

    @Override
    protected void initData() {
        // Only logs the cached push registration id when one exists; nothing else reads it here.
        String jpushregisterid = LYAppContext.getInstance().cacheStore.getString("jpushregisterid");
        if (StringUtils.isNotEmpty(jpushregisterid)){
           Logger.e(TAG,"JIGUANG regid = "+jpushregisterid);
        }
        // The TAG extra replaces pushTag only when it is present; otherwise the "1" default stays.
        if (getIntent().getStringExtra("TAG") != null) {
            pushTag = getIntent().getStringExtra("TAG");
        }
        launchStatus = getIntent().getIntExtra("STATUS", -1);

        // Only status 8 reads MOVIE_ID. Every other launch keeps whatever value the static
        // selectedMovieId already holds.
        if (launchStatus == 8) {
            selectedMovieId = getIntent().getStringExtra("MOVIE_ID");
        }

        cityText.setText("影院");
        dateAdapter = new DateAdapter(this);
        dateAdapter.setDateSelectListener(new DateAdapter.DateSelectListener() {
            @Override
            public void onDateSelected(final int i, String date) {
                // Posting defers refreshDayShow until after the adapter's selection callback has
                // returned, so the rows are rebuilt outside the date list's own click handling.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("MainActivity"," onDateChanged  i = " +i);
                        refreshDayShow(i);
                    }
                });
            }
        });
        dateRecyclerView.setAdapter(dateAdapter);

        // Both flows get mOnStageSelectedListener. It tells them apart by the parent's id and
        // mirrors each selection into the other flow.
        stageAdapter = new MainStageAdapter(this, stageFlow);

        stageFlow.setAdapter(stageAdapter);
        stageFlow.setOnItemSelectedListener(mOnStageSelectedListener);

        List<String> names = new ArrayList<String>();
        // Starts with an empty name list; playInfoCallback later supplies the names through
        // setNames.
        tagAdapter = new TopTagAdapter(this, names, ColorUtil.getColor(13));

        topTagFlow.setAdapter(tagAdapter);
        topTagFlow.setOnItemSelectedListener(mOnStageSelectedListener);

        //首页影院名称
        cinemaData = LYAppContext.getInstance().cacheStore.getCinema();
        // Loading starts only when a cinema is cached. Without one, onResume sends the user to
        // city selection instead.
        if (cinemaData != null) {
            titleText.setText(cinemaData.name);
        }

        if (cinemaData != null) {
            loadPlayData();
        }
        // Runs before any data arrives, so the scroll listener and the schedule's minimum height
        // are in place from the start.
        adjustScheduleLayout();
        //绑定影院
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LYAppContext.getInstance().sdkHelper != null && LYAppContext.getInstance().appInfo.cinema != null) {
                    LYAppContext.getInstance().sdkHelper.bindCinema(LYAppContext.getInstance().appInfo.cinema.id);
                }
            }
        }, 500);
        //跟新pop 弹框数据
        refreshPopDialog();
        //check 更新
        checkAppUpdate();
    }

    /**
     * Shows the coupon dialog at most once per instance, and only while the cache flag reports a
     * new coupon. The dialog is shown first; its window then gets a transparent background and the
     * custom layout, and the two click targets are looked up in that layout. Because it is not
     * cancelable, back and outside taps do not close it, only its two views do.
     */
    private void showNewCouponDialog() {
        if (!hasNewCoupon() || couponShown) {
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(R.layout.dialog_new_coupon);
        dialog.findViewById(R.id.ll_new_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Navigator.openCouponList(MainActivity.this);
            }
        });
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        couponShown = true;
    }

    /**
     * True only when the HAVE_NEW_COUPON cache value is exactly "1". An empty or missing value
     * gives false.
     */
    public boolean hasNewCoupon() {
        String newCoupon = LYAppContext.getInstance().cacheStore.getString("HAVE_NEW_COUPON");
        return StringUtils.isNotEmpty(newCoupon) && newCoupon.equals("1");
    }


    /**
     * Called from initData and on the POP_IMAGE_DOWNLOAD_FINISH broadcast. While popPending is
     * true it sizes the pop-up and shows it only if the image is cached and pushTag is not "2".
     * Otherwise it hides the pop-up and leaves popPending true, so a later download-finished
     * broadcast can try again. Once the pop-up has been shown, popPending is false and later calls
     * return without doing anything.
     */
    private void refreshPopDialog() {
        if (popPending) {
            String popUrl = LYAppContext.getInstance().cacheStore.getPopImageUrl();
            if (StringUtils.isNotEmpty(popUrl)) {
                //调整pop的布局大小
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popLayout.getLayoutParams();
                // Width is the screen width minus 30 dp on each side, and height keeps a 582:460
                // ratio. For example, a 1080 px screen at density 3 gives 1080 - 180 = 900 px wide
                // and 900 * 460 / 582 = 711 px high, using integer division.
                lp.width = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 30) * 2;
                lp.height = lp.width * 460 / 582;
                //pop显示广告图片
                ImageLoader2.load(popUrl, popImage, R.drawable.home_poster_image);

                Logger.d("popDialog", "isImageCached:" + ImageLoader2.isCached(popUrl));
                // The load above starts before this check, so an image already in the cache is
                // shown at once. An image still downloading is picked up by the next call that the
                // broadcast triggers.
                if (ImageLoader2.isCached(popUrl) && !pushTag.equals("2")) {
                    popFullScreenLayout.setVisibility(View.VISIBLE);
                    Log.e("isPopUnopened===", popPending + "");
                    this.popPending = false;
                } else {
                    popFullScreenLayout.setVisibility(View.GONE);
                }
            } else {
                popFullScreenLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches the scroll listener and sets the schedule's minimum height to the screen height
     * minus the tag's measured height and the nav bar size. For example, 1920 - 300 - 144 gives
     * 1476 px, so a day with few rows still fills the scroll area. measure(0, 0) passes
     * UNSPECIFIED specs, so the tag reports its natural height even when it is not laid out.
     */
    private void adjustScheduleLayout() {
        scrollView.setOnTouchListener(mOnScrollTouchListener);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        topTagLayout.measure(0, 0);
        topTagHeight = topTagLayout.getMeasuredHeight();
        float navBarHeight = getResources().getDimension(R.dimen.navbar_size);
        scheduleLayout.setMinimumHeight(dm.heightPixels - topTagHeight - (int) navBarHeight);
    }

    /**
     * Natural height of topTagLayout, measured in adjustScheduleLayout. The scroll listener uses
     * it to compute the pin threshold.
     */
    private int topTagHeight;
    /**
     * Rebuilds scheduleLayout for one day of the selected movie. The date string comes from
     * playInfos[selectedMovieIndex].days[index] and is the key into that movie's shows map, so
     * index must lie inside that days list. When the day has no shows it inflates an empty-state
     * view, plus a jump-ahead button if a later day exists. Otherwise it adds one
     * ScheduleViewHolder row per show. At the end it marks the date cell at index as selected,
     * provided that cell's holder is currently bound.
     */
    private void refreshDayShow(final int index) {
        if (dateAdapter.selectedHolder != null) {
            Logger.e("mChangeMovieRunnable","refreshDayShow(0) :::" + dateAdapter.selectedPosition
                        + " index = "+ dateAdapter.selectedHolder.position );
        }
        Logger.e("refreshDayShow", "index:" + index);
        String selectedDate = playInfos.get(selectedMovieIndex).days.get(index).show_date;
        final List<ShowInfo> shows = playInfos.get(selectedMovieIndex).shows.get(selectedDate);
        // Old rows are cleared first, so both branches start from an empty container.
        scheduleLayout.removeAllViews();
        if (shows == null || shows.isEmpty()) {
            // The sale hint is hidden on empty days. updateTicketHint shows it again when a day
            // that has shows is drawn.
            timeAllowSaleLayout.setVisibility(View.GONE);
            View noSchedule = LayoutInflater.from(this).inflate(R.layout.layout_no_schedule, null, false);
            TextView warning = (TextView) noSchedule.findViewById(R.id.error_page_warning);
            warning.setText(getString(R.string.main_no_schedule));
            ColorUtil.applyTextColor(warning, 14);
            ImageView image = (ImageView) noSchedule.findViewById(R.id.no_schedule_image);
            image.setImageResource(R.drawable.paiqi);

            List<String> days = new ArrayList<>();
           Logger.e("mChangeMovieRunnable","今日暂无排片(0) mSelectedMovieIndex " +selectedMovieIndex);
            if (playInfos != null && playInfos.size() != 0) {

                for (int j = 0; j < playInfos.get(selectedMovieIndex).days.size(); j++) {
                    days.add(playInfos.get(selectedMovieIndex).days.get(j).show_date);
                }
            }
            Logger.e("mChangeMovieRunnable","今日暂无排片(0) days size =  "+days.size());
            // The button appears only when a later day exists. For example, with 3 days and index
            // 1, 3 > 2 shows a button for days[2]; at index 2 no button is shown.
            if (days.size() > index + 1) {
                TextView nextDayButton = (TextView) noSchedule.findViewById(R.id.error_page_button);
                nextDayButton.setVisibility(View.VISIBLE);
                ColorUtil.applyButtonStyle(nextDayButton, 12);
                String text = DateAdapter.formatDisplayDate(this, days.get(index + 1));
                nextDayButton.setText(getString(R.string.main_schedule_next_day, text));
                nextDayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view holder at index + 1 may not be laid out yet; it is looked up at
                        // the moment of the click and skipped when it is not there.
                        DateViewHolder next = (DateViewHolder) dateRecyclerView.findViewHolderForPosition(index + 1);
                        if (next != null) {
                            dateAdapter.setSelectedHolder(next);
                        }
                        // notifyDataSetChanged redraws the date cells even when no holder was
                        // found. The recursive call then builds the next day, which may offer its
                        // own next-day button.
                        dateAdapter.notifyDataSetChanged();
                        refreshDayShow(index + 1);
                    }
                });
            }
            scheduleLayout.addView(noSchedule);
        } else {
            updateTicketHint();
            // Reads can_sell_minutes from the cached cinema, which playInfoCallback updates before
            // any rows are built. "15" gives 15 * 60 * 1000 = 900000 ms, and an empty value leaves
            // 0.
            String minutes = LYAppContext.getInstance().cacheStore.getCinema().can_sell_minutes;
            long saleCutoffMillis = 0;
            if (!TextUtils.isEmpty(minutes)) {
                saleCutoffMillis = Long.valueOf(minutes) * 60 * 1000;
            }
            // The first show's hour decides the mask for the whole day. The text before the first
            // colon must parse as an integer: "02:30" gives 2, which is below 6, so showBottomMask
            // is true.
            String firstShowHour = shows.get(0).start_time.split(":")[0];
            boolean showBottomMask = Integer.valueOf(firstShowHour)<6;

            // previousTimeIcon starts at -2, which no row returns, and is threaded through bindShow,
            // which returns the row's time icon for the next row.
            int previousTimeIcon = -2;
            // Rows keep the order of the server list.
            for (ShowInfo info : shows) {
                ScheduleViewHolder holder = ScheduleViewHolder.create(this);
                previousTimeIcon = holder.bindShow(info, previousTimeIcon, selectedDate, saleCutoffMillis, showBottomMask);
                holder.setClickListener(showClickListener);
                scheduleLayout.addView(holder.itemView);
            }
        }
        Logger.e("refreshDayShow","days  count = " + dateAdapter.getItemCount() + " count " + dateRecyclerView.getChildCount());
        // A holder exists only for cells the RecyclerView currently has bound, so an off-screen
        // day is not marked here.
        DateViewHolder child = (DateViewHolder) dateRecyclerView.findViewHolderForPosition(index);
        if (child != null) {
            dateAdapter.setSelectedHolder(child);
        }
        Logger.e("refreshDayShow"," child = "+child +" count " + dateRecyclerView.getChildCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        CinemaData cinema = LYAppContext.getInstance().cacheStore.getCinema();
        City city=LYAppContext.getInstance().cacheStore.getCity();
        // With no cached cinema, the user is sent to city selection in mode 3 and the rest of this
        // method is skipped.
        if (cinema == null) {
            Navigator.openCitySelect(this, city, 3, null);
        } else {
            //needsReload 判断当前有没有更换影院，或者更换城市
            Logger.e("MainActivity","onResume******************"+needsReload +LYAppContext.getInstance().pushBean);
            // Reloads when the last request is more than ten minutes old or a broadcast asked for
            // it. Otherwise the cached list is kept and only the stage position is restored.
            if (System.currentTimeMillis() - lastRequestTime > refreshIntervalMillis || needsReload) {
                loadPlayData();
            } else {
                //无需网络refresh 电影列表跳转位置
                if(playInfos!=null&&playInfos.size()>0){
                    int size = playInfos.size();
                    Logger.e("onHttpResult"," mPlayInfos size = "+size);
                    int position = 0;
                    // The last movie whose id equals selectedMovieId wins; with no match, position
                    // stays 0. setSelection(position, false) jumps without animating.
                    for (int i = 0; i < size; i++) {
                        PlayInfo info = playInfos.get(i);
                        Logger.e("onHttpResult","movie_id = "+selectedMovieId + " info id = " +info.movie_id +" i = "+i );
                        if (info.movie_id.equals(selectedMovieId)) {
                            position = i;
                        }
                    }
                    stageFlow.setSelection(position,false);
                }
            }
            //百度定位
            if(LYAppContext.getInstance().lastRequestTime==0||System.currentTimeMillis()- LYAppContext.getInstance().lastRequestTime > 5 * 60 * 1000){
                LYAppContext.getInstance().locationClient.start();
                LYAppContext.getInstance().lastRequestTime=System.currentTimeMillis();
            }

            Logger.e(TAG," title  == " +launchStatus );
            // Reapplies the title-bar state from initActionBar, because onNewIntent can change
            // launchStatus between resumes.
            if (launchStatus == 8) {
                backIcon.setVisibility(View.VISIBLE);
                cityText.setVisibility(View.GONE);
                cityIcon.setVisibility(View.GONE);
            } else {
                cityText.setVisibility(View.VISIBLE);
                cityIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                Logger.e(TAG," title  onResume ========================== " +launchStatus );
            }
            //如果是推送进入的首页的话
            if (LYAppContext.getInstance().pushBean != null) {
                Logger.e(TAG," push  isHttpStart = "+isRequesting );
                if (!isRequesting) {
                    if (LYAppContext.getInstance().pushBean.movie_id != null && LYAppContext.getInstance().pushBean.movie_id.size() > 0) {
                        selectedMovieId = LYAppContext.getInstance().pushBean.movie_id.get(LYAppContext.getInstance().pushBean.movie_id.size() - 1);
                    }
                    // pushStartTime is taken only when a movie id is selected. A push without one
                    // leaves the previous start time in place.
                    if (StringUtils.isNotEmpty(selectedMovieId)) {
                        pushStartTime = LYAppContext.getInstance().pushBean.start_time;
                    }
                    Logger.e(TAG," push  movie_id = "+selectedMovieId +" pushMovieStartTime = " +pushStartTime);
                    loadPlayData();
                    LYAppContext.getInstance().pushBean = null;
                }
            }

            // The coupon dialog appears here only when the pop-up is hidden or no pop-up URL is
            // cached. When the pop-up is up, its close button shows the dialog instead.
            if (popFullScreenLayout.getVisibility() == View.GONE) {
                showNewCouponDialog();
            }else{
                String popUrl = LYAppContext.getInstance().cacheStore.getPopImageUrl();
                Logger.e(TAG,"popImageUrl ========================== " +popUrl );
                if (!StringUtils.isNotEmpty(popUrl)) {
                    showNewCouponDialog();
                }
            }
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initActionBar() {
        // Shows the back icon for status 8, and the city label and icon for every other status.
        titleBar.refreshTheme();
        Logger.e(TAG,"initTitle     title = " + launchStatus);
        if (launchStatus == 8) {
            backIcon.setVisibility(View.VISIBLE);
            cityText.setVisibility(View.GONE);
            cityIcon.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            }
            cityText.setVisibility(View.VISIBLE);
            cityIcon.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.GONE);
            Logger.e(TAG," title ========================== " +launchStatus );
        }

    }

    /**
     * Looks up the system status_bar_height dimension by name and returns 0 when that resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 跳转电影详情
     */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        // Opens movie details only when the tapped index is already the selected movie. A tap on
        // any other index does nothing here.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
            if (selectedMovieIndex == i) {
                PlayInfo playInfo = playInfos.get(i);
                Navigator.openMovieDetail(MainActivity.this, playInfo.movie_id, playInfo.movie_name, false);
                Analytics.onEvent(MainActivity.this, Analytics.EVENT_MOVIE_DETAIL);
            }
        }
    };

    // 注册广播接收事件的action
    @Override
    protected void registerReceiverActions(IntentFilter intentFilter) {
        // Adds the actions this screen reacts to on top of the base set; onReceive below handles
        // them.
        super.registerReceiverActions(intentFilter);
        intentFilter.addAction("CHANGE_CINEMA");
        intentFilter.addAction("INIT_FINISHED");
        intentFilter.addAction("POP_IMAGE_DOWNLOAD_FINISH");
        intentFilter.addAction("PROMO_CHANGED");
        intentFilter.addAction("MEMBER_CARD_DEFAULT");
        intentFilter.addAction("MEMBER_CARD_DELETE");
        intentFilter.addAction("USER_LOG_IN");
        intentFilter.addAction("USER_LOG_OUT");
        intentFilter.addAction("BAIDU_LOCATION");
    }

    /**
     * Dispatches broadcast actions. Cinema changes and the promotion, member-card and login/logout
     * actions only set needsReload, which leaves the reload to onResume. The pop-up image and init
     * broadcasts act immediately. APP_COLOR_CHANGED and the location result are checked on their
     * own, ahead of the else-if chain.
     */
    @Override
    public void onReceive(String action, int data, Bundle arg) {
        Logger.e(TAG, "onReceive->action:" + action + " bundle = " + arg);

        if (action.equals("APP_COLOR_CHANGED")) {
            // A color change restarts the app through the splash screen and closes this screen;
            // the colors set in applyTheme are not reapplied here.
            Navigator.openSplash(MainActivity.this);
            finish();
        }
        //百度定位 返回自动定位
        if (action.equals("BAIDU_LOCATION")) {
            handleCityChange(arg);
        }


        if (action.equals("POP_IMAGE_DOWNLOAD_FINISH")) {
            refreshPopDialog();
        } else if (action.equals("USER_SESSION_INVALID")) {
            LYAppContext.getInstance().clearUserData();
            Navigator.openLogin(this, true, null);
        } else if (action.equals("CHANGE_CINEMA")) {
            // Clears the remembered movie so the new cinema's list opens at position 0. The title
            // updates at once, and loading waits for onResume.
            selectedMovieId = "";
            cinemaData = LYAppContext.getInstance().cacheStore.getCinema();
            titleText.setText(cinemaData.name);
            needsReload = true;

        } else if (action.equals("FINISH_ACTIVITY")) {
            // Only data 1 closes the screen, and it closes the side menu first when that menu is
            // open.
            if (data == 1) {
                if (sideMenu != null && sideMenu.isOpened()) {
                    sideMenu.close();
                }
                finish();
            }
        } else if (action.equals("ADVERT_CHANGED")) {
        } else if (action.equals("INIT_FINISHED")) {
            //广播后 检查更新 如果第一次进入检查需要
            checkAppUpdate();
        } else if (action.equals("RETURN_MAIN_ACTIVITY")
                || action.equals("PROMO_CHANGED")
                || action.equals("MEMBER_CARD_DELETE")
                || action.equals("MEMBER_CARD_DEFAULT")
                || action.equals("USER_LOG_IN")
                || action.equals("USER_LOG_OUT")) {
            needsReload = true;
        } else if (action.equals("APP_EXIT")) {
            finish();
        }
    }

    /**
     * 是否提示改变城市
     * @param arg
     */
    private boolean handleCityChange(Bundle arg) {
        //百度定位 返回城市
        String locationCity = arg.getString("city");
        // Compares the located city with the saved one and offers to switch when they differ, the
        // location did not fail, and the located name appears in the cached city list. It returns
        // false when the list is empty or missing, and true when the located city is not in the
        // list. Every other path returns false, whether or not a prompt was shown.
        City city = LYAppContext.getInstance().cacheStore.getCity();
        //判断定位的城市和之前记录的城市是否相同 不相同，并且相关城市是支持的城市 弹框提示 是否切换城市
        if(StringUtils.isNotEmpty(locationCity)&&StringUtils.isNotEmpty(city.name)){
            if(!locationCity.equals(city.name)&&!locationCity.equals("定位失败")){
                String cityListCache = LYAppContext.getInstance().cacheStore.getCityList();
                List<City> cities = JsonUtils.fromJson(cityListCache, new TypeToken<List<City>>(){}.getType());
                if (cities == null || cities.size() == 0) {
                    return false;
                }
                selectedCity = null;
                // When several cities match, the last one is kept.
                for (City c : cities) {
                    if (c.name.equals(locationCity)) {
                        selectedCity = c;
                    }
                }
                if (selectedCity == null) {
                    return true;
                }
                // An earlier prompt that is still showing is dismissed, so only one prompt is on
                // screen at a time.
                if (cityDialogShowing) {
                    cityDialog.dismiss();
                }
                String text = "您当前的城市是" + locationCity + "，是否切换城市？";
                cityDialog = DialogUtil.showDialog(this, getString(R.string.is_change_city), text,
                        getString(R.string.common_yes), getString(R.string.common_no), new DialogUtil.DialogListener() {
                            @Override
                            public void onPositive(int dialogCode) {
                                //如果是否则显示该城市影院，如果意外取消，则依然显示 之前选择的城市
                                LYAppContext.getInstance().cacheStore.getCinema();
                                // Accepting saves the located city and opens city selection in
                                // mode 2 for it. Declining or cancelling keeps the old city.
                                LYAppContext.getInstance().cacheStore.saveCity(selectedCity);
                                Navigator.openCitySelect(MainActivity.this, LYAppContext.getInstance().cacheStore.getCity(), 2, null);
                            }

                            @Override
                            public void onNegative(int dialogCode) {

                            }

                            @Override
                            public void onCancel(int dialogCode) {
                            }
                        },true);
                cityDialogShowing = cityDialog.isShowing();
            }
        }
        return false;
    }

    /**
     * 禁用滑动返回
     *
     * @return
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * 按两下退出
     */
    @Override
    public void onBackPressed() {
        // Status 8 finishes at once. Otherwise back first closes a visible pop-up, and after that
        // exiting takes two presses within 2000 ms: the first stores the time and shows a hint,
        // the second exits the app. For example, presses at t=0 and t=1500 exit, while presses at
        // t=0 and t=2500 only show the hint again.
        if (launchStatus == 8) {
            finish();
        } else {
            if (popFullScreenLayout.getVisibility() == View.VISIBLE) {
                popFullScreenLayout.setVisibility(View.GONE);
            } else {
                final long now = System.currentTimeMillis();
                if (now - lastBackPressTime > 2000) {
                    lastBackPressTime = now;
                    ToastUtil.show(this, getString(R.string.main_press_twice_finish));
                } else {
                    AppManager.exitApp();
                    appExiting = true;
                }
            }
        }
    }


    /**
     * 登陆
     *
     * @param autoBook
     */
    @Override
    public void openLogin(boolean autoBook, String showId) {
        Navigator.openLogin(MainActivity.this, autoBook, showId);

    }

    /**
     * 各种点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_nav_left_layout:
                // With status 8 the left nav button acts as back; otherwise it opens city
                // selection in mode 3 for the saved city.
                if (launchStatus == 8) {
                    finish();
                } else {
                    Navigator.openCitySelect(this, LYAppContext.getInstance().cacheStore.getCity(), 3, null);
                }
                break;
            case R.id.main_nav_right_layout:
                Navigator.openScan(this);
                Logger.e("@@@@@@@", "@@@@@@@@@@@@@@");

                break;
            case R.id.main_pop_full_srceen_layout:
                // Pop type "1" opens page "1", going through login first (with "15") when no token
                // is held. Any other type opens the cached promotion URL as promotion type 3 and
                // hides the pop-up, and does nothing when no URL is cached.
                String popAdType = LYAppContext.getInstance().cacheStore.getPopType();
                //根据service的返回值，来处理推广逻辑
                if (StringUtils.isNotEmpty(popAdType) && popAdType.equals("1")) {
                    if (LYAppContext.getInstance().isTokenEmpty()) {
                        openLogin(false, "15");
                    } else {
                        Navigator.openPage(MainActivity.this, "1");
                    }
                } else {
                    String popUrl = LYAppContext.getInstance().cacheStore.getPopPromoUrl();
                    if (StringUtils.isNotEmpty(popUrl)) {
                        PromotionData data = new PromotionData();
                        data.promotion_url = popUrl;
                        data.type = 3;
                        Navigator.openPromotion(MainActivity.this, data);
                        popFullScreenLayout.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.movie_detail:
                // currentMovieId and currentMovieName follow the selected flow item, so the header
                // opens that movie.
                Navigator.openMovieDetail(this, currentMovieId, currentMovieName, false);
                Analytics.onEvent(this, Analytics.EVENT_MOVIE_DETAIL);
                break;
            case R.id.discount_notice:
            // The discount link exists only after a response carried a discount notice with a
            // title; otherwise nothing opens.
            if(cinemaData.discounts_notice!=null){
                Navigator.openUrl(this, cinemaData.discounts_notice.discounts_notice_url,cinemaData.discounts_notice.discounts_notice_title );
            }

                break;
        }
    }

    /**
     * Http 获取页面数据
     */
    private final HttpClient.ResponseListener playInfoCallback = new HttpClient.ResponseListener() {
        // Receives both request types and tells them apart by URL. Only the play-info reply is
        // processed, and hideLoading runs for every reply. On success it refreshes the cached
        // cinema fields and the notice bars, then parses and normalises the movie list and drives
        // the flows. On failure it shows the error page.
        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(String url, ApiResponse response) {
            hideLoading();
            // Only play-info replies are handled. The advert branch does nothing because adverts
            // arrive through advertCallback.
            if (url.equals("http://api.example/cinema/play-info")) {
                // isRequesting drops even when the request failed, so pending push data can be
                // used on the next resume.
                isRequesting = false;
                //获取数据成功
                if (response.isSuccess()) {
                    hideErrorPage(contentLayout);
                    todayDate = JsonUtils.getString(response.data, "today");
                    //本地缓存影院
                    CinemaData updated = JsonUtils.fromJson(JsonUtils.getString(response.data, "cinema_data"), CinemaData.class);
                    // Only the sale minutes, the notice-driven fields and the encryption flag are
                    // copied from the fresh data into the cached cinema before it is saved; its
                    // other cached fields keep their values. A discount notice with an empty title
                    // hides the bar but leaves the previously cached notice in place.
                    cinemaData.can_sell_minutes = updated.can_sell_minutes;
                    //通告栏逻辑 放这里
                    String noticeContent=updated.notice;
                    if(!StringUtils.isEmpty(noticeContent)){
                        noticeText = (TextView) noticeLayout.findViewById(R.id.tv_main_notice_content);
                        noticeText.setText(noticeContent);
                        noticeLayout.setVisibility(View.VISIBLE);
                        noticeLayout.setBackgroundColor(ColorUtil.getColor(0));
                        noticeText.setTextColor(ColorUtil.getColor(13));
                    }else{
                        noticeLayout.setVisibility(View.GONE);
                    }
                    if(updated.discounts_notice!=null){
                        if(StringUtils.isNotEmpty(updated.discounts_notice.discounts_notice_title)){
                            discountNoticeLayout.setVisibility(View.VISIBLE);
                            discountNoticeText.setText(updated.discounts_notice.discounts_notice_title);
                            cinemaData.discounts_notice = updated.discounts_notice;
                        }else{
                            discountNoticeLayout.setVisibility(View.GONE);
                        }

                    }else{
                        discountNoticeLayout.setVisibility(View.GONE);
                    }
                    cinemaData.is_app_aes_encrypt = updated.is_app_aes_encrypt;
                    LYAppContext.getInstance().cacheStore.saveCinemaData(cinemaData);
                    //电影数据
                    String source = JsonUtils.getString(response.data, "movie_data");

                    playInfos = JsonUtils.fromJson(source, new TypeToken<List<PlayInfo>>() {
                    }.getType());
                   Logger.e("mPlayInfos", "" + playInfos.size());
                    List<String> names = new ArrayList<String>();
                    // One pass builds the names in server order, finds the stage position for
                    // selectedMovieId, and normalises each movie's days so that index 0 is today.
                    int size = playInfos.size();
                    int position = 0;
                    for (int i = 0; i < size; i++) {
                        PlayInfo info = playInfos.get(i);
                        names.add(info.movie_name);
                        //跳转当前电影的话
                        Logger.e("onHttpResult","movie_id = "+selectedMovieId + " info id = " +info.movie_id +" i = "+i );
                        if (info.movie_id.equals(selectedMovieId)) {
                            position = i;
                        }
                        //判断 服务器返回的今日是否有排片，如果没有，今日无排片 1、加一个今日 2、今日无排片mask
                        if (info.days.size() == 0) {
                            onlineTimeText.setVisibility(View.GONE);
                            DaysAndPreferential today = new DaysAndPreferential();
                            today.show_date = todayDate;
                            info.days.add(today);
                        } else {
                            // On each movie that has days, the header is set from the position
                            // matched so far in the loop.
                            movieNameText.setText(playInfos.get(position).movie_name);
                            movieDetailText.setText(playInfos.get(position).movie_desc);
                            currentMovieId = playInfos.get(position).movie_id;
                            currentMovieName = playInfos.get(position).movie_name;
                            // A days list that does not start today gets a today entry at index 0
                            // with preferetial "2". For example, days [D2, D3] with today D1
                            // become [D1, D2, D3].
                            if(!info.days.get(0).show_date.equals(todayDate)) {
                                DaysAndPreferential dayPreferential = new DaysAndPreferential();
                                dayPreferential.show_date = todayDate;
                                dayPreferential.preferetial = "2";
                                info.days.add(0, dayPreferential);
                            }
                        }
                    }
                    tagAdapter.setNames(names);
                    stageAdapter.setPlayList(playInfos);

                    tagAdapter.notifyDataSetChanged();
                    stageAdapter.notifyDataSetChanged();
                    // When there are movies, the schedule height is recomputed, both flows are
                    // positioned and mChangeMovieRunnable is posted to build the dates and rows.
                    // An empty list instead shows the error page with the empty hint.
                    if (playInfos.size() > 0) {
                        adjustScheduleLayout();
                        updateTicketHint();
                        topTagFlow.setSelection(0);
                        stageFlow.setSelection(position);
                        handler.post(mChangeMovieRunnable);
                    }else{
                        response.message=getString(R.string.main_empty_hint);
                        showError(response);
                    }
                } else {
                    showError(response);
                }
            }else if(url.equals("http://api.example/advert/list")){

            }
        }
    };

    /**
     * The switch value is the constant 2, so the error-page branch runs and its icon is replaced
     * with the no-schedule image. A null or empty message leaves the page's default text. A code
     * of 205 while a token is stored also shows a non-cancelable prompt; confirming it opens
     * login, broadcasts USER_LOG_OUT and clears the user data.
     */
    public void showError(ApiResponse response) {
        // 错误提示方式: 1 toast, 2 错误页
        switch (2) {
            case 1:
                if (response != null && !TextUtils.isEmpty(response.message)) {
                    ToastUtil.show(this, response.message);
                }
                break;
            case 2:
                String errorMessage = null;
                if (response != null && !TextUtils.isEmpty(response.message)) {
                    errorMessage = response.message;
                }
                showErrorPage(errorMessage, getContentView());
                if (errorPage != null) {
                    ImageView iconIV = (ImageView) errorPage.findViewById(R.id.error_page_image);
                    if (iconIV != null) {
                        iconIV.setImageResource(R.drawable.paiqi);
                    }
                }
                break;
            default:
                break;
        }
        if (response.code == 205) {
            if (!TextUtils.isEmpty(LYAppContext.getInstance().appInfo.getToken())) {
                DialogUtil.showDialog(this, 0, getString(R.string.warm_tip), getString(R.string.login_expire_tip),
                        getString(R.string.common_ok), 0, new DialogUtil.DialogListener() {
                            @Override
                            public void onPositive(int dialogCode) {
                                Navigator.openLogin(MainActivity.this, false, "10");
                                LYAppContext.getInstance().getBroadcaster().post("USER_LOG_OUT", 0, null);
                                LYAppContext.getInstance().clearUserData();
                            }

                            @Override
                            public void onNegative(int dialogCode) {
                            }

                            @Override
                            public void onCancel(int dialogCode) {
                            }
                        }).setCancelable(false);
            }

        }
    }

    @Override
    public void onRetry(String url) {
        super.onRetry(url);
        loadPlayData();
    }

    /**
     * Builds the sale hint from can_sell_minutes. When the text wraps to two lines, the tip view
     * is hidden and a shorter wording is used. The layout is then made visible whichever wording
     * applies.
     */
    public void updateTicketHint() {
        //可售票tip
        onlineTimeText.setText("电影开场前" + cinemaData.can_sell_minutes + "分钟关闭在线售票;票价以最终支付价格为准");

        if (onlineTimeText.getLineCount() == 2) {
            onlineTimeTipText.setVisibility(View.GONE);
            onlineTimeText.setText("电影开场前" + cinemaData.can_sell_minutes + "分钟关闭在线售票;票价以支付价格为准");
        }
        timeAllowSaleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On success, replaces the adverts. With no adverts the banner is hidden, one advert shows as
     * a single image with its own click handling, and more go into a paged AdPagerAdapter. A
     * failed response leaves the banner as it was.
     */
    private final HttpClient.ResponseListener advertCallback = new HttpClient.ResponseListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(String target, ApiResponse response) {
            if (response.isSuccess()) {
                if (adverts != null && adverts.size() != 0) {
                    adverts.clear();
                }
                //从response.data中解析 list
                adverts = JsonUtils.fromJson(response.data, new TypeToken<List<Advert>>() {
                }.getType());
                //显示到banner 上
                if (adverts != null && adverts.size() == 0) {
                    adPager.setVisibility(View.GONE);
                    adImage.setVisibility(View.GONE);
                } else if (adverts != null && adverts.size() == 1) {
                    adPager.setVisibility(View.GONE);
                    adImage.setVisibility(View.VISIBLE);
                    ImageLoader2.load(adverts.get(0).advert_img_url, adImage, R.drawable.home_ad_image);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //广告分享,是否需要跳转到登陆界面
                            if (adverts.get(0) != null && StringUtils.isNotEmpty(adverts.get(0).jump_type) && adverts.get(0).jump_type.equals("1")) {
                                if (LYAppContext.getInstance().isTokenEmpty()) {
                                    openLogin(false, "15");
                                } else {
                                    Navigator.openPage(MainActivity.this, "1");
                                }
                            } else {
                                //不需要就直接弹出了
                                if (!TextUtils.isEmpty(adverts.get(0).advert_url)) {
                                    PromotionData data = new PromotionData();
                                    data.promotion_url = adverts.get(0).advert_url;
                                    data.share = adverts.get(0).share;
                                    data.type = 4;
                                    Navigator.openPromotion(MainActivity.this, data);
                                }

                            }
                        }
                    });
                } else {
                    adPager.setVisibility(View.VISIBLE);
                    adImage.setVisibility(View.GONE);
                    adPagerAdapter = new AdPagerAdapter(adverts, MainActivity.this, 8);
                    adPager.setAdapter(adPagerAdapter);
                }

            }

        }
    };

    /**
     * Fills the tapped ShowInfo with the selected date, today, a formatted start date and the
     * selected movie's fields before opening the seat map. This relies on selectedMovieIndex still
     * matching the movie whose rows are on screen.
     */
    private ScheduleViewHolder.ScheduleClickListener showClickListener = new ScheduleViewHolder.ScheduleClickListener() {
        @Override
        public void onItemClick(Object obj) {
            ShowInfo show = (ShowInfo) obj;
            show.show_date = dateAdapter.getSelectedRawDate();
            show.taday = todayDate;
            show.start_date = DateAdapter.formatDateText(MainActivity.this,
                    DateAdapter.resolveDisplayDate(show.show_date, show.start_time));
            show.movie_name = playInfos.get(selectedMovieIndex).movie_name;
            show.movie_id = playInfos.get(selectedMovieIndex).movie_id;
            show.movie_img_url = playInfos.get(selectedMovieIndex).movie_img_url;
            Logger.e("onGotoSeatmap", " " + show.nonmember_price);
            PlayInfo playInfo = playInfos.get(selectedMovieIndex);
            Navigator.openSeatmap(MainActivity.this, show, show.movie_name, playInfo);
        }
    };

    private final ResideMenu.ResideMenuListener sideMenuListener = new ResideMenu.ResideMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    /**
     * Reused buffers for getLocationOnScreen, so each 5 ms poll writes into the same two arrays.
     */
    private int[] tagLocation = new int[2];
    private int[] mainLocation = new int[2];
    /**
     * Pins the date list under the top tag once the content scrolls past it. Each move or up event
     * posts a message 5 ms later, and the handler keeps reposting every 5 ms while scrollY differs
     * from lastY. That lets it follow a fling after the finger lifts and stop once scrolling
     * settles. onTouch returns false, so the scroll view still receives every touch.
     */
    private final View.OnTouchListener mOnScrollTouchListener = new View.OnTouchListener() {
        private int lastY = 0;
        // Serves only as the message what code, so the handler acts on its own messages and
        // ignores others.
        private int touchEventId = -9983761;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == touchEventId) {
                    Logger.e("handler", " lastY = " + lastY + " getScrollY:" + scrollView.getScrollY() + " touchEventId = "+touchEventId);
                    if (lastY != scrollView.getScrollY()) {
                        // The next poll is queued before lastY is updated, so the loop ends on the
                        // first poll that finds the position unchanged.
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, MainActivity.this.mOnScrollTouchListener), 5);
                        lastY = scrollView.getScrollY();
                        dateLayout.getLocationOnScreen(mainLocation);
                        dateLayoutInTag.getLocationOnScreen(tagLocation);
                        // Pins when dateLayout's screen top minus y is at or above the tag slot's
                        // top. For example, a tag 300 px tall with a 120 px date list and a 100 px
                        // strip gives y = 80, so with the slot at 200 the list pins once
                        // dateLayout's top reaches 280.
                        int y = topTagHeight - dateRecyclerView.getHeight() - topTagFlow.getHeight();
                        if (mainLocation[1] - y <= tagLocation[1]) {
                            Logger.e("mOnScrollTouchListener",
                                    "InTag -->>" + (dateRecyclerView.getParent() != dateLayoutInTag) + " visibility = " + (topTagLayout.getVisibility() != View.VISIBLE));
                            // The RecyclerView is moved rather than copied: the old parent is
                            // emptied before the add, because a view can have only one parent.
                            if (dateRecyclerView.getParent() != dateLayoutInTag) {
                                dateLayout.removeAllViews();
                                dateLayoutInTag.addView(dateRecyclerView);
                            }
                            if (topTagLayout.getVisibility() != View.VISIBLE) {
                                topTagLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Logger.e("mOnScrollTouchListener",
                                    "normal -->>" + (dateRecyclerView.getParent() != dateLayout) + " visibility = " + (topTagLayout.getVisibility() == View.VISIBLE));
                            if (topTagLayout.getVisibility() == View.VISIBLE) {
                                topTagLayout.setVisibility(View.GONE);
                            }
                            if (dateRecyclerView.getParent() != dateLayout) {
                                dateLayoutInTag.removeAllViews();
                                dateLayout.addView(dateRecyclerView);
                            }
                        }
                    }
                }
            }
        };

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            if (event.getAction()== MotionEvent.ACTION_MOVE) {
                handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
            }
            return false;
        }
    };

    @Override
    protected void onPageShown() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps the new intent and rereads STATUS and MOVIE_ID. The title bar changes on the next
        // onResume; no reload starts here.
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent() != null) {
            launchStatus = getIntent().getIntExtra("STATUS", -1);
            if (launchStatus == 8) {
                selectedMovieId = getIntent().getStringExtra("MOVIE_ID");

            }
        }
    }

    @Override
    protected View getContentView() {
        return contentLayout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * mOnStageSelectedListener
     * 滑动影照片，用flow 同步滑动
     */
    private final AdapterView.OnItemSelectedListener mOnStageSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Keeps the two flows on the same index. A pick in the name strip moves the stage; a pick
        // on the stage moves the strip and resets the date choice to the first day. Both paths
        // then update the header and selectedMovieId and load the poster for the blurred stage
        // background.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
            Logger.e("mOnStageSelectedListener", "onItemSelected    i = " + i + "  " +(parent.getId() == R.id.main_top_tag_name_flow) );
            selectedMovieIndex = i;
            if (parent.getId() == R.id.main_top_tag_name_flow) {
                stageFlow.setSelection(i);
            } else {
                Logger.e("mOnStageSelectedListener", "onItemSelected    mTopTagFlow  " + i );
                topTagFlow.setSelection(i);
                dateAdapter.selectedPosition = 0;
            }
            movieNameText.setText(playInfos.get(i).movie_name);
            movieDetailText.setText(playInfos.get(i).movie_desc);
            currentMovieId = playInfos.get(i).movie_id;
            selectedMovieId = currentMovieId;
            currentMovieName = playInfos.get(i).movie_name;

            View v = View.inflate(MainActivity.this, R.layout.view_stage_background, null);
            ImageView stageImage = (ImageView) v.findViewById(R.id.stage_background_image);
            String imageUrl = playInfos.get(selectedMovieIndex).movie_img_url;
            ImageLoader2.load(imageUrl, stageImage, R.drawable.home_poster_image,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            Bitmap bitmap = response.getBitmap();
                            // When the poster bitmap is missing, the bundled placeholder poster is
                            // decoded instead, so a background is always produced.
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_poster_image);
                            }
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            //截取电影海报，电影简介那个区域，显示出来
                            Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, (int) (h * 0.4f), w, (int) (h * 0.21));
                            Bitmap blurBitmap = new BitmapBlurrer().blur(MainActivity.this, cropBitmap, 30);
                            final Drawable d = new BitmapDrawable(blurBitmap);
                            // Multiplying by grey 220 darkens the blur to about 86% (220/255) of
                            // its brightness.
                            d.setColorFilter(Color.argb(255, 220, 220, 220), PorterDuff.Mode.MULTIPLY);
                            // 0.4s 后设置背景
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									stageFlow.setBackgroundDrawable(d);
								}
							}, 400);

                            // Removing and reposting restarts the 500 ms delay, so during fast
                            // swiping only the last selection builds its dates and rows.
                            handler.removeCallbacks(mChangeMovieRunnable);
                            handler.postDelayed(mChangeMovieRunnable, 500);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private Runnable mChangeMovieRunnable = new Runnable() {

        // Builds the date list for selectedMovieIndex, resetting the index to 0 when it is past
        // the end of playInfos. It then picks the day: the push start time decides it when it
        // contains a show_date, otherwise the position left by earlier selection applies (0 after
        // a stage pick). Any position outside the days list falls back to day 0.
        @Override
        public void run() {
            if (playInfos == null || playInfos.size() <= selectedMovieIndex) {
                selectedMovieIndex = 0;
            }
           Logger.e("mChangeMovieRunnable", "mSelectedMovieIndex:" + selectedMovieIndex);
            PlayInfo info = playInfos.get(selectedMovieIndex);
            // The old selection is cleared before the new days are set, so a cell from the
            // previous movie does not stay marked.
            dateAdapter.clearSelection();
            List<String> days = new ArrayList<>();
            List<String> prefers = new ArrayList<>();
            Logger.e("mChangeMovieRunnable","mPlayInfos:"+playInfos.size());
            if (playInfos != null && playInfos.size() != 0) {
                for (int i = 0; i < playInfos.get(selectedMovieIndex).days.size(); i++) {
                    days.add(info.days.get(i).show_date);
                    // contains lets a full start timestamp match its date part. When several days
                    // match, the last one wins.
                    if(StringUtils.isNotEmpty(pushStartTime)&& pushStartTime.contains(days.get(i))){
                        dateAdapter.selectedPosition=i;
                       Logger.e("mChangeMovieRunnable","推送的时间 i = "+i+" time = "+days.get(i));
                    }
                    Logger.e("mChangeMovieRunnable","mPlayInfos i = "+i);
                    prefers.add(info.days.get(i).preferetial);
                }
            }
            Logger.e("mChangeMovieRunnable","days  size  = " + days.size() + " days = " + days);
            dateAdapter.setData(days,prefers);
            dateAdapter.notifyDataSetChanged();
            if(info.days!=null&&info.days.size()>0){
                Log.e("tester","tester");
                // A nonzero stored position is used only when it lies inside the day list. For
                // example, position 3 with only 2 days falls back to day 0.
                if(dateAdapter.selectedPosition!=0){
                    if(info.days.size()>dateAdapter.selectedPosition){
                        refreshDayShow(dateAdapter.selectedPosition);
                    }else{
                        refreshDayShow(0);
                    }
                }else{
                    refreshDayShow(0);
                }
            }
        }
    };

    private void loadPlayData() {
        try {
            // Clears needsReload and requests adverts and play info, with replies going to
            // advertCallback and playInfoCallback. Adverts use the cinema in the cache store,
            // while play info uses cinemaData. Any exception while starting the requests is
            // printed and swallowed, leaving isRequesting and lastRequestTime unchanged.
            needsReload = false;
            //广告配置
            CinemaApi.getAdverts(LYAppContext.getInstance().cacheStore.getCinema().id,1, advertCallback);
            //放场次数据接口
            if (launchStatus == 8) {
                CinemaApi.getPlayInfo(cinemaData.id, "3.0", playInfoCallback);
            } else {
                CinemaApi.getPlayInfo(cinemaData.id, "3.0", playInfoCallback);
            }
            isRequesting = true;
            lastRequestTime = System.currentTimeMillis();
            showLoading();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 检查更新
     */
    private void checkAppUpdate() {
        // Prompts only while isNeedWarning is set and an update exists. An optional update clears
        // the flag, so the prompt is shown once, and offers to open the download URL through
        // ACTION_VIEW. A mandatory update keeps the flag and uses a non-cancelable dialog whose
        // negative button exits the app; because initData and INIT_FINISHED both call this method,
        // that prompt can appear again.
        final ClientUpdateInfo updateInfo = LYAppContext.getInstance().clientUpdateInfo;
        if (updateInfo != null && updateInfo.isNeedWarning) {
            if(updateInfo.isUpdate()){
                String desc = updateInfo.desc;
                String text;
                if(updateInfo.isAvailable()){
                    //有可用的更新
                    updateInfo.isNeedWarning = false;
                    if (StringUtils.isEmpty(desc)) {
                        text = getString(R.string.check_version_download_warning, updateInfo.version);
                    } else {
                        text = desc;
                    }
                    DialogUtil.showDialog(this, getString(R.string.check_version_has_new), text,
                            getString(R.string.common_update), getString(R.string.common_cancel), new DialogUtil.DialogListener() {
                                @Override
                                public void onPositive(int dialogCode) {
                                    //跳转到系统下载
                                    final Uri uri = Uri.parse(updateInfo.url);
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    MainActivity.this.startActivity(intent);
                                }

                                @Override
                                public void onNegative(int dialogCode) {
                                }

                                @Override
                                public void onCancel(int dialogCode) {
                                }
                            },true);
                }else{
                    //强制升级
                    if (StringUtils.isEmpty(desc)) {
                        text = getString(R.string.check_version_mandatory_download_warning, updateInfo.version);
                    } else {
                        text = desc;
                    }
                    DialogUtil.showDialog(this, getString(R.string.check_version_has_new), text,
                            getString(R.string.common_update), getString(R.string.common_exit), new DialogUtil.DialogListener() {
                                @Override
                                public void onPositive(int dialogCode) {
                                    final Uri uri = Uri.parse(updateInfo.url);
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    MainActivity.this.startActivity(intent);
                                }

                                @Override
                                public void onNegative(int dialogCode) {
                                    AppManager.exitApp();
                                }

                                @Override
                                public void onCancel(int dialogCode) {
                                }
                            },false).setCancelable(false);
                }
            }

        }
    }

    /**
     * Set in initViews. onRefresh ends its pull state.
     */
    private PullToRefreshScorllView refreshView;

    @Override
    public void onRefresh() {
        // Clearing pushStartTime stops a pushed date from being preselected again. The pull
        // indicator ends straight away, without waiting for the response, while loadPlayData shows
        // its own loading state. The cinema binding runs again after 200 ms.
        pushStartTime ="";
        loadPlayData();
        refreshView.onRefreshComplete();
        //绑定影院
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LYAppContext.getInstance().sdkHelper != null && LYAppContext.getInstance().appInfo.cinema != null) {
                    LYAppContext.getInstance().sdkHelper.bindCinema(LYAppContext.getInstance().appInfo.cinema.id);
                }
            }
            },200);


        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with RESULT_OK and a cinema in the CINEMA_ID extra triggers a reload.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            CinemaData chosenCinema = (CinemaData) data.getSerializableExtra("CINEMA_ID");
            if (chosenCinema != null) {
                loadPlayData();
            }
        }
    }


}
