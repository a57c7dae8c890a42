/*
 * A plain data record for one game entry: string fields default to empty, numbers to zero, and
 * items to an empty list. The four-argument constructor sets the name, index, type and extra, and
 * getItem reads items by position.
 */
package app.igp.ui;

import java.util.ArrayList;

public class GameInfo {
    public int gameType = 0;
    
    public String name = "";
    public int index = 0;
    public String url = "";
    public String label = "";
    public boolean enabled = false;
    public String extra = "";
    public String subtitle = "";
    public String summary = "";
    public String category = "";
    public String developer = "";
    public String platform = "";
    public int mode = 0;
    public String packageName = "";
    public String thumbnailUrl = "";
    public String shortcutUrl = "";

    public ArrayList<String> items;

    public GameInfo() {
        gameType = 0;
        name = "";
        index = 0;
        extra = "";
        subtitle = "";
        summary = "";
        category = "";
        developer = "";
        enabled = false;
        mode = 0;
        items = new ArrayList<String>();
        label = "";
    }

    /**
     * israw becomes gameType, which the click listeners compare against 0 and 2.
     */
    public GameInfo(String sname, int sindex, int israw, String sextra) {
        gameType = israw;
        name = sname;
        index = sindex;
        extra = sextra;
        subtitle = "";
        summary = "";
        category = "";
        developer = "";
        enabled = false;
        mode = 0;
        items = new ArrayList<String>();
        label = "";
    }

    /**
     * An index at or past the end of items returns an empty string instead of throwing.
     */
    public String getItem(int i) {
        if (i < items.size()) {
            return items.get(i);
        }

        return "";
    }
}
