/*
 * Handles a tap on the game entry at a fixed list position. It first reports a tracking event
 * built from the game's label, type, mode, the default-mix flag and its one-based index. Type-2
 * games are web links: the listener offers a home-screen shortcut to the link once, then opens it
 * through IGPUtils.onGotoWapshop. The exception is when an Android O pin request is made; then the
 * link is stored in IGP.pendingWapshopUrl and not opened here. Other types start the screenshot
 * activity, or the video activity when the tap came from a play control, with the position and
 * type as extras.
 */
package app.igp.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPGameAdapter;
import com.solsatra.android2d.igp.IGPScreenshot;
import com.solsatra.android2d.igp.IGPUtils;
import com.solsatra.android2d.igp.IGPVideo;

import java.util.List;

public class GameClickListener implements View.OnClickListener {
    public final IGPGameAdapter adapter;
    public final int position;

    public GameClickListener(IGPGameAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    
    @Override
    public void onClick(View view) {
        // The position is fixed when the listener is created, so it must still match adapter.games
        // when the tap arrives. A null entry ends the handler with no tracking.
        GameInfo currentGame = adapter.games.get(position);

        int gameType = 0;
        if (currentGame != null) {
            gameType = currentGame.gameType;
        } else {
            return;
        }

        // The tracking label is chosen in order. Any non-empty game label comes first, then type
        // 0, then type 2, and every other type shares the last value.
        int labelId;
        if (!currentGame.label.equals("")) {
            labelId = 353164;
        } else if (gameType == 0) {
            labelId = 216527;
        } else if (gameType == 2) {
            labelId = 303319;
        } else {
            labelId = 216526;
        }

        if (labelId != -1) {
            // Any non-zero mode switches the screen-mode value.
            int screenModeEvent = 234551;

            if (currentGame.mode != 0) {
                screenModeEvent = 234552;
            }

            // The mix value follows the static IGP.useDefaultMix flag as it is at tap time.
            int defaultMixEvent = 234549;

            if (IGP.useDefaultMix) {
                defaultMixEvent = 234550;
            }

            // The index is sent one-based, so the game at index 0 is reported as 1.
            IGP.trackEvent(51909, defaultMixEvent, IGP.trackLabel, currentGame.name, screenModeEvent, currentGame.index + 1, 216525, labelId);
        }

        if (gameType == 2) {
            final String url = currentGame.url;

            // Android O and later use the pinned-shortcut API. Older versions broadcast the
            // launcher's install-shortcut intent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(adapter.activity.getBaseContext(), "LudiGames")
                        .setShortLabel("LudiGames")
                        .setLongLabel("Click here for more HTML5 game")
                        .setIcon(Icon.createWithResource(adapter.activity.getBaseContext(), R.drawable.wigp_pzoo_shortcut))
                        .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        .build();

                final ShortcutManager shortcutManager = adapter.activity.getBaseContext().getSystemService(ShortcutManager.class);

                // Scans the pinned shortcuts for the fixed id so one already pinned is not
                // requested again. The loop stops at the first match.
                boolean isShortCutExists = false;
                List<ShortcutInfo> lst = shortcutManager.getPinnedShortcuts();
                for (int i = 0; i < lst.size() && (!isShortCutExists); i++) {
                    if (lst.get(i).getId().equals(pinShortcutInfo.getId())) {
                        isShortCutExists = true;
                    }
                }

                // If pinning is unsupported or the shortcut already exists, control falls through
                // and opens the link directly.
                if (shortcutManager.isRequestPinShortcutSupported() && (!isShortCutExists)) {
                    final Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                    // The immutable broadcast PendingIntent wraps the result intent, which the
                    // system sends once the user has pinned the shortcut.
                    PendingIntent successCallback = PendingIntent.
                            getBroadcast(adapter.activity.getBaseContext(), 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);

                    shortcutManager.requestPinShortcut(pinShortcutInfo,

                            successCallback.getIntentSender());
                    // Returning here skips onGotoWapshop; the link is left in the static
                    // IGP.pendingWapshopUrl instead.
                    IGP.pendingWapshopUrl = url;
                    return;
                }
            } else {
                // A boolean in the activity's private preferences records that the broadcast was
                // sent, so it is sent only once for as long as that preference exists.
                final SharedPreferences state = adapter.activity.getPreferences(0);
                if (!state.getBoolean("LudiGames", false)) {
                    // Shortcut Details : Intent(with URL)
                    final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Create Shortcut Intent
                    final Intent shortcut = new Intent();
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "LudiGames");
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(adapter.activity.getBaseContext(), R.drawable.wigp_pzoo_shortcut));
                    // Asks the launcher not to add a second copy of the shortcut.
                    shortcut.putExtra("duplicate", false);
                    shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

                    // Shortcut Broadcast to Applications
                    adapter.activity.getBaseContext().sendBroadcast(shortcut);

                    // Notifying the Shared Preferences

                    final SharedPreferences.Editor editor = state.edit();
                    editor.putBoolean("LudiGames", true);
                    // commit writes synchronously on the tap thread. The flag is set whether or
                    // not the launcher accepted the shortcut.
                    editor.commit();
                }
            }
            // Reached for type-2 games on older Android, and on newer Android whenever no pin
            // request was made.
            IGPUtils.onGotoWapshop(adapter.activity, url);
        } else {
            // Games that are not type 2 open the screenshot screen by default.
            Intent sc_activity = new Intent(adapter.activity, IGPScreenshot.class);

            // A tap on the play icon or the play text opens the video screen instead.
            if (view.getId() == R.id.play_bt || view.getId() == R.id.tv_play) {
                sc_activity = new Intent(adapter.activity, IGPVideo.class);
            }

            // These flags bring an existing instance of the target activity to the front instead
            // of starting another.
            sc_activity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            sc_activity.putExtra("GAME_INDEX", position);
            sc_activity.putExtra("GAME_TYPE", gameType);
            adapter.activity.startActivity(sc_activity);
        }
    }
}
