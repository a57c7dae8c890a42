/*
 * Runs an Android activity that shows a list of promoted games, backed either by a packed data
 * asset shipped with the app or by downloaded mix XML files with images on storage. Initialize
 * calls readAndParseURLs, which finds the asset whose name starts with "dataIGP", reads its
 * chapter table and header chapter through the shared readCursor into static tables, and builds
 * one GameInfo per game with URLs taken from app properties. loadResources is then called with
 * item types -1 to 8 to create the bitmap lists, reopen the file, load strings and images chapter
 * by chapter, switch to a downloaded mix (type 7), and close the file. The activity lays out the
 * welcome or more-game views, builds the list adapter on its first window focus, and turns touches
 * into closing or opening the operator page. Nearly all state is static, shared by every instance
 * and kept for the life of the process, and each read helper moves readCursor, so a chapter must
 * be read in file order from a reset cursor.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.igp.ui.GameInfo;
import app.igp.ui.PackageConstants;

import com.solsatra.android.GloftLBPH.GLUtils.LowProfileListener;
import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.demounlocker.SMS;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity instance owns only its views and adapter; everything parsed or loaded lives in
 * static fields so that setup code can fill it before the activity is created.
 */
public class IGP extends Activity {

    /**
     * Built in readAndParseURLs as trackingPrefix + trackingCode and passed to every trackEvent
     * call from loadResources.
     */
    public static String trackLabel = "";
    public static float screenDensity = 1.0F;
    /**
     * Set to true only at the very end of readAndParseURLs when at least one item is enabled;
     * every failed check on the way sets it to false and returns.
     */
    public static boolean available;
    public static AssetManager assetManager;
    public static boolean operatorEnabled;
    public static Typeface arabicFont;
    /**
     * Starts as the URL-OPERATOR value and, when both operator and template are enabled, gets a
     * "&ctg=" suffix; getFullPageURL returns it for any index past the game items.
     */
    public static String operatorUrl = "";
    public static boolean listReady;
    /**
     * Replaced by the name of the first asset whose name starts with "dataIGP"; openDataIGP and
     * readDataIGP both open this name.
     */
    public static String dataFileName = "dataIGP";
    public static boolean sfrProfile;
    /**
     * Number of entries in dataOffsets, read from the first two bytes of the data file; with N
     * offsets only chapters 0 to N-2 can be read, because each chapter ends where the next begins.
     */
    public static int dataIndexCount;
    /**
     * Number of images loadResources case 2 reads from chapter 2; that case stores entries 0 and
     * 1, so it expects at least two.
     */
    public static int welcomeImageCount;
    public static boolean europeanProfile;
    /**
     * Byte offsets of each chapter relative to the end of the file header; cleared together with
     * dataCache and dataIndexCount by closeDataIGP.
     */
    public static int[] dataOffsets;
    /**
     * When this equals "720x432", the image loaders read 4-byte length prefixes through
     * readLongImage; for any other value they read 2-byte prefixes through readImage.
     */
    public static String imageResolution;
    public static Activity mainActivity;
    /**
     * When non-null, readDataIGP returns the cached chapter instead of reading the asset;
     * closeDataIGP sets it back to null.
     */
    public static byte[][] dataCache;
    public static boolean welcomeSupported;
    public static Bitmap cachedBitmap;
    public static int screenWidth;
    public static String anonymousCredential;
    public static int screenHeight;
    public static String gameLanguage = "";
    public static String urlTemplate;
    /**
     * For each promo game, how many frame bitmaps it has; sizes the innermost arrays of
     * promoBitmapSlots and the frame list built in loadResources case 4.
     */
    public static int[] promoSlotCounts;
    public static String igpCode = "T1YA";
    public static boolean templateEnabled;
    public static int[] freemiumSlotCounts;
    public static String defaultResolution = "800x480";
    public static boolean redirectMode;
    public static int promoCount;
    /**
     * True while the embedded data is in use; updateIGPData sets it false once a downloaded list
     * with all images is shown. It also chooses the expiry date format and the event id sent from
     * loadResources case 7.
     */
    public static boolean useDefaultMix = true;
    /**
     * Selects the column of the per-language tables, the string block loaded in case 1, and the
     * code added to URLs; must be below languageCodes.length where those arrays are indexed.
     */
    public static int languageIndex;
    public static int freemiumCount;
    public static String displayGameNames = "";
    public static String[] promoGames;
    public static int html5Count;
    public static String displayGameNamesNew = "";
    public static String[] freemiumGames;
    public static int html5ItemIndex;
    public static String[] gamePackageIds;
    public static String[] html5Games;
    public static int promoDynamicClickCount;
    public static int totalGameCount;
    public static String[] stringTable;
    public static int freemiumDynamicClickCount;
    public static short[] stringOffsets;
    public static String pendingWapshopUrl = "";
    /**
     * Shared read position for readInt, readLong, readHeaderList and the image readers; each call
     * moves it forward, so callers reset it to 0 before parsing a chapter and must read fields in
     * exactly the order they appear.
     */
    public static int readCursor;
    public static Bitmap welcomeBitmapBack;
    /**
     * Chooses the welcome layouts, the "WDIGP" rather than "DIGP" tracking prefix, the hidden
     * close button and moving the task to the back on Back; readAndParseURLs only ever clears it.
     */
    public static boolean welcomeMode;
    public static Bitmap welcomeBitmapFront;
    public static boolean hasLayeredBitmap;
    /**
     * promoBitmapIndex[game][language] is an index into the icon pool of chapter 4.
     */
    public static int[][] promoBitmapIndex;
    /**
     * promoBitmapSlots[game][language][slot] is an index into the frame pool of chapter 4; slot
     * runs from 0 to promoSlotCounts[game] - 1.
     */
    public static int[][][] promoBitmapSlots;
    /**
     * Pool sizes: readAndParseURLs keeps the largest index seen and adds one, so these are how
     * many icons or frames loadResources reads.
     */
    public static int maxPromoBitmapIndex;
    public static int maxPromoSlotIndex;
    public static int[][] freemiumBitmapIndex;
    public static int[][][] freemiumBitmapSlots;
    public static int maxFreemiumBitmapIndex;
    public static int maxFreemiumSlotIndex;
    public static int[][] html5BitmapIndex;
    public static int maxHtml5BitmapIndex;
    /**
     * Count of promo and freemium items parseSplash has enabled; each new count is also the
     * two-digit number placed in that item's "&ctg=" suffix, and readAndParseURLs rejects the data
     * when both stay zero.
     */
    public static int promoCtgClickCount;
    public static int freemiumCtgClickCount;
    public static String operatorAddress = "";
    /**
     * Icons, thumbnails and banners are appended in gameItems order when loadResources runs types
     * 3, 4 and 5 in turn, or when updateIGPData rebuilds them from files; frameBitmaps only gets
     * lists for non-HTML5 items.
     */
    public static ArrayList<Bitmap> thumbnailBitmaps;
    public static ArrayList<Bitmap> iconBitmaps;
    public static String[][] gameDescriptions;
    public static ArrayList<Bitmap> bannerBitmaps;
    public static ArrayList<ArrayList<Bitmap>> frameBitmaps;
    public static Bitmap extraBitmap;
    public static boolean enabledFlag = true;
    public static Bitmap welcomePageBitmap;
    public static String extraText = "";
    public static Bitmap welcomePagePressedBitmap;
    /**
     * Picks the portrait or landscape layout and orientation in onCreate and the sizing branch in
     * onWindowFocusChanged; in landscape onResume also re-requests orientation.
     */
    public static boolean isPortrait;
    public static Bitmap welcomeButtonBitmap;
    /**
     * Set by closeActivity and cleared in onCreate; while it is true Back, key-up and touch
     * handlers do nothing, so a second close cannot run.
     */
    public static boolean closing;
    public static Bitmap welcomeButtonPressedBitmap;
    /**
     * Chooses between the two source values sent by loadResources case 7 and is cleared after
     * first use; onCreate also resets it to false.
     */
    public static boolean sendFirstEvent;
    public static Bitmap moreGameBackgroundBitmap;
    /**
     * Ensures the adapter and list layout are built only on the first focus change after onCreate,
     * which resets it.
     */
    public static boolean focusHandled;
    public static Bitmap moreGameBackgroundPressedBitmap;
    /**
     * True from Initialize until closeActivity; read through IS_RUNNING.
     */
    public static boolean running;
    public static Bitmap moreGameBitmap;
    public static Context appContext;
    public static Bitmap moreGameLayeredBitmap;
    public static String trackingCode = "";
    /**
     * In the embedded build, HTML5 items come first, then promo, then freemium; an item's position
     * here is the index getFullPageURL and getBazaarStoreURL expect.
     */
    public static ArrayList<GameInfo> gameItems;
    public static String versionString = "";
    public static int[][] extraIndexTable;
    public static String trackingPrefix = "";
    public static boolean[] extraFlags;
    /**
     * Language names read from the header chapter; languageCodes is built as a copy of the same
     * strings, so a name doubles as the code sent in URLs.
     */
    public static String[] languageNames = new String[0];
    public static String[] languageCodes = new String[0];

    /**
     * initGenericIndex numbers these 0 to 39 in declaration order; they are positions in
     * stringTable, aliased by the named ids below.
     */
    public static int genericIndex0;
    public static int genericIndex1;
    public static int genericIndex2;
    public static int genericIndex3;
    public static int genericIndex4;
    public static int genericIndex5;
    public static int genericIndex6;
    public static int genericIndex7;
    public static int genericIndex8;
    public static int genericIndex9;
    public static int genericIndex10;
    public static int genericIndex11;
    public static int genericIndex12;
    public static int genericIndex13;
    public static int genericIndex14;
    public static int genericIndex15;
    public static int genericIndex16;
    public static int genericIndex17;
    public static int genericIndex18;
    public static int genericIndex19;
    public static int genericIndex20;
    public static int genericIndex21;
    public static int genericIndex22;
    public static int genericIndex23;
    public static int genericIndex24;
    public static int genericIndex25;
    /**
     * Position 26 in the sequence; onWindowFocusChanged shows this string on the back-to-game
     * label.
     */
    public static int backToGameTextIndex;
    public static int genericIndex27;
    public static int genericIndex28;
    public static int genericIndex29;
    public static int genericIndex30;
    public static int genericIndex31;
    public static int genericIndex32;
    public static int genericIndex33;
    public static int genericIndex34;
    public static int genericIndex35;
    public static int genericIndex36;
    public static int genericIndex37;
    public static int genericIndex38;
    public static int genericIndex39;

    // Named string-table slots, set by initGenericIndex.
    public static int premiumHintStringId, freemiumHintStringId, html5HintStringId, buyGameTextIndex, getGameTextIndex;
    public static int alreadyInstalledTextIndex, confirmTextIndex, secondaryTextIndex, noSimCardTextIndex;
    public static int noConnectionTitleIndex, noConnectionTextIndex, resultErrorTextIndex, resultErrorDetailIndex;
    public static int hintDefaultTextIndex, hintTextIndex, timeOutTextIndex, stringIndexTimeOutMessage, stringIndexTimeOutTitle;
    public static int okButtonTextIndex, stringIndexOk, settingsButtonTextIndex, stringIndexSettings, buyLabelTextIndex, buyButtonTextIndex;
    public static int sizeStrId, priceLabelStrId, priceValueStrId, noteTitleStrId, noteTextStrId, cancelStrId, downloadNowStrId;
    // Per-game names follow the generic strings: gameNameStrId + game index.
    public static int gameNameStrId;
    public static String userAgent;
    public static int[][] resolutionList;
    public static boolean[] resolutionAvailable;
    // Last path segment of the mix feed address.
    public static String XHDPI = "xhdpi";
    public static String[][] gameLocaleTexts;
    public static int gameSlotCount;
    // Screen type sent with purchases and downloads: trackingPrefix.
    public static String buyTag = "DIGP";
    /**
     * readAndParseURLs sets this and buyTag to the same trackingPrefix value.
     */
    public static String igpType = "DIGP";
    public static Bitmap backgroundMaskBitmap;

