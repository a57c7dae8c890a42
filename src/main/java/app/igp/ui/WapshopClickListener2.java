/*
 * Opens the full-page URL that IGP builds from the total game count, through the same
 * IGPUtils.onGotoWapshop path that web games use.
 */
package app.igp.ui;

import android.view.View;

import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPNew;
import com.solsatra.android2d.igp.IGPUtils;

public class WapshopClickListener2 implements android.view.View.OnClickListener {
    public final IGPNew activity;

    public WapshopClickListener2(IGPNew activity) {
        this.activity = activity;
    }
    
    public void onClick(View v) {
        IGPUtils.onGotoWapshop(activity, IGP.getFullPageURL(IGP.totalGameCount));
    }
}
