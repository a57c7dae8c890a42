/*
 * Two static string tables of different lengths (3 ids, 4 package names), so one index need not
 * fit both.
 */
package app.igp.ui;

public class PackageConstants {
    public static String[] ids = {"1717", "1764", "1557"};
    public static String[] packageNames = {"com.solsatra.android.BAZA.GloftPDHM", "com.solsatra.android.GAND.GloftHA90", "com.solsatra.android.BAZA.GloftLBCR", "com.solsatra.android.GAND.GloftHA88"};
}
