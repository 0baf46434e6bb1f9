/*
 * Callbacks for selections on a side calendar at year, month or day level, each passing a Date.
 */
package com.welvirex.dearfutureself.interfaces;

import java.util.Date;

public interface OnSideCalendarBuilderListener {

    void onSelectdYear(Date date);
    void onSelectedMonth(Date date);
    void onSelectedDate(Date date);
}
