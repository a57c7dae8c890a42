package app.iap.crm;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Reads a shop profile given as XML: every attribute of every element becomes a profile text. */
public class FeedContentHandler extends DefaultHandler {
	public ProductDetails shopProfile = new ProductDetails();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); i++)
			shopProfile.addInfo(attributes.getQName(i), attributes.getValue(i));
	}
}
