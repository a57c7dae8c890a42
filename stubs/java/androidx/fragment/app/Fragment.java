// Stand-in for androidx Fragment: a UI part hosted by an Activity, which starts activities for it.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Fragment {
    private Activity host;

    public void onAttach(Context context) {
        host = context instanceof Activity ? (Activity) context : null;
    }

    public final Activity getActivity() {
        return host;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        host.startActivityForResult(intent, requestCode);
    }
}
