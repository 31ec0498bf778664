/*
 * Shows a detail page for the cinema held in the app's cache store. The id from that store drives
 * a detail request, and its listener parses the returned cinema data, sets the map coordinates,
 * builds the header poster pager and fills the info, notice, transport and feature sections.
 * Scrolling fades in a title bar whose fade distance depends on the header height and on
 * statusBarHeight, which adjustTitleBarForStatusBar sets. Clicks expand or collapse text, dial
 * phone numbers, and open the map, share dialog or image gallery. cinemaData, isBusExpanded and
 * the static posterList are state shared across these handlers and the adapters.
 */
package com.jalladex.custom.ui.activity.cinema;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.HttpClient;
import net.ApiResponse;
import net.CinemaApi;

import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.application.SystemBarTint;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.FeatureInfo;
import com.jalladex.custom.net.entity.PosterData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.widget.MyScrollViewScrollListener;
import com.jalladex.custom.ui.widget.MyViewPager;
import com.jalladex.custom.ui.widget.ShareDialog;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import app.order.payment.ImageLoader2;
import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;

import common.DisplayUtils;
import common.Logger;

import java.util.ArrayList;
import java.util.List;

public class CinemaDetailActivity_hyc extends BaseActivity implements OnClickListener {
    private TextView noticeText;
    private TextView noticeTitle;
    private ImageView noticeArrow;
    private TextView busNameText;
    private TextView phoneText;
    private TextView addressText;
    private ImageView busArrow;
    private LinearLayout busParentLayout;
    private RelativeLayout addressLayout;
    private MyViewPager headViewPager;
    private LinearLayout backLayout;
    private ImageView shareButton;
    private ImageView noCinemaPic;
    private RelativeLayout titleAlphaLayout;
    private TextView cinemaNameText;
    private LinearLayout cinemaInfoLayout;
    private LinearLayout featureLayout;
    private TextView featureTitle;
    private LinearLayout featureItemsLayout;
    private LinearLayout introduceLayout;
    private MyScrollViewScrollListener scrollView;
    private TextView titleText;
    private ImageView backImage;
    /**
     * Sentinel for "not yet computed"; onScroll recomputes it while it is still -1 or 0, which
     * covers the case where the header had no height yet.
     */
    private int scrollThreshold = -1;
    /**
     * Null until the first successful response; the click handlers for map, share and phone read
     * it afterwards.
     */
    private CinemaData cinemaData;
    private String cinemaId;
    /**
     * Status bar height in pixels, set only by adjustTitleBarForStatusBar on KitKat and newer;
     * otherwise it stays 0 and adds nothing to the offsets that use it.
     */
    int statusBarHeight;

    /**
     * Static list reused across instances; initHeadImages clears and refills it, and the pager
     * adapter and gallery work on this same list.
     */
    public static List<PosterData> posterList = new ArrayList<PosterData>();

