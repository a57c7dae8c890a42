package shared.sms.billing.core;

/** A billing profile handed to SMSModel.applyProfile; nothing in the code reads a member of it. */
public class BillingProfile {
}
