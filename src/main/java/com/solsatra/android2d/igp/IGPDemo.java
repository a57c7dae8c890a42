/*
 * Shows a language picker screen: tapping the language label steps through a fixed list of codes,
 * and tapping the enter label starts IGPLoading with the chosen index. Both labels share one click
 * listener, which tells them apart by view id. A static busy flag keeps a second click from
 * running while one is being handled.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.log.TextHelper;
import app.igp.ui.LanguageLabelUpdater;

import com.solsatra.android.GloftLBPH.R;

public class IGPDemo extends Activity {
    /**
     * Order matters: languageIndex is a position in this array and is passed to IGPLoading as the
     * language extra.
     */
    public static final String[] languageCodes = new String[] { "EN", "AR", "BR", "DE", "FR", "IT", "JP", "KR", "PL", "PT", "RU", "SP", "TH", "TR", "VI", "ZH-SC", "ZH-TW" };

    public TextView languageView = null;
    public TextView enterButton = null;
    public int languageIndex = 0;
    public int languageCount = 0;
    public static boolean busy = false;
	
    public View.OnClickListener clickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    if (busy) return;
	    busy = true;
			
	    int id = v.getId();
	    if (id == R.id.wigp_tv_language) {
		// Wraps around: with 17 codes, index 16 advances to 17, which is not below the count, so
		// it resets to 0.
		if (++languageIndex >= languageCount) languageIndex = 0;
		runOnUiThread(new LanguageLabelUpdater(IGPDemo.this, id));
	    }
	    else if (id == R.id.wigp_tv_enter_igp) {
		runOnUiThread(new LanguageLabelUpdater(IGPDemo.this, id));
		Intent intent = new Intent(IGPDemo.this, IGPLoading.class);
		intent.putExtra("language", languageIndex);
		intent.putExtra("isPortrait", IGP.isPortrait);

		// The game language is set from the chosen code before the activity is started.
		IGP.setGameLanguage(languageCodes[languageIndex]);
		intent.putExtra("hasWelcomePage", true);
		IGPDemo.this.startActivity(intent);
	    }
	    busy = false;
	}
    };	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.wdigp_main);
        busy = false;

        languageView = (TextView)findViewById(R.id.wigp_tv_language);
        languageView.setText(TextHelper.newBuilderWith("Language:  ").append(languageCodes[languageIndex]).toString());
        languageView.setOnClickListener(clickListener);

        enterButton = (TextView)findViewById(R.id.wigp_tv_enter_igp);

        enterButton.setOnClickListener(clickListener);
        // languageCount stays 0 until here, and the wrap in the listener relies on it being the
        // array length.
        languageCount = languageCodes.length;
    }
}
