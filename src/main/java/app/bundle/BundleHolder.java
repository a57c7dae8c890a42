/*
 * Holds one Android Bundle in a final field that any code can read.
 */
package app.bundle;

import android.os.Bundle;

public class BundleHolder {
    public final Bundle bundle;
    
    public BundleHolder(Bundle bundle) {
        this.bundle = bundle;
    }
}
