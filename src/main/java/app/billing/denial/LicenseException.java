/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package app.billing.denial;

public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }
}
