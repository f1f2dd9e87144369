package com.fenrino.solitaire;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.UUID;

/**
 * The multiplayer alias screen (R.layout.alias). Done stores "Alias" (and an "Alias_UUID" the
 * first time) and returns RESULT_OK; an empty alias is refused.
 */
public class AliasConfig extends Activity {

    /**
     * Set by the settings screen before it opens this one.
     */
    public static boolean fromSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias);
        final SharedPreferences settings = getSharedPreferences("MWSolitaire", MODE_PRIVATE);
        final EditText alias = (EditText) findViewById(R.id.alias);
        alias.setText(settings.getString("Alias", ""));
        findViewById(R.id.aliasdone).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = alias.getText().toString().trim();
                if (name.length() == 0) {
                    alias.setError(getString(R.string.missingalias));
                    return;
                }
                if (!settings.contains("Alias_UUID")) {
                    settings.edit().putString("Alias_UUID", UUID.randomUUID().toString()).apply();
                }
                settings.edit().putString("Alias", name).commit();
                if (Solitaire.mwview != null) {
                    Solitaire.mwview.aliasChanged();
                }
                setResult(RESULT_OK);
                fromSettings = false;
                finish();
            }
        });
    }
}
