/*
 * Turns an IGP mix XML string into GameInfo records and reads three display attributes from the
 * same document. Both public readers parse the text with getDomElement and walk every igp_list
 * element. Both use the static parsing flag, and they return empty results on null input, on a
 * parse failure, or while the flag is set. The getValue helpers give the trimmed text of the first
 * or the n-th descendant with a given tag, or "" when there is none.
 */
package com.solsatra.android2d.igp;

import app.igp.ui.GameInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// Parses the IGP mix XML data
public class IGPXmlParser
{
	/**
	 * Set on entry to either reader and cleared on every return path. The readers are synchronized,
	 * so a parse on another thread waits instead of seeing it set and returning an empty result.
	 */
	public static boolean parsing;
	
	/**
	 * Creates one GameInfo per product element inside each igp_list element, in document order.
	 * getElementsByTagName matches descendants at any depth, so a product nested more deeply is
	 * also included.
	 */
	public static synchronized ArrayList<GameInfo> ReadIGPMix(String igpXMLData)
	{
		ArrayList<GameInfo> gameItems = new ArrayList<GameInfo>();
		
		// Allow only one parsing at the same time
		if (parsing)
			return gameItems;
			
		parsing = true;
		// Each early return clears the flag first, so later calls are not blocked.
		if (igpXMLData == null) 
		{
			parsing = false;
			return gameItems;
		}
		
        Document doc = getDomElement(igpXMLData);
        if (doc == null) 
        {
        	parsing = false;
			return gameItems;
        }
        
        NodeList listOfLists = doc.getElementsByTagName("igp_list");
        if (listOfLists == null) 
        {
        	parsing = false;
			return gameItems;
        }
        
        int listOfListsLength = listOfLists.getLength();
        for (int iList = 0; iList < listOfListsLength; iList++)
        {
			Element elList = (Element) listOfLists.item(iList);
	        NodeList listOfProducts = elList.getElementsByTagName("product");
	        if (listOfProducts == null) continue;
			
	        // Parse games
	        int listOfPorductsLength = listOfProducts.getLength();
	        for (int i = 0; i < listOfPorductsLength; i++)
	        {
	        	Element curEl = (Element) listOfProducts.item(i);
	        	if (curEl == null) continue;
	        	
	        	GameInfo curGame = new GameInfo();
	        	
	        	// Get game ID
	            String tempGameID = curEl.getAttribute("id");
	            // getAttribute returns "" for a missing attribute, so a product without an id gets
	            // an empty developer value.
	            curGame.developer = tempGameID;
	            
	            // Get compatible flag (read, but not used)
	            String tempCompatible = curEl.getAttribute("compatible");
	            if (tempCompatible != null)
	            {
	                tempCompatible.equals("1");
	            }
	            // Get game name
	            curGame.platform = getValue(curEl, "name");
	            
	            // Get package
	            curGame.name = getValue(curEl, "igp");
	            
	            // Get type
	            String tempType = getValue(curEl, "type");
	            if (tempType == null) tempType = "";
	            // The type maps as follows: "html5" gives 2, "freemium" gives 0, and anything
	            // else, including an empty or missing type, gives 1.
	            if (tempType.equals("html5"))
	            {
	            	curGame.gameType = 2;
	            }
	            else if (tempType.equals("freemium"))
	            {
	            	curGame.gameType = 0;
	            }
	            else //premium
	            {
	            	curGame.gameType = 1;
	            }
	            String tempListPurpose = getValue(curEl, "list");
	            if (tempListPurpose == null) tempListPurpose = "";
	            // Only the exact value "normal" gives mode 0; any other value, or none, gives mode
	            // 1. IGPVideo uses this mode to choose its tracking code.
	            if (tempListPurpose.equals("normal") == false)
	            {
	            	// Is premium featured game list
	            	curGame.mode = 1;
	            }
	            else
	            {
	            	// Is normal game list
	            	curGame.mode = 0;
	            }
	            
	            // Get trailer URL
	            String trailerVideoURL = getValue(curEl, "trailerUrl");
	            if (trailerVideoURL == null) trailerVideoURL = "";
	            // IGPVideo plays this label, treating anything that is not a valid URL as a raw
	            // resource name.
	            curGame.label = trailerVideoURL;

                // Get package names
                int index = 0;
                // The text of every package_name descendant is appended to items in document
                // order, one entry per element, including "" for an element with no text.
                NodeList packageNames = curEl.getElementsByTagName("package_name");

                if (packageNames != null) {
                    int pnodeLen = packageNames.getLength();
                    while (index < pnodeLen) {
                        String pn = getValue(curEl, "package_name", index);
                        curGame.items.add(pn);
                        index += 1;
                    }
                }

	            // Add URLs
	            curGame.subtitle = getValue(curEl, "logo");
	            curGame.summary = getValue(curEl, "splash");
	            curGame.category = getValue(curEl, "screenshot");
	            
	            // Each of these fields takes the text of the named tag; a missing tag stores "".
	            curGame.packageName = getValue(curEl, "expiry_date");
	            curGame.thumbnailUrl = getValue(curEl, "description");
	            curGame.shortcutUrl = getValue(curEl, "icon");
	            gameItems.add(curGame);
	        }
        }

        parsing = false;
        return gameItems;
	}

