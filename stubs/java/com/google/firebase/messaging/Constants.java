// Stand-in for Firebase Cloud Messaging's Constants (payload key filtering).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Constants {
    public static final class MessagePayloadKeys {
        /** The message's own data: every string entry except the keys the messaging service reserves. */
        public static Map<String, String> extractDeveloperDefinedPayload(Bundle bundle) {
            Map<String, String> data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
            return data;
        }
    }
}
