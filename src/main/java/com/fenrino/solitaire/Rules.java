/*
 * Shows the rules text in R.layout.rules and closes the screen when Done is tapped.
 */
package com.fenrino.solitaire;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The rules of the game (R.layout.rules), with a Done button.
 */
public class Rules extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules);
        ((TextView) findViewById(R.id.rules_view)).setText(R.string.rulesText);
        // finish returns to the screen that opened the rules.
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
