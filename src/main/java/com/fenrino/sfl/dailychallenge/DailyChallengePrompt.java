/*
 * Builds and shows a MessageBox inviting the player to the Daily Challenge. Play now asks the app
 * listener to open it, while Later and cancel only close the box.
 */
package com.fenrino.sfl.dailychallenge;

import com.fenrino.sfl.common.MessageBox;
import com.fenrino.sfl.common.SFLApp;
import com.fenrino.solitaire.R;

/** The prompt that invites the player to today's Daily Challenge: Later or Play now. */
public class DailyChallengePrompt {

    public static void show() {
        MessageBox mb = new MessageBox();
        mb.setTitleText(R.string.menu_daily_challenge);
        mb.setMainImage(R.drawable.daily_prompt_graphic_540);
        mb.setMainText(R.string.daily_remind_message);
        // A null action means Later only closes the box.
        mb.setButton1(R.string.later, null);
        // The cancel action is empty, so backing out does nothing beyond closing the box.
        mb.setCancelAction(new Runnable() {
            @Override
            public void run() {
            }
        });
        mb.setButton2(R.string.play_now, new Runnable() {
            @Override
            public void run() {
                // The listener may be null, and then Play now only closes the box.
                if (SFLApp.getListener() != null) {
                    SFLApp.getListener().showDailyChallenge();
                }
            }
        });
        mb.setButton1Colors(MessageBox.RED_BUTTON_COLOR, -1);
        mb.setButton2Colors(MessageBox.GREEN_BUTTON_COLOR, -1);
        mb.show();
    }

    /** The prompt is a MessageBox, which MessageBox.onSizeChanged fits. */
    public static void onSizeChanged() {
    }
}
