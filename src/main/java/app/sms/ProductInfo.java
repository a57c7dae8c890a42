package app.sms;

/**
 * Holds a product's display name, mcc, mcc list and country code; equality depends on countryCode
 * alone.
 */
public class ProductInfo
{
	public String	displayName = null;
	public String	mcc = null;
	public String	countryCode = null;
	public String	mccList = null;

	@Override
	public boolean equals( Object e )
	{
		// A null argument or a null own countryCode is never equal. Otherwise "VN" and "vn" match,
		// because the comparison ignores case.
		if ( e == null || countryCode == null ) return false;

		if( e instanceof ProductInfo )
		{
			if( countryCode.equalsIgnoreCase( ( (ProductInfo) e ).countryCode ) )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}
}
