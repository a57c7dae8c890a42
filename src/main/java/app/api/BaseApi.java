package app.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Api;

/**
 * An API bound to a context: the API descriptor, its options and the settings it runs with.
 */
public class BaseApi<O> {
    public final Context context;
    public final Api<O> api;
    public final O options;
    public final Settings settings;

    public BaseApi(Activity activity, Api<O> api, O options, Settings settings) {
        this((Context) activity, api, options, settings);
    }

    public BaseApi(Context context, Api<O> api, O options, Settings settings) {
        this.context = context.getApplicationContext();
        this.api = api;
        this.options = options;
        this.settings = settings;
    }

    public static class Settings {
        public static final Settings DEFAULT = new Settings();
    }
}
