/*
 * Prepares Farsi and Arabic text for display and maps it back. Convert replaces each letter with
 * its contextual presentation form from the glyphs table, merges two letter pairs into single
 * ligature characters, then reverses the order of left-to-right and right-to-left runs.
 * ConvertBackToRealFarsi maps presentation forms back to base letters. isFromTheSet1 and
 * isFromTheSet2 decide which neighbours join. GetFarsiFont caches one Typeface, and ArabicReverse
 * reverses text while keeping digit runs readable.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.graphics.Typeface;

public final class Farsi {
	
    public static final class ArabicGlyph {

        public char letter;
        public char initialForm;
        public char medialForm;
        public char finalForm;
        public char isolatedForm;
        
        /**
         * The parameters come in the order letter, final, initial, medial, isolated, and every row
         * of glyphs follows that order.
         */
        public ArabicGlyph(char l, char f, char i, char m, char was) {
            letter = l;
            initialForm = i;
            medialForm = m;
            finalForm = f;
            isolatedForm = was;
        }
    }
    public static final String lamAlefLigature = Character.toString(((char) 0xfedf))
            + Character.toString(((char) 0xfe8e));
    
    public static final String meemAlefLigature = Character.toString(((char) 0xfee0))
    + Character.toString(((char) 0xfe8e));
    
    public static final String lamAlefIsolated = Character.toString(((char) 0xfefb));
    
    public static final String lamAlefFinal = Character.toString(((char) 0xfefc));
    
    private final static String charBullet = Character.toString((char) 0xe1);
    
    private final static String charAlif = Character.toString((char) 0xbb);
    
    private final static String charTask = Character.toString((char) 0x90);
    
    private final static String charHatchatKoshod = Character.toString((char) 0xbb);
    
    private final static String charAddSighA = Character.toString((char) 0xd9);
    
    private final static String charAddSighS = Character.toString((char) 0xd9);
    
    public static Typeface typeface = null;
    
    /**
     * Lookups scan rows in order and stop at the first match, so a form shared by two rows belongs
     * to the earlier one; the initial and medial forms of the 0x06cc row equal those of the 0x064a
     * row, so ConvertBackToRealFarsi turns them into 0x064a.
     */
    public static ArabicGlyph[] glyphs = {
        new ArabicGlyph((char)0x0630, (char)0xfeac, (char)0xfeab, (char)0xfeac, (char)0xfeab),
        new ArabicGlyph((char)0x062f, (char)0xfeaa, (char)0xfea9, (char)0xfeaa, (char)0xfea9),
        new ArabicGlyph((char)0x062c, (char)0xfe9e, (char)0xfe9f, (char)0xfea0, (char)0xfe9d),
        new ArabicGlyph((char)0x062d, (char)0xfea2, (char)0xfea3, (char)0xfea4, (char)0xfea1),
        new ArabicGlyph((char)0x062e, (char)0xfea6, (char)0xfea7, (char)0xfea8, (char)0xfea5),
        new ArabicGlyph((char)0x0647, (char)0xfeea, (char)0xfeeb, (char)0xfeec, (char)0xfee9),
        new ArabicGlyph((char)0x0639, (char)0xfeca, (char)0xfecb, (char)0xfecc, (char)0xfec9),
        new ArabicGlyph((char)0x063a, (char)0xfece, (char)0xfecf, (char)0xfed0, (char)0xfecd),
        new ArabicGlyph((char)0x0641, (char)0xfed2, (char)0xfed3, (char)0xfed4, (char)0xfed1),
        new ArabicGlyph((char)0x0642, (char)0xfed6, (char)0xfed7, (char)0xfed8, (char)0xfed5),
        new ArabicGlyph((char)0x062b, (char)0xfe9a, (char)0xfe9b, (char)0xfe9c, (char)0xfe99),
        new ArabicGlyph((char)0x0635, (char)0xfeba, (char)0xfebb, (char)0xfebc, (char)0xfeb9),
        new ArabicGlyph((char)0x0636, (char)0xfebe, (char)0xfebf, (char)0xfec0, (char)0xfebd),
        new ArabicGlyph((char)0x0637, (char)0xfec2, (char)0xfec3, (char)0xfec4, (char)0xfec1),
        new ArabicGlyph((char)0x0643, (char)0xfeda, (char)0xfedb, (char)0xfedc, (char)0xfed9),
        new ArabicGlyph((char)0x0645, (char)0xfee2, (char)0xfee3, (char)0xfee4, (char)0xfee1),
        new ArabicGlyph((char)0x0646, (char)0xfee6, (char)0xfee7, (char)0xfee8, (char)0xfee5),
        new ArabicGlyph((char)0x062a, (char)0xfe96, (char)0xfe97, (char)0xfe98, (char)0xfe95),
        new ArabicGlyph((char)0x0627, (char)0xfe8e, (char)0xfe8d, (char)0xfe8e, (char)0xfe8d),
        new ArabicGlyph((char)0x0644, (char)0xfede, (char)0xfedf, (char)0xfee0, (char)0xfedd),
        new ArabicGlyph((char)0x0628, (char)0xfe90, (char)0xfe91, (char)0xfe92, (char)0xfe8f),
        new ArabicGlyph((char)0x064a, (char)0xfef2, (char)0xfef3, (char)0xfef4, (char)0xfef1),
        new ArabicGlyph((char)0x0633, (char)0xfeb2, (char)0xfeb3, (char)0xfeb4, (char)0xfeb1),
        new ArabicGlyph((char)0x0634, (char)0xfeb6, (char)0xfeb7, (char)0xfeb8, (char)0xfeb5),
        new ArabicGlyph((char)0x0638, (char)0xfec6, (char)0xfec7, (char)0xfec8, (char)0xfec5),
        new ArabicGlyph((char)0x0632, (char)0xfeb0, (char)0xfeaf, (char)0xfeb0, (char)0xfeaf),
        new ArabicGlyph((char)0x0648, (char)0xfeee, (char)0xfeed, (char)0xfeee, (char)0xfeed),
        new ArabicGlyph((char)0x0629, (char)0xfe94, (char)0xfe93, (char)0xfe93, (char)0xfe93),
        new ArabicGlyph((char)0x0649, (char)0xfef0, (char)0xfeef, (char)0xfef0, (char)0xfeef),
        new ArabicGlyph((char)0x0631, (char)0xfeae, (char)0xfead, (char)0xfeae, (char)0xfead),
        new ArabicGlyph((char)0x0624, (char)0xfe86, (char)0xfe85, (char)0xfe86, (char)0xfe85),
        new ArabicGlyph((char)0x0621, (char)0xfe80, (char)0xfe80, (char)0xfe80, (char)0xfe80),
        new ArabicGlyph((char)0x0626, (char)0xfe8a, (char)0xfe8b, (char)0xfe8c, (char)0xfe89),
        new ArabicGlyph((char)0x0623, (char)0xfe84, (char)0xfe83, (char)0xfe84, (char)0xfe83),
        new ArabicGlyph((char)0x0622, (char)0xfe82, (char)0xfe81, (char)0xfe82, (char)0xfe81),
        new ArabicGlyph((char)0x0625, (char)0xfe88, (char)0xfe87, (char)0xfe88, (char)0xfe87),
        new ArabicGlyph((char)0x067e, (char)0xfb57, (char)0xfb58, (char)0xfb59, (char)0xfb56),
        new ArabicGlyph((char)0x0686, (char)0xfb7b, (char)0xfb7c, (char)0xfb7d, (char)0xfb7a),
        new ArabicGlyph((char)0x0698, (char)0xfb8b, (char)0xfb8a, (char)0xfb8b, (char)0xfb8a),
        
        new ArabicGlyph((char)0x06a9, (char)0xfb8f, (char)0xfb90, (char)0xfb91, (char)0xfb8e),
        
        new ArabicGlyph((char)0x06af, (char)0xfb93, (char)0xfb94, (char)0xfb95, (char)0xfb92),
        
        new ArabicGlyph((char)0x06cc, (char)0xfbfd, (char)0xfef3, (char)0xfef4, (char)0xfbfc),
        new ArabicGlyph((char)0x06c0, (char)0xfba5, (char)0xfba4, (char)0xfba5, (char)0xfba4),
    };
    
    /**
     * Convert treats a letter in this set as joining in both directions: it can connect to the
     * letter after it and to the one before it.
     */
    public final static boolean isFromTheSet1(char ch) {
        char tmp[] = {(char)0x062c, (char)0x062d, (char)0x062e, (char)0x0647,
                (char)0x0639, (char)0x063a, (char)0x0641, (char)0x0642,
                (char)0x062b, (char)0x0635, (char)0x0636, (char)0x0637,
                (char)0x0643, (char)0x0645, (char)0x0646, (char)0x062a,
                (char)0x0644, (char)0x0628, (char)0x064a, (char)0x0633,
                (char)0x0634, (char)0x0638,
                (char)0x067e, (char)0x0686, (char)0x06a9, (char)0x06af,
                (char)0x06cc,
                (char)0x0626
        };
        for (int i = 0; i < tmp.length; i++) {
            if (ch == tmp[i]) return true;
        }
        return false;
    }
    
    /**
     * Letters in this set join only to the letter before them, so Convert checks this set for the
     * next character but never for the previous one.
     */
    public final static boolean isFromTheSet2(char ch) {
        char tmp[] = {(char)0x0627, (char)0x0623, (char)0x0625, (char)0x0622,
                (char)0x062f, (char)0x0630, (char)0x0631, (char)0x0632,
                (char)0x0648, (char)0x0624, (char)0x0629, (char)0x0649,
                (char)0x0698, (char)0x06c0
        };
        for (int i = 0; i < tmp.length; i++) {
            if (ch == tmp[i]) return true;
        }
        return false;
    }
    
	/**
     * reverses the given string
     * @param text		the string to be reversed
     * @return text		the reversed string
     */
	public static final String MakeReverse(String text) {
		// Reverses UTF-16 units one by one; a null text throws NullPointerException at
		// toCharArray.
		char[] tmp1;
		tmp1 = text.toCharArray();
		String rez;
		rez = "";

		for (int i = tmp1.length - 1; i >= 0; i--) {
			rez = new StringBuilder(rez).append(tmp1[i]).toString();
		}

		return rez;
	}

	/**
     * maps the presentation forms back to the base Farsi letters
     * @param text		the string to be converted to real Farsi
     * @return text		the converted string
     */
	public final static String ConvertBackToRealFarsi(String text) {

		boolean flag;
		StringBuilder sb = new StringBuilder("");
		char tmp[] = new char[text.length()];
		tmp = text.toCharArray();
		// Each character is looked up in all four form columns; characters with no match,
		// including plain base letters, are copied unchanged.
		for (int i = 0; i < text.length(); i++) {
			flag = false;
			for (int j = 0; j < glyphs.length; j++) {
				if ((tmp[i] == glyphs[j].medialForm) ||
						tmp[i] == glyphs[j].initialForm ||
						tmp[i] == glyphs[j].finalForm ||
						tmp[i] == glyphs[j].isolatedForm) {
					flag = true;
					sb.append(glyphs[j].letter);
					break;
				}
			}
			if (!flag)
				sb.append(tmp[i]);
		}
		// Ligature characters are absent from glyphs, so they pass the loop untouched and only
		// here expand back into two base letters.
		return sb.toString().replace(lamAlefIsolated, "\u0644\u0627").replace(lamAlefFinal, "\u0644\u0627");
	}
    
	/**
     * shapes the Farsi letters of the given string and reorders its LTR/RTL runs
     * @param text		the string to be converted
     * @return text		the converted string
     */
    public final static String Convert(String text) {
        boolean fl1, fl2;
        String rez = "";
        // Null input yields an empty string rather than an exception.
        if (text == null) {
            return "";
        }
        
        char tmp2[];
        char tmp[];
        tmp = text.toCharArray();
        tmp2 = text.toCharArray();
        
        for (int i = 0; i < text.length(); i++) {
            
            // Characters in this range that have no row in glyphs leave the search with j equal to
            // glyphs.length and are copied unchanged.
            if ((tmp[i] >= (char)0x0621 && tmp[i] <= (char)0x064a) ||
                    tmp[i] == (char)0x067e ||
                    tmp[i] == (char)0x0686 ||
                    tmp[i] == (char)0x0698 ||
                    tmp[i] == (char)0x06a9 ||
                    tmp[i] == (char)0x06af ||
                    tmp[i] == (char)0x06cc ||
                    tmp[i] == (char)0x06c0) {
                
                //here we have an Arabic char:
                
                int j = 0;
                for (; j < glyphs.length; j++) {
                    if (glyphs[j].letter == tmp[i]) {
                        break;
                    }
                }

                // fl1: joins the next char, fl2: joins the previous char
                fl1 = i == text.length() - 1?false : isFromTheSet1(tmp[i+1]) || isFromTheSet2(tmp[i+1]);
                
                fl2 = i == 0 ? false : isFromTheSet1(tmp[i-1]);
				// Neighbours are read from the unshaped tmp array, so shaping one letter never
				// changes the tests for the next. For three Set1 letters, the first has fl2 false
				// and fl1 true and gets initialForm; the middle has both true and gets medialForm;
				// the last has fl2 true and fl1 false and gets finalForm.
				if (j < glyphs.length) {
                    if (fl2 && fl1) {
                        tmp2[i] = glyphs[j].medialForm;
                    }
                    if (fl2 && !fl1) {
                        tmp2[i] = glyphs[j].finalForm;
                    }
                    if (!fl2 && fl1) {
                        tmp2[i] = glyphs[j].initialForm;
                    }
                    if (!fl2 && !fl1) {
                        tmp2[i] = glyphs[j].isolatedForm;
                    }
                } else {
                    tmp2[i] = tmp[i];
                }
                
            } else {
                
                tmp2[i] = tmp[i];
            }
        }
        for (int i = 0; i < tmp2.length; i++) {
            rez = new StringBuilder(rez).append(tmp2[i]).toString();
        }
        
        // Ligature replacement must come after shaping because it matches shaped forms. A 0x200C
        // was already tested as a neighbour, and since it is in neither set it broke the joining;
        // here it becomes a plain space.
        rez = rez.replace((char)0x200C, (char)0x0020)
        .replace(lamAlefLigature, lamAlefIsolated)
        .replace(meemAlefLigature, lamAlefFinal);
        return reorderWords(rez);
    }
    
    public final static boolean charIsLTR(char ch) {
        // The range 'A'..'z' also covers the six punctuation marks between 'Z' and 'a', and
        // Character.isDigit also accepts non-ASCII digits.
        return (ch >= 'A' & ch <= 'z') | Character.isDigit(ch) | ch == '!';
    }
    
    public final static boolean charIsRTL(char ch) {
        // Everything from 0x0621 up counts as RTL, including the presentation forms that Convert
        // produces.
        return (ch >= (char)0x0621);
    }
    
    // emits the runs of LTR and RTL text in reverse order
    public final static String reorderWords(String text) {
        // Runs RTL1 LTR RTL2 come out as RTL2 LTR RTL1: whole runs swap order, but each run keeps
        // its inner order. Spaces and other neutral characters stay in the run that precedes them,
        // and since writingLTR starts false, leading neutrals join the first RTL run.
        char tmp[] = text.toCharArray();
        
        String init = "";
        String result = "";
        
        boolean writingLTR = false;
        
        int i = 0;
        for (; i < tmp.length; i++) {
            if (charIsLTR(tmp[i]) && writingLTR == false) {
                init = result + init;
                result = "";
                result = new StringBuilder(result).append(tmp[i]).toString();
                writingLTR = true;
            } else if (charIsRTL(tmp[i]) && writingLTR == true) {
                init = result + init;
                result = "";
                result = new StringBuilder(result).append(tmp[i]).toString();
                writingLTR = false;
            } else {
                result = new StringBuilder(result).append(tmp[i]).toString();
            }
        }
        // The last run is still in result, so it comes first, ahead of all the earlier runs
        // gathered in init.
        return result + init;
    }
    
    /**
     * gets the Farsi Font
     * @param context	the context (from a View)
     * @return Font		the Farsi Font
     */
    public final static Typeface GetFarsiFont(Context context) {
        // The font is loaded on the first call only; later calls return it whatever context they
        // pass.
        if(typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(),"TAHOMA.TTF");
        }
        return typeface;
    }
    
    /**
     * Reverses the string, keeping runs of digits (and '/') in their original order
     * @param text The string to be reversed
     * @return Converted String
     */
    public final static String ArabicReverse(String text) {
        String init;
        try {
            init = MakeReverse(text);
            char[] tmp;
            tmp = new char[init.length()];
            tmp = init.toCharArray();
            text = "";
            int i = 0;
            String tmp2;
            while (i < init.length()) {
                // A run must start with a digit and may then contain '/'. "x 12/5" reverses to
                // "5/21 x", the run "5/21" is reversed back to "12/5", and the result is "12/5 x".
                if (tmp[i] >= '0' && tmp[i] <= '9') {
                    tmp2 = "";
                    while (i < init.length() &&
                            (tmp[i] >= '0' && tmp[i] <= '9' || tmp[i] == '/')) {
                        tmp2 = tmp2 + tmp[i];
                        ++i;
                    }
                    tmp2 = MakeReverse(tmp2);
                    text = text + tmp2;
                } else {
                    text = text + tmp[i];
                    ++i;
                }
            }
        } catch (Exception e) {
            // Null input makes MakeReverse throw, and the caught path returns the still-null text.
            return text;
        }
        return text;
    }
    
}
