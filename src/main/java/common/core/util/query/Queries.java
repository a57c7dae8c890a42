package common.core.util.query;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.util.Set;

import app.drive.bundle.BundleField;

public final class Queries {
    private Queries() {
    }

    /**
     * Returns the one field a filter's bundle holds; a bundle with any other count is an error.
     */
    public static BundleField<?> extractField(MetadataBundle metadata) {
        Set<BundleField<?>> fields = metadata.getFields();
        if (fields.size() != 1) {
            throw new IllegalArgumentException("bundle should have exactly 1 populated field");
        }
        return fields.iterator().next();
    }
}
