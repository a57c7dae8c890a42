package app.measurement.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * What the measurement code reads from its surroundings: the service and its per-app config.
 */
public final class MeasurementContext {
    public final Service service = new Service();

    public static final class Service {
        public final Config config = new Config();
    }

    /** Per-app flag values; a flag that an app has not set is off. */
    public static final class Config {
        private final Map<String, Boolean> values = new HashMap<>();

        public void setFlag(String appId, String flag, boolean enabled) {
            values.put(appId + "/" + flag, enabled);
        }

        public boolean isFlagEnabled(String appId, String flag) {
            return Boolean.TRUE.equals(values.get(appId + "/" + flag));
        }
    }
}
