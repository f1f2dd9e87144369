package com.fenrino.sfl.common;

import java.util.Calendar;

/**
 * The seasons of the themed backgrounds, each a range of days that repeats every year. A range
 * may run over New Year; ranges may overlap, and the caller decides which one wins.
 */
public class CalendarRanges {

    /** A calendar day; month is 1-12. */
    public static class Day {
        public final int year;
        public final int month;
        public final int day;

        public Day(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        static Day now() {
            Calendar c = Calendar.getInstance();
            return new Day(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }
    }

    /** The day the app started. */
    public static final Day TODAY = Day.now();

    public static final CalendarRanges SUMMER_GAMES = new CalendarRanges(7, 25, 8, 21);
    public static final CalendarRanges SUMMER = new CalendarRanges(6, 21, 9, 21);
    public static final CalendarRanges FALL = new CalendarRanges(9, 22, 10, 14);
    public static final CalendarRanges HALLOWEEN = new CalendarRanges(10, 15, 10, 31);
    public static final CalendarRanges NEW_YEARS = new CalendarRanges(12, 26, 1, 5);
    public static final CalendarRanges WINTER = new CalendarRanges(12, 1, 2, 6);
    public static final CalendarRanges VALENTINES = new CalendarRanges(2, 7, 2, 14);
    public static final CalendarRanges SPRING = new CalendarRanges(3, 20, 4, 30);
    public static final CalendarRanges RAIN = new CalendarRanges(5, 1, 6, 20);

    private final int start;
    private final int end;

    private CalendarRanges(int startMonth, int startDay, int endMonth, int endDay) {
        start = startMonth * 100 + startDay;
        end = endMonth * 100 + endDay;
    }

    public boolean isTodayInRange() {
        Day d = Day.now();
        int md = d.month * 100 + d.day;
        return start <= end ? (md >= start && md <= end) : (md >= start || md <= end);
    }

    /**
     * The year the current (or last) occurrence of the range began: a range over New Year
     * reports the year of its December part in January too.
     */
    public int getSharedPreferencesYearValue() {
        Day d = Day.now();
        int md = d.month * 100 + d.day;
        return md < start ? d.year - 1 : d.year;
    }
}
