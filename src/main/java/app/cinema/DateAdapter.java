/*
 * Backs a RecyclerView of date rows and keeps at most one row checked, and provides static helpers
 * that turn "yyyy-MM-dd" strings into display text. Rows are built from two parallel lists, raw
 * dates and labels, that are given through setData. A click on a row unchecks the old holder,
 * checks the clicked one, records its position and passes the row's shown text to the
 * DateSelectListener. The static helpers label a date relative to today (today, tomorrow, day
 * after tomorrow) or by weekday, move shows that start before 6 am to the next day, and format
 * full or partial date strings.
 */
package app.cinema;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.custom.R;

import common.Logger;
import common.PriceFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateAdapter extends RecyclerView.Adapter {

	/**
	 * Points at a recycled holder, so after scrolling it may show a different date than
	 * selectedPosition; getSelectedDate and getSelectedRawDate therefore read selectedPosition.
	 */
	public DateViewHolder selectedHolder;
	/**
	 * Index into dates that backs getSelectedDate and getSelectedRawDate; it starts at 0 so the
	 * first date counts as selected before any click, and those getters throw when dates is empty.
	 */
	public int selectedPosition = 0;
	private Context context;
	private boolean pendingSelect;
	private DateSelectListener dateSelectListener;
	private List<String> dates = new ArrayList<String>();
	/**
	 * Stays null until setData is called; bindDateHolder reads it by position, so it must be at
	 * least as long as dates.
	 */
	private List<String> dateLabels;
	/**
	 * One listener is shared by every row; it depends on the clicked view's tag being that row's
	 * DateViewHolder.
	 */
	private View.OnClickListener holderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The previous holder is unchecked before the reference is replaced, so only one
			// visible row shows as checked.
			if (selectedHolder != null) {
				selectedHolder.setChecked(false);
			}

			selectedHolder = (DateViewHolder) v.getTag();
			selectedHolder.setChecked(true);
			selectedPosition = selectedHolder.position;
			Logger.e("MainDateAdapter", "onClick   size = " + getItemCount() + "----" + selectedHolder.position);
			if (dateSelectListener != null) {
				// The listener gets the text shown in the holder, not the raw "yyyy-MM-dd" string
				// from dates.
				dateSelectListener.onDateSelected(selectedHolder.position, selectedHolder.dateText.getText().toString());
			}
		}

	};

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.bindDateHolder((DateViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.createDateHolder(parent, viewType);
	}

	public DateAdapter(Context context) {
		this.context = context;
	}
	
	public String getSelectedDate() {
		// Turns the raw string at selectedPosition into the same relative label that
		// formatDisplayDate produces, for example "Tomorrow" plus month and day.
		return formatDisplayDate(context, dates.get(selectedPosition));
	}

	public String getSelectedRawDate() {
		return dates.get(selectedPosition);
	}

	/**
	 * Works like a row click but does not call the DateSelectListener.
	 */
	public void setSelectedHolder(RecyclerView.ViewHolder selectedHolder) {
		if (this.selectedHolder != null) {
			this.selectedHolder.setChecked(false);
		}
		this.selectedHolder = (DateViewHolder) selectedHolder;
		this.selectedHolder.setChecked(true);
		Logger.e("MainDateAdapter", "setChecked  mSelectedHolder = " + this.selectedHolder);
		selectedPosition = this.selectedHolder.position;
	}

	public interface DateSelectListener {
		public void onDateSelected(int position, String date);
	}

	public void setDateSelectListener(DateSelectListener dateSelectListener) {
		this.dateSelectListener = dateSelectListener;
	}

	public DateViewHolder createDateHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.list_item_main_date, parent, false);
		DateViewHolder holder = new DateViewHolder(viewType, v, 1);
		v.setOnClickListener(holderClickListener);
		return holder;
	}

	public void bindDateHolder(DateViewHolder holder, int position) {
		holder.bind(context, dates.get(position), dateLabels.get(position), position);

		// When nothing is checked, the row at position 0 becomes the checked holder as it binds;
		// this matches selectedPosition's default of 0.
		if (null == selectedHolder && 0 == position) {
			this.selectedHolder = holder;
			this.selectedHolder.setChecked(true);
		}
	}

	@Override
	public int getItemCount() {
		return dates.size();
	}

	/**
	 * Only swaps the list references; it does not call notifyDataSetChanged or reset
	 * selectedPosition.
	 */
	public void setData(List<String> dateData, List<String> dateLabel) {
		this.dates = dateData;
		this.dateLabels = dateLabel;
	}

	/**
	 * Leaves selectedPosition as it is, so the next bind of position 0 checks that row again.
	 */
	public void clearSelection() {
		if (selectedHolder != null) {
			selectedHolder.setChecked(false);
		}
		selectedHolder = null;
	}

	public static String formatDisplayDate(Context context, String date) {
		boolean result = true;

		StringBuilder nDate = new StringBuilder();
		try {
			String[] dateFields = date.split("-");
			int dayOffset = 0;

			Calendar c = Calendar.getInstance();
			// Calendar months start at 0, so the month field is lowered by one; the year field is
			// never compared.
			int dateMonth = Integer.valueOf(dateFields[1]) - 1;
			int dateDay = Integer.valueOf(dateFields[2]);

			int todayMonth = c.get(Calendar.MONTH);
			int todayDay = c.get(Calendar.DAY_OF_MONTH);

			if (dateMonth == todayMonth) {
				dayOffset = dateDay - todayDay;
			} else if (dateMonth == todayMonth + 1 || (dateMonth == Calendar.JANUARY && todayMonth == Calendar.DECEMBER)) {
				// When the date falls in the next month, the current month's length is added. For
				// example, today is the 30th of a 31-day month and the date is the 1st: 1 + 31 -
				// 30 = 2, which gives "day after tomorrow".
				dayOffset = dateDay + c.getActualMaximum(Calendar.DAY_OF_MONTH) - todayDay;
			} else {
				// Earlier and later months get 30 so they fall through to the weekday label.
				dayOffset = 30;
			}

			// Negative offsets, meaning earlier days in this month, and offsets of 3 or more both
			// get the weekday label.
			if (dayOffset == 0) {
				nDate.append(context.getString(R.string.common_today));
			} else if (dayOffset == 1) {
				nDate.append(context.getString(R.string.common_tomorrow));
			} else if (dayOffset == 2) {
				nDate.append(context.getString(R.string.common_day_after_tomorrow));
			} else {
				nDate.append(context.getString(R.string.common_week)).append(getWeekdayName(date));
			}

			// The day is zero-padded to two digits but the month is not, so month 5, day 6 becomes
			// "5", the month unit, "06", then the day unit.
			int indexDay = Integer.valueOf(dateFields[2]);
			String dayText = "";
			if (indexDay < 10) {
				dayText += "0" + indexDay;
			} else {
				dayText += "" + indexDay;
			}
			nDate.append(Integer.valueOf(dateFields[1])).append(context.getString(R.string.common_month))
					.append(dayText).append(context.getString(R.string.common_day));
		} catch (Exception e) {
			// Any parse failure, such as fewer than three fields or a non-number, returns the
			// input string unchanged and discards the partly built text.
			result = false;
		}

		if (result) {
			date = nDate.toString();
		}
		return date;
	}

	/**
	 * Appends one character for the parsed date's day of week; it falls back to today's weekday
	 * when parsing fails.
	 */
	private static String getWeekdayName(String date) {
		String result = "";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, today's weekday is used.
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			result += "日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			result += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			result += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			result += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			result += "四";
		}

		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			result += "五";
		}

		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			result += "六";
		}

		return result;
	}

	/**
	 * <p>
	 * 从影片场次时间解析出上映时间日期
	 * </p>
	 */
	public static String resolveDisplayDate(String fromDate, String time) {
		// A start time with an hour below 6, such as "01:30", moves the date to the next day, so
		// late-night shows are filed under the following date; the time must contain a ':' or
		// indexing throws.
		String[] tempTimes = time.split(":");
		int hour = PriceFormatter.toInt(tempTimes[0]);
		int minutes = PriceFormatter.toInt(tempTimes[1]);

		String displayDate = fromDate;
		if (hour < 6) {
			displayDate = nextDay(fromDate);
		}
		return displayDate;
	}

	/**
	 * 获得下一天的日期
	 */
	public static String nextDay(String fromDate) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(fromDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		// A lenient Calendar carries day overflow into the next month, so setting day 32 of a
		// 31-day month gives the 1st of the next month, and the result is formatted back as
		// "yyyy-MM-dd".
		c.set(Calendar.DAY_OF_MONTH, ++dayOfMonth);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(c.getTime());
	}

	/**
	 * <p>
	 * 对传进来的日期进行格式化，处理形如 [yyyy-MM-dd]、[yyyy-MM] 或 [MM-dd] 的日期
	 * </p>
	 */
	public static String formatDateText(Context context, String date) {
		String[] strs = date.split("-");
		StringBuilder sb = new StringBuilder();
		String year = context.getString(R.string.common_year);
		String month = context.getString(R.string.common_month);
		String day = context.getString(R.string.common_day);

		// Every part goes through toInt, so leading zeros are dropped; with two parts, a first
		// part above 12 can't be a month, so it is treated as year-month instead of month-day.
		if (strs.length == 3) {
			return sb.append(PriceFormatter.toInt(strs[0])).append(year).append(PriceFormatter.toInt(strs[1])).append(month)
					.append(PriceFormatter.toInt(strs[2])).append(day).toString();
		} else if (strs.length == 2) {
			int eventMonth = PriceFormatter.toInt(strs[0]);
			int eventDay = PriceFormatter.toInt(strs[1]);
			if (eventMonth > 12) {
				return sb.append(eventMonth).append(year).append(eventDay).append(month).toString();
			} else {
				return sb.append(eventMonth).append(month).append(eventDay).append(day).toString();
			}
		}
		return date;
	}
}
