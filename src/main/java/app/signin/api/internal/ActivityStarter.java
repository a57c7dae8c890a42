package app.signin.api.internal;

import android.content.Intent;

/**
 * Something that can start an activity for a result on the caller's behalf.
 */
public interface ActivityStarter {
    void startActivityForResult(Intent intent, int requestCode);
}
