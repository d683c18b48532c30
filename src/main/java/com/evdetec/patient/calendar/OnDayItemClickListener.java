package com.evdetec.patient.calendar;

/**
 * Told when a day of the calendar is tapped while only the date part is shown.
 */
public interface OnDayItemClickListener {
    void onDayItemClick(DayView dayView);
}
