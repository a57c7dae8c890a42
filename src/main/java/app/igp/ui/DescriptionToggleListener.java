/*
 * Switches a game row between its short description and a full HTML description laid out around
 * the game icon. Expanding hides the short text, renders the HTML with an icon-margin span sized
 * from the icon, and frees the description from its RIGHT_OF anchor. It then makes room, either by
 * hiding the splash area or by letting the scroll view fill its parent, depending on
 * adapter.useScrollLayout. Collapsing reverses the visibility, weight, arrow and scroll-height
 * changes. The row's expanded state exists only as the long description's visibility, so the two
 * text views must never both be GONE.
 */
package app.igp.ui;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPGameAdapter;

public class DescriptionToggleListener implements View.OnClickListener {
    public final IGPGameAdapter adapter;
    public final GameViewHolder holder;
    public final String html;

    public DescriptionToggleListener(IGPGameAdapter adapter, GameViewHolder holder, String html) {
        this.adapter = adapter;
        this.holder = holder;
        this.html = html;
    }
    
    @Override
    public void onClick(View v) {
        // A GONE long description means the row is collapsed, so this branch expands it.
        if (holder.descriptionText.getVisibility() == View.GONE) {
            holder.shortDescriptionText.setVisibility(View.GONE);
            // Uzun metni goster
            holder.descriptionText.setVisibility(View.VISIBLE);

            adapter.activity.getWindowManager().getDefaultDisplay();

            View icon = holder.iconImage;
            TextView description = holder.descriptionText;
            int height = icon.getHeight();
            int width = icon.getWidth();
            description.measure(width, height);
            // Number of text lines that fit in the icon's height
            int lines = Math.round((height - description.getTotalPaddingTop()) / description.getPaint().getTextSize()) - 1;
            // For example, an icon 200 px tall with 20 px top padding and 30 px text gives
            // round(180 / 30) - 1 = 5 lines. The division is in float because getTextSize returns
            // a float.
            SpannableStringBuilder builder = (SpannableStringBuilder) Html.fromHtml(html);
            // Passes the line count and icon width from above to the adapter's inner
            // IconMarginSpan over the whole text. The icon must already be laid out, or its height
            // and width read as zero.
            builder.setSpan(adapter.new IconMarginSpan(lines, width), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            description.setText(builder);

            // Clear the RIGHT_OF rule of the description
            RelativeLayout.LayoutParams descLayoutParameters = (RelativeLayout.LayoutParams) holder.descriptionText.getLayoutParams();
            // The collapse branch never restores this rule, so the description stays unanchored
            // after the first expansion.
            descLayoutParameters.getRules()[RelativeLayout.RIGHT_OF] = 0;

            // Without the scroll layout, the space comes from hiding the splash area and dropping
            // the buy row's weight from 0.5 to 0.17. Collapse puts both back.
            if (!adapter.useScrollLayout) {
                holder.splashLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams rowLayoutParams = (LinearLayout.LayoutParams) holder.buyLayout.getLayoutParams();
                rowLayoutParams.weight = 0.17F;
            }
            holder.showMoreIcon.setBackgroundResource(R.drawable.wigp_arrow_up);

            // Rows inflated without a scroll view stop here, after the text and arrow have already
            // switched.
            if (holder.scrollView == null) {
                return;
            }
            // While expanded in scroll mode, the scroll view fills its parent in both directions.
            if (adapter.useScrollLayout) {
                holder.scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Scrollbars stay visible instead of fading, in both states.
            holder.scrollView.setScrollbarFadingEnabled(false);
        } else {
            if (!adapter.useScrollLayout) {
                holder.splashLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams rowLayoutParams = (LinearLayout.LayoutParams) holder.buyLayout.getLayoutParams();
                rowLayoutParams.weight = 0.5F;
            }
            holder.shortDescriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setVisibility(View.GONE);
            holder.showMoreIcon.setBackgroundResource(R.drawable.wigp_arrow_down);

            if (holder.scrollView == null) {
                return;
            }
            if (adapter.useScrollLayout) {
                // The collapsed height is 100 dp converted to pixels, so a density of 2.0 gives
                // 200 px.
                holder.scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (100.0f * IGP.screenDensity)));
            }
            holder.scrollView.setScrollbarFadingEnabled(false);
        }
    }
}