    /**
     * Created once in onWindowFocusChanged and re-attached to gameListView in onResume.
     */
    public IGPGameItem gameAdapter;
    public Button closeButton;
    public IGPListView gameListView;
    public ImageView moreGameBackground;
    public ImageView moreGameImage;
    public ImageView welcomeBackground;
    public ImageView welcomeButton;
    public TextView backToGameText;
    public LinearLayout welcomeLayout = null;
    public LinearLayout welcomeMoreGameLayout = null;
    public LinearLayout moreGameLayout = null;
    public LinearLayout moreGameContainer = null;
    public LinearLayout listLayout = null;
    public RelativeLayout backToGameLayout = null;

    public static boolean IS_RUNNING() {
        return running;
    }

    /**
     * Counts items whose enabled flag is set; parseSplash sets it only for items whose URL passes
     * checkURL, so a game list with three entries and one rejected URL yields 2. gameItems must
     * already be built.
     */
    public static int getPagesCount() {
        int count = 0;
        for (int i = 0; i < gameItems.size(); i++) {
            if (gameItems.get(i).enabled) {
                count++;
            }
        }
        return count;
    }

    /**
     * Must run before anything else here: it stores the context used by getAppProperty and the
     * screen size used to size list rows, then parses the data file.
     */
    public static void Initialize(Context context, int width, int height) {
        running = true;
        screenWidth = width;
        screenHeight = height;
        assetManager = context.getAssets();
        IGP.appContext = context;
        // readAndParseURLs only grows these maxima by comparison and parseSplash only increments
        // the click counters, so they are zeroed first or a second call would carry over old
        // values.
        maxPromoBitmapIndex = 0;
        maxPromoSlotIndex = 0;
        maxFreemiumBitmapIndex = 0;
        maxFreemiumSlotIndex = 0;
        maxHtml5BitmapIndex = 0;
        arabicFont = null;
        promoCtgClickCount = 0;
        freemiumCtgClickCount = 0;
        // -1 means no HTML5 item has been placed; updateIGPData sets it to the position of the
        // last HTML5 item it adds.
        html5ItemIndex = -1;
        // Becomes the suffix of trackLabel, for example "DIGP254" outside welcome mode.
        trackingCode = "254";
        readAndParseURLs();
        int count = promoCount;
        SMS.stateInitIGP();
        if (promoGames != null) {
            SMS.setPromoList(promoGames);
        }
        SMS.SetIGPOptimize(false);
        // Cleared after parsing; getRedirLink reloads URL-TEMPLATE-GAME whenever it is handed a
        // null or empty template.
        urlTemplate = null;
        IGPUtils.GetGLGameInstalled(context);
        IGPUtils.ResetNewIGPGameShowed();
        System.gc();
    }

    /**
     * Decides which list the next start will show and records its concatenated game names through
     * SetNewIGPGameShowed, or "default" when no downloaded list applies; it also picks the welcome
     * feed values from the first mix file that supplies one.
     */
    public static void saveStateIGP() {
        IGPUtils.GetGLGameInstalled(appContext);
        // getIGPDisplayList appends to these two strings, so they are emptied before the three
        // lists are built.
        displayGameNamesNew = "";
        displayGameNames = "";
        String[] welcomeFeed = new String[]{"", "", ""};
        ArrayList<GameInfo> oldList = getIGPDisplayList("IGPOldMix.xml", false);
        ArrayList<GameInfo> newList = getIGPDisplayList("IGPMixTemp.xml", true);
        // The welcome feed comes from the temp mix only when that mix yields games; otherwise the
        // new mix is tried, then the old one.
        if (newList.size() > 0) {
            welcomeFeed = IGPDownloadOnlineMix.getWelcomeDisplayIGPMix(IGPDownloadOnlineMix.ReadIGPMix("IGPMixTemp.xml"));
        }

        if (newList.size() == 0) {
            newList = getIGPDisplayList("IGPNewMix.xml", true);
            if (newList.size() > 0) {
                welcomeFeed = IGPDownloadOnlineMix.getWelcomeDisplayIGPMix(IGPDownloadOnlineMix.ReadIGPMix("IGPNewMix.xml"));
            }
        }

        if (welcomeFeed[0].equals("") && oldList.size() > 0) {
            welcomeFeed = IGPDownloadOnlineMix.getWelcomeDisplayIGPMix(IGPDownloadOnlineMix.ReadIGPMix("IGPOldMix.xml"));
        }

        // With no feed from any mix file, the feed becomes "embedded" with two empty values.
        if (welcomeFeed[0].equals("")) {
            welcomeFeed[0] = "embedded";
            welcomeFeed[1] = "";
            welcomeFeed[2] = "";
        }

        IGPUtils.setWelcomeDisplayFeedValue(welcomeFeed);
        boolean hasConnectivity = IGPUtils.HasConnectivity();
        String gamesShowed = "default";
        // Online, the new list decides; offline, the old one does. For example, online with empty
        // temp and new lists, "default" is recorded even if the old list has games.
        if (!hasConnectivity && oldList.size() == 0 || hasConnectivity && newList.size() == 0) {
            IGPUtils.SetNewIGPGameShowed("default");
            return;
        }

        // a list counts only when all its images are on storage
        boolean complete = allImagesStored(newList);

        String names;
        ArrayList<GameInfo> displayList = oldList;
        if (complete) {
            names = displayGameNamesNew;
            displayList = newList;
        } else {
            complete = allImagesStored(oldList);

            if (complete) {
                names = displayGameNames;
            } else {
                names = "";
            }
        }

        // gamesShowed keeps "default" only when the default mix is in use, names is empty, the
        // chosen list is complete and it differs from the default mix by Compare2DefaultIGPMix;
        // any other combination takes names.
        if (!useDefaultMix || !names.equals("") || !complete || IGPDownloadOnlineMix.Compare2DefaultIGPMix(displayList)) {
            gamesShowed = names;
        }

        // An empty name string, which happens when neither list has all its images, records
        // nothing at all.
        if (!gamesShowed.equals("")) {
            IGPUtils.SetNewIGPGameShowed(gamesShowed);
        }
    }

