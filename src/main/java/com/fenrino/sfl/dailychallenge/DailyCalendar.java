package com.fenrino.sfl.dailychallenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrino.sfl.common.MessageBox;
import com.fenrino.sfl.common.SFLApp;
import com.fenrino.sfl.common.Shared;
import com.fenrino.solitaire.R;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

/**
 * The Daily Challenge calendar: the screen where a day is chosen, and the daily settings and
 * prompt dates, kept in the app's preferences. "Today" is the device's date.
 */
public class DailyCalendar {

    /** Told which day the player chose on the calendar. */
    public interface OnDayChosenListener {
        void onDayChosen(DailyChallengeArchive.DailyDate date);
    }

    private static final String PREFIX = "DailyCalendar_";

    /** Daily reminders are on. */
    public static boolean notificationsEnabled;
    /** The stuck prompt ("show me how") was shown once. */
    public static boolean shownStuckViewSolutionPrompt;
    /** The next opening of the Daily Challenge plays the daily deal's solution instead ("show me how"). */
    public static boolean showViewSolutionGuide;

    private static boolean triedDailyChallenges;
    private static String lastRemindDate;
    private static String lastTryPromptDate;
    private static String lastRolloverWarningDate;
    private static String lastNoMoreMovesPromptDate;

    public static void loadSettings() {
        SharedPreferences p = SFLApp.getSharedPreferences();
        notificationsEnabled = p.getBoolean(PREFIX + "notificationsEnabled", false);
        shownStuckViewSolutionPrompt = p.getBoolean(PREFIX + "shownStuckViewSolutionPrompt", false);
        triedDailyChallenges = p.getBoolean(PREFIX + "triedDailyChallenges", false);
        lastRemindDate = p.getString(PREFIX + "lastRemindDate", null);
        lastTryPromptDate = p.getString(PREFIX + "lastTryPromptDate", null);
        lastRolloverWarningDate = p.getString(PREFIX + "lastRolloverWarningDate", null);
        lastNoMoreMovesPromptDate = p.getString(PREFIX + "lastNoMoreMovesPromptDate", null);
    }

    public static void saveSettings() {
        SFLApp.getSharedPreferences().edit()
                .putBoolean(PREFIX + "notificationsEnabled", notificationsEnabled)
                .putBoolean(PREFIX + "shownStuckViewSolutionPrompt", shownStuckViewSolutionPrompt)
                .putBoolean(PREFIX + "triedDailyChallenges", triedDailyChallenges)
                .putString(PREFIX + "lastRemindDate", lastRemindDate)
                .putString(PREFIX + "lastTryPromptDate", lastTryPromptDate)
                .putString(PREFIX + "lastRolloverWarningDate", lastRolloverWarningDate)
                .putString(PREFIX + "lastNoMoreMovesPromptDate", lastNoMoreMovesPromptDate)
                .apply();
    }

    /**
     * No time server is named anywhere, so the device clock is the time: there is nothing to
     * request.
     */
    public static void startRequestingServerTime(boolean force) {
    }

    /** True once the calendar was opened or any day was played. */
    public static boolean hasTriedDailyChallenges() {
        return triedDailyChallenges || DailyChallengeArchive.instance().hasAnyDayBeenPlayed();
    }

    public static boolean wasLastRemindDateBeforeToday() {
        return isBeforeToday(lastRemindDate);
    }

    public static void setLastRemindDateToToday() {
        lastRemindDate = DailyChallengeArchive.DailyDate.today().toParsableString();
        saveSettings();
    }

    /** The day the try-it prompt was last shown, or null if never. */
    public static DailyChallengeArchive.DailyDate getLastTryPromptDate() {
        return DailyChallengeArchive.DailyDate.parseFromString(lastTryPromptDate);
    }

    public static void setLastTryPromptDateToToday() {
        lastTryPromptDate = DailyChallengeArchive.DailyDate.today().toParsableString();
        saveSettings();
    }

    /**
     * Once a day, in the last three hours before midnight, warns that today's challenge, played
     * but not won yet, is about to roll over to the next day's.
     */
    public static void showRolloverMessageIfNeeded() {
        DailyChallengeArchive.DailyDate today = DailyChallengeArchive.DailyDate.today();
        DailyChallengeArchive.DayArchive da = DailyChallengeArchive.instance().getDayArchive(today);
        long toMidnight = Shared.getMillisAtTimeTomorrow(0, 0) - System.currentTimeMillis();
        if (da != null && !da.won && toMidnight <= 3 * 60 * 60 * Shared.MILLIS_IN_A_SECOND
                && isBeforeToday(lastRolloverWarningDate)) {
            lastRolloverWarningDate = today.toParsableString();
            saveSettings();
            DailyToast.show(SFLApp.getContext().getString(R.string.daily_rollover_warning), true);
        }
    }

