package app.sms.billing.core;

/** Device facts sent with billing requests. */
public class DeviceInfo {
    public static String userAgent;
}
