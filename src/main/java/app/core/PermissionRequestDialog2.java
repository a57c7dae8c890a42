/*
 * Builds and shows a permission explanation dialog that cannot be cancelled, then swaps in a
 * custom layout whose buttons either request the given permissions or finish the GamePermission
 * activity with a result code. The message is assembled from localized string ids picked by
 * GamePermission.languageIndex, one per recognized permission, plus an extra notice when neither
 * phone-state nor SMS permission is listed. Whether getPermissionsToRequest returns null for the
 * pending set decides the title and whether declining finishes with -1 or -2. Because it creates
 * and shows dialogs, run() must execute on the UI thread.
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

public class PermissionRequestDialog2 implements Runnable {
    /**
     * Activity that asks for the permissions and is finished with a result code when the user
     * declines.
     */
    public final GamePermission permission;
    /**
     * Permission names to request; each one also selects explanation lines and can change the
     * title in the custom layout.
     */
    public final String[] permissions;

    public PermissionRequestDialog2(GamePermission permission, String[] perms) {
        this.permission = permission;
        this.permissions = perms;
    }

    @Override
    public void run() {
        String content;
        DialogInterface.OnClickListener cancelListener;

        // Starts false, so the extra notice is never added on the branch where
        // smsAndPhoneRequested is already set.
        boolean exitNotice = false;
        content = "";

        // A phone-state or SMS entry clears exitNotice and nothing sets it back, so the notice
        // appears only when the list has neither. Example: {CAMERA} yields the column-34 string, a
        // blank line, then the column-23 notice, while {SEND_SMS, CAMERA} yields both strings
        // without the notice.
        if (!UtilsWrapper.smsAndPhoneRequested) {
            exitNotice = true;
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    exitNotice = false;
                    StringBuilder localSB = TextHelper.newBuilderWith(content);
                    content = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][18], localSB);
                }
                if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    StringBuilder sb = TextHelper.newBuilderWith(content);
                    content = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][19], sb);
                }
                if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    StringBuilder localSB = TextHelper.newBuilderWith(content);
                    content = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][20], localSB);
                }
                if (permissions[i].equals("android.permission.SEND_SMS")) {
                    exitNotice = false;
                    StringBuilder localSB = TextHelper.newBuilderWith(content);
                    content = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][21], localSB);
                }
                if (permissions[i].equals("android.permission.GET_ACCOUNTS")) {
                    StringBuilder localSB = TextHelper.newBuilderWith(content);
                    content = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][22], localSB);
                }
                if (permissions[i].equals("android.permission.CAMERA")) {
                    StringBuilder sb = TextHelper.newBuilderWith(content);
                    content = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][34], sb);
                }
                // Runs for every entry, matched or not, so an unrecognized permission still adds
                // an empty paragraph.
                content = TextHelper.concatPair(content, "\n\n");
            }
        } else {
            // Once the flag is set, the per-permission text is replaced by the single column-37
            // string.
            content = "";
            StringBuilder localSB = TextHelper.newBuilderWith(content);
            content = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][37], localSB);
        }

        // Custom title view for the builder; its text is chosen below from the same null test that
        // picks the decline result.
        TextView mBigTitle = new TextView(GamePermission.activity);
        mBigTitle.setBackgroundColor(Color.GRAY);
        mBigTitle.setPadding(10, 10, 10, 10);
        // 17 is Gravity.CENTER.
        mBigTitle.setGravity(17);
        mBigTitle.setTextColor(Color.WHITE);
        mBigTitle.setTextSize(20.0f);

        if (exitNotice) {
            StringBuilder localSB = TextHelper.newBuilderWith(content);
            content = TextHelper.appendResourceString(GamePermission.activity, GamePermission.languageStringIds[GamePermission.languageIndex][23], localSB);
        }

        final AlertDialog.Builder localBuilder = new AlertDialog.Builder(GamePermission.activity);

        // Builder buttons, icon and title are set here, but the layout installed after show()
        // replaces the dialog's view, so the layout's own buttons below repeat these actions.
        String okLabel = GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][3]);
        localBuilder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                permission.requestPermissions(permissions, 0);
            }
        });
        // A null result selects the branch that finishes with -1 (Activity.RESULT_OK) on decline;
        // any other result finishes with -2.
        String[] requested = permission.getPermissionsToRequest(GamePermission.pendingPermissions, 1);
        String skipLabel;
        if (requested == null) {
            cancelListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    permission.setResult(-1);
                    permission.finish();
                }
            };

            mBigTitle.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][30]));
            skipLabel = GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][1]);
        } else {
            cancelListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    permission.setResult(-2);
                    permission.finish();
                }
            };
            mBigTitle.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][4]));
            skipLabel = GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][1]);
        }

        localBuilder.setNegativeButton(skipLabel, cancelListener);
        localBuilder.setIcon(GamePermission.activity.getDrawable(R.drawable.icon));

        localBuilder.setCustomTitle(mBigTitle);

        localBuilder.setMessage(content);

        final AlertDialog mBackAlert = localBuilder.create();

        final String exitHint = GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][24]);

        // Together with the key listener that consumes keys, only the dialog's buttons can close
        // it.
        mBackAlert.setCancelable(false);
        mBackAlert.setCanceledOnTouchOutside(false);
        // Returning true consumes every key, not only back; back additionally shows the column-24
        // hint as a short toast.
        mBackAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    Toast.makeText(permission.getApplicationContext(), exitHint, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        mBackAlert.show();

        // Called after show() because showing an AlertDialog installs its own layout; replacing it
        // afterwards leaves this layout's views, which the lookups below need.
        mBackAlert.setContentView(R.layout.permissions_request_dialog);

        TextView titleTv = mBackAlert.findViewById(R.id.title_dialog);
        TextView contentTv = mBackAlert.findViewById(R.id.tv_dialog_message_content);
        contentTv.setText(content);
        ImageView dialogIcon = mBackAlert.findViewById(R.id.game_icon);
        dialogIcon.setVisibility(View.GONE);

        Button negative = mBackAlert.findViewById(R.id.btn_dialog_negative);
        // The decline label is column 1 in both branches.
        negative.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][1]));

        // Same null test as above: the title is column 30, switched to column 45 when any
        // phone-state or SMS permission is present, and declining finishes with -1.
        if (requested == null) {
            titleTv.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][30]));
            for (int i = 0; i < this.permissions.length; i++) {
                if (permissions[i].equals("android.permission.READ_PHONE_STATE") || permissions[i].equals("android.permission.SEND_SMS")) {
                    titleTv.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][45]));
                }
            }

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permission.setResult(-1);
                    permission.finish();
                }
            });

        } else {
            // The non-null case keeps column 4 as the title and finishes with -2 on decline.
            titleTv.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][4]));
            for (int i = 0; i < this.permissions.length; i++) {
                if (permissions[i].equals("android.permission.READ_PHONE_STATE") || permissions[i].equals("android.permission.SEND_SMS")) {
                    titleTv.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][4]));
                }
            }


            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permission.setResult(-2);
                    permission.finish();
                }
            });

        }


        // Requests the same permission array with request code 0, matching the builder's positive
        // action.
        Button positive = mBackAlert.findViewById(R.id.btn_dialog_positive);
        positive.setText(GamePermission.activity.getString(GamePermission.languageStringIds[GamePermission.languageIndex][3]));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission.requestPermissions(permissions, 0);
            }
        });

    }
}
