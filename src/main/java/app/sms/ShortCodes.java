/*
 * A static table of three short-code strings, held in a public, mutable array.
 */
package app.sms;

public class ShortCodes {

    public static String[] codes = { "1146", "1146", "1146" };
}