    /**
     * Maps a language code to its position in the data file's language list, after turning aliases
     * into the names the file uses (for example "BR" becomes "BZ" and "ES" becomes "SP"); returns
     * 0, the first language, when the file or the name is missing.
     */
    public static int getIGPLangIndex(String lang) {
        if (lang.equalsIgnoreCase("LATAM")) {
            lang = "SP_LATAM";
        }

        if (lang.equalsIgnoreCase("ES_LATAM")) {
            lang = "SP_LATAM";
        }

        if (lang.equalsIgnoreCase("BR")) {
            lang = "BZ";
        }

        if (lang.equalsIgnoreCase("ES")) {
            lang = "SP";
        }

        if (lang.equalsIgnoreCase("SC")) {
            lang = "ZH-SC";
        }

        if (lang.equalsIgnoreCase("ZH") || lang.equalsIgnoreCase("ZT")) {
            lang = "ZH-TW";
        }

        // Takes the asset manager from the wrapper's activity rather than from Initialize, so this
        // can run before Initialize.
        assetManager = UtilsWrapper.getActivity().getAssets();
        boolean found = false;
        try {
            // The first asset name starting with "dataIGP" in AssetManager.list order is used;
            // openDataIGP reloads the chapter table for it.
            List<String> files = Arrays.asList(assetManager.list(""));
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).startsWith("dataIGP")) {
                        dataFileName = files.get(i);
                        openDataIGP();
                        found = true;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        if (!found) {
            return 0;
        }

        // In chapter 0 a 2-byte field precedes the language list, so it is read and dropped before
        // readHeaderList.
        readCursor = 0;
        byte[] data = readDataIGP(0);
        readInt(data);
        String[] names = readHeaderList(data);
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(lang)) {
                    // On a match the normalized name is also handed to IGPDownloadOnlineMix as its
                    // fallback language, and the file is closed with the cursor reset.
                    IGPDownloadOnlineMix.fallbackLanguage = lang;
                    readCursor = 0;
                    closeDataIGP();
                    return i;
                }
            }
        }

        readCursor = 0;
        closeDataIGP();
        return 0;
    }

    /**
     * Parses the header chapter into the language and game tables, checks the URL properties,
     * builds gameItems and decides availability; the long run of reads must follow the file layout
     * field by field because all of them share readCursor.
     */
    public static void readAndParseURLs() {
        try {
            assetManager = UtilsWrapper.getActivity().getAssets();
            List<String> files = Arrays.asList(assetManager.list(""));
            boolean found = false;
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).startsWith("dataIGP")) {
                        dataFileName = files.get(i);
                        openDataIGP();
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                available = false;
                return;
            }

            // Chapter 0 layout: a 2-byte field, the language list, five length-prefixed strings,
            // another 2-byte field, the welcome image count, the layered flag, another string, the
            // resolution string, one more 2-byte field, then the welcome flag.
            byte[] data = readDataIGP(0);
            readInt(data);
            languageNames = readHeaderList(data);
            languageCodes = getLanguageCode();
            // Each of these strings is built and discarded; only the cursor advance by its length
            // matters.
            int size = readInt(data);
            new String(data, readCursor, size);
            readCursor += size;
            size = readInt(data);
            new String(data, readCursor, size);
            readCursor += size;
            size = readInt(data);
            new String(data, readCursor, size);
            readCursor += size;
            size = readInt(data);
            new String(data, readCursor, size);
            readCursor += size;
            size = readInt(data);
            new String(data, readCursor, size);
            readCursor += size;
            readInt(data);
            welcomeImageCount = readInt(data);
            // A stored value of 1 means true; any other value means false.
            hasLayeredBitmap = readInt(data) == 1;
            size = readInt(data);
            new String(data, readCursor, size);
            readCursor += size;
            size = readInt(data);
            imageResolution = new String(data, readCursor, size);
            readCursor += size;
            readInt(data);
            welcomeSupported = readInt(data) == 1;

            // After the HTML5 list come one icon index per game per language, game by game;
            // readHeaderList returns null for a zero count, and then none of these indices are
            // read.
            html5Games = readHeaderList(data);
            if (html5Games != null) {
                html5BitmapIndex = new int[html5Games.length][];
                for (int i = 0; i < html5Games.length; i++) {
                    html5BitmapIndex[i] = new int[languageCodes.length];
                }

                for (int i = 0; i < html5Games.length; i++) {
                    for (int j = 0; j < languageCodes.length; j++) {
                        html5BitmapIndex[i][j] = readInt(data);
                        if (maxHtml5BitmapIndex < html5BitmapIndex[i][j]) {
                            maxHtml5BitmapIndex = html5BitmapIndex[i][j];
                        }
                    }
                }

                // Turns the largest index into the pool size: indices 0, 2 and 1 give a pool of 3
                // icons.
                ++maxHtml5BitmapIndex;
            }

            // Promo layout: the name list, one slot count per game, then for each game its icon
            // index per language followed by slotCount frame indices per language. With 2
            // languages and a game of 3 slots, that game reads 2 icon values then 6 frame values.
            promoGames = readHeaderList(data);
            if (promoGames != null) {
                promoSlotCounts = new int[promoGames.length];
                for (int i = 0; i < promoGames.length; i++) {
                    promoSlotCounts[i] = readInt(data);
                }

                promoBitmapIndex = new int[promoGames.length][];
                promoBitmapSlots = new int[promoGames.length][][];
                for (int i = 0; i < promoGames.length; i++) {
                    promoBitmapIndex[i] = new int[languageCodes.length];
                    promoBitmapSlots[i] = new int[languageCodes.length][];
                }

                // The slot arrays are allocated before any value is read, because the reading loop
                // below fills them game by game.
                for (int j = 0; j < languageCodes.length; j++) {
                    for (int i = 0; i < promoGames.length; i++) {
                        promoBitmapSlots[i][j] = new int[promoSlotCounts[i]];
                    }
                }

                for (int i = 0; i < promoGames.length; i++) {
                    for (int j = 0; j < languageCodes.length; j++) {
                        promoBitmapIndex[i][j] = readInt(data);
                        if (maxPromoBitmapIndex < promoBitmapIndex[i][j]) {
                            maxPromoBitmapIndex = promoBitmapIndex[i][j];
                        }
                    }

                    for (int j = 0; j < languageCodes.length; j++) {
                        for (int k = 0; k < promoSlotCounts[i]; k++) {
                            promoBitmapSlots[i][j][k] = readInt(data);
                            if (maxPromoSlotIndex < promoBitmapSlots[i][j][k]) {
                                maxPromoSlotIndex = promoBitmapSlots[i][j][k];
                            }
                        }
                    }
                }

                ++maxPromoBitmapIndex;
                ++maxPromoSlotIndex;
            }

            // Freemium data follows the promo data with the same layout and the same rules.
            freemiumGames = readHeaderList(data);
            if (freemiumGames != null) {
                freemiumSlotCounts = new int[freemiumGames.length];
                for (int i = 0; i < freemiumGames.length; i++) {
                    freemiumSlotCounts[i] = readInt(data);
                }

                freemiumBitmapIndex = new int[freemiumGames.length][];
                freemiumBitmapSlots = new int[freemiumGames.length][][];
                for (int i = 0; i < freemiumGames.length; i++) {
                    freemiumBitmapIndex[i] = new int[languageCodes.length];
                    freemiumBitmapSlots[i] = new int[languageCodes.length][];
                }

                for (int j = 0; j < languageCodes.length; j++) {
                    for (int i = 0; i < freemiumGames.length; i++) {
                        freemiumBitmapSlots[i][j] = new int[freemiumSlotCounts[i]];
                    }
                }

                for (int i = 0; i < freemiumGames.length; i++) {
                    for (int j = 0; j < languageCodes.length; j++) {
                        freemiumBitmapIndex[i][j] = readInt(data);
                        if (maxFreemiumBitmapIndex < freemiumBitmapIndex[i][j]) {
                            maxFreemiumBitmapIndex = freemiumBitmapIndex[i][j];
                        }
                    }

                    for (int j = 0; j < languageCodes.length; j++) {
                        for (int k = 0; k < freemiumSlotCounts[i]; k++) {
                            freemiumBitmapSlots[i][j][k] = readInt(data);
                            if (maxFreemiumSlotIndex < freemiumBitmapSlots[i][j][k]) {
                                maxFreemiumSlotIndex = freemiumBitmapSlots[i][j][k];
                            }
                        }
                    }
                }

                ++maxFreemiumBitmapIndex;
                ++maxFreemiumSlotIndex;
            }

            // The file is closed after the header, which drops the chapter table; loadResources(0)
            // must reopen it before any other chapter is read.
            closeDataIGP();
        } catch (Exception e) {
            available = false;
            e.printStackTrace();
            return;
        }

        initGenericIndex();

        try {
            // Condition 7 makes checkURL require a non-empty value that is neither "DEL", "NO" nor
            // "0"; a failing template disables the whole feature.
            urlTemplate = getAppProperty("URL-TEMPLATE-GAME");
            if (!checkURL(urlTemplate, 7)) {
                available = false;
                return;
            }

            urlTemplate = urlTemplate.trim();
            redirectMode = true;
            templateEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in a local because it is passed as the template for HTML5 items, whose URL is cut
        // from the segment between "&game_type=" and "&ver=".
        String operatorProperty = null;

        try {
            // If the property is null, trim throws, and the catch below leaves the operator fields
            // as they were.
            operatorProperty = getAppProperty("URL-OPERATOR").trim();
            if (checkURL(operatorProperty, 7)) {
                operatorAddress = operatorProperty;
                operatorUrl = operatorProperty;
                operatorEnabled = true;
            } else {
                operatorEnabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Items are numbered across all three lists while the last constructor argument restarts
        // at 1 in each list: with 1 HTML5 and 3 promo games, the promo items get global indices 1
        // to 3 and freemium starts at 4.
        gameItems = new ArrayList<>();
        if (html5Games != null) {
            for (int i = 0; i < html5Games.length; ++i) {
                // The third constructor argument and parseSplash's gameType use the same codes: 2
                // for HTML5, 1 for promo and 0 for freemium.
                GameInfo info = new GameInfo(html5Games[i], i, 2, "" + (i + 1));
                parseSplash(i, html5Games[i], 7, "IGP-HTML5", operatorProperty, 2, info);
                gameItems.add(info);
            }
        }

        if (promoGames != null) {
            int offset = 0;
            if (html5Games != null) {
                offset = html5Games.length;
            }

            for (int i = 0; i < promoGames.length; ++i) {
                GameInfo info = new GameInfo(promoGames[i], offset + i, 1, "" + (i + 1));
                parseSplash(offset + i, promoGames[i], 7, "IGP-PROMOS", urlTemplate, 1, info);
                gameItems.add(info);
            }
        }

        if (freemiumGames != null) {
            int offset = 0;
            if (html5Games != null) {
                offset = html5Games.length;
            }

            if (promoGames != null) {
                offset += promoGames.length;
            }

            for (int i = 0; i < freemiumGames.length; ++i) {
                GameInfo info = new GameInfo(freemiumGames[i], offset + i, 0, "" + (i + 1));
                parseSplash(offset + i, freemiumGames[i], 7, "IGP-FREEMIUM", urlTemplate, 0, info);
                gameItems.add(info);
            }
        }

        if (html5Games != null) {
            html5Count = html5Games.length;
        }

        if (promoGames != null) {
            promoCount = promoGames.length;
        }

        if (freemiumGames != null) {
            freemiumCount = freemiumGames.length;
        }

        totalGameCount = html5Count + promoCount + freemiumCount;
        gamePackageIds = PackageConstants.ids;
        boolean welcomeEnabled = false;
        // Welcome mode may stay on only when the IGP-WELCOME property is exactly "1" and the data
        // file's welcome flag is set; this code never turns it on.
        if (getAppProperty("IGP-WELCOME") != null && getAppProperty("IGP-WELCOME").toUpperCase().compareTo("1") == 0) {
            welcomeEnabled = true;
        }

        if (!welcomeEnabled || !welcomeSupported) {
            welcomeMode = false;
        }

        trackingPrefix = welcomeMode ? "WDIGP" : "DIGP";
        buyTag = igpType = trackingPrefix;
        trackLabel = trackingPrefix + trackingCode;
        // The operator page counts as one more entry, so totalGameCount exceeds the item count,
        // and getFullPageURL resolves that index to operatorUrl.
        if (operatorEnabled && templateEnabled) {
            operatorUrl = operatorUrl + "&ctg=";
            operatorUrl += welcomeMode ? "WCCTL" : "CCTL";
            ++totalGameCount;
        }

        // At least one promo or freemium item must have passed parseSplash; HTML5 items never
        // touch these counters.
        if (promoCtgClickCount <= 0 && freemiumCtgClickCount <= 0) {
            available = false;
            return;
        }

        // IGP-VERSION gates the data: "2.5.2" needs no promo games and at least one freemium game,
        // "2.5.2d" needs promo games, "2.5.3" and "2.5.4" add no rule, and any other value, or
        // none, disables the feature.
        versionString = getAppProperty("IGP-VERSION");
        if (versionString == null) {
            available = false;
            return;
        }
        if (versionString.compareTo("2.5.2") == 0) {
            if (promoCount > 0) {
                available = false;
                return;
            }

            if (freemiumCount <= 0) {
                available = false;
                return;
            }
        } else if (versionString.compareTo("2.5.2d") == 0) {
            if (promoCount <= 0) {
                available = false;
                return;
            }
        } else if (versionString.compareTo("2.5.3") != 0 && versionString.compareTo("2.5.4") != 0) {
            available = false;
            return;
        }

        // With no enabled items, available is left as it was rather than set to false.
        if (getPagesCount() > 0) {
            available = true;
        }
    }

    /**
     * Reads the file header: a 2-byte little-endian chapter count followed by one 4-byte
     * little-endian offset per chapter. A count stored as bytes 3 then 0 means 3 offsets. Returns
     * false when the asset cannot be opened or read.
     */
    public static boolean openDataIGP() {
        // Closing first drops any cached chapters and the previous table, so a reopened file never
        // mixes with old offsets.
        closeDataIGP();
        boolean opened = false;
        try {
            InputStream stream = assetManager.open(dataFileName);
            dataIndexCount = stream.read() & 255;
            dataIndexCount += (stream.read() & 255) << 8;
            dataOffsets = new int[dataIndexCount];
            for (int i = 0; i < dataIndexCount; ++i) {
                dataOffsets[i] = stream.read() & 255;
                dataOffsets[i] += (stream.read() & 255) << 8;
                dataOffsets[i] += (stream.read() & 255) << 16;
                dataOffsets[i] += (stream.read() & 255) << 24;
            }

            stream.close();
            opened = true;
        } catch (Exception ignored) {
        }

        return opened;
    }

    public static void closeDataIGP() {
        dataOffsets = null;
        dataCache = null;
        dataIndexCount = 0;
        System.gc();
    }

    /**
     * Returns the bytes of one chapter, or null when the chapter is out of range or empty. Data
     * starts after the 2 + 4 × count header bytes: with count 3 and offsets 0, 100 and 250,
     * chapter 1 skips 14 + 100 bytes and reads 150.
     */
    public static byte[] readDataIGP(int chapter) {
        byte[] data = null;
        if (chapter >= 0 && chapter < dataIndexCount - 1) {
            int size = dataOffsets[chapter + 1] - dataOffsets[chapter];
            if (size == 0) {
                return null;
            }

            // With a cache present the asset is not read; closeDataIGP is what clears it.
            if (dataCache != null) {
                return dataCache[chapter];
            }

            try {
                InputStream dataStream = assetManager.open(dataFileName);
                dataStream.skip(dataIndexCount * 4 + 2 + dataOffsets[chapter]);
                data = new byte[size];

                // read may return fewer bytes than asked, so it loops until the chapter is filled
                // or the stream ends.
                for (int remaining = size; remaining > 0; ) {
                    int read = dataStream.read(data, size - remaining, remaining);
                    if (read < 0) {
                        break;
                    }
                    remaining -= read;
                }

                dataStream.close();
            } catch (Exception ignored) {
            }
        }

        return data;
    }

    /**
     * Reads two bytes as an unsigned little-endian value from 0 to 65535 despite the name: bytes
     * 0x34 then 0x12 give 0x1234, which is 4660. A null or empty array returns 0 without moving
     * the cursor.
     */
    public static int readInt(byte[] source) {
        if (source != null && source.length > 0) {
            int ptr = readCursor;
            readCursor = ptr + 1;
            int n = source[ptr] & 255;
            ptr = readCursor;
            readCursor = ptr + 1;
            return n + ((source[ptr] & 255) << 8);
        } else {
            return 0;
        }
    }

    /**
     * Reads four bytes little-endian; a top byte of 0x80 or more gives a negative int. Unlike
     * readInt it has no null check.
     */
    public static int readLong(byte[] source) {
        int ptr = readCursor;
        readCursor = ptr + 1;
        int n = source[ptr] & 255;
        ptr = readCursor;
        readCursor = ptr + 1;
        n += (source[ptr] & 255) << 8;
        ptr = readCursor;
        readCursor = ptr + 1;
        n += (source[ptr] & 255) << 16;
        ptr = readCursor;
        readCursor = ptr + 1;
        return n + ((source[ptr] & 255) << 24);
    }

    /**
     * Copies a blob stored as a 2-byte length followed by that many bytes and moves the cursor
     * past it.
     */
    public static byte[] getImageBytes(byte[] source) {
        int size = readInt(source);
        byte[] dest = new byte[size];
        System.arraycopy(source, readCursor, dest, 0, size);
        readCursor += size;
        return dest;
    }

    /**
     * Same as getImageBytes but with a 4-byte length, used for the "720x432" image set.
     */
    public static byte[] getImageLongBytes(byte[] source) {
        int size = readLong(source);
        byte[] dest = new byte[size];
        System.arraycopy(source, readCursor, dest, 0, size);
        readCursor += size;
        return dest;
    }

    /**
     * Reads a 2-byte count and that many length-prefixed strings decoded with the platform default
     * charset; a count of 0 returns null after the cursor has moved two bytes, and callers treat
     * null as an empty list.
     */
    public static String[] readHeaderList(byte[] source) {
        int counts = readInt(source);
        if (counts <= 0) {
            return null;
        } else {
            String[] datas = new String[counts];

            for (int i = 0; i < counts; ++i) {
                int size = readInt(source);
                datas[i] = new String(source, readCursor, size);
                readCursor += size;
            }

            return datas;
        }
    }

    /**
     * Decodes the next 2-byte-prefixed blob; a null chapter makes the copy throw, and that or any
     * other exception yields null with the cursor possibly already moved.
     */
    public static Bitmap readImage(byte[] source) {
        Bitmap bitmap;
        try {
            byte[] bytes = getImageBytes(source);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    public static Bitmap readImageFromInputStream(InputStream inputStream) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Same as readImage with a 4-byte length, but exceptions here reach the caller instead of
     * becoming null.
     */
    public static Bitmap readLongImage(byte[] source) {
        byte[] bytes = getImageLongBytes(source);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Returns "" when no string table is loaded or the index is out of range; French strings pass
     * through IGPUtils.normalize.
     */
    public static String getIGPString(int index) {
        if (stringTable != null && index >= 0 && index < stringTable.length) {
            if (IsLanguage("AR") && !IsSupportAR()) {
                return Farsi.Convert("" + stringTable[index]);
            }

            if (IsLanguage("FR")) {
                return IGPUtils.normalize(stringTable[index]);
            }

            return "" + stringTable[index];
        }

        return "";
    }

    /**
     * Drops the string table and every loaded bitmap reference; the bitmaps in the three image
     * lists are recycled through ReleaseImageData first.
     */
    public static void unloadResources() {
        stringOffsets = null;
        stringTable = null;
        ReleaseImageData();
        extraBitmap = null;
        welcomePageBitmap = null;
        welcomePagePressedBitmap = null;
        welcomeButtonBitmap = null;
        welcomeButtonPressedBitmap = null;
        moreGameBackgroundBitmap = null;
        moreGameBackgroundPressedBitmap = null;
        moreGameBitmap = null;
        moreGameLayeredBitmap = null;
        cachedBitmap = null;
    }

    public static void setGameLanguage(String language) {
        gameLanguage = language;
    }

    /**
     * Adds the "anonymous:" prefix unless the value already contains "anonymous": "abc" is stored
     * as "anonymous:abc", while "anonymous:abc" is kept as is.
     */
    public static void setAnonymousCredential(String credential) {
        anonymousCredential = credential == null || !credential.contains("anonymous") ? "anonymous:" + credential : credential;
    }

    public static String getAnonymousCredential() {
        return anonymousCredential;
    }

    /**
     * Numbers the 40 generic string slots 0 to 39 and maps the named ids onto them, with several
     * names sharing one slot (slot 6, slot 7 and slot 15 each have more than one name). Per-game
     * names start at 40, so the third game's name is at gameNameStrId + 2 = 42.
     */
    public static void initGenericIndex() {
        genericIndex0 = 0;
        genericIndex1 = 0 + 1;
        genericIndex2 = genericIndex1 + 1;
        genericIndex3 = genericIndex2 + 1;
        genericIndex4 = genericIndex3 + 1;
        genericIndex5 = genericIndex4 + 1;
        genericIndex6 = genericIndex5 + 1;
        genericIndex7 = genericIndex6 + 1;
        genericIndex8 = genericIndex7 + 1;
        genericIndex9 = genericIndex8 + 1;
        genericIndex10 = genericIndex9 + 1;
        genericIndex11 = genericIndex10 + 1;
        genericIndex12 = genericIndex11 + 1;
        genericIndex13 = genericIndex12 + 1;
        genericIndex14 = genericIndex13 + 1;
        genericIndex15 = genericIndex14 + 1;
        genericIndex16 = genericIndex15 + 1;
        genericIndex17 = genericIndex16 + 1;
        genericIndex18 = genericIndex17 + 1;
        genericIndex19 = genericIndex18 + 1;
        genericIndex20 = genericIndex19 + 1;
        genericIndex21 = genericIndex20 + 1;
        genericIndex22 = genericIndex21 + 1;
        genericIndex23 = genericIndex22 + 1;
        genericIndex24 = genericIndex23 + 1;
        genericIndex25 = genericIndex24 + 1;
        backToGameTextIndex = genericIndex25 + 1;
        genericIndex27 = backToGameTextIndex + 1;
        genericIndex28 = genericIndex27 + 1;
        genericIndex29 = genericIndex28 + 1;
        genericIndex30 = genericIndex29 + 1;
        genericIndex31 = genericIndex30 + 1;
        genericIndex32 = genericIndex31 + 1;
        genericIndex33 = genericIndex32 + 1;
        genericIndex34 = genericIndex33 + 1;
        genericIndex35 = genericIndex34 + 1;
        genericIndex36 = genericIndex35 + 1;
        genericIndex37 = genericIndex36 + 1;
        genericIndex38 = genericIndex37 + 1;
        genericIndex39 = genericIndex38 + 1;
        premiumHintStringId = genericIndex0;
        freemiumHintStringId = genericIndex1;
        html5HintStringId = genericIndex2;
        buyGameTextIndex = genericIndex3;
        getGameTextIndex = genericIndex4;
        alreadyInstalledTextIndex = genericIndex5;
        confirmTextIndex = okButtonTextIndex = stringIndexOk = genericIndex6;
        secondaryTextIndex = settingsButtonTextIndex = stringIndexSettings = genericIndex7;
        noSimCardTextIndex = genericIndex8;
        noConnectionTitleIndex = genericIndex9;
        noConnectionTextIndex = genericIndex10;
        resultErrorTextIndex = genericIndex11;
        resultErrorDetailIndex = genericIndex12;
        hintDefaultTextIndex = genericIndex13;
        hintTextIndex = genericIndex14;
        timeOutTextIndex = stringIndexTimeOutMessage = genericIndex15;
        stringIndexTimeOutTitle = genericIndex16;
        buyLabelTextIndex = genericIndex17;
        buyButtonTextIndex = genericIndex18;
        sizeStrId = genericIndex19;
        priceLabelStrId = genericIndex20;
        priceValueStrId = genericIndex21;
        noteTitleStrId = genericIndex22;
        noteTextStrId = genericIndex23;
        cancelStrId = genericIndex24;
        downloadNowStrId = genericIndex25;
        gameNameStrId = genericIndex39 + 1;
        if (promoGames != null && promoGames.length - 1 > 0) {
            int length = promoGames.length;
        }

        if (freemiumGames != null && freemiumGames.length - 1 > 0) {
            int length = freemiumGames.length;
        }
    }

    /**
     * The native tracker is optional: a missing native library and any exception are swallowed, so
     * a tracking failure does not interrupt loading.
     */
    public static void trackEvent(int adCode, int responseNb, String trackLabel, String accessory, int shift, int rawId, int cacheSize, int fileSize) {
        try {
            nativeTrackEvent(adCode, responseNb, trackLabel, accessory, shift, rawId, cacheSize, fileSize);
        } catch (UnsatisfiedLinkError e) {
        } catch (Exception e) {
        }
    }

    /**
     * Counts the entries with mode 0; getIGPDisplayList uses this as the cap for adding mode 1
     * entries.
     */
    public static int getNumGameDisplay(ArrayList<GameInfo> downloadGameItems) {
        int numDownload = 0;
        int temp = 0;

        for (int j = downloadGameItems.size(); temp < j; ++temp) {
            GameInfo info = downloadGameItems.get(temp);
            if (info.mode == 0) {
                ++numDownload;
            }
        }

        return numDownload;
    }

    /**
     * Builds the list to show from one mix file in three passes and appends each chosen name to
     * displayGameNamesNew or displayGameNames, so callers empty those first. An entry past its
     * expiry is skipped only while online. With two mode 0 entries (one installed) and three
     * uninstalled mode 1 entries, the cap is 2: the first pass adds 1, the second adds one mode 1
     * entry, and the third adds the installed mode 0 entry to reach 3.
     */
    public static ArrayList<GameInfo> getIGPDisplayList(String mixName, boolean isNewMix) {
        ArrayList<GameInfo> gameItems = new ArrayList<>();
        ArrayList<GameInfo> parseData = IGPDownloadOnlineMix.ConvertIGPMix2ProfileArray(mixName);
        int numGameToDisplay = getNumGameDisplay(parseData);
        int tempTotal = 0;
        int j = 0;
        // all category 0 games that are not installed
        for (int size = parseData.size(); j < size; ++j) {
            GameInfo info = parseData.get(j);
            // The entry's packageName field is what gets parsed as its expiry timestamp.
            boolean expDateOver = isExpiryDateOver(info.packageName);
            if (info.mode == 0 && !IGPUtils.IsGameAvailable(info) && (!expDateOver || !IGPUtils.HasConnectivity())) {
                gameItems.add(info);
                ++tempTotal;
                if (isNewMix) {
                    displayGameNamesNew = displayGameNamesNew + info.name;
                } else {
                    displayGameNames = displayGameNames + info.name;
                }
            }
        }

        j = 0;
        int n = parseData.size();
        // then category 1 games that are not installed
        while (j < n && tempTotal < numGameToDisplay) {
            GameInfo info = parseData.get(j);
            boolean expDateOver = isExpiryDateOver(info.packageName);
            if (info.mode == 1 && !IGPUtils.IsGameAvailable(info) && (!expDateOver || !IGPUtils.HasConnectivity())) {
                gameItems.add(info);
                if (isNewMix) {
                    displayGameNamesNew = displayGameNamesNew + info.name;
                } else {
                    displayGameNames = displayGameNames + info.name;
                }

                ++tempTotal;
            }

            ++j;
        }

        int m = 0;

        j = parseData.size();
        // fill up to three entries with installed category 0 games
        while (m < j && tempTotal < 3) {
            GameInfo info = parseData.get(m);
            boolean expDateOver = isExpiryDateOver(info.packageName);
            if (info.mode == 0 && IGPUtils.IsGameAvailable(info) && (!expDateOver || !IGPUtils.HasConnectivity())) {
                gameItems.add(info);
                if (isNewMix) {
                    displayGameNamesNew = displayGameNamesNew + info.name;
                } else {
                    displayGameNames = displayGameNames + info.name;
                }

                ++tempTotal;
            }

            ++m;
        }

        return gameItems;
    }

    /**
     * Treats a missing, empty, "null" or all-zero value as never expired. The value is parsed in
     * GMT with the ISO form ending in 'Z' while the default mix is in use and the plain
     * "yyyy-MM-dd HH:mm:ss" form otherwise, retrying the plain form on failure; a value that
     * parses in neither form counts as not expired.
     */
    public static boolean isExpiryDateOver(String dateExpiry) {
        if (dateExpiry != null && !dateExpiry.equals("") && !dateExpiry.equals("null") && !dateExpiry.equals("0000-00-00 00:00:00")) {
            SimpleDateFormat dateFormat;
            if (!useDefaultMix) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            } else {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            }

            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date expiredAt = new Date();

            try {
                expiredAt = dateFormat.parse(dateExpiry);
            } catch (Exception e) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                try {
                    expiredAt = dateFormat.parse(dateExpiry);
                } catch (Exception ignored) {
                    return false;
                }
            }

            return System.currentTimeMillis() > expiredAt.getTime();

        } else {
            return false;
        }
    }

    /**
     * Runs one loading step chosen by itemType: -1 creates the bitmap lists, 0 reopens the data
     * file, 1 loads strings, 2 to 5 load images, 6 passes the language to SMS, 7 switches to a
     * downloaded mix and tracks it, and 8 closes the file. Steps 3 to 5 append to lists that step
     * -1 must have created.
     */
    public static void loadResources(int itemType) {
        // Every step starts from the beginning of its chapter; within one step all reads continue
        // from the shared cursor.
        readCursor = 0;
        switch (itemType) {
            case -1:
                iconBitmaps = new ArrayList<>();
                thumbnailBitmaps = new ArrayList<>();
                frameBitmaps = new ArrayList<>();
                bannerBitmaps = new ArrayList<>();
                break;
            case 0:
                openDataIGP();
                break;
            case 1: {
                // Chapter 1 holds one string block per language, each starting with a 2-byte size
                // that excludes itself, so skipping languageIndex blocks lands on the current
                // language.
                byte[] data = readDataIGP(itemType);

                // skip the string blocks of the preceding languages
                for (int i = 0; i < languageIndex; ++i) {
                    int size = readInt(data);
                    readCursor += size;
                }

                // Inside the block: a 2-byte field that is skipped, the text size, the text bytes,
                // another skipped field, the string count, then count - 1 end offsets; the last
                // string ends at the text size.
                readInt(data);
                int textSize = readInt(data);
                stringTable = new String[textSize];
                byte[] textBytes = new byte[textSize];
                System.arraycopy(data, readCursor, textBytes, 0, textSize);
                readCursor += textSize;
                readInt(data);
                int count = data[readCursor] & 255;
                ++readCursor;
                count |= (data[readCursor] & 255) << 8;
                ++readCursor;
                stringOffsets = new short[count];

                for (int i = 0; i < count - 1; ++i) {
                    int low = data[readCursor] & 255;
                    ++readCursor;
                    stringOffsets[i] = (short) (low + ((data[readCursor] & 255) << 8));
                    ++readCursor;
                }

                stringOffsets[count - 1] = (short) textSize;

                // String i spans from the previous end offset to its own, so offsets 5 and 9 with
                // text size 12 give strings over bytes 0 to 5, 5 to 9 and 9 to 12. Zero-length
                // entries stay null.
                for (int i = 0; i < count; ++i) {
                    int start;
                    if (i == 0) {
                        start = 0;
                    } else {
                        // Masking with 0xFFFF reads the short as unsigned, so offsets above 32767
                        // stay positive.
                        start = stringOffsets[i - 1] & '\uffff';
                    }

                    int length = (stringOffsets[i] & '\uffff') - start;
                    if (length != 0) {
                        try {
                            stringTable[i] = new String(textBytes, start, length, "UTF-8");
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            }
            case 2: {
                // Each pass fetches chapter 2 again, but readCursor is not reset, so the images
                // are read one after another from the same chapter.
                Bitmap[] bitmaps = new Bitmap[welcomeImageCount];

                for (int i = 0; i < welcomeImageCount; ++i) {
                    bitmaps[i] = readImage(readDataIGP(itemType));
                }

                welcomeBitmapBack = bitmaps[0];
                welcomeBitmapFront = bitmaps[1];
                break;
            }
            case 3:
                if (html5Games != null) {
                    for (int i = 0; i < html5Games.length; ++i) {
                        // Chapter 3 holds one banner per HTML5 game, then one thumbnail per game,
                        // then the icon pool; the same sequential reading applies.
                        Bitmap bitmap = imageResolution.equals("720x432") ? readLongImage(readDataIGP(itemType)) : readImage(readDataIGP(itemType));
                        bannerBitmaps.add(bitmap);
                    }

                    for (int i = 0; i < html5Games.length; ++i) {
                        Bitmap bitmap = imageResolution.equals("720x432") ? readLongImage(readDataIGP(itemType)) : readImage(readDataIGP(itemType));
                        thumbnailBitmaps.add(bitmap);
                    }

                    Bitmap[] icons = new Bitmap[maxHtml5BitmapIndex];

                    for (int i = 0; i < maxHtml5BitmapIndex; ++i) {
                        if (imageResolution.equals("720x432")) {
                            icons[i] = readLongImage(readDataIGP(itemType));
                        } else {
                            icons[i] = readImage(readDataIGP(itemType));
                        }
                    }

                    // Each game takes the pool icon its index table names for the current
                    // language, so several games can share one bitmap.
                    for (int i = 0; i < html5Count; ++i) {
                        iconBitmaps.add(icons[html5BitmapIndex[i][languageIndex]]);
                    }
                }
                break;
            case 4:
                // Chapter 4 holds promo banners, thumbnails, the icon pool and then the frame
                // pool. Each game gets one icon and a list of frames picked by its slot indices
                // for the current language: slot indices 2 and 0 pick frames 2 then 0.
                if (promoGames != null) {
                    for (int i = 0; i < promoGames.length; ++i) {
                        Bitmap bitmap = imageResolution.equals("720x432") ? readLongImage(readDataIGP(itemType)) : readImage(readDataIGP(itemType));
                        bannerBitmaps.add(bitmap);
                    }

                    for (int i = 0; i < promoGames.length; ++i) {
                        Bitmap bitmap = imageResolution.equals("720x432") ? readLongImage(readDataIGP(itemType)) : readImage(readDataIGP(itemType));
                        thumbnailBitmaps.add(bitmap);
                    }

                    Bitmap[] icons = new Bitmap[maxPromoBitmapIndex];
                    Bitmap[] frames = new Bitmap[maxPromoSlotIndex];

                    for (int i = 0; i < maxPromoBitmapIndex; ++i) {
                        if (imageResolution.equals("720x432")) {
                            icons[i] = readLongImage(readDataIGP(itemType));
                        } else {
                            icons[i] = readImage(readDataIGP(itemType));
                        }
                    }

                    for (int i = 0; i < maxPromoSlotIndex; ++i) {
                        if (imageResolution.equals("720x432")) {
                            frames[i] = readLongImage(readDataIGP(itemType));
                        } else {
                            frames[i] = readImage(readDataIGP(itemType));
                        }
                    }

                    for (int i = 0; i < promoCount; ++i) {
                        iconBitmaps.add(icons[promoBitmapIndex[i][languageIndex]]);
                        ArrayList<Bitmap> list = new ArrayList<>();

                        for (int j = 0; j < promoSlotCounts[i]; ++j) {
                            list.add(frames[promoBitmapSlots[i][languageIndex][j]]);
                        }

                        frameBitmaps.add(list);
                    }
                }
                break;
            case 5:
                // Chapter 5 follows the same layout and rules for freemium games.
                if (freemiumGames != null) {
                    for (int i = 0; i < freemiumGames.length; ++i) {
                        Bitmap bitmap = imageResolution.equals("720x432") ? readLongImage(readDataIGP(itemType)) : readImage(readDataIGP(itemType));
                        bannerBitmaps.add(bitmap);
                    }

                    for (int i = 0; i < freemiumGames.length; ++i) {
                        Bitmap bitmap = imageResolution.equals("720x432") ? readLongImage(readDataIGP(itemType)) : readImage(readDataIGP(itemType));
                        thumbnailBitmaps.add(bitmap);
                    }

                    Bitmap[] icons = new Bitmap[maxFreemiumBitmapIndex];
                    Bitmap[] frames = new Bitmap[maxFreemiumSlotIndex];

                    for (int i = 0; i < maxFreemiumBitmapIndex; ++i) {
                        if (imageResolution.equals("720x432")) {
                            icons[i] = readLongImage(readDataIGP(itemType));
                        } else {
                            icons[i] = readImage(readDataIGP(itemType));
                        }
                    }

                    for (int i = 0; i < maxFreemiumSlotIndex; ++i) {
                        if (imageResolution.equals("720x432")) {
                            frames[i] = readLongImage(readDataIGP(itemType));
                        } else {
                            frames[i] = readImage(readDataIGP(itemType));
                        }
                    }

                    for (int i = 0; i < freemiumCount; ++i) {
                        iconBitmaps.add(icons[freemiumBitmapIndex[i][languageIndex]]);
                        ArrayList<Bitmap> list = new ArrayList<>();

                        for (int j = 0; j < freemiumSlotCounts[i]; ++j) {
                            list.add(frames[freemiumBitmapSlots[i][languageIndex][j]]);
                        }

                        frameBitmaps.add(list);
                    }
                }
                break;
            case 6: {
                int count = promoCount;
                SMS.setWrapperLanguage(gameLanguage);
                break;
            }
            case 7: {
                updateIGPData();
                // The event id tells whether the embedded or a downloaded list is shown; the
                // source value is the first-event one only while sendFirstEvent is set.
                int eventId = useDefaultMix ? 234550 : 234549;
                int source;
                if (sendFirstEvent) {
                    sendFirstEvent = false;
                    source = 329967;
                } else {
                    source = 238556;
                }

                trackEvent(51909, eventId, trackLabel, "N/A", 0, 0, source, 216525);
                break;
            }
            case 8:
                closeDataIGP();
                break;
            default:
                break;
        }
    }

    /**
     * Recycles and drops icons and thumbnails; frame lists are recycled and their entries nulled,
     * while the outer frameBitmaps list stays with null entries. Banner bitmaps are not released
     * here.
     */
    public static void ReleaseImageData() {
        if (iconBitmaps != null) {
            int len1 = iconBitmaps.size();
            for (int i = 0; i < len1; ++i) {
                if (iconBitmaps.get(i) != null) {
                    iconBitmaps.get(i).recycle();
                }
                iconBitmaps.set(i, null);
            }

            iconBitmaps = null;
        }

        if (thumbnailBitmaps != null) {
            int len1 = thumbnailBitmaps.size();
            for (int i = 0; i < len1; ++i) {
                if (thumbnailBitmaps.get(i) != null) {
                    thumbnailBitmaps.get(i).recycle();
                }
                thumbnailBitmaps.set(i, null);
            }

            thumbnailBitmaps = null;
        }

        if (frameBitmaps != null) {
            int i = 0;
            for (ArrayList<Bitmap> list : frameBitmaps) {
                if (list != null) {
                    int len1 = list.size();
                    for (int j = 0; j < len1; ++j) {
                        if (list.get(j) != null) {
                            list.get(j).recycle();
                        }
                        list.set(j, null);
                    }

                    frameBitmaps.set(i, null);
                    ++i;
                }
            }
        }
    }

    /**
     * Items inside the game range use their own URL, with null for an index past gameItems; any
     * larger index, such as totalGameCount, gives operatorUrl. The result always goes through the
     * wrapper's marketing redirection.
     */
    public static String getFullPageURL(int index) {
        String returnUrl = null;
        if (index < promoCount + freemiumCount + html5Count) {
            if (index >= 0 && index < gameItems.size()) {
                returnUrl = gameItems.get(index).url;
            } else {
                returnUrl = null;
            }
        } else {
            returnUrl = operatorUrl;
        }

        // With the template enabled the language parameter is set: appended when absent, otherwise
        // the two characters after "&lg=" are replaced, so "a&lg=en&x=1" with code "fr" becomes
        // "a&lg=fr&x=1".
        if (returnUrl != null && returnUrl.length() > 0 && templateEnabled) {
            int langIndex = returnUrl.indexOf("&lg=");
            if (langIndex == -1) {
                returnUrl += "&lg=";
                returnUrl += languageCodes[languageIndex];
            } else {
                String code = languageCodes[languageIndex];
                returnUrl = returnUrl.substring(0, langIndex) + "&lg=" + code + returnUrl.substring(langIndex + 4 + 2);
            }
        }

        return UtilsWrapper.GetMarketingRedirectionSite(IGPUtils.GetMarketingSite(), returnUrl);
    }

    /**
     * Returns the description in the current language, falling back to the first language whose
     * code is "en" in any case, or "" when neither gives a non-empty text.
     */
    public static String getGamesDescriptionEmbeddedFeed(int index) {
        int i = 0;
        String returnDescription = "";
        if (languageIndex < languageCodes.length) {
            returnDescription = gameDescriptions[index][languageIndex];
        }

        if (!returnDescription.equals("")) {
            return returnDescription;
        } else {
            while (true) {
                if (i < languageCodes.length) {
                    if (!"en".equals(languageCodes[i].toLowerCase())) {
                        ++i;
                        continue;
                    }

                    returnDescription = gameDescriptions[index][i];
                    break;
                }

                returnDescription = "";
                break;
            }

            return returnDescription;
        }
    }

    /** A list counts only when it has games and all their images are on storage. */
    static boolean allImagesStored(ArrayList<GameInfo> list) {
        // The banner file (shortcutUrl) is not checked, and HTML5 items need no frame file.
        boolean complete = list != null && list.size() > 0;
        for (int i = 0; complete && i < list.size(); i++) {
            GameInfo info = list.get(i);
            boolean frameExists = info.gameType != 2 ? IGPUtils.IsFileExisted(info.category) : true;
            if (!IGPUtils.IsFileExisted(info.subtitle) || !IGPUtils.IsFileExisted(info.summary) || !frameExists) {
                complete = false;
            }
        }
        return complete;
    }

    public static boolean isAvailable() {
        return available;
    }

    /**
     * Fills an item's URL and enabled flag. HTML5 items get the fixed redirect prefix plus the
     * template segment from "&game_type=" up to "&ver=", or the bare prefix when either marker is
     * missing, and are not enabled here. Other items take their link from the property list
     * through getRedirLink, or from the property named "-" + code, and are enabled when checkURL
     * accepts it.
     */
    public static void parseSplash(int index, String gameCode, int errorCode, String text, String urlTemplate, int gameType, GameInfo info) {
        try {
            if (gameType == 2) {
                String extended = "https://redirect.example/redir/?from=";
                int index1 = urlTemplate != null ? urlTemplate.indexOf("&game_type=") : -1;
                int index2 = index1 >= 0 ? urlTemplate.indexOf("&ver=", index1) : -1;
                if (index1 >= 0 && index2 >= 0) {
                    extended = "https://redirect.example/redir/?from=" + urlTemplate.substring(index1, index2);
                }

                if (extended != null) {
                    info.url = extended;
                }
                return;
            }

            String redirLink;
            if (redirectMode) {
                redirLink = getRedirLink(getAppProperty(text), gameCode, urlTemplate);
            } else {
                redirLink = getAppProperty("-" + gameCode);
            }

            // The link is kept only if checkURL passes with the given condition bits; with 7 an
            // empty, "DEL", "NO" or "0" link leaves the item disabled.
            if (checkURL(redirLink, errorCode) && redirLink != null && (redirLink.toUpperCase().compareTo("NO") != 0 || redirLink.toUpperCase().compareTo("0") != 0)) {
                info.enabled = true;
                info.url = redirLink;
                switch (gameType) {
                    case 0:
                        ++freemiumCtgClickCount;
                        if (!templateEnabled) {
                            return;
                        }

                        // The counter grows even when the template is off; with it on, the suffix
                        // is zero-padded to two digits, so the 3rd freemium item gets
                        // "&ctg=SCFR03" and the 12th "&ctg=SCFR12".
                        info.url = redirLink + "&ctg=SCFR" + (freemiumCtgClickCount >= 10 ? "" : "0") + freemiumCtgClickCount;
                        break;
                    case 1:
                        ++promoCtgClickCount;
                        if (!templateEnabled) {
                            return;
                        }

                        info.url = redirLink + "&ctg=SC" + (promoCtgClickCount >= 10 ? "" : "0") + promoCtgClickCount;
                        break;
                    default:
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same job as parseSplash for items from a downloaded mix: in redirect mode the last "XXXX" in
     * the template is replaced by the game code, so "u/XXXX/p" with code "AB12" gives "u/AB12/p".
     * Every non-HTML5 item is enabled without a URL check, and its "&ctg=" number comes from the
     * dynamic counters that updateIGPData resets.
     */
    public static void parseSplashForDynamic(int index, String gameCode, int progress, String propertyName, String urlTemplate, int gameType, GameInfo info) {
        try {
            if (gameType == 2) {
                String extended = "https://redirect.example/redir/?from=";
                int index1 = urlTemplate.indexOf("&game_type=");
                int index2 = urlTemplate.indexOf("&ver=");
                if (index1 >= 0) {
                    extended = "https://redirect.example/redir/?from=" + urlTemplate.substring(index1, index2);
                }

                if (extended != null) {
                    info.url = extended;
                }
                return;
            }

            String link;
            if (redirectMode) {
                int index1 = urlTemplate.lastIndexOf("XXXX");
                link = urlTemplate.substring(0, index1) + gameCode + urlTemplate.substring(index1 + 4);
            } else {
                link = getAppProperty("-" + gameCode);
            }

            info.enabled = true;
            info.url = link;
            switch (gameType) {
                case 0:
                    ++freemiumDynamicClickCount;
                    if (!templateEnabled) {
                        return;
                    }

                    info.url = link + "&ctg=SCFR" + (freemiumDynamicClickCount >= 10 ? "" : "0") + freemiumDynamicClickCount;
                    break;
                case 1:
                    ++promoDynamicClickCount;
                    if (!templateEnabled) {
                        return;
                    }

                    info.url = link + "&ctg=SC" + (promoDynamicClickCount >= 10 ? "" : "0") + promoDynamicClickCount;
                    break;
                default:
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up gameCode in a "CODE=value;CODE=value" property string and builds the URL. An empty,
     * "0" or "NO" value gives "". For "DEL" or the code "OP" the value itself is returned.
     * Otherwise the value replaces the last "XXXX" in the template, or the template is returned
     * unchanged when it has none. For example "AB=x1;CD=y2" with code "CD" and template "u?g=XXXX"
     * gives "u?g=y2".
     */
    public static String getRedirLink(String applicationProperty, String gameCode, String template) {
        String resultURL = "";
        // A missing template is reloaded from URL-TEMPLATE-GAME; if that fails checkURL, the
        // feature is marked unavailable and "" is returned.
        if (template == null || template.equals("")) {
            try {
                urlTemplate = getAppProperty("URL-TEMPLATE-GAME");
                if (!checkURL(urlTemplate, 7)) {
                    available = false;
                    return "";
                }

                template = urlTemplate.trim();
                urlTemplate = template;
                redirectMode = true;
                templateEnabled = true;
            } catch (Exception e) {
                return "";
            }
        }

        if (template != null && applicationProperty != null && gameCode != null) {
            try {
                int startIndex = applicationProperty.indexOf(gameCode + "=");
                template = template.trim();
                if (startIndex >= 0 && template.length() > 0) {
                    int endIndex = gameCode.length() + 1 + startIndex;
                    startIndex = applicationProperty.indexOf(";", endIndex);
                    if (startIndex < 0) {
                        startIndex = applicationProperty.length();
                    }

                    applicationProperty = applicationProperty.substring(endIndex, startIndex).trim();
                    if (applicationProperty.length() != 0 && applicationProperty.compareTo("0") != 0 && applicationProperty.toUpperCase().compareTo("NO") != 0) {
                        if (applicationProperty.toUpperCase().compareTo("DEL") != 0 && gameCode.compareTo("OP") != 0) {
                            startIndex = template.lastIndexOf("XXXX");
                            if (startIndex >= 0) {
                                resultURL = template.substring(0, startIndex);
                                resultURL = resultURL + applicationProperty + template.substring(4 + startIndex);
                            } else {
                                resultURL = template;
                            }
                        } else {
                            resultURL = applicationProperty;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return resultURL;
    }

    /**
     * condition is a bit set: 1 requires a non-empty value, 2 rejects "DEL", and 4 rejects "NO"
     * and "0", all compared after trim and ignoring case. A null URL passes only when bit 1 is
     * clear; with 7, " no " fails.
     */
    public static boolean checkURL(String url, int condition) {
        if (url == null) {
            return (condition & 1) == 0;
        } else {
            url = url.trim();
            return ((condition & 1) == 0 || url.length() != 0) && ((condition & 2) == 0 || url.toUpperCase().compareTo("DEL") != 0) && ((condition & 4) == 0 || url.toUpperCase().compareTo("NO") != 0 && url.toUpperCase().compareTo("0") != 0);
        }
    }

    /**
     * Returns "" before Initialize has set a context and on any exception. For the two URL keys it
     * also reads GAME-IGP-CODE into igpCode and replaces the first "XXXX_GAME_IGP_CODE"
     * placeholder, whose 18 characters are cut out.
     */
    public static final String getAppProperty(String key) {
        try {
            if (appContext == null) {
                return "";
            }

            String value = UtilsWrapper.getAppProperty(key);
            if (value != null && value.length() > 0 && (key.compareTo("URL-TEMPLATE-GAME") == 0 || key.compareTo("URL-OPERATOR") == 0)) {
                String code = UtilsWrapper.getAppProperty("GAME-IGP-CODE");
                igpCode = code;
                if (code != null) {
                    igpCode = code.trim();
                }

                // substitute the game code placeholder in the configured URL
                int codeIndex = value.indexOf("XXXX_GAME_IGP_CODE");
                if (codeIndex >= 0) {
                    value = value.substring(0, codeIndex) + igpCode + value.substring(codeIndex + 18);
                }
            }

            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returning true sends onWindowFocusChanged down the scaled sizing branch.
     */
    public static boolean IsResolutionScale() {
        return true;
    }

    public static boolean IsSupportAR() {
        return true;
    }

    /**
     * Compares the current language name exactly and case-sensitively; false when names are
     * missing or the index is out of range.
     */
    public static boolean IsLanguage(String language) {
        if (languageNames != null && languageIndex < languageNames.length && languageNames[languageIndex] != null) {
            return languageNames[languageIndex].equals(language);
        } else {
            return false;
        }
    }

    /**
     * The font is created once, only for Arabic, and cached; after a failure it stays null and the
     * next call tries again.
     */
    public static Typeface getArabicFont() {
        if (appContext != null && IsLanguage("AR") && arabicFont == null) {
            try {
                arabicFont = Typeface.createFromAsset(appContext.getAssets(), "dejavusans.ttf");
            } catch (Exception e) {
                arabicFont = null;
            }
        }

        return arabicFont;
    }

    /**
     * Builds a store page URL with the language parameter. HTML5 items come first in gameItems, so
     * the package table is indexed by index - html5Count: with html5Count 1, index 3 uses
     * packageNames[2]. An index before the first non-HTML5 item or past either table gives null,
     * and an index past all games gives the store's home page.
     */
    public static String getBazaarStoreURL(int index) {
        String returnUrl = null;
        if (index < promoCount + freemiumCount + html5Count) {
            int temp = index - html5Count;
            if (temp >= 0 && temp < gameItems.size() && temp < PackageConstants.packageNames.length) {
                returnUrl = "https://cafebazaar.ir/app/" + PackageConstants.packageNames[temp];
                returnUrl = returnUrl + "/?l=";
                returnUrl = returnUrl + languageCodes[languageIndex];
            }
        } else {
            returnUrl = "https://cafebazaar.ir//?l=" + languageCodes[languageIndex];
        }

        return returnUrl;
    }

    /**
     * True only when the screen point lies strictly inside the view's on-screen rectangle; points
     * on the edges count as outside.
     */
    public static boolean isInConTrol(float x, float y, View view) {
        int[] viewPos = new int[2];
        view.getLocationOnScreen(viewPos);
        return viewPos[0] + view.getWidth() > x && viewPos[1] + view.getHeight() > y && viewPos[0] < x && viewPos[1] < y;
    }

    /**
     * Starts a background download only when online and no download is flagged as running.
     */
    public static void StartDownloadOnlineMix() {
        if (IGPUtils.HasConnectivity() && !IGPDownloadOnlineMix.mixDownloading) {
            (new Thread(new IGPDownloadOnlineMix())).start();
        }
    }

    /**
     * Switches the display to a downloaded mix when its images are all on storage. It promotes the
     * temp mix file, rebuilds the game lists, counts, URLs and bitmaps from the chosen list, and
     * otherwise falls back to the default mix. It ends by starting a new download, except when the
     * template check below fails.
     */
    public static void updateIGPData() {
        IGPUtils.createdSDPath();
        displayGameNamesNew = "";
        displayGameNames = "";
        ArrayList<GameInfo> gameListOld = getIGPDisplayList("IGPOldMix.xml", false);
        ArrayList<GameInfo> gameListNew = getIGPDisplayList("IGPMixTemp.xml", true);
        if (gameListNew.size() == 0) {
            gameListNew = getIGPDisplayList("IGPNewMix.xml", true);
        }

        useDefaultMix = false;
        boolean hasConnectivity = IGPUtils.HasConnectivity();
        // Online, an empty new list means nothing to show; offline, an empty old list does; either
        // way the embedded data stays and a download is started.
        if (!hasConnectivity && gameListOld.size() == 0 || hasConnectivity && gameListNew.size() == 0) {
            useDefaultMix = true;
            StartDownloadOnlineMix();
            return;
        }

        // a list counts only when all its images are on storage
        boolean complete = allImagesStored(gameListNew);

        ArrayList<GameInfo> displayList = gameListOld;
        if (complete) {
            // A complete temp list is copied to the new mix file and then becomes the old mix
            // file, so the next start can fall back to it; the rename happens only when the copy
            // succeeded.
            if (IGPUtils.CopyFile("IGPMixTemp.xml", "IGPNewMix.xml")) {
                IGPUtils.RenameFile("IGPMixTemp.xml", "IGPOldMix.xml");
            }
            displayList = gameListNew;
        } else {
            // An incomplete temp mix becomes the new mix file, and the old list is shown instead
            // if its images are all stored.
            IGPUtils.RenameFile("IGPMixTemp.xml", "IGPNewMix.xml");
            complete = allImagesStored(gameListOld);
        }

        if (complete) {
            // Counts are reset to zero and rebuilt by counting item types, because the arrays
            // allocated below are sized from them.
            ReleaseImageData();
            html5Count = 0;
            html5ItemIndex = -1;
            promoCount = 0;
            freemiumCount = 0;
            totalGameCount = 0;
            iconBitmaps = new ArrayList<>();
            thumbnailBitmaps = new ArrayList<>();
            frameBitmaps = new ArrayList<>();
            bannerBitmaps = new ArrayList<>();
            gameItems = new ArrayList<>();
            for (int i = 0; i < displayList.size(); i++) {
                GameInfo info = displayList.get(i);
                // Images come from storage files named after each item's paths; HTML5 items get no
                // frame list, so frameBitmaps can be shorter than gameItems.
                thumbnailBitmaps.add(LoadImageFromFile(info.summary));
                iconBitmaps.add(LoadImageFromFile(info.subtitle));
                bannerBitmaps.add(LoadImageFromFile(info.shortcutUrl));
                if (info.gameType != 2) {
                    ArrayList<Bitmap> list = new ArrayList<>();
                    list.add(LoadImageFromFile(info.category));
                    frameBitmaps.add(list);
                }

                if (info.gameType == 0) {
                    ++freemiumCount;
                } else if (info.gameType == 1) {
                    ++promoCount;
                } else if (info.gameType == 2) {
                    ++html5Count;
                }
            }

            promoGames = new String[promoCount];
            freemiumGames = new String[freemiumCount];
            html5Games = new String[html5Count];
            // Freemium items take their package id from the developer field, in list order.
            gamePackageIds = new String[freemiumCount];

            try {
                urlTemplate = getAppProperty("URL-TEMPLATE-GAME");
                if (!checkURL(urlTemplate, 7)) {
                    available = false;
                    return;
                }

                urlTemplate = urlTemplate.trim();
                redirectMode = true;
                templateEnabled = true;
            } catch (Exception ignored) {
            }

            int freemiumIndex = 0;
            int promoIndex = 0;
            int html5Index = 0;
            // Resetting the dynamic counters makes "&ctg=" numbering start at 01 for each rebuild.
            promoDynamicClickCount = 0;
            freemiumDynamicClickCount = 0;

            for (int i = 0; i < displayList.size(); i++) {
                GameInfo info = displayList.get(i);
                info.index = i;
                if (info.gameType == 0) {
                    gamePackageIds[freemiumIndex] = info.developer;
                    info.extra = "" + (freemiumIndex + 1);
                    parseSplashForDynamic(freemiumIndex, info.name, 7, "IGP-FREEMIUM", urlTemplate, 0, info);
                    freemiumGames[freemiumIndex] = info.name;
                    ++freemiumIndex;
                } else if (info.gameType == 2) {
                    html5ItemIndex = i;
                    info.extra = "" + (html5Index + 1);
                    // "CCTL" has no "&game_type=" marker, so HTML5 items get the bare redirect
                    // prefix.
                    parseSplashForDynamic(html5Index, info.name, 7, "IGP-HTML5", "CCTL", 2, info);
                    html5Games[html5Index] = info.name;
                    ++html5Index;
                } else {
                    info.extra = "" + (promoIndex + 1);
                    parseSplashForDynamic(promoIndex, info.name, 7, "IGP-PROMOS", urlTemplate, 1, info);
                    promoGames[promoIndex] = info.name;
                    ++promoIndex;
                }

                gameItems.add(info);
            }

            totalGameCount = promoCount + freemiumCount + html5Count;
        } else {
            // When neither list has all its images, the embedded data already loaded stays in
            // place.
            useDefaultMix = true;
        }

        if (!useDefaultMix && promoCount > 0) {
            SMS.setPromoList(promoGames);
        }

        StartDownloadOnlineMix();
    }

    /**
     * Maps an image path to a file under the store path and igpCode folder, named by its last path
     * segment. A "logo.png" path is named from the 4 characters before
     * "/default/wap/android/logo/logo.png" instead, so "x/AB12/default/wap/android/logo/logo.png"
     * becomes "AB12_logo.png". A missing file or any error gives null.
     */
    public static Bitmap LoadImageFromFile(String fileName) {
        Bitmap bitmap = null;

        try {
            File file;
            String name = fileName.substring(fileName.lastIndexOf("/") + 1);
            if (name.equals("logo.png")) {
                name = fileName.substring(fileName.lastIndexOf("/default/wap/android/logo/logo.png") - 4, fileName.lastIndexOf("/default/wap/android/logo/logo.png"));
                name = name + "_logo.png";
                file = new File(IGPUtils.GetStorePath() + "/" + igpCode + "/" + name);
            } else {
                file = new File(IGPUtils.GetStorePath() + "/" + igpCode + "/" + name);
            }

            if (file.exists()) {
                FileInputStream stream = new FileInputStream(file);
                try {
                    bitmap = BitmapFactory.decodeStream(stream);
                } finally {
                    stream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Returns a copy of languageNames; the language codes used in URLs are the same strings.
     */
    public static String[] getLanguageCode() {
        int len = languageNames.length;
        String[] buffer = new String[len];

        for (int i = 0; i < len; ++i) {
            buffer[i] = languageNames[i];
        }

        return buffer;
    }

    public static native void nativeTrackEvent(int adCode, int responseNb, String trackLabel, String accessory, int shift, int rawId, int cacheSize, int fileSize);

    /**
     * Waits 300 ms on the calling thread, then tears everything down: it flags closing, clears the
     * SMS wrapper data and every loaded resource, marks the feature not running, clears the
     * activities, bumps the shared sentinel and drops the credential.
     */
    public void closeActivity() {
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ignored) {
        }

        closing = true;
        int count = promoCount;
        SMS.clearWrapperData();
        unloadResources();
        running = false;
        IGPUtils.CLEAR_IGP_ACTIVITIES();
        SUtils.sentinelValue++;
        anonymousCredential = null;
    }

    @Override
    public void onBackPressed() {
        // With the sentinel still 0 in welcome mode, Back only moves the task to the background
        // instead of closing.
        if (!closing) {
            if (SUtils.sentinelValue == 0 && welcomeMode) {
                this.moveTaskToBack(true);
            } else {
                super.onBackPressed();
                this.closeActivity();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (closing) {
            return false;
        } else {
            // Back is swallowed until the list has been shown.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Until onWindowFocusChanged has set listReady, Back is consumed and ignored.
                if (!listReady) {
                    return true;
                }

                if (SUtils.sentinelValue == 0 && welcomeMode) {
                    this.moveTaskToBack(true);
                    return true;
                }

                this.closeActivity();
            }

            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (IGPUtils.IsForceStop()) {
            this.finish();
        } else {
            mainActivity = this;
            this.setContentView(isPortrait ? R.layout.wdigp_portrait : R.layout.wdigp_landscape);
            this.setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            screenDensity = this.getResources().getDisplayMetrics().density;
            focusHandled = false;
            CheckSMSProfile();
            this.closeButton = (Button) this.findViewById(R.id.wigp_btn_main_close);
            this.closeButton.setOnTouchListener(this.touchListener);
            if (welcomeMode) {
                this.closeButton.setVisibility(View.GONE);
            } else {
                this.closeButton.setVisibility(View.VISIBLE);
            }

            this.welcomeLayout = (LinearLayout) this.findViewById(R.id.wigp_layout_welcome_page);
            this.welcomeMoreGameLayout = (LinearLayout) this.findViewById(R.id.wigp_layout_welcome_more_game);
            this.moreGameLayout = (LinearLayout) this.findViewById(R.id.wigp_layout_more_game);
            this.moreGameContainer = (LinearLayout) this.findViewById(R.id.wigp_moregame_layout);
            if (welcomeMode) {
                this.welcomeLayout.setVisibility(View.VISIBLE);
                this.welcomeMoreGameLayout.setVisibility(View.VISIBLE);
                this.moreGameLayout.setVisibility(View.GONE);
                this.moreGameBackground = (ImageView) this.findViewById(R.id.wigp_img_more_game_background_wigp);
                this.moreGameImage = (ImageView) this.findViewById(R.id.wigp_img_more_game_wigp);
                this.welcomeBackground = (ImageView) this.findViewById(R.id.wigp_img_welcome_background);
                this.welcomeButton = (ImageView) this.findViewById(R.id.wigp_img_welcome_button);
                this.backToGameText = (TextView) this.findViewById(R.id.textViewBackToGame);
                this.backToGameLayout = (RelativeLayout) this.findViewById(R.id.wigp_layout_BackToGame);
                this.welcomeLayout.setOnTouchListener(this.touchListener);
            } else {
                this.welcomeLayout.setVisibility(View.GONE);
                this.welcomeMoreGameLayout.setVisibility(View.GONE);
                this.moreGameLayout.setVisibility(View.VISIBLE);
                this.moreGameBackground = (ImageView) this.findViewById(R.id.wigp_img_more_game_background);
                this.moreGameImage = (ImageView) this.findViewById(R.id.wigp_img_more_game);
            }

            this.moreGameBackground.setOnTouchListener(this.touchListener);
            this.listLayout = (LinearLayout) this.findViewById(R.id.wigp_list_layout);
            if (welcomePageBitmap != null && this.welcomeBackground != null) {
                this.welcomeBackground.setImageBitmap(welcomePageBitmap);
            }

            if (welcomeButtonBitmap != null && this.welcomeButton != null) {
                this.welcomeButton.setImageBitmap(welcomeButtonBitmap);
            }

            if (moreGameBitmap != null && this.moreGameImage != null) {
                this.moreGameImage.setImageBitmap(moreGameBitmap);
                // When the data says a layered image exists and it was loaded, it replaces the
                // plain more-game image that was just set.
                if (hasLayeredBitmap && moreGameLayeredBitmap != null) {
                    this.moreGameImage.setImageBitmap(moreGameLayeredBitmap);
                }
            }

            if (moreGameBackgroundBitmap != null && this.moreGameBackground != null) {
                this.moreGameBackground.setImageBitmap(moreGameBackgroundBitmap);
            }

            // These flags hold for one screen, so they are cleared on each creation; listReady
            // stays false until the first focus change.
            listReady = false;
            cachedBitmap = null;
            closing = false;
            pendingWapshopUrl = "";
            sendFirstEvent = false;
        }
    }

    @Override
    public void onResume() {
        // In landscape with auto-rotate off, the orientation follows the wrapper: a value of 3
        // selects reverse landscape and anything else normal landscape. With auto-rotate on, the
        // user's landscape choice is allowed.
        if (!isPortrait) {
            if (Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                this.getWindowManager().getDefaultDisplay().getRotation();
                if (UtilsWrapper.GetOrientation() != 3) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }
        }

        super.onResume();
        if (IGPUtils.IsForceStop()) {
            this.finish();
        } else {
            // Re-attaches the adapter built on first focus, when both it and the list exist.
            IGPGameItem adapter = this.gameAdapter;
            if (adapter != null) {
                ListView listView = this.gameListView;
                if (listView != null) {
                    listView.setAdapter(adapter);
                }
            }

            // A store page queued while the screen was away is opened once on return, then
            // cleared.
            if (pendingWapshopUrl != null && !pendingWapshopUrl.equals("")) {
                IGPUtils.onGotoWapshop(this, pendingWapshopUrl);
                pendingWapshopUrl = "";
            }

            LowProfileListener.ActivateImmersiveMode(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (IGPUtils.IsForceStop()) {
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LowProfileListener.ActivateImmersiveMode(mainActivity);
    }

    /**
     * On the first focus change with games it builds the adapter and sizes the list; without games
     * it closes the screen. In portrait, rows are 70/300 of the height left after the close
     * button, and the list takes 75% of that height with the image area taking the rest: with
     * height 1000 and a 100 px close button, rows are 210, the list 675 and the image area 225. In
     * welcome mode no close height is subtracted.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (gameItems != null && gameItems.size() != 0) {
            if (!focusHandled) {
                focusHandled = true;
                this.gameListView = (IGPListView) this.findViewById(R.id.igp_listview_games);
                if (IsResolutionScale()) {
                    if (isPortrait) {
                        LinearLayout.LayoutParams paramsList = (LinearLayout.LayoutParams) this.listLayout.getLayoutParams();
                        int closeHeight;
                        if (welcomeMode) {
                            this.gameAdapter = new IGPGameItem(this, android.R.layout.simple_list_item_1, gameItems, this.gameListView, screenHeight * 70 / 300);
                            if (this.backToGameLayout != null) {
                                LinearLayout.LayoutParams paramBackBTM = (LinearLayout.LayoutParams) this.backToGameLayout.getLayoutParams();
                                if (paramBackBTM != null) {
                                    paramBackBTM.setMargins(15, 0, 15, 15);
                                }
                            }
                            closeHeight = 0;
                        } else {
                            this.gameAdapter = new IGPGameItem(this, android.R.layout.simple_list_item_1, gameItems, this.gameListView, (screenHeight - this.closeButton.getHeight()) * 70 / 300);
                            closeHeight = this.closeButton.getHeight();
                        }

                        paramsList.height = (screenHeight - closeHeight) * 75 / 100;
                        LinearLayout.LayoutParams paramsImage = (LinearLayout.LayoutParams) this.moreGameContainer.getLayoutParams();
                        paramsImage.height = screenHeight - closeHeight - paramsList.height;
                    } else {
                        // In landscape the round button is made square using its width, the
                        // welcome areas split the height 65/35, and each row is a third of the
                        // list's current height.
                        RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) this.moreGameBackground.getLayoutParams();
                        paramsImage.height = this.moreGameBackground.getWidth();
                        if (welcomeMode) {
                            this.welcomeLayout.getLayoutParams().height = screenHeight * 65 / 100;
                            this.welcomeMoreGameLayout.getLayoutParams().height = screenHeight * 35 / 100;
                            if (this.backToGameLayout != null) {
                                LinearLayout.LayoutParams paramBackBTM = (LinearLayout.LayoutParams) this.backToGameLayout.getLayoutParams();
                                if (paramBackBTM != null) {
                                    paramBackBTM.setMargins(15, 0, 15, 15);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        this.backToGameText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                                    }
                                }
                            }
                        }

                        this.gameAdapter = new IGPGameItem(this, android.R.layout.simple_list_item_1, gameItems, this.gameListView, this.gameListView.getHeight() / 3);
                    }
                } else {
                    this.gameAdapter = new IGPGameItem(this, android.R.layout.simple_list_item_1, gameItems, this.gameListView, this.listLayout.getLayoutParams().height / 3);
                }

                if (this.gameListView != null) {
                    this.gameListView.setDivider(null);
                    if (this.gameAdapter != null) {
                        this.gameListView.setAdapter(this.gameAdapter);
                    }

                    // Three or fewer games fit without scrolling, so the scroll bars are turned
                    // off.
                    if (totalGameCount <= 3) {
                        this.gameListView.setScrollbarFadingEnabled(true);
                        this.gameListView.setVerticalScrollBarEnabled(false);
                        this.gameListView.setHorizontalScrollBarEnabled(false);
                    }

                    // With more than three rows the list starts at the second row, offset by a
                    // sixth of its height; when the list has no height yet, the layout's height is
                    // used.
                    if (this.gameListView.getCount() > 3) {
                        int listHeight = this.gameListView.getHeight();
                        if (listHeight > 0) {
                            listHeight = this.gameListView.getHeight();
                        } else {
                            listHeight = this.listLayout.getLayoutParams().height;
                        }

                        this.gameListView.setSelectionFromTop(1, listHeight / 6);
                    }
                }
            }

            if (this.backToGameText != null) {
                String header = getIGPString(backToGameTextIndex);
                this.backToGameText.setText(header);
            }

            // Set on every focus change with games, which lets the Back key close the screen.
            listReady = true;
            if (hasFocus) {
                LowProfileListener.ActivateImmersiveMode(this);
            }

        } else {
            this.closeActivity();
        }
    }

    /**
     * Highlights a target on press and acts on release only when the finger lifts inside it; for
     * the round more-game button, both press and release must also fall inside its circle.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        private void handleTargetClick(int id) {
            if (!closing) {
                if (id == R.id.wigp_btn_main_close || id == R.id.wigp_layout_welcome_page) {
                    IGP.this.closeActivity();
                } else if ((id == R.id.wigp_img_more_game_background_wigp || id == R.id.wigp_img_more_game_background) && operatorEnabled) {
                    IGPUtils.onGotoWapshop(IGP.this, IGP.getFullPageURL(totalGameCount));
                }
            }
        }

        // Swaps the pressed or normal image for the target; a missing bitmap leaves the current
        // image. The more-game button reacts only while the operator page is enabled.
        private void highlightTarget(int id, boolean pressed) {
            if ((id == R.id.wigp_img_more_game_background_wigp || id == R.id.wigp_img_more_game_background) && operatorEnabled) {
                if (pressed) {
                    if (moreGameBackgroundPressedBitmap == null) {
                        return;
                    }

                    IGP.this.moreGameBackground.setImageBitmap(moreGameBackgroundPressedBitmap);
                } else {
                    if (moreGameBackgroundBitmap == null) {
                        return;
                    }

                    IGP.this.moreGameBackground.setImageBitmap(moreGameBackgroundBitmap);
                }
            } else if (id == R.id.wigp_btn_main_close) {
                IGP.this.closeButton.setBackgroundResource(pressed ? R.drawable.wigp_style_button_close_press : R.drawable.wigp_style_button_close);
            } else if (id == R.id.wigp_layout_welcome_page) {
                if (pressed) {
                    if (welcomePagePressedBitmap != null) {
                        IGP.this.welcomeBackground.setImageBitmap(welcomePagePressedBitmap);
                    }

                    if (welcomeButtonPressedBitmap == null) {
                        return;
                    }

                    IGP.this.welcomeButton.setImageBitmap(welcomeButtonPressedBitmap);
                } else {
                    if (welcomePageBitmap != null) {
                        IGP.this.welcomeBackground.setImageBitmap(welcomePageBitmap);
                    }

                    if (welcomeButtonBitmap == null) {
                        return;
                    }

                    IGP.this.welcomeButton.setImageBitmap(welcomeButtonBitmap);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (closing) {
                return false;
            } else {
                // The action is masked to its low byte, so 0 is a press and 1 a release.
                switch (event.getAction() & 255) {
                    case 0: {
                        // only touches inside the round button count
                        if (id == R.id.wigp_img_more_game_background_wigp || id == R.id.wigp_img_more_game_background && !isPortrait) {
                            float ex = event.getRawX();
                            float ey = event.getRawY();
                            int[] location = new int[2];
                            IGP.this.moreGameBackground.getLocationOnScreen(location);
                            int minSide;
                            if (IGP.this.moreGameBackground.getHeight() < IGP.this.moreGameBackground.getWidth()) {
                                minSide = IGP.this.moreGameBackground.getHeight();
                            } else {
                                minSide = IGP.this.moreGameBackground.getWidth();
                            }

                            // The circle is centred on the view with a radius of half its shorter
                            // side: a 200×100 view at the origin has centre (100, 50) and radius
                            // 50, so a press at (160, 50) is 60 away and is consumed without a
                            // highlight.
                            float centerX = (float) (location[0] + IGP.this.moreGameBackground.getWidth() / 2);
                            int radius = minSide / 2;
                            float centerY = (float) (location[1] + IGP.this.moreGameBackground.getHeight() / 2);
                            float r = (float) radius;
                            float r2 = (float) Math.sqrt(Math.pow(ex - (centerX - r + r), 2.0D) + Math.pow(ey - (centerY - r + r), 2.0D));
                            if (!(r2 < r)) {
                                return true;
                            }
                        }

                        this.highlightTarget(id, true);
                        return true;
                    }
                    // The normal image is restored first, then the action runs only if the release
                    // lies inside the view and, for the round button, inside its circle.
                    case 1: {
                        this.highlightTarget(id, false);
                        float ex = event.getRawX();
                        float ey = event.getRawY();
                        if (IGP.isInConTrol(ex, ey, v)) {
                            if (id == R.id.wigp_img_more_game_background_wigp || id == R.id.wigp_img_more_game_background && !isPortrait) {
                                int[] location = new int[2];
                                IGP.this.moreGameBackground.getLocationOnScreen(location);
                                int minSide;
                                if (IGP.this.moreGameBackground.getHeight() < IGP.this.moreGameBackground.getWidth()) {
                                    minSide = IGP.this.moreGameBackground.getHeight();
                                } else {
                                    minSide = IGP.this.moreGameBackground.getWidth();
                                }

                                int width = IGP.this.moreGameBackground.getWidth();
                                float centerX = (float) (location[0] + width / 2);
                                int radius = minSide / 2;
                                float centerY = (float) (location[1] + IGP.this.moreGameBackground.getHeight() / 2);
                                float r = (float) radius;
                                float r2 = (float) Math.sqrt(Math.pow(ex - (centerX - r + r), 2.0D) + Math.pow(ey - (centerY - r + r), 2.0D));
                                if (!(r2 < r)) {
                                    return false;
                                }
                            }

                            this.handleTargetClick(id);
                        }
                        return false;
                    }
                    default:
                        return false;
                }
            }
        }
    };

    /**
     * Sets europeanProfile from the SMS profile country, true for Germany, Denmark or Austria, and
     * otherwise takes the CheckProfileSFR result. With a null country the earlier value is kept
     * unless it was false.
     */
    public static void CheckSMSProfile() {
        int count = promoCount;
        String site = SMS.getProfileCountry();
        sfrProfile = SMS.CheckProfileSFR();
        if (site != null) {
            europeanProfile = site.equals("Germany") || site.equals("Denmark") || site.equals("Austria");
        }

        if (!europeanProfile) {
            europeanProfile = sfrProfile;
        }
    }
}
