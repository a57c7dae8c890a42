/*
 * Builds and shows a permission explanation dialog that cannot be cancelled, and reports the
 * user's choice back to a GamePermission screen. run() first asks that screen for the permissions
 * it still has to request. A non-null answer selects one title, message and pair of result codes
 * (0 and -2). A null answer selects another title, adds an extra text to the message and uses
 * codes 1 and -1. All text comes from GamePermission.languageStringIds, indexed by the static
 * languageIndex, together with UtilsWrapper's static phone and SMS flags. Because run() creates
 * views and shows a dialog, it must run on the UI thread after GamePermission.activity is set.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.log.TextHelper;

import com.solsatra.android.GloftLBPH.GamePermission;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

public class PermissionRationaleDialog implements Runnable {
    /**
     * The screen whose getPermissionsToRequest picks the dialog variant and whose setResult and
     * finish are called by every button.
     */
    public final GamePermission permission;
    /**
     * Permission names compared against fixed manifest permission strings to choose message parts
     * and the title. This must not be null, because both dialog variants loop over it.
     */
    public final String[] permissions;

    public PermissionRationaleDialog(GamePermission permission, String[] permissions) {
        this.permission = permission;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        // Fixed request code passed to getPermissionsToRequest.
        int requestCode = 1;
        // A non-null result selects the first dialog variant below, which reports 0 or -2. Null
        // selects the second variant, which reports 1 or -1.
        String[] permissionsToRequest = permission.getPermissionsToRequest(GamePermission.pendingPermissions, requestCode);
        String message;
        // The first matching case wins: pending permissions, then a per-permission list while SMS
        // and phone are not yet requested, then the phone and SMS flag combinations, otherwise an
        // empty message.
        if (permissionsToRequest != null) {
            message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][11], TextHelper.newBuilderWith(""));
        } else if (!UtilsWrapper.smsAndPhoneRequested) {
            // Each entry adds the text for its permission. For example, [CAMERA, an unknown name]
            // produces text 33 + "\n\n" + "\n\n".
            message = "";
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][12], TextHelper.newBuilderWith(message));
                }
                if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][13], TextHelper.newBuilderWith(message));
                }
                if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][14], TextHelper.newBuilderWith(message));
                }
                if (permissions[i].equals("android.permission.SEND_SMS")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][15], TextHelper.newBuilderWith(message));
                }
                if (permissions[i].equals("android.permission.GET_ACCOUNTS")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][16], TextHelper.newBuilderWith(message));
                }
                if (permissions[i].equals("android.permission.CAMERA")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][33], TextHelper.newBuilderWith(message));
                }
                // This runs for every entry, matched or not, so a non-empty array always leaves a
                // trailing blank line. An empty array leaves the message as "".
                message = TextHelper.concatPair(message, "\n\n");
            }
        } else if (!UtilsWrapper.hasPhonePermission && !UtilsWrapper.hasSendSmsPermission) {
            message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][36], TextHelper.newBuilderWith(""));
        } else if (!UtilsWrapper.hasPhonePermission) {
            message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][12], TextHelper.newBuilderWith(""));
        } else if (!UtilsWrapper.hasSendSmsPermission) {
            message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][15], TextHelper.newBuilderWith(""));
        } else {
            message = "";
        }

        // Custom title view passed to the builder. Both variants use the same styling.
        TextView tv = new TextView(GamePermission.activity);
        tv.setBackgroundColor(Color.GRAY);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(17);
        tv.setTextColor(-1);
        tv.setTextSize(20);
        if (permissionsToRequest != null) {
            tv.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][4]));
            // The builder's buttons carry the same actions as the layout buttons wired up further
            // down.
            AlertDialog alert = new AlertDialog.Builder(GamePermission.activity).setPositiveButton(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive answer marks GamePermission as initialized before reporting
                    // result 0 and closing the screen.
                    GamePermission.initialized = true;
                    permission.setResult(0);
                    permission.finish();
                }
            }).setNegativeButton(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][1]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative answer reports -2 without touching the initialized flag.
                    permission.setResult(-2);
                    permission.finish();
                }
            }).setIcon(GamePermission.activity.getDrawable(R.drawable.icon)).setCustomTitle(tv).setMessage(message).create();
            // With cancelling and outside touches disabled, only a button can close the dialog, so
            // every way out sets a result first.
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            final String toastText = GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][24]);
            // Returning true consumes every key, so no key ever reaches the dialog. The back key
            // only shows the toast text.
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Toast.makeText(permission.getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
            alert.show();
            // This is called after show() so the custom layout replaces the content AlertDialog
            // built while showing. From here on, the visible title, message and buttons are the
            // layout's own views, filled in one by one below.
            alert.setContentView(R.layout.permissions_request_dialog);
            
            // Every id looked up here must exist in permissions_request_dialog. Otherwise
            // findViewById returns null and the next call throws.
            TextView dialogTitle = (TextView) alert.findViewById(R.id.title_dialog);
            dialogTitle.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][4]));
            // The title defaults to string 4. Any READ_PHONE_STATE or SEND_SMS entry switches it
            // to string 45, and the order of entries does not matter.
            for (int i2 = 0; i2 < permissions.length; i2++) {
                if (permissions[i2].equals("android.permission.READ_PHONE_STATE") || permissions[i2].equals("android.permission.SEND_SMS")) {
                    dialogTitle.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][45]));
                }
            }

            TextView dialogContent = (TextView) alert.findViewById(R.id.tv_dialog_message_content);
            // The layout shows the same message text that was passed to the builder.
            dialogContent.setText(message);

            ImageView gameIcon = (ImageView) alert.findViewById(R.id.game_icon);
            // The layout's icon is hidden in both variants.
            gameIcon.setVisibility(View.GONE);

            // The negative layout button repeats the builder's negative action and reports -2.
            Button button = (Button) alert.findViewById(R.id.btn_dialog_negative);
            button.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][1]));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permission.setResult(-2);
                    permission.finish();
                }
            });
            Button button2 = (Button) alert.findViewById(R.id.btn_dialog_positive);
            button2.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][0]));
            // The positive layout button repeats the builder's positive action: it sets
            // initialized, reports 0 and finishes.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamePermission.initialized = true;
                    permission.setResult(0);
                    permission.finish();
                }
            });
        } else {
            // The second variant uses string 30 for the builder title.
            tv.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][30]));
            // The message is prefixed to the extra text 17 with a blank line between them. For
            // example, an empty message yields "\n\n" + text 17, and a built list already ending
            // in "\n\n" gets two more newlines before text 17.
            message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][17], TextHelper.newBuilderWith(TextHelper.concatPair(message, "\n\n")));
            AlertDialog alert = new AlertDialog.Builder(GamePermission.activity).setPositiveButton(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // In this variant the positive answer reports 1 and the negative answer
                    // reports -1.
                    GamePermission.initialized = true;
                    permission.setResult(1);
                    permission.finish();
                }
            }).setNegativeButton(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][1]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    permission.setResult(-1);
                    permission.finish();
                }
            }).setIcon(GamePermission.activity.getDrawable(R.drawable.icon)).setCustomTitle(tv).setMessage(message).create();
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            // Same back-key handling as the first variant: every key is consumed and back shows
            // string 24 as a toast.
            final String toastText2 = GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][24]);
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Toast.makeText(permission.getApplicationContext(), toastText2, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
            alert.show();
            alert.setContentView(R.layout.permissions_request_dialog);
            TextView dialogTitle2 = (TextView) alert.findViewById(R.id.title_dialog);
            // The title is first set to string 30, or to 44 when phone or SMS is in the array.
            dialogTitle2.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][30]));

            for (int i3 = 0; i3 < permissions.length; i3++) {
                if (permissions[i3].equals("android.permission.READ_PHONE_STATE") || permissions[i3].equals("android.permission.SEND_SMS")) {
                    dialogTitle2.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][44]));
                }
            }

            TextView dialogContent2 = (TextView) alert.findViewById(R.id.tv_dialog_message_content);
            dialogContent2.setText(message);

            ImageView gameIcon2 = (ImageView) alert.findViewById(R.id.game_icon);
            gameIcon2.setVisibility(View.GONE);

            Button button3 = (Button) alert.findViewById(R.id.btn_dialog_negative);
            button3.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][1]));


            // The title set above is overwritten again
            dialogTitle2.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][4]));
            // After this loop the shown title is string 4, or 45 for phone or SMS, the same as in
            // the first variant.
            for (int i4 = 0; i4 < permissions.length; i4++) {
                if (permissions[i4].equals("android.permission.READ_PHONE_STATE") || permissions[i4].equals("android.permission.SEND_SMS")) {
                    dialogTitle2.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][45]));
                }
            }
            
            // The negative layout button matches the builder's negative action and reports -1.
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permission.setResult(-1);
                    permission.finish();
                }
            });

            Button button4 = (Button) alert.findViewById(R.id.btn_dialog_positive);
            button4.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][0]));
            // The positive layout button sets initialized and reports 1, just as the builder's
            // positive button does.
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamePermission.initialized = true;
                    permission.setResult(1);
                    permission.finish();
                }
            });
        }
    }
}
