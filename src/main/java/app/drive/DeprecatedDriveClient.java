/*
 * Base for Drive API objects bound to either an Activity or a Context; both constructors pass
 * Drive.i, the caller's options and the default settings to BaseApi.
 */
package app.drive;

import android.app.Activity;
import android.content.Context;

import app.api.BaseApi;

import com.google.android.gms.drive.Drive;

@Deprecated
public abstract class DeprecatedDriveClient extends BaseApi<Drive.a> {
    public DeprecatedDriveClient(Activity activity, Drive.a options) {
        super(activity, Drive.i, options, BaseApi.Settings.DEFAULT);
    }

    public DeprecatedDriveClient(Context context, Drive.a options) {
        super(context, Drive.i, options, BaseApi.Settings.DEFAULT);
    }
}
