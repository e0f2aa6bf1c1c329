/*
 * Counts calendar days between two moments by moving copies of both to local midnight and dividing
 * their difference by one day.
 */
package ru.evdano.sort.data;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class DayCounter {
    public static final DayCounter INSTANCE = new DayCounter();

    public final long daysBetween(Calendar startCalendar, Calendar endCalendar) {
        // Copies keep the caller's calendars unchanged.
        Calendar date = toCalendar(startCalendar.getTimeInMillis());
        Calendar endDate = toCalendar(endCalendar.getTimeInMillis());

        clearTime(date);
        clearTime(endDate);

        // Rounding absorbs days of 23 or 25 hours around daylight-saving changes: 23 hours gives
        // 0.958, which rounds to 1.
        return Math.round((endDate.getTimeInMillis() - date.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    public final Calendar toCalendar(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    public final void clearTime(Calendar date) {
        // The minimum of each of these fields is 0, so the calendar lands on 00:00:00.000 of its
        // day.
        date.set(Calendar.HOUR_OF_DAY, date.getMinimum(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, date.getMinimum(Calendar.MINUTE));
        date.set(Calendar.SECOND, date.getMinimum(Calendar.SECOND));
        date.set(Calendar.MILLISECOND, date.getMinimum(Calendar.MILLISECOND));

        computeTime(date);
    }

    // Makes the calendar recompute its time from the fields set above.
    public final void computeTime(Calendar calendar) {
        calendar.getTimeInMillis();
    }
}