    /**
     * Returns the welcome_display, ads_interstitial_display and blank_display attributes, in that
     * order. Because the loop overwrites them on each pass, the last igp_list wins: lists carrying
     * welcome_display "1" and then "0" give "0". With no list or no attribute, the value is "".
     */
    public static synchronized String[] ReadWelcomeDisplayInIGPMix(String igpXMLData)
    {
        String wellcomeDisplay = "";
        String adsInterstitialDisplay = "";
        String blankDisplay = "";
        // Allow only one parsing at the same time
        if (parsing)
            return new String[] {wellcomeDisplay, adsInterstitialDisplay, blankDisplay};

        parsing = true;
        if (igpXMLData == null)
        {
            parsing = false;
            return new String[] {wellcomeDisplay, adsInterstitialDisplay, blankDisplay};
        }

        Document doc = getDomElement(igpXMLData);
        if (doc == null)
        {
            parsing = false;
            return new String[] {wellcomeDisplay, adsInterstitialDisplay, blankDisplay};
        }

        NodeList listOfLists = doc.getElementsByTagName("igp_list");
        if (listOfLists == null)
        {
            parsing = false;
            return new String[] {wellcomeDisplay, adsInterstitialDisplay, blankDisplay};
        }

        int listOfListsLength = listOfLists.getLength();
        for (int iList = 0; iList < listOfListsLength; iList++)
        {
            Element elList = (Element) listOfLists.item(iList);
            wellcomeDisplay = elList.getAttribute("welcome_display");
            adsInterstitialDisplay = elList.getAttribute("ads_interstitial_display");
            blankDisplay = elList.getAttribute("blank_display");
        }

        parsing = false;
        return new String[] {wellcomeDisplay, adsInterstitialDisplay, blankDisplay};
    }

	/**
	 * Parses the whole string into a DOM document and returns null on any configuration, SAX or
	 * I/O error. Where the parser does not support the disallow-doctype feature, the exception is
	 * ignored and parsing goes ahead with default settings.
	 */
	public static Document getDomElement(String xml)
	{
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Reject DOCTYPE declarations where the parser supports it, so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Feature not supported by this parser
		}
		try {
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is); 
			
		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
            return null;
		} catch (IOException e) {
            return null;
		}
		return doc;
	}
	
	/**
	 * Returns the trimmed value of the first text or CDATA child only. So <name> Foo </name> gives
	 * "Foo", and <name>a<b/>c</name> gives "a". A null node, no such child, or a DOMException all
	 * give "".
	 */
	public static String getElementValue(Node elem) 
	{
		Node child;
		try
		{
			if (elem != null)
			{
				if (elem.hasChildNodes())
				{
					for (child = elem.getFirstChild();child != null; child = child.getNextSibling()) 
					{
						if (child.getNodeType() == Node.CDATA_SECTION_NODE || child.getNodeType() == Node.TEXT_NODE)
						{
							return child.getNodeValue().trim();
						}
					}
				}
			}
		}
		catch (DOMException ex) 
		{}
		return ""; 
	}

	/**
	 * Reads the first descendant with the tag. A missing tag makes item(0) null, which
	 * getElementValue turns into "".
	 */
	public static String getValue(Element item, String str) 
	{ 
		NodeList n = item.getElementsByTagName(str);
		Node childElement = n.item(0);
		return getElementValue(childElement).trim();
	}

    /**
     * Reads the n-th descendant with the tag, counting from zero. An index at or past the count
     * returns "" without touching the list.
     */
    public static String getValue(Element item, String str, int n)
    {
        String vals = "";

        NodeList nn = item.getElementsByTagName(str);
        if (n < nn.getLength())
        {
            Node childElement = nn.item(n);
            vals = getElementValue(childElement).trim();
        }

        return vals;
    }
}
