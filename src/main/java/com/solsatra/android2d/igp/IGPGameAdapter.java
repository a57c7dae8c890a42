package com.solsatra.android2d.igp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.igp.ui.DescriptionToggleListener;
import app.igp.ui.GameClickListener;
import app.igp.ui.GameInfo;
import app.igp.ui.GameViewHolder;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.demounlocker.SMS;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the IGPNew game list (the RecyclerView counterpart of IGPGameItem). Bitmaps are picked
 * by GameInfo.index from the lists IGP loaded.
 */
public class IGPGameAdapter extends RecyclerView.Adapter<GameViewHolder> {
    public Activity activity;
    public List<GameInfo> games;
    // The row layout has no scroll view, so expanding a description hides the splash instead.
    public boolean useScrollLayout = false;

    public IGPGameAdapter(Activity activity, List<GameInfo> games) {
        this.activity = activity;
        this.games = games;
    }

    /** Indents the first lines of the long description by the icon's width, so the text wraps beside it. */
    public class IconMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        public final int lines;
        public final int width;

        public IconMarginSpan(int lines, int width) {
            this.lines = lines;
            this.width = width;
        }

        @Override
        public int getLeadingMarginLineCount() {
            return lines;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            return first ? width : 0;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        }
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameViewHolder(LayoutInflater.from(activity).inflate(R.layout.wdigp_new_game_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        GameInfo gi = games.get(position);
        setBitmap(holder.bgImage, IGP.thumbnailBitmaps, gi.index);
        setBitmap(holder.logoImage, IGP.iconBitmaps, gi.index);
        setBitmap(holder.iconImage, IGP.bannerBitmaps, gi.index);
        holder.titleText.setText(gi.platform.equals("") ? gi.name : gi.platform);
        holder.shortDescriptionText.setText(Html.fromHtml(gi.thumbnailUrl));
        holder.descriptionText.setText(Html.fromHtml(gi.thumbnailUrl));

        String buyText;
        if (gi.gameType == 1) {
            buyText = IGP.getIGPString(IGP.buyGameTextIndex);
            if (!IGPUtils.IsGameInstalled(gi)) {
                String price = SMS.getPriceTextIGP(gi.extra, gi.name, IGP.languageCodes[IGP.languageIndex]);
                if (price != null && !price.equals("")) {
                    buyText = buyText + " (" + price.replace('(', ' ').replace(')', ' ').trim().toUpperCase() + ")";
                }
            }
        } else if (gi.gameType == 2) {
            buyText = IGP.getIGPString(IGP.html5HintStringId);
        } else {
            buyText = IGP.getIGPString(IGP.getGameTextIndex);
        }
        holder.buyButton.setText(buyText);

        int trailer = gi.label.equals("") ? View.GONE : View.VISIBLE;
        holder.playIcon.setVisibility(trailer);
        holder.playText.setVisibility(trailer);
        // Expired entries reach the list only while offline; they are shown greyed out.
        int expired = IGP.isExpiryDateOver(gi.packageName) ? View.VISIBLE : View.GONE;
        holder.expiredView.setVisibility(expired);
        holder.expiredPopup.setVisibility(expired);

        GameClickListener click = new GameClickListener(this, position);
        holder.bgImage.setOnClickListener(click);
        holder.iconImage.setOnClickListener(click);
        holder.buyButton.setOnClickListener(click);
        holder.playIcon.setOnClickListener(click);
        holder.playText.setOnClickListener(click);
        holder.showMoreIcon.setBackgroundResource(R.drawable.wigp_arrow_down);
        holder.showMoreIcon.setOnClickListener(new DescriptionToggleListener(this, holder, gi.thumbnailUrl));
    }

    private static void setBitmap(ImageView view, ArrayList<Bitmap> bitmaps, int index) {
        if (bitmaps != null && index >= 0 && index < bitmaps.size() && bitmaps.get(index) != null) {
            view.setImageBitmap(bitmaps.get(index));
        }
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }
}
