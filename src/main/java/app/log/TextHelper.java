/*
 * Static string and arithmetic helpers, mostly thin wrappers around StringBuilder appends and
 * string concatenation. The dialogs use newBuilderWith, appendResourceString and concatPair.
 * Several helpers mutate the caller's StringBuilder and return its full contents. Others create a
 * fresh builder whose int seed is an initial capacity rather than text. The logging helpers pass
 * the finished text to the demounlocker SMSUtils.log.
 */
package app.log;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.solsatra.android2d.iap.utils.SMSUtils;

public class TextHelper {

    public static int sumOfFour(int a, int b, int c, int d) {
        return a + b + c + d;
    }
    /**
     * Multiplies before dividing, with int truncation. For example, (7, 3, 4, 1) gives 21 / 4 = 5,
     * plus 1 = 6. A divisor of 0 throws ArithmeticException, and a large product overflows
     * silently.
     */
    public static int mulDivAdd(int a, int b, int divisor, int addend) {
        return a * b / divisor + addend;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Returns the whole builder content, including anything already in it, not just the appended
     * part.
     */
    public static String appendBinaryString(String text, String key, StringBuilder builder) {
        builder.append(SMSUtils.generateBinaryString(text, key));
        return builder.toString();
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * The seed is the StringBuilder's initial capacity and is not appended to the text. The same
     * holds for the buildString helpers below.
     */
    public static StringBuilder createBuilderWithFour(int seed, String first, String second, String third, String fourth) {
        return new StringBuilder(seed).append(first).append(second).append(third).append(fourth);
    }

    public static StringBuilder newBuilderWith(String value) {
        return new StringBuilder().append(value);
    }

    public static StringBuilder newBuilderWithPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static void logWithInt(String prefix, int value) {
        // Written fully qualified because the imported SMSUtils is the iap class, which is a
        // different class.
        com.solsatra.android2d.demounlocker.SMSUtils.log(prefix + value);
    }

    public static void concatFragment(String prefix, Fragment value) {
        String ignored = prefix + value;
    }

    public static void logConcat(String first, String second) {
        com.solsatra.android2d.demounlocker.SMSUtils.log(first + second);
    }

    public static void appendIntAndLog(StringBuilder builder, int value) {
        builder.append(value);
        com.solsatra.android2d.demounlocker.SMSUtils.log(builder.toString());
    }

    public static int lengthPlus(String value, int addend) {
        // String.valueOf turns null into "null", so a null value counts as length 4. For example,
        // ("ab", 3) gives 5.
        return String.valueOf(value).length() + addend;
    }

    public static void appendAndLog(StringBuilder builder, String value) {
        builder.append(value);
        com.solsatra.android2d.demounlocker.SMSUtils.log(builder.toString());
    }

    /**
     * Appends all four values in order to the caller's builder and returns nothing. The caller
     * reads the result from its own builder.
     */
    public static void appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    public static void appendBoolAndLog(StringBuilder builder, boolean value) {
        builder.append(value);
        com.solsatra.android2d.demounlocker.SMSUtils.log(builder.toString());
    }

    public static String buildStringWithInt(int seed, String prefix, int value) {
        return new StringBuilder(seed).append(prefix).append(value).toString();
    }

    public static String buildStringWithInts(int seed, String first, int second, String third, int fourth) {
        return new StringBuilder(seed).append(first).append(second).append(third).append(fourth).toString();
    }

    public static String buildStringTwo(int seed, String first, String second) {
        return new StringBuilder(seed).append(first).append(second).toString();
    }

    public static String buildStringThree(int seed, String first, String second, String third) {
        return new StringBuilder(seed).append(first).append(second).append(third).toString();
    }

    /**
     * Appends the activity's localized string for resourceId to the caller's builder and returns
     * the combined text. The dialogs pass a fresh builder seeded with the current message.
     */
    public static String appendResourceString(Activity activity, int resourceId, StringBuilder builder) {
        builder.append(activity.getString(resourceId));
        return builder.toString();
    }

    public static String concatFragmentWith(String first, Fragment second, String third) {
        return first + second + third;
    }

    /**
     * String concatenation turns a null argument into "null" instead of throwing.
     */
    public static String concatPair(String first, String second) {
        return first + second;
    }
}
