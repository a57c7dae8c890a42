package app.sms;

/**
 * The per-language text bundle of an SMS profile (property 14): first is the language code,
 * the others the texts in the order the profile lists them.
 */
public class ApnProfile {
    public String first = "";
    public String second = "";
    public String third = "";
    public String fourth = "";
    public String fifth = "";
    public String sixth = "";
    public String seventh = "";
    public String eighth = "";
    public String ninth = "";
    public String tenth = "";
    public String eleventh = "";
    public String twelfth = "";
    public String thirteenth = "";
    public String fourteenth = "";
}
