/*
 * Handles a tap on the close control by clearing the shared IGP.running flag and then finishing
 * the given activity.
 */
package app.igp.ui;

import android.view.View;

import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPNew;

public class CloseClickListener implements View.OnClickListener {
    public final IGPNew activity;

    public CloseClickListener(IGPNew activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        IGP.running = false;
        activity.finish();
    }
}
