/*
 * Forwards named events to Baidu's StatService. The constants are event ids that callers pass to
 * onEvent.
 */
package analytics;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Named user events, counted through Baidu statistics.
 */
public class Analytics {
    public static final String EVENT_MOVIE_DETAIL = "movie_detail";
    public static final String PAY_CLICK = "pay_click";

    public static void onEvent(Context context, String eventId) {
        StatService.onEvent(context, eventId);
    }
}
