/*
 * Stores half of a dimension resource, in pixels, as spacing; integer halving rounds down, so 15
 * px gives 7.
 */
package app.igp.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.l {

    public int spacing;

    public SpacingDecoration(Context context, int i) {
        this.spacing = context.getResources().getDimensionPixelSize(i) / 2;
    }
}
