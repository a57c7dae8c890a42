/*
 * Shows a permission explanation dialog that cannot be cancelled, whose single button asks the
 * system for the listed permissions. run() builds the message from localized strings chosen per
 * permission name. Once UtilsWrapper records that SMS and phone were already requested, it uses
 * one fixed string instead. Keys are swallowed and the negative button is hidden, so the only
 * action is a call to requestPermissions on the GamePermission with request code 0. It creates
 * views and reads GamePermission's static activity and language tables, so it must run on the UI
 * thread after those are set.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.log.TextHelper;

import com.solsatra.android.GloftLBPH.GamePermission;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

public class PermissionRequestDialog implements Runnable {
    /**
     * Screen that receives the requestPermissions call and supplies the context for the back-key
     * toast.
     */
    public final GamePermission permission;
    /**
     * Names to explain and then request. The same array goes to requestPermissions, and a null
     * array throws in the title loop below.
     */
    public final String[] permissions;

    public PermissionRequestDialog(GamePermission permission, String[] permissions) {
        this.permission = permission;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        String message;
        // Per-permission texts use ids 25 to 29 and 35, and each entry is followed by a blank
        // line, even an unmatched one. For example, [SEND_SMS] gives text 28 + "\n\n".
        if (!UtilsWrapper.smsAndPhoneRequested) {
            message = "";
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][25], TextHelper.newBuilderWith(message));
                }
                if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][26], TextHelper.newBuilderWith(message));
                }
                if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][27], TextHelper.newBuilderWith(message));
                }
                if (permissions[i].equals("android.permission.SEND_SMS")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][28], TextHelper.newBuilderWith(message));
                }
                if (permissions[i].equals("android.permission.GET_ACCOUNTS")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][29], TextHelper.newBuilderWith(message));
                }
                if (permissions[i].equals("android.permission.CAMERA")) {
                    message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][35], TextHelper.newBuilderWith(message));
                }
                message = TextHelper.concatPair(message, "\n\n");
            }
        } else {
            // Once SMS and phone were requested, this one fixed text replaces the list whatever
            // the array holds.
            message = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][38], TextHelper.newBuilderWith(""));
        }
        TextView tv = new TextView(GamePermission.activity);
        tv.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][30]));
        tv.setBackgroundColor(Color.GRAY);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(17);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20.0f);
        final String toastText = GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][24]);
        // The builder's positive button mirrors the layout button below, and both pass request
        // code 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(GamePermission.activity).setPositiveButton(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][31]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permission.requestPermissions(permissions, 0);
            }
        }).setIcon(GamePermission.activity.getDrawable(R.drawable.icon)).setCustomTitle(tv).setMessage(message);
        AlertDialog alert = builder.create();
        // The dialog cannot be cancelled and every key is consumed, so only the positive button
        // does anything.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        // Returns true for every key, and the back key only shows the toast.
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
        // This is called after show() so the custom layout replaces the AlertDialog content. The
        // views looked up below must exist in that layout, or findViewById returns null and the
        // following call throws.
        alert.setContentView(R.layout.permissions_request_dialog);
        TextView dialogTitle = (TextView) alert.findViewById(R.id.title_dialog);
        dialogTitle.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][30]));
        // The title is string 30, or 44 when READ_PHONE_STATE or SEND_SMS appears anywhere in the
        // array.
        for (int i2 = 0; i2 < permissions.length; i2++) {
            if (permissions[i2].equals("android.permission.READ_PHONE_STATE") || permissions[i2].equals("android.permission.SEND_SMS")) {
                dialogTitle.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][44]));
            }
        }
        TextView dialogContent = (TextView) alert.findViewById(R.id.tv_dialog_message_content);
        dialogContent.setText(message);
        Button button = (Button) alert.findViewById(R.id.btn_dialog_negative);
        // The negative button is hidden, so this dialog offers no decline path.
        button.setVisibility(View.GONE);
        Button button2 = (Button) alert.findViewById(R.id.btn_dialog_positive);
        button2.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][31]));
        button2.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View view) {
                // The click does not dismiss the dialog. It only starts the system request with
                // code 0.
                permission.requestPermissions(permissions, 0);
            }
        });
    }
}
