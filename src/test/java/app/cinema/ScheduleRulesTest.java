/*
 * Tests how ScheduleViewHolder fills a show row and how DateAdapter keeps and formats dates, with
 * real layouts inside Robolectric activities under AppTestRunner. Rows start from one bookable
 * show, and single fields are changed to reach each case. Test dates are relative to the current
 * day, so the expired and upcoming cases hold whenever the tests run. Only the date-shifting and
 * formatting helpers are given fixed dates.
 */
package app.cinema;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalladex.custom.AppTestRunner;
import com.jalladex.custom.R;
import com.jalladex.custom.net.entity.ShowInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ScheduleRulesTest {

    private static String day(int offset) {
        // Gives the local date offset days from now, so day(-1) is yesterday; the L keeps offset
        // times the day length a long product, so large offsets cannot overflow int.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /**
     * A bookable show: not sold out, seat type 2, member price 35.50, non-member price 45.00,
     * service fee 0.
     */
    private static ShowInfo show(String start) {
        ShowInfo show = new ShowInfo();
        show.start_time = start;
        show.end_time = "23:59";
        show.language = "国语";
        show.media = "2D";
        show.hall_name = "1号厅";
        show.remain_seat_type = "2";
        show.is_all_sold = "0";
        show.service_fee = "0";
        show.member_price = "35.50";
        show.nonmember_price = "45.00";
        show.market_price = "60";
        return show;
    }

    /**
     * Each call builds a fresh activity and holder, so these cases share no row state.
     */
    private static TextView bind(ShowInfo show, String date) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScheduleViewHolder holder = ScheduleViewHolder.create(activity);
        holder.bindShow(show, -2, date, 15 * 60 * 1000L, false);
        return (TextView) holder.itemView.findViewById(R.id.schedule_btn);
    }

    @Test
    public void theShowButtonTellsExpiredSoldOutPromoAndSeats() {
        // Yesterday at 10:00 has passed, so the button shows the expired label and is disabled.
        TextView expired = bind(show("10:00"), day(-1));
        assertEquals("场次过期", expired.getText().toString());
        assertFalse(expired.isEnabled());

        ShowInfo sold = show("10:00");
        sold.is_all_sold = "1";
        // is_all_sold 1 shows the sold-out label even though the seat type is open.
        assertEquals("座位售罄", bind(sold, day(1)).getText().toString());

        ShowInfo promo = show("10:00");
        promo.promo_desc = "特惠19.9";
        // A promo description replaces the seat text on the button.
        assertEquals("特惠19.9", bind(promo, day(1)).getText().toString());

        TextView open = bind(show("10:00"), day(1));
        assertTrue(open.isEnabled());
        // Seat type 2 selects index 2 of the remain_seat_type array.
        assertEquals(open.getResources().getStringArray(R.array.remain_seat_type)[2], open.getText().toString());

        // A show before 06:00 belongs to the night after its day and never counts as expired.
        assertEquals(open.getResources().getStringArray(R.array.remain_seat_type)[2],
                bind(show("01:10"), day(-1)).getText().toString());
    }

    @Test
    public void pricesAndFeeFollowTheirRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScheduleViewHolder holder = ScheduleViewHolder.create(activity);
        ShowInfo show = show("20:00");
        show.service_fee = "2.00";
        // A fee of 2.00 shows as ¥2, 45.00 as 45 and 35.50 as ¥35.5: trailing zeros are dropped
        // from every price.
        holder.bindShow(show, -2, day(1), 0, false);
        View row = holder.itemView;
        assertEquals("含服务费¥2", ((TextView) row.findViewById(R.id.cinema_price)).getText().toString());
        assertEquals("45", ((TextView) row.findViewById(R.id.schedule_price)).getText().toString());
        assertEquals("¥35.5", ((TextView) row.findViewById(R.id.tv_member_price)).getText().toString());

        ScheduleViewHolder memberOnly = ScheduleViewHolder.create(activity);
        ShowInfo member = show("20:00");
        // -1 marks a missing non-member price; then both that price block and the fee line are
        // hidden.
        member.nonmember_price = "-1";
        memberOnly.bindShow(member, -2, day(1), 0, false);
        assertEquals(View.GONE, memberOnly.itemView.findViewById(R.id.schedule_nonmenber).getVisibility());
        assertEquals(View.GONE, memberOnly.itemView.findViewById(R.id.cinema_price).getVisibility());
    }

    @Test
    public void aReboundRowShowsOnlyItsNewShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScheduleViewHolder holder = ScheduleViewHolder.create(activity);
        View row = holder.itemView;
        // One holder is bound three times, as RecyclerView recycling does, so each bind must undo
        // what the previous show changed.
        ShowInfo sold = show("20:00");
        sold.is_all_sold = "1";
        sold.area_flag = "1";
        sold.member_price = "-1";
        holder.bindShow(sold, -2, day(1), 0, false);
        ShowInfo memberOnly = show("20:00");
        memberOnly.nonmember_price = "-1";
        holder.bindShow(memberOnly, -2, day(1), 0, false);
        // After the second bind, nothing of the sold-out, area-priced show without a member price
        // is left: the button is enabled, the area price is gone and the member price is shown.
        assertTrue(row.findViewById(R.id.schedule_btn).isEnabled());
        assertEquals(View.GONE, row.findViewById(R.id.fenqu_price).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_member_price).getVisibility());
        holder.bindShow(show("20:00"), -2, day(1), 0, false);
        // The member-only show hid the non-member block; binding a full show brings it back.
        assertEquals(View.VISIBLE, row.findViewById(R.id.schedule_nonmenber).getVisibility());
    }

    @Test
    public void theChosenDateOutlivesItsRecycledCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateAdapter adapter = new DateAdapter(activity);
        adapter.setData(Arrays.asList(day(0), day(1), day(2)), Arrays.asList("2", "2", "2"));
        DateViewHolder cell = adapter.createDateHolder(new FrameLayout(activity), 0);
        // The cell is bound to position 1, clicked to select that date, then rebound to position
        // 2; the selection must stay on day(1), so the adapter holds it, not the cell.
        adapter.bindDateHolder(cell, 1);
        cell.itemView.performClick();
        adapter.bindDateHolder(cell, 2);
        assertEquals(DateAdapter.formatDisplayDate(activity, day(1)), adapter.getSelectedDate());
        assertEquals(day(1), adapter.getSelectedRawDate());
    }

    @Test
    public void datesReadAsTodayTomorrowOrWeekdayAndNightShowsMoveToTheNextDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // day(0) reads with the today label; text that does not parse comes back unchanged.
        assertTrue(DateAdapter.formatDisplayDate(activity, day(0)).startsWith("今天"));
        assertEquals("not a date", DateAdapter.formatDisplayDate(activity, "not a date"));

        // A 01:10 show moves to the next calendar day, here across the end of February in a
        // non-leap year; a 10:00 show keeps its day.
        assertEquals("2026-03-01", DateAdapter.resolveDisplayDate("2026-02-28", "01:10"));
        assertEquals("2026-02-28", DateAdapter.resolveDisplayDate("2026-02-28", "10:00"));
        // Year, month and day are written without leading zeros.
        assertEquals("2026年3月1日", DateAdapter.formatDateText(activity, "2026-03-01"));
    }
}
