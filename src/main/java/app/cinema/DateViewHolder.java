package app.cinema;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;

/**
 * <p>首页日期条的一格</p>
 * dateText shows the formatted day, date keeps the raw "yyyy-MM-dd" date of the cell.
 */
public class DateViewHolder extends RecyclerView.ViewHolder {

    /** preferetial value that means the day has no discount. */
    private static final String NO_PREFERENTIAL = "2";

    /**
     * Public so the holder read from the tag gives the clicked cell's position and date.
     */
    public int position;
    public TextView dateText;
    public String date;
    private TextView discountMark;
    private View indicator;
    private boolean checked;

    /**
     * viewType and mode are what DateAdapter passes (the adapter's view type and 1); the cell
     * looks the same for all of them.
     */
    public DateViewHolder(int viewType, View itemView, int mode) {
        super(itemView);
        dateText = (TextView) itemView.findViewById(R.id.main_date_text);
        discountMark = (TextView) itemView.findViewById(R.id.main_date_discount);
        indicator = itemView.findViewById(R.id.main_date_indicator);
        // DateAdapter's click listener reads the holder back from the view's tag.
        itemView.setTag(this);
        setChecked(false);
    }

    public void bind(Context context, String date, String label, int position) {
        this.position = position;
        this.date = date;
        dateText.setText(DateAdapter.formatDisplayDate(context, date));
        // A null label also hides the mark.
        if (label == null || NO_PREFERENTIAL.equals(label)) {
            discountMark.setVisibility(View.GONE);
        } else {
            discountMark.setVisibility(View.VISIBLE);
        }
        // Reapplies the holder's own checked state. bind keeps whatever state the holder already
        // had.
        setChecked(checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            dateText.setTextColor(ColorUtil.getColor(0));
            indicator.setBackgroundColor(ColorUtil.getColor(0));
            indicator.setVisibility(View.VISIBLE);
        } else {
            dateText.setTextColor(ColorUtil.getColor(3));
            // INVISIBLE, not GONE, so the indicator keeps its space and the cell does not change
            // height.
            indicator.setVisibility(View.INVISIBLE);
        }
    }
}
