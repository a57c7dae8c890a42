/*
 * Holds two string-to-string hash maps together as one value, kept by reference in public mutable
 * fields.
 */
package app.sms;

import java.util.HashMap;

public class MapPair {
	public MapPair (HashMap<String, String> first, HashMap<String, String> second)
    {
        this.first = first;
        this.second = second;
    }
	
    public HashMap<String, String> first;
    public HashMap<String, String> second;
}
