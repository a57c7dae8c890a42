package app.sms;

/** An SMS offer as kept in SMSModel.offerMap; nothing in the code reads a member of it. */
public class SmsOffer {
}