    /**
     * Handles both the first detail request and retries, since initData and onRetry pass this same
     * listener.
     */
    private HttpClient.ResponseListener responseListener = new HttpClient.ResponseListener() {

        @Override
        public void onResponse(String url, ApiResponse response) {
            // The loading view is hidden before the success check, so failures also end the
            // spinner before handleError takes over.
            hideLoading();
            if (response.isSuccess()) {
                hideErrorPage(null);
                // Only the "cinema_data" object inside the response data is parsed; the rest of
                // the payload is ignored here.
                String cinemaJson = JsonUtils.getString(response.data, "cinema_data");
                try {
                    // From here on, any exception in parsing or in filling the views is caught
                    // below and reported as an error with no response. This includes a null
                    // cinemaData reaching the coordinate check.
                    cinemaData = JsonUtils.fromJson(cinemaJson, CinemaData.class);
                    // The share button is shown only when sharing is enabled app-wide and the
                    // cinema carries share data; in every other case it is hidden.
                    if (LYAppContext.getInstance().shareEnabled) {
                        if (cinemaData == null || cinemaData.share == null) {
                            // 分享不显示
                            shareButton.setVisibility(View.GONE);
                        } else {
                            //显示分享
                            shareButton.setVisibility(View.VISIBLE);
                        }

                    } else {
                        shareButton.setVisibility(View.GONE);
                    }
                    // The coordinate is expected as "lng,lat". One without both parts counts as
                    // missing and falls through to the fixed pair below.
                    if (StringUtils.isNotEmpty(cinemaData.coordinate) && cinemaData.coordinate.split(",").length > 1) {
                        String[] location = cinemaData.coordinate.split(",");
                        // For example "121.47,31.23" gives lng "121.47" and lat "31.23"; any parts
                        // after the second are ignored.
                        cinemaData.lng = location[0];
                        cinemaData.lat = location[1];
                    } else {
                        cinemaData.lng = "116.4455279";
                        cinemaData.lat = "39.95590";
                    }
                    // Headers are built before the info sections, and both run inside the try, so
                    // a failure in either one leads to handleError.
                    initHeadImages();
                    fillCinemaInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Error code 2 is passed on both failure paths, with a null response when the
                    // failure was local.
                    handleError(2, url, null);
                }
            } else {
                handleError(2, url, response);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cinema_detail_hyc;
    }

    @Override
    protected void initViews() {
        // Looks up every view once and keeps it in a field; later methods assume these lookups
        // succeeded.
        scrollView = (MyScrollViewScrollListener) findViewById(R.id.sv_scroll);
        headViewPager = (MyViewPager) findViewById(R.id.vp_head_cinemas);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        titleAlphaLayout = (RelativeLayout) findViewById(R.id.rl_cinema_title_alpha);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        cinemaNameText = (TextView) findViewById(R.id.tv_cinema_name);
        cinemaInfoLayout = (LinearLayout) findViewById(R.id.ll_cinema_info);
        featureLayout = (LinearLayout) findViewById(R.id.ll_cinema_feature);
        introduceLayout = (LinearLayout) findViewById(R.id.ll_cinema_introduce);
        busParentLayout = (LinearLayout) findViewById(R.id.ll_bus_parent);
        featureTitle = (TextView) findViewById(R.id.tv_feature);
        noticeTitle = (TextView) findViewById(R.id.tv_notice_title);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        noticeArrow = (ImageView) findViewById(R.id.iv_notice_jiantou);
        busNameText = (TextView) findViewById(R.id.tv_bus_name);
        featureItemsLayout = (LinearLayout) findViewById(R.id.ll_feature_item);
        titleText = (TextView) findViewById(R.id.tv_cinema_title);
        backImage = (ImageView) findViewById(R.id.iv_back);
        noCinemaPic = (ImageView) findViewById(R.id.iv_head_no_cinema_pic);
        busArrow = (ImageView) findViewById(R.id.iv_bus_jiantou);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        addressText = (TextView) findViewById(R.id.tv_address);

        // This activity is the click handler for these views, so taps are routed through the id
        // switch in onClick.
        backLayout.setOnClickListener(this);
        noticeText.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        busNameText.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        introduceExpandText = (ExpandableTextView) findViewById(R.id.expand_text_view);
        noticeExpandText = (ExpandableTextView) findViewById(R.id.expand_text_view_notice);
        scrollView.setOnScrollListener(new MyScrollViewScrollListener.OnScrollListener() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onScroll(int scrollY) {
                // the title bar fades in while the header pager scrolls out of view
                if (scrollThreshold == -1 || scrollThreshold == 0) {
                    // For example, a 600px header minus 50dp at density 3 (150px) minus a 72px
                    // status bar gives 378. A scrollY of 189 then gives alpha 0.5, and a scrollY
                    // of 400 is clamped to 1.
                    scrollThreshold = headViewPager.getHeight() - DisplayUtils.dp2px(CinemaDetailActivity_hyc.this, 50.0F) - statusBarHeight;
                }
                // scrollY at 0 gives alpha 0, matching the fully transparent start set in
                // applyTheme.
                float alpha = (float) scrollY / scrollThreshold;
                if (alpha < 1) {
                    titleAlphaLayout.setAlpha(alpha);
                } else {
                    titleAlphaLayout.setAlpha(1);
                }
            }
        });
        busNameText.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The line count is only known after layout, which is why this check runs in a
                // global layout listener and not right after setText.
                int lineCount = busNameText.getLineCount();
                Logger.e(TAG, "====   lineCount = " + lineCount);
                if (lineCount > 1) {
                    // The "down" tag marks text that is collapsed to two lines. The tv_bus_name
                    // branch of onClick reads this tag, and while no tag is set a click there does
                    // nothing.
                    busNameText.setTag("down");
                    busNameText.setMaxLines(2);
                    busArrow.setVisibility(View.VISIBLE);
                } else {
                    // A large maxLines value removes the limit in effect, so single-line text is
                    // never clipped and gets no arrow.
                    busNameText.setMaxLines(1000);
                    busArrow.setVisibility(View.GONE);
                }
                // Remove the listener once the transport text is there, so the line-count check runs
                // once, on the first layout where getLineCount is meaningful.
                if (busNameText.getText().length() > 0) {
                    busNameText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Package-visible field that fillCinemaInfo fills with the combined transport text.
     */
    ExpandableTextView introduceExpandText;
    /**
     * Receives the notice text next to noticeText.
     */
    private ExpandableTextView noticeExpandText;

    @Override
    protected void initData() {
        // The id of the cinema selected in the app store drives both this request and onRetry.
        CinemaData data = LYAppContext.getInstance().cacheStore.getCinema();
        // cinemaId is kept so onRetry can repeat the request without reading the cache again.
        cinemaId = data.id;
        // The name is shown at once from the cached entry, before the detail response arrives.
        cinemaNameText.setText(data.name);
        showLoading();
        CinemaApi.getCinemaDetail(cinemaId, responseListener);
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected void initActionBar() {
        // The shared title bar is hidden, and the page uses its own title views that fade with
        // scrolling. The title is still set on the hidden bar.
        titleBar.setVisibility(View.GONE);
        titleBar.setTitle(getString(R.string.cinema_activity_detail_title));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout lyt_body = (LinearLayout) findViewById(R.id.ll_body);
            // With fitsSystemWindows off and no padding clip, the body can draw under the
            // translucent status bar, so the header image reaches the top edge.
            lyt_body.setFitsSystemWindows(false);
            lyt_body.setClipToPadding(false);

            // Sets statusBarHeight and moves the title content below the status bar before the
            // status bar is made translucent.
            this.adjustTitleBarForStatusBar();
            this.setTranslucentStatus(true);

            SystemBarTint tintManager = new SystemBarTint(this);
            tintManager.setTintEnabled(true);
            // A tint alpha of 0 keeps the status bar area transparent, so the header shows through
            // it.
            tintManager.setTintAlpha(0.0F);
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // The theme background goes on the fading title layer. The alpha of 0 set next makes it
        // start invisible until onScroll raises it.
        ColorUtil.applyThemeBackground(titleAlphaLayout, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            titleAlphaLayout.setAlpha(0);
        }
        ColorUtil.applyPrimaryText(featureTitle, 16);
        ColorUtil.applyPrimaryText(noticeTitle, 16);
        ColorUtil.applyPrimaryText(noticeText, 14);
    }

    private void fillCinemaInfo() {
        // An empty phone or address shows a fixed placeholder text; the phone placeholder still
        // reaches dialPhone on click, which splits it as a number.
        if (!TextUtils.isEmpty(cinemaData.phone)) {
            phoneText.setText(cinemaData.phone);
        } else {
            phoneText.setText("暂无");
        }
        if (!TextUtils.isEmpty(cinemaData.address)) {
            addressText.setText(cinemaData.address);
        } else {
            addressText.setText("暂无");
        }

        // The notice text decides whether introduceLayout is shown, and it is written both to the
        // plain TextView and to the expandable view.
        if (!TextUtils.isEmpty(cinemaData.notice)) {
            introduceLayout.setVisibility(View.VISIBLE);
            noticeText.setText(cinemaData.notice);
            Logger.e(TAG, "-----------notice = " + cinemaData.notice);
            noticeExpandText.setText(cinemaData.notice);
        } else {
            introduceLayout.setVisibility(View.GONE);
        }
        // The transport row is built when at least one of bus, subway or car is present. A newline
        // is added only between present parts, so bus and car alone give two lines, with no blank
        // line for the missing subway.
        if (!TextUtils.isEmpty(cinemaData.bus_line) || !TextUtils.isEmpty(cinemaData.subway) || !TextUtils.isEmpty(cinemaData.car)) {
            StringBuilder sb = new StringBuilder();
            if (StringUtils.isNotEmpty(cinemaData.bus_line)) {
                sb.append("公交：" + cinemaData.bus_line);
            }
            if (StringUtils.isNotEmpty(cinemaData.subway)) {
                if (sb.length() > 0) sb.append("\n");
                sb.append("地铁：" + cinemaData.subway);
            }
            if (StringUtils.isNotEmpty(cinemaData.car)) {
                if (sb.length() > 0) sb.append("\n");
                sb.append("驾车：" + cinemaData.car);
            }
            busNameText.setText(sb.toString());
            Logger.e(TAG, " sb = " + sb.toString());
            introduceExpandText.setText(sb.toString());
        } else {
            // With no transport data, the row and the divider above it are hidden together.
            busParentLayout.setVisibility(View.GONE);
            findViewById(R.id.view_address_divider).setVisibility(View.GONE);
        }
        int cinemaInfoItemCount = cinemaInfoLayout.getChildCount();
        // Hides the divider of the last child so the list has no trailing line; this relies on the
        // info layout holding at least one child.
        cinemaInfoLayout.getChildAt(cinemaInfoItemCount - 1).findViewById(R.id.view_divider).setVisibility(View.GONE);
        // Clears earlier feature views so a retry does not add the same entries twice.
        featureItemsLayout.removeAllViews();
        Logger.e(TAG, " mCinemaData.feature:" + cinemaData.feature);
        Logger.e(TAG, " mCinemaData.feature_info:" + cinemaData.feature_info);
        if (cinemaData.feature != null && !cinemaData.feature.isEmpty()) {
            for (int i = 0; i < cinemaData.feature.size(); i++) {
                // Adds one inflated row per feature in list order; createFeatureView reads the
                // entry at the same index.
                View featureView = createFeatureView(i);
                featureItemsLayout.addView(featureView);
            }
            int featureCount = featureItemsLayout.getChildCount();
            // As with the info list, the divider of the last feature row is hidden.
            featureItemsLayout.getChildAt(featureCount - 1).findViewById(R.id.view_divider).setVisibility(View.GONE);
            Logger.e(TAG, " ------------------------------------------------------ ");

        } else {
            featureLayout.setVisibility(View.GONE);
        }

    }

    private View createFeatureView(int position) {
        // Inflated with no parent, so the view is not attached here; fillCinemaInfo adds it to
        // featureItemsLayout.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_cinema_detail_feature_item2, null, false);
        TextView featureNameTv = (TextView) view.findViewById(R.id.tv_feature_name);
        ExpandableTextView descTextView = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
        ColorUtil.applySecondaryText(featureNameTv, 12);
        FeatureInfo featureInfo = cinemaData.feature.get(position);
        // An empty name is written as an empty string, so the row keeps its slot with a blank
        // label.
        if (StringUtils.isNotEmpty(featureInfo.name)) {
            featureNameTv.setText(featureInfo.name);
        } else {
            featureNameTv.setText("");
        }
        descTextView.setText(featureInfo.desc);
        return view;
    }

    private void measureFeatureView(View view) {
        // Both measure specs are UNSPECIFIED, so the view reports its natural size with no parent
        // limit.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The measured width is stored as the view's tag, which replaces any tag that was set
        // before.
        view.setTag(view.getMeasuredWidth());
        Logger.e(TAG, " getCinemaFeatureView  height = " + view.getMeasuredHeight() + " width = " + view.getMeasuredWidth());
    }

    /**
     * Dispatches on the String tag set by createInfoItem or createBusItem; an empty or unknown tag
     * does nothing, and a non-String tag would fail the cast.
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (StringUtils.isNotEmpty(tag)) {
                if (tag.equals("address")) {
                    Logger.e(tag, "adderss");
                } else if (tag.equals("phone")) {
                    dialPhone();
                } else if (tag.equals("notice")) {
                    Logger.e(tag, "notice");
                } else if (tag.equals("bus_line")) {
                    Logger.e(tag, "bus_line");
                    TextView contentTv = (TextView) v.findViewById(R.id.tv_bus_name);
                    Logger.e(tag, " isUp = " + isBusExpanded);
                    // Toggles between unlimited lines and two lines. The flag it flips is also
                    // flipped by the notice toggle in onClick, so each toggle starts from whatever
                    // state the other left.
                    if (!isBusExpanded) {
                        contentTv.setMaxLines(1000);
                        isBusExpanded = true;
                    } else {
                        contentTv.setMaxLines(2);
                        isBusExpanded = false;
                    }
                } else if (tag.equals("subway")) {
                    Logger.e(tag, "subway");
                }
            }
        }
    };
    /**
     * Expansion flag shared by the bus_line item toggle and the notice toggle.
     */
    boolean isBusExpanded = false;
    /**
     * Number of posters, set by the PosterPagerAdapter constructor and used as the modulus that
     * wraps pager positions.
     */
    public int posterCount = 0;

    @NonNull
    private View createBusItem(int resourceId, CinemaData data, String type) {
        // With attachToRoot true, inflate returns cinemaInfoLayout itself, so the lookups, tag and
        // listener below act on that layout and not on a separate row.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_cinema_detail_jiben_info_item_bus, cinemaInfoLayout, true);
        ImageView iconImageView = (ImageView) v.findViewById(R.id.iv_icon);
        iconImageView.setImageResource(resourceId);
        TextView infoTextView = (TextView) v.findViewById(R.id.tv_bus_name);
        // Starts collapsed at two lines, the same state the bus_line click toggles back to.
        infoTextView.setMaxLines(2);
        ColorUtil.applyPrimaryText(infoTextView, 14);
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(data.bus_line)) {
            sb.append("公交：" + data.bus_line);
        }
        if (StringUtils.isNotEmpty(data.subway)) {
            sb.append("\n");
            sb.append("地铁：" + data.subway);
        }
        if (StringUtils.isNotEmpty(data.car)) {
            sb.append("\n");
            sb.append("驾车：" + data.car);
        }
        infoTextView.setText(sb.toString());
        Logger.e(type, " sb = " + sb.toString());
        v.setTag(type);
        v.setOnClickListener(itemClickListener);
        return v;
    }

    @NonNull
    private View createInfoItem(int resourceId, String info, String type) {
        // attachToRoot is false, so the row gets its layout params from cinemaInfoLayout but is
        // not added; the caller has to add it.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_cinema_detail_jiben_info_item, cinemaInfoLayout, false);
        ImageView iconImageView = (ImageView) v.findViewById(R.id.iv_icon);
        TextView infoTextView = (TextView) v.findViewById(R.id.tv_info);
        iconImageView.setImageResource(resourceId);
        infoTextView.setText(info);
        ColorUtil.applyPrimaryText(infoTextView, 14);
        // The type string is the key itemClickListener switches on, such as "phone" or "address".
        v.setTag(type);
        v.setOnClickListener(itemClickListener);
        return v;
    }

    private void initHeadImages() {
        // Requires cinemaData.photo to be non-null; an empty array shows the fallback picture and
        // hides the pager.
        if (cinemaData != null && cinemaData.photo.length > 0) {
            // Clearing first keeps posters from an earlier response out of the new set.
            posterList.clear();
            headViewPager.setVisibility(View.VISIBLE);
            Logger.e("initHeadImg", "photo length" + cinemaData.photo.length);
            for (String info : cinemaData.photo) {
                PosterData posterData = new PosterData();
                posterData.original_poster_url = info;
                posterList.add(posterData);
                Logger.e("", "info:" + info);
            }
            // The adapter is set even when only one photo exists, which also sets posterCount
            // before any page is built.
            headViewPager.setAdapter(new PosterPagerAdapter(this, posterList));
            noCinemaPic.setVisibility(View.GONE);
            // A single photo goes into the static image view instead of the looping pager, so
            // swiping cannot cycle one image.
            if (posterList.size() == 1) {
                noCinemaPic.setVisibility(View.VISIBLE);
                headViewPager.setVisibility(View.GONE);
                ImageLoader2.load(posterList.get(0).original_poster_url, noCinemaPic, R.drawable.home_ad_image);
                noCinemaPic.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the gallery at index 0, passing the whole poster list as JSON.
                        if (!TextUtils.isEmpty(posterList.get(0).original_poster_url)) {
                            Navigator.openImageGallery(CinemaDetailActivity_hyc.this, "影城图片", 0, JsonUtils.toJson(posterList), 2);
                        }
                    }
                });
            } else {
                // Starting at a high page lets the user swipe backward right away. With 7 posters,
                // page 300 shows poster 300 % 7 = 6.
                headViewPager.setCurrentItem(300);
                headViewPager.startAutoScroll();
            }

        } else {
            noCinemaPic.setVisibility(View.VISIBLE);
            headViewPager.setVisibility(View.GONE);
        }

    }

