/*
 * Holds the views of one game row, each looked up once by id when the holder is created so that
 * binding and click listeners can reach them directly. Each field holds what findViewById returned
 * for its id, which is null when the inflated row has no view with that id.
 * DescriptionToggleListener checks scrollView for null, and GameClickListener treats the play icon
 * and play text ids as a video request.
 */
package app.igp.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsatra.android.GloftLBPH.R;

public class GameViewHolder extends RecyclerView.ViewHolder {
    public ImageView bgImage;
    public ImageView logoImage;
    public ImageView iconImage;
    public TextView titleText;
    public TextView descriptionText;
    public TextView shortDescriptionText;
    public Button buyButton;
    public ImageView showMoreIcon;
    public LinearLayout buyLayout;
    public ImageView playIcon;
    public TextView playText;
    public View expiredView;
    public TextView unavailableText;
    public RelativeLayout splashLayout;
    public LinearLayout expiredPopup;
    public ImageView viewImage;
    public ScrollView scrollView;

    public GameViewHolder(View itemView) {
        // super stores itemView for RecyclerView before the lookups, and each lookup searches only
        // this row's view hierarchy.
        super(itemView);
        bgImage = itemView.findViewById(R.id.bg_item);
        logoImage = itemView.findViewById(R.id.logo_item);
        iconImage = itemView.findViewById(R.id.icon_item);
        titleText = itemView.findViewById(R.id.item_title);
        descriptionText = itemView.findViewById(R.id.item_description);
        shortDescriptionText = itemView.findViewById(R.id.item_description_short);
        buyButton = itemView.findViewById(R.id.buy_item);
        showMoreIcon = itemView.findViewById(R.id.img_show_more);
        buyLayout = itemView.findViewById(R.id.layout_buy_bt);
        playIcon = itemView.findViewById(R.id.play_bt);
        playText = itemView.findViewById(R.id.tv_play);
        expiredView = itemView.findViewById(R.id.expired_view);
        unavailableText = itemView.findViewById(R.id.game_not_available6);
        splashLayout = itemView.findViewById(R.id.splash_layout);
        expiredPopup = itemView.findViewById(R.id.popup_expired);
        viewImage = itemView.findViewById(R.id.view);
        scrollView = itemView.findViewById(R.id.scrollView);
    }
}
