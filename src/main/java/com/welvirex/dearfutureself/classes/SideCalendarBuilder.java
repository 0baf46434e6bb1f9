/*
 * Builds a date picker entirely in code: a bold year label on top, twelve month labels in two
 * columns of six, and the days of the month in columns of ten, each a TextView whose tag holds its
 * number. The fields mYear, mMonth and mDay hold the selection that getSelectedDate reads; click
 * handlers update them, redraw what changed and report the new date to the
 * OnSideCalendarBuilderListener. build must run first, because it creates the layouts that the
 * handlers, rebuild and buildYearListing later clear and refill. Tapping the year swaps the picker
 * for a twenty-year list, and tapping a year there rebuilds the full picker.
 */
package com.welvirex.dearfutureself.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.interfaces.OnSideCalendarBuilderListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SideCalendarBuilder {

    private Context context;

    /**
     * Day and month labels of the current view, index 0 being day 1 and JAN; highlightDate walks
     * them, and buildDays or buildMonths replaces them on each run.
     */
    private ArrayList<View> mDayLists;
    private ArrayList<View> mMonthList;

    private int mDay, mMonth, mYear;
    /**
     * The labels currently styled as selected, kept so the next click can restore the plain style
     * before styling its own label.
     */
    private TextView tvMonth, tvDay, tvYear;
    /**
     * llYears, llMonths and llDays are the three stacked sections inside llCalendarContainer,
     * which is the view build returns.
     */
    private LinearLayout llDays, llMonths, llYears, llCalendarContainer;

    private OnSideCalendarBuilderListener mOnSideCalendarBuilderListener;

    private Context getContext() {
        return this.context;
    }

    public SideCalendarBuilder(Context context, OnSideCalendarBuilderListener mOnSideCalendarBuilderListener) {
        this.context = context;
        this.mOnSideCalendarBuilderListener = mOnSideCalendarBuilderListener;
    }

    /**
     * Starting from now keeps the current time of day; year, month and day are then overwritten.
     * Calendar is lenient by default, so a day past the month's end rolls forward, e.g. year 2023,
     * month 1 (FEB) and day 31 give March 3.
     */
    public Date getSelectedDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.YEAR, mYear);
        cal.set(Calendar.MONTH, mMonth);
        cal.set(Calendar.DAY_OF_MONTH, mDay);
        return cal.getTime();
    }

    /**
     * Each buildDateBy helper copies the selected date and replaces one field, keeping the other
     * two as stored.
     */
    private Date buildDateByYear(int year) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getSelectedDate());
        cal.set(Calendar.YEAR, year);
        return cal.getTime();
    }

    private Date buildDateByDay(int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getSelectedDate());
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal.getTime();
    }

    private Date buildDateByMonth(int month) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getSelectedDate());
        cal.set(Calendar.MONTH, month);
        return cal.getTime();
    }

    private View buildYearListingLabel(String year) {
        TextView tv = new TextView(getContext());
        tv.setText(year);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setPadding(0, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        tv.setBackgroundResource(R.drawable.calendar_background);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the boxed year set in buildYearListing.
                mYear = (int) v.getTag();
                Date date = buildDateByYear(mYear);
                // rebuild refills the container that buildYearListing emptied, using the chosen
                // year with the stored month and day.
                rebuild(date);
                mOnSideCalendarBuilderListener.onSelectdYear(date);
            }
        });
        return tv;
    }

    private View buildYearLabel(String year) {

        TextView tv = new TextView(getContext());
        tv.setText(year);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setPadding(0, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundResource(R.drawable.calendar_background);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvYear = (TextView) v;
                mYear = (int) v.getTag();
                Date date = buildDateByYear(mYear);
                // The picker is replaced by the year list; the listener hears nothing until a year
                // in that list is tapped.
                buildYearListing(date);
            }
        });

        return tv;
    }

    private View buildMonthLabel(String month) {
        TextView tv = new TextView(getContext());
        tv.setText(month);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setPadding(0, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        tv.setBackgroundResource(R.drawable.calendar_background);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resetting the old label before styling the tapped one keeps exactly one month
                // shown as selected.
                deHighLight(tvMonth);
                tvMonth = (TextView) v;
                highLight(tvMonth);
                mMonth = (int) v.getTag();
                Date date = buildDateByMonth(mMonth);
                // The day grid is rebuilt because the new month can have a different number of
                // days; highlightDate then marks the month and day of the new date and records
                // them in tvMonth and tvDay.
                llDays.removeAllViews();
                llDays.addView(buildDays(date));
                highlightDate(date);
                mOnSideCalendarBuilderListener.onSelectedMonth(date);
            }
        });
        return tv;
    }

    private View buildDayLabel(String day) {
        TextView dayLabel = new TextView(getContext());
        dayLabel.setText(day);
        dayLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dayLabel.setPadding(0, 0, 5, 0);
        dayLabel.setGravity(Gravity.RIGHT);
        dayLabel.setBackgroundResource(R.drawable.calendar_background);
        dayLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                deHighLight(tvDay);
                tvDay = (TextView) v;
                highLight(tvDay);

                // Only the day changes, so the grid stays and just two labels swap styles.
                mDay = (int) v.getTag();
                Date date = buildDateByDay(mDay);
                mOnSideCalendarBuilderListener.onSelectedDate(date);
            }
        });
        return dayLabel;
    }

    private void buildYearListing(Date date) {
        // All four layouts are emptied here because rebuild clears only the container and appends
        // to the three sections.
        llYears.removeAllViews();
        llMonths.removeAllViews();
        llDays.removeAllViews();
        llCalendarContainer.removeAllViews();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);

        // Twenty years are listed, from ten before to nine after the given year, e.g. 2024 gives
        // 2014 through 2033, with the given year styled as selected.
        int last = year + 10;

        for (int i = year - 10; i < last; i++) {

            TextView tvYear = (TextView) buildYearListingLabel(String.valueOf(i));
            tvYear.setTag(i);
            if (year == i) {
                tvYear.setTypeface(null, Typeface.BOLD);
                tvYear.setTextColor(Color.WHITE);
                tvYear.setBackgroundResource(R.drawable.calendar_background_selected);
            } else {
                tvYear.setTypeface(null, Typeface.NORMAL);
                tvYear.setBackgroundResource(R.drawable.calendar_background);
                tvYear.setTextColor(Color.BLACK);
            }
            llCalendarContainer.addView(tvYear);

        }

    }

    public View buildYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        View view = buildYearLabel(String.valueOf(year));
        // The label's click handler reads the year back from this tag.
        view.setTag(year);
        return view;
    }

    private void highLight(TextView tv) {
        if (tv == null)
            return;
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.calendar_background_selected);
    }

    private void deHighLight(TextView tv) {
        if (tv == null)
            return;
        tv.setTypeface(null, Typeface.NORMAL);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundResource(R.drawable.calendar_background);
    }

    private View buildMonths(Date date) {
        mMonthList = new ArrayList<>();
        mMonthList.add(this.buildMonthLabel("JAN"));
        mMonthList.add(this.buildMonthLabel("FEB"));
        mMonthList.add(this.buildMonthLabel("MAR"));
        mMonthList.add(this.buildMonthLabel("APR"));
        mMonthList.add(this.buildMonthLabel("MAY"));
        mMonthList.add(this.buildMonthLabel("JUN"));
        mMonthList.add(this.buildMonthLabel("JUL"));
        mMonthList.add(this.buildMonthLabel("AUG"));
        mMonthList.add(this.buildMonthLabel("SEP"));
        mMonthList.add(this.buildMonthLabel("OCT"));
        mMonthList.add(this.buildMonthLabel("NOV"));
        mMonthList.add(this.buildMonthLabel("DEC"));
        int i;
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout llMain = new LinearLayout(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        llMain.setLayoutParams(layoutParams);

        llMain.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout ll1 = new LinearLayout(getContext());
        ll1.setOrientation(LinearLayout.VERTICAL);
        llMain.addView(ll1);

        LinearLayout ll2 = new LinearLayout(getContext());
        ll2.setOrientation(LinearLayout.VERTICAL);
        llMain.addView(ll2);

        ll.addView(llMain);

        // Tags are set to the list index, matching Calendar.MONTH: JAN to JUN (0 to 5) go in the
        // first column and JUL to DEC (6 to 11) in the second.
        for (i = 0; i < 6; i++) {
            View month = mMonthList.get(i);
            ll1.addView(month);
            month.setTag(i);
        }

        for (i = 6; i < 12; i++) {
            View month = mMonthList.get(i);
            ll2.addView(month);
            month.setTag(i);
        }
        return ll;
    }

    /**
     * Without the clearing done in buildYearListing, the new sections would be appended after the
     * old ones.
     */
    private void rebuild(Date date) {

        llCalendarContainer.removeAllViews();

        llYears.addView(buildYear(date));
        llMonths.addView(buildMonths(date));
        llDays.addView(buildDays(date));

        llCalendarContainer.addView(llYears);
        llCalendarContainer.addView(llMonths);
        llCalendarContainer.addView(llDays);

        highlightDate(date);

    }

    /**
     * getActualMaximum gives the real length of the month in that year, e.g. 29 for February 2024,
     * so the third column holds days 21 to 29. Every month has at least 28 days, so the two fixed
     * loops of ten stay within the list.
     */
    private View buildDays(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int lastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        mDayLists = new ArrayList<View>();
        for (int i = 1; i <= lastDate; i++) {
            mDayLists.add(buildDayLabel(String.valueOf(i)));
        }

        LinearLayout llDays = new LinearLayout(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        llDays.setLayoutParams(layoutParams);

        llDays.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout llDay1 = new LinearLayout(getContext());
        llDay1.setOrientation(LinearLayout.VERTICAL);
        llDays.addView(llDay1);

        LinearLayout llDay2 = new LinearLayout(getContext());
        llDay2.setOrientation(LinearLayout.VERTICAL);
        llDays.addView(llDay2);

        LinearLayout llDay3 = new LinearLayout(getContext());
        llDay3.setOrientation(LinearLayout.VERTICAL);
        llDays.addView(llDay3);

        for (int i = 0; i < 10; i++) {
            llDay1.addView(mDayLists.get(i));
            // The tag is the day of month, one more than the list index.
            mDayLists.get(i).setTag(i + 1);
        }

        for (int i = 10; i < 20; i++) {
            llDay2.addView(mDayLists.get(i));
            mDayLists.get(i).setTag(i + 1);
        }

        for (int i = 20; i < mDayLists.size(); i++) {
            llDay3.addView(mDayLists.get(i));
            mDayLists.get(i).setTag(i + 1);
        }

        return llDays;
    }

    /**
     * Every month and day label is styled plain except the two matching the date, which are styled
     * as selected and stored in tvMonth and tvDay for later de-highlighting.
     */
    private void highlightDate(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < mMonthList.size(); i++) {
            TextView tv = (TextView) mMonthList.get(i);
            if (month == i) {

                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.calendar_background_selected);
                tvMonth = tv;
            } else {
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundResource(R.drawable.calendar_background);
            }
        }

        for (int i = 0; i < mDayLists.size(); i++) {
            TextView tv = (TextView) mDayLists.get(i);
            // Labels are indexed from zero while DAY_OF_MONTH starts at 1.
            if (day - 1 == i) {

                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.calendar_background_selected);
                tvDay = tv;
            } else {
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setBackgroundResource(R.drawable.calendar_background);
                tv.setTextColor(Color.BLACK);
            }
        }

    }

    /**
     * Seeds the selection fields from the date, creates the four layouts, fills the sections and
     * marks the date. Calling it again creates fresh layouts and drops the references to the old
     * ones.
     */
    public View build(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);

        llCalendarContainer = new LinearLayout(getContext());
        llCalendarContainer.setOrientation(LinearLayout.VERTICAL);

        llYears = new LinearLayout(getContext());
        llYears.setOrientation(LinearLayout.VERTICAL);

        llMonths = new LinearLayout(getContext());
        llMonths.setOrientation(LinearLayout.VERTICAL);

        llDays = new LinearLayout(getContext());
        llDays.setOrientation(LinearLayout.VERTICAL);

        llYears.addView(buildYear(date));
        llMonths.addView(buildMonths(date));
        llDays.addView(buildDays(date));

        llCalendarContainer.addView(llYears);
        llCalendarContainer.addView(llMonths);
        llCalendarContainer.addView(llDays);

        highlightDate(date);

        return llCalendarContainer;

    }

}