    /**
     * 电话为多个,弹出选择对话框
     */
    private void dialPhone() {
        // Does nothing without loaded data or a phone string.
        if (cinemaData == null || TextUtils.isEmpty(cinemaData.phone)) {
            return;
        }
        // Numbers are comma-separated. "A,B" gives two choices in a dialog, and a single entry is
        // dialled directly.
        String[] phones = cinemaData.phone.split(",");
        if (phones.length > 1) {
            DialogUtil.showSingleChoiceDialog(this, false, 0, "影院联系电话", phones, 0, new DialogUtil.ChoiceListener() {

                @Override
                public void onItemSelected(int dialogId, CharSequence[] items, int position) {
                    // Dials the chosen entry's text; cancelling the dialog does nothing.
                    Navigator.callPhone(CinemaDetailActivity_hyc.this, items[position].toString());
                }

                @Override
                public void onCanceled(int dialogId, CharSequence[] items) {
                }
            });
        } else {
            Navigator.callPhone(this, phones[0]);
        }
    }

    @Override
    public void onRetry(String url) {
        // Repeats the request from initData with the stored cinemaId and the same listener, so a
        // success rebuilds every section.
        super.onRetry(url);
        showLoading();
        CinemaApi.getCinemaDetail(cinemaId, responseListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_address:// 点击地址，跳转到地址页面
                // Passes cinemaData, whose lng and lat the response listener has already filled.
                Navigator.openCinemaMap(this, cinemaData);
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_share:
                // The share button is only visible when cinemaData and its share data exist, so
                // this is normally reached with both set.
                new ShareDialog(this, 2, cinemaData).show();
                break;
            case R.id.tv_notice:
                TextView noticeTextView = (TextView) v;
                Logger.e(TAG, " isUp = " + isBusExpanded);
                // The notice expands to unlimited lines or collapses to four, and the arrow icon
                // switches to match.
                if (!isBusExpanded) {
                    noticeTextView.setMaxLines(1000);
                    isBusExpanded = true;
                    noticeArrow.setImageResource(R.drawable.expander_close_holo_light);
                } else {
                    noticeTextView.setMaxLines(4);
                    isBusExpanded = false;
                    noticeArrow.setImageResource(R.drawable.expander_open_holo_light);

                }
                break;
            case R.id.tv_bus_name:// 公交点击更新
                try {
                    // The tag holds "down" when collapsed and "up" when expanded. The layout
                    // listener sets it first, and only for text longer than one line.
                    String status = (String) busNameText.getTag();
                    Logger.e(TAG, "====   status = " + status);
                    if (busNameText != null && status != null) {
                        if (status.equals("down")) {
                            busNameText.setTag("up");
                            busNameText.setMaxLines(1000);
                            busArrow.setImageResource(R.drawable.expander_close_holo_light);
                        } else {
                            busArrow.setImageResource(R.drawable.expander_open_holo_light);
                            busNameText.setMaxLines(2);
                            busNameText.setTag("down");
                        }
                        // Asks for a new layout so the changed line limit shows at once.
                        busNameText.requestLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_phone:
                dialPhone();
                break;
            default:
                break;
        }

    }

    /**
     * 调整TitleBar的高度及添加一块透明View
     */
    private void adjustTitleBarForStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Looks up the platform's status bar height resource by name. If it is not found, the
            // id is 0 and statusBarHeight keeps its value.
            int rid = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (rid > 0) {
                statusBarHeight = this.getResources().getDimensionPixelSize(rid);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.rl_cinema_title_content).getLayoutParams();
            Logger.e("defaultTopMargin", lp.topMargin + "");
            // Keeps the existing top margin and adds the status bar height, so the title content
            // sits just below the translucent bar.
            lp.setMargins(0, lp.topMargin + statusBarHeight, 0, 0);
            Logger.e("TopMargin", lp.topMargin + "");

            this.findViewById(R.id.rl_cinema_title_content).setLayoutParams(lp);

            this.findViewById(R.id.rl_cinema_title_content).getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call, so the height is copied once after the first
                    // layout.
                    findViewById(R.id.rl_cinema_title_content).getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int height = findViewById(R.id.rl_cinema_title_content).getHeight();
                    Logger.e("lyt_act_top_bar_alpha", height + "");
                    // The fading background is made as tall as the content plus the status bar, so
                    // when faded in it also covers the area under the status bar.
                    findViewById(R.id.rl_cinema_title_alpha).getLayoutParams().height = height + statusBarHeight;
                }
            });

        }
    }

    /**
     * List adapter that gives one expandable description row per feature, built from the list
     * passed to the constructor.
     */
    class FeatureInfoAdapter extends BaseAdapter {
        private Context context;
        private List<FeatureInfo> features;

        public FeatureInfoAdapter(Context con, List<FeatureInfo> feature) {
            context = con;
            features = feature;
        }

        @Override
        public int getCount() {
            return features.size();
        }

        @Override
        public Object getItem(int pos) {
            return features.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A new row is inflated for every call and convertView is not reused, so each row
            // holds its own expand state.
            View v = LayoutInflater.from(context).inflate(R.layout.activity_cinema_detail_feature_item2, parent, false);
            FeatureInfo feature = features.get(pos);
            Logger.e(TAG, " position = " + pos + " desc = " + feature.desc);
            ExpandableTextView expandTextView = (ExpandableTextView) v.findViewById(R.id.expand_text_view);
            expandTextView.setText(feature.desc);
            expandTextView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {

                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                    // An expand or collapse makes the adapter notify its list that the data
                    // changed, so the list lays itself out again.
                    notifyDataSetChanged();
                }
            });
            return v;
        }

    }

    @Override
    protected void onResume() {
        // Restarts auto-scroll each time the page returns to the front, including the first
        // resume.
        headViewPager.startAutoScroll();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Auto-scroll is stopped before the activity is destroyed, matching the start in onResume.
        headViewPager.stopAutoScroll();
        super.onDestroy();
    }

    /**
     * Looping pager over the poster list. The count is unbounded and positions are wrapped with
     * the outer posterCount.
     */
    class PosterPagerAdapter extends PagerAdapter {

        public List<PosterData> posters;
        public Context context;

        public PosterPagerAdapter(Context context, List<PosterData> posters) {
            super();
            this.context = context;
            this.posters = posters;
            // Writes the count into the outer field, which createPageView uses as its modulus.
            CinemaDetailActivity_hyc.this.posterCount = posters.size();
        }

        @Override
        public int getCount() {
            // An unbounded count makes the pager appear endless; the real index comes from
            // position % posterCount.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        public View createPageView(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container by hand, as the pager
            // requires.
            View view = LayoutInflater.from(context).inflate(R.layout.cinema_details_vp_head_item, null);
            container.addView(view);

            // the pager count is unbounded, so positions wrap around the poster list
            PosterData item = posters.get(position % posterCount);
            if (item != null) {

                // The wrapped index is stored on the shared poster object, so the gallery opens at
                // this poster's place in the list.
                item.position = position % posterCount;

                ImageView posterImage = (ImageView) view.findViewById(R.id.iv_vp_adverts);
                ImageLoader2.load(item.original_poster_url, posterImage, R.drawable.home_ad_image);

                Logger.e("CinemaDetailActivity_hyc", " instantiateItem  position = " + position);
                view.setTag(item);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PosterData poster = (PosterData) v.getTag();
                        if (!TextUtils.isEmpty(poster.original_poster_url)) {
                            // Opens the gallery at the tapped poster's index, with the full list
                            // passed as JSON.
                            Navigator.openImageGallery((Activity) context, "影城图片", poster.position, JsonUtils.toJson(posters), 2);
                        }

                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, keeping the container limited to
            // the pages the pager still holds.
            container.removeView((View) object);
            Logger.e("viewpager adapter ", "destroyItem  position = " + position);
        }

    }

}
