// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AAR): picks the row direction of the RecyclerView stand-in.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
