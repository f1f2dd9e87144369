// Not an SDK: shared by the ad SDK stand-ins in stubs/. It is the placeholder full-screen ad those
// SDKs would open: a black screen with the network's name and a "Close" word.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdScreen {

    private AdScreen() {
    }

    /**
     * Runs r on the main thread after the caller returns, the way the SDKs answer.
     */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Opens the ad screen over activity; "Close" takes it down and runs onClose. Returns false when
     * the activity is gone or finishing, so no screen can open.
     */
    public static boolean show(Activity activity, String title, final Runnable onClose) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        final Dialog d = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        TextView t = new TextView(activity);
        t.setText(title);
        t.setTextColor(Color.WHITE);
        box.addView(t);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
                onClose.run();
            }
        });
        box.addView(close);
        d.setContentView(box);
        d.setCancelable(false);
        d.show();
        return true;
    }
}