    /**
     * When eligible and not yet shown today, shows (after delayMs) the prompt that suggests the
     * Daily Challenge to a stuck player. Returns whether it will show.
     */
    public static boolean showDailyChallengesNoMoreMovesPromptIfNeeded(boolean eligible, int delayMs) {
        if (!eligible || !isBeforeToday(lastNoMoreMovesPromptDate)) {
            return false;
        }
        lastNoMoreMovesPromptDate = DailyChallengeArchive.DailyDate.today().toParsableString();
        saveSettings();
        Shared.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageBox mb = new MessageBox();
                mb.setTitleText(R.string.stuck_prompt_title);
                mb.setMainText(R.string.stuck_prompt_message);
                mb.setButton1(R.string.later, null);
                mb.setButton2(R.string.play_now, new Runnable() {
                    @Override
                    public void run() {
                        if (SFLApp.getListener() != null) {
                            SFLApp.getListener().showDailyChallenge();
                        }
                    }
                });
                mb.setCancelAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                mb.setButton1Colors(MessageBox.RED_BUTTON_COLOR, -1);
                mb.setButton2Colors(MessageBox.GREEN_BUTTON_COLOR, -1);
                mb.show();
            }
        }, delayMs);
        return true;
    }

    /**
     * Shows the calendar at this month: a row per day with a crown per draw mode won (1 draw one,
     * 3 draw three); days after today cannot be chosen. The arrows page through the months, up to
     * this one. Choosing a day closes it and tells the listener. The box below the days turns the
     * daily reminder on and off. The first opening also shows the tutorial. Returns the calendar's
     * dialog.
     */
    public static Dialog show(final Activity activity, final OnDayChosenListener listener) {
        boolean first = !hasTriedDailyChallenges();
        triedDailyChallenges = true;
        saveSettings();
        final DailyChallengeArchive.DailyDate today = DailyChallengeArchive.DailyDate.today();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout nav = new LinearLayout(activity);
        final Button prev = new Button(activity);
        final TextView month = new TextView(activity);
        final Button next = new Button(activity);
        prev.setText("\u25C0");
        next.setText("\u25B6");
        month.setGravity(Gravity.CENTER);
        month.setTextColor(Color.BLACK);
        month.setTextSize(18);
        nav.addView(prev);
        nav.addView(month, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        nav.addView(next);
        page.addView(nav);
        ScrollView scroll = new ScrollView(activity);
        final LinearLayout days = new LinearLayout(activity);
        days.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(days);
        page.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        CheckBox remind = new CheckBox(activity);
        remind.setText(R.string.notify_me);
        remind.setTextColor(Color.BLACK);
        remind.setChecked(notificationsEnabled);
        remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean on) {
                notificationsEnabled = on;
                saveSettings();
            }
        });
        page.addView(remind);
        final Dialog[] dialog = new Dialog[1];
        final YearMonth[] shown = { YearMonth.of(today.getYear(), today.getMonth()) };
        final Runnable fill = new Runnable() {
            @Override
            public void run() {
                month.setText(shown[0].format(DateTimeFormatter.ofPattern("MMMM yyyy")));
                next.setEnabled(shown[0].isBefore(YearMonth.of(today.getYear(), today.getMonth())));
                days.removeAllViews();
                for (int d = 1; d <= shown[0].lengthOfMonth(); d++) {
                    final DailyChallengeArchive.DailyDate date = new DailyChallengeArchive.DailyDate(
                            shown[0].getYear(), shown[0].getMonthValue(), d);
                    DailyChallengeArchive.DayArchive da = DailyChallengeArchive.instance().getDayArchive(date);
                    StringBuilder label = new StringBuilder(date.toUserFriendlyString());
                    if (da != null) {
                        if (da.wonGameType[0]) label.append("  \u265B1");
                        if (da.wonGameType[1]) label.append("  \u265B3");
                    }
                    Button b = new Button(activity);
                    b.setText(label);
                    b.setEnabled(date.getDaysSince(today) <= 0);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog[0].dismiss();
                            listener.onDayChosen(date);
                        }
                    });
                    days.addView(b);
                }
            }
        };
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown[0] = shown[0].minusMonths(1);
                fill.run();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown[0] = shown[0].plusMonths(1);
                fill.run();
            }
        });
        fill.run();
        dialog[0] = DailyStyleScreen.show(activity, activity.getString(R.string.menu_daily_challenge), page);
        if (first) {
            DailyStyleTutorial.show(activity);
        }
        return dialog[0];
    }

    private static boolean isBeforeToday(String date) {
        DailyChallengeArchive.DailyDate d = DailyChallengeArchive.DailyDate.parseFromString(date);
        return d == null || DailyChallengeArchive.DailyDate.today().getDaysSince(d) > 0;
    }
}
