package app.sms;

public class ProductInfo
{
	public String	displayName = null;
	public String	price = null;
	public String	sku = null;
	public String	currency = null;

	@Override
	public boolean equals( Object e )
	{
		if ( e == null || sku == null ) return false;

		if( e instanceof ProductInfo )
		{
			if( sku.equalsIgnoreCase( ( (ProductInfo) e ).sku ) )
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
