package com.fenrino.sfl.dailychallenge;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrino.sfl.common.SFLApp;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

/**
 * What was played and won on each Daily Challenge day, per game type (0 draw one, 1 draw
 * three). Kept in the "DailyChallengeArchive" preferences, one entry per day.
 */
public class DailyChallengeArchive {

    /** Number of game types: 0 draw one, 1 draw three. */
    public static final int GAME_TYPES = 2;

    /** A calendar day, local time. */
    public static class DailyDate {
        private final LocalDate date;

        /** Today. */
        public DailyDate() {
            this(LocalDate.now());
        }

        /** month is 1-12. */
        public DailyDate(int year, int month, int day) {
            this(LocalDate.of(year, month, day));
        }

        private DailyDate(LocalDate date) {
            this.date = date;
        }

        public static DailyDate today() {
            return new DailyDate();
        }

        /** The date written by toParsableString, or null for null or any other text. */
        public static DailyDate parseFromString(String s) {
            if (s == null) return null;
            try {
                return new DailyDate(LocalDate.parse(s));
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** yyyy-MM-dd. */
        public String toParsableString() {
            return date.toString();
        }

        /** The date as the device's language writes it, for example "December 17, 2025". */
        public String toUserFriendlyString() {
            return date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG));
        }

        public boolean isSameDay(DailyDate other) {
            return other != null && date.equals(other.date);
        }

        /** Whole days from other to this date: 1 when other is yesterday. */
        public int getDaysSince(DailyDate other) {
            return (int) ChronoUnit.DAYS.between(other.date, date);
        }

        public int getYear() {
            return date.getYear();
        }

        /** 1-12. */
        public int getMonth() {
            return date.getMonthValue();
        }

        public int getDay() {
            return date.getDayOfMonth();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DailyDate && isSameDay((DailyDate) o);
        }

        @Override
        public int hashCode() {
            return date.hashCode();
        }

        @Override
        public String toString() {
            return toParsableString();
        }
    }

    /** One day's results; every array is indexed by game type. */
    public static class DayArchive {
        /** Won in some game type. */
        public boolean won;
        public boolean[] wonGameType = new boolean[GAME_TYPES];
        /** Finished plays (won or lost). */
        public int[] playedGameType = new int[GAME_TYPES];
        /** Score, seconds and moves of the first win. */
        public int[] score = new int[GAME_TYPES];
        public int[] time = new int[GAME_TYPES];
        public int[] moves = new int[GAME_TYPES];

        String encode() {
            StringBuilder sb = new StringBuilder();
            for (int t = 0; t < GAME_TYPES; t++) {
                if (t > 0) sb.append(';');
                sb.append(playedGameType[t]).append(',').append(wonGameType[t] ? 1 : 0).append(',')
                        .append(score[t]).append(',').append(time[t]).append(',').append(moves[t]);
            }
            return sb.toString();
        }

        static DayArchive decode(String s) {
            DayArchive da = new DayArchive();
            String[] types = s.split(";");
            for (int t = 0; t < GAME_TYPES && t < types.length; t++) {
                String[] v = types[t].split(",");
                da.playedGameType[t] = Integer.parseInt(v[0]);
                da.wonGameType[t] = v[1].equals("1");
                da.score[t] = Integer.parseInt(v[2]);
                da.time[t] = Integer.parseInt(v[3]);
                da.moves[t] = Integer.parseInt(v[4]);
                da.won |= da.wonGameType[t];
            }
            return da;
        }
    }

    private static DailyChallengeArchive instance;

    private final SharedPreferences prefs;
    private final Map<DailyDate, DayArchive> days = new HashMap<>();

    public static DailyChallengeArchive instance() {
        if (instance == null) {
            instance = new DailyChallengeArchive(SFLApp.getContext());
        }
        return instance;
    }

    private DailyChallengeArchive(Context context) {
        prefs = context.getSharedPreferences("DailyChallengeArchive", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            DailyDate d = DailyDate.parseFromString(e.getKey());
            if (d != null) {
                days.put(d, DayArchive.decode(String.valueOf(e.getValue())));
            }
        }
    }

    /** The day's results, or null when nothing was played that day. */
    public DayArchive getDayArchive(DailyDate date) {
        return days.get(date);
    }

    public boolean hasDateBeenPlayed(DailyDate date, int gameType) {
        DayArchive da = days.get(date);
        return da != null && da.playedGameType[gameType] > 0;
    }

    /** True when any day has been played. */
    public boolean hasAnyDayBeenPlayed() {
        return !days.isEmpty();
    }

    public void recordDayLost(DailyDate date, int gameType) {
        DayArchive da = getOrCreate(date);
        da.playedGameType[gameType]++;
        save(date, da);
    }

    /** Records a win; true when it is the first win of that day in this game type. */
    public boolean recordDayWon(DailyDate date, int score, int time, int moves, int gameType) {
        DayArchive da = getOrCreate(date);
        da.playedGameType[gameType]++;
        boolean first = !da.wonGameType[gameType];
        if (first) {
            da.wonGameType[gameType] = true;
            da.won = true;
            da.score[gameType] = score;
            da.time[gameType] = time;
            da.moves[gameType] = moves;
        }
        save(date, da);
        return first;
    }

    private DayArchive getOrCreate(DailyDate date) {
        DayArchive da = days.get(date);
        if (da == null) {
            da = new DayArchive();
            days.put(date, da);
        }
        return da;
    }

    private void save(DailyDate date, DayArchive da) {
        prefs.edit().putString(date.toParsableString(), da.encode()).apply();
    }
}
