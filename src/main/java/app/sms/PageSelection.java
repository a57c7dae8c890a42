package app.sms;

/** The code of the promoted game whose page the user opened last. */
public class PageSelection {
    public static String selectedCode = "";
}
