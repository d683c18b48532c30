/*
 * Checks CalendarUtility's date helpers against Joda-Time values built in the default zone, so
 * every expected instant is in local time and the tests hold in any zone. The cases cover parsing
 * and formatting, today and midnight boundaries, inclusive day counts and whole-year ages,
 * relative time texts, Sunday-first calendar rows, and timeouts measured from a time stored in
 * shared preferences.
 */
package com.alnedex.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alnedex.common.utility.CommonUtility.CalendarUtility;
import com.alnedex.common.utility.CommonUtility.SharedPreferencesUtility;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dates the jobs rest on: record times typed as "yyyy-MM-dd HH:mm", the day keys of the step
 * counter, "today" checks of once-a-day tips, calendar rows and the 7-day refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilityTest {

    @Test
    public void recordTimesAreParsedAndFormattedInTheLocalZone() {
        long millis = new DateTime(2024, 3, 5, 8, 7).getMillis();
        // Unpadded month, day and hour must parse to the same instant as the padded text.
        assertEquals(millis, CalendarUtility.getLongTimeMillis("2024-03-05 08:07"));
        assertEquals(millis, CalendarUtility.getLongTimeMillis("2024-3-5 8:07"));
        assertEquals("2024年03月05日", CalendarUtility.toFormat(millis, "yyyy年MM月dd日"));
        // A date-only pattern gives local midnight of that day, and formatDate2Millis accepts an
        // unpadded date.
        assertEquals(new DateTime(1990, 5, 1, 0, 0).getMillis(), CalendarUtility.getLongMillis("1990-05-01", "yyyy-MM-dd"));
        assertEquals(new DateTime(2020, 1, 5, 0, 0).getMillis(), CalendarUtility.formatDate2Millis("2020-1-5"));
        assertEquals("05", CalendarUtility.autoPlus0(5));
        assertEquals("12", CalendarUtility.autoPlus0(12));
    }

    @Test
    public void currentTimeParts() {
        // Characters 11 to 16 of the current time text must be an hour and minute such as "08:07".
        String hhmm = CalendarUtility.getCurrentDate(11, 16);
        assertTrue(hhmm, hhmm.matches("\\d{2}:\\d{2}"));
        // The value is the current millis with the milliseconds part zeroed, so it divides by 1000
        // and lies less than two seconds behind now.
        long modify = Long.parseLong(CalendarUtility.getCurrentWithoutMill());
        assertEquals(0, modify % 1000);
        assertTrue(System.currentTimeMillis() - modify < 2000);
    }

    @Test
    public void todayIsTheLocalCalendarDay() {
        DateTime midnight = DateTime.now().withTime(0, 0, 0, 0);
        assertTrue(CalendarUtility.isToday(System.currentTimeMillis()));
        assertTrue(CalendarUtility.isToday(midnight));
        // One millisecond before midnight already counts as yesterday, and tomorrow's midnight is
        // not today.
        assertFalse(CalendarUtility.isToday(midnight.minusMillis(1).getMillis()));
        assertFalse(CalendarUtility.isToday(midnight.plusDays(1)));
        // a tip never shown (stored 0) is not "shown today"
        assertFalse(CalendarUtility.isToday(0L));
        // the step key of today is the same midnight the night upload computes for "yesterday" a day later
        assertEquals(midnight.getMillis(), CalendarUtility.getToday());
        assertEquals(DateTime.now().minusDays(1).withTime(0, 0, 0, 0).plusDays(1).getMillis(), CalendarUtility.getToday());
    }

    @Test
    public void daysAndAgesCountWholeDaysAndYears() {
        DateTime now = DateTime.now();
        // getDay counts inclusively, so today is 1 and two days ago is 3; getAge counts whole
        // years, so a birth one day short of 30 years gives 29. The year-and-month text drops the
        // year part below one year.
        assertEquals(1, CalendarUtility.getDay(now.getMillis()));
        assertEquals(3, CalendarUtility.getDay(now.minusDays(2).getMillis()));
        assertEquals(30, CalendarUtility.getAge(now.minusYears(30).getMillis()));
        assertEquals(29, CalendarUtility.getAge(now.minusYears(30).plusDays(1).getMillis()));
        assertEquals("2年3个月", CalendarUtility.getCurrentYearAndMonthByBirthDate(now.minusYears(2).minusMonths(3).getMillis()));
        assertEquals("5个月", CalendarUtility.getCurrentYearAndMonthByBirthDate(now.minusMonths(5).getMillis()));
    }

    @Test
    public void timeAgoTexts() {
        long now = System.currentTimeMillis();
        // Each offset is one second past its whole unit, so truncation gives 5 minutes, 3 hours
        // and 2 days. A time years back falls back to a two-digit year with month and day, and
        // getWeek takes 1 for Monday up to 7 for Sunday.
        assertEquals("刚刚", CalendarUtility.getTimeDiff(now - 10_000L));
        assertEquals("5分钟前", CalendarUtility.getTimeDiff(now - 5 * 60_000L - 1000L));
        assertEquals("3小时前", CalendarUtility.getTimeDiff(now - 3 * 3_600_000L - 1000L));
        assertEquals("2天前", CalendarUtility.getTimeDiff(now - 2 * 86_400_000L - 1000L));
        DateTime old = new DateTime(2020, 2, 3, 10, 0);
        assertEquals("20年2月3日", CalendarUtility.getTimeDiff(old.getMillis()));
        assertEquals("周一", CalendarUtility.getWeek(1));
        assertEquals("周日", CalendarUtility.getWeek(7));
    }

    @Test
    public void calendarRowsRunSundayToSaturday() {
        // June 2024 starts on a Saturday
        assertEquals(1, CalendarUtility.getWeekOfMonth(new DateTime(2024, 6, 1, 0, 0).toDate()));
        // Rows start on Sunday, so the first Sunday opens row 2 and the 30th lands in row 6.
        assertEquals(2, CalendarUtility.getWeekOfMonth(new DateTime(2024, 6, 2, 0, 0).toDate()));
        assertEquals(6, CalendarUtility.getWeekOfMonth(new DateTime(2024, 6, 30, 0, 0).toDate()));
        // September 2024 starts on a Sunday and ends on a Monday
        assertEquals(1, CalendarUtility.getWeekOfMonth(new DateTime(2024, 9, 7, 0, 0).toDate()));
        // When the month begins on a Sunday, day 7 is a Saturday and still in row 1.
        assertEquals(5, CalendarUtility.getWeekOfMonth(new DateTime(2024, 9, 30, 0, 0).toDate()));
    }

    @Test
    public void timeoutIsCountedFromTheStoredTime() {
        Context context = RuntimeEnvironment.getApplication();
        long week = 604800000L;
        // With nothing stored under the key, the check reports a timeout; a time stored now does
        // not, and one stored a week and a second ago does again.
        assertTrue(CalendarUtility.checkTimeout(context, "PREFKEY_MEDICINE_LOGIC", week, 0L));
        SharedPreferencesUtility.put(context, "PREFKEY_MEDICINE_LOGIC", System.currentTimeMillis());
        assertFalse(CalendarUtility.checkTimeout(context, "PREFKEY_MEDICINE_LOGIC", week, 0L));
        SharedPreferencesUtility.put(context, "PREFKEY_MEDICINE_LOGIC", System.currentTimeMillis() - week - 1000L);
        assertTrue(CalendarUtility.checkTimeout(context, "PREFKEY_MEDICINE_LOGIC", week, 0L));
    }
}
