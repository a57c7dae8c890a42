/*
 * Built the same way as DeprecatedDriveClient: the Activity and Context overloads both hand
 * Drive.i, the given options and BaseApi.Settings.DEFAULT to BaseApi, differing only in the first
 * argument's static type.
 */
package app.drive;

import android.app.Activity;
import android.content.Context;

import app.api.BaseApi;

import com.google.android.gms.drive.Drive;

@Deprecated
public abstract class DeprecatedDriveClientBase
        extends BaseApi<Drive.a> {

    public DeprecatedDriveClientBase(Activity context, Drive.a options) {
        super(context, Drive.i, options,
                BaseApi.Settings.DEFAULT);
    }

    public DeprecatedDriveClientBase(Context context, Drive.a options) {
        super(context, Drive.i, options,
                BaseApi.Settings.DEFAULT);
    }
}
