/*
 * Plain data record for one purchase event, serialized as "Key:value; " pairs by toString.
 */
package app.sms;

import app.log.TextHelper;

public class PurchaseEvent
{
	public int	eventId;
	public int	billingType;
	/**
	 * String fields start as "" so toString prints an empty value rather than relying on later
	 * assignment. storeCertificate and transactionId have no default.
	 */
	public String	currencyCode		= "";
	public int	iapAction;
	public float	pricePaid;
	public String	storeCertificate;
	public String	transactionId;
	public String	countryCode			= "";
	public String	packName			= "";
	public String	extraData			= "";
	public int	purchaseLocation;
	public int	pricePromoPercentage;
	public int	quantityPromoPercentage;
	public int	trialsNumber;
	public int	screenFrom, screenTo;
	public int	age, gender;
	/**
	 * Defaults to "N/A" when no promoted game is set.
	 */
	public String	promotedGame		= "N/A";
	public int	pnType, profileType;

	@Override
	public String toString()
	{
		// Keys appear in a fixed order ending with "; ". extraData is not written, and launch_type
		// is always written as 0. An event with eventId 3, billingType 1 and default strings
		// begins "EventID:3; BillingType:1; CountryCode:; CurrencyCode:; ...".
		return TextHelper.newBuilderWith( "EventID:" ).append( eventId ).append( "; BillingType:" ).append( billingType ).append( "; CountryCode:" )
						 .append( countryCode ).append( "; CurrencyCode:" ).append( currencyCode ).append( "; IAP_Action:" ).append( iapAction ).append( "; Price_paid:" )
						 .append( pricePaid ).append( "; Store_Certificate:" ).append( storeCertificate ).append( "; Transaction_id:" ).append( transactionId )
						 .append( "; Pack_name:" ).append( packName )
						 .append( "; Purchase_location:" ).append( purchaseLocation )
						 .append( "; Price_Promo_Percentage:" ).append( pricePromoPercentage )
						 .append( "; Quantity_Promo_Percentage:" ).append( quantityPromoPercentage )
						 .append( "; Trials_number:" ).append( trialsNumber )
						 .append( "; Screen_from:" ).append( screenFrom )
						 .append( "; Screen_to:" ).append( screenTo )
						 .append( "; Age:" ).append( age )
						 .append( "; Gender:" ).append( gender )
						 .append( "; Promoted_game:" ).append( promotedGame )
						 .append( "; launch_type:" ).append( 0 )
						 .append( "; pn_type:" ).append( pnType )
						 .append( "; profile_type:" ).append( profileType )
						 .append( "; " ).toString();
	}
}
