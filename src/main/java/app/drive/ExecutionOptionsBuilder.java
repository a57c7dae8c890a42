/*
 * Extends the ExecutionOptions builder, overriding both setters only to return this class so that
 * chained calls keep this subtype.
 */
package app.drive;

import com.google.android.gms.drive.ExecutionOptions;

public final class ExecutionOptionsBuilder extends ExecutionOptions.a {
    public boolean enabled = true;

    @Override
    public final ExecutionOptions.a a(int i) {
        super.a(i);
        return this;
    }

    @Override
    public final ExecutionOptions.a b(String str) {
        super.b(str);
        return this;
    }
}
