/*
 * Constant tables used by the billing code: error codes, RMS storage keys and package ids. As
 * interface fields they are implicitly public, static and final, yet the arrays themselves stay
 * mutable, so a write to any element is seen by every reader. WebBilling reads rmsKeys by position
 * (0, 1, 2 and 6), so reordering or removing entries changes which key each save uses.
 */
package app.config;

/**
 * rmsKeys has 71 entries, and the trailing comment on each gives its index from 0 to 70.
 * errorCodes lists -1 to -6, but WebBilling passes -1 and -5 as literals rather than reading this
 * array. packageIds has ten entries, all numeric strings.
 */
public interface AppConfig {

    // Error codes passed to IAPLib.setError
    static final int[] errorCodes = {
            -1,
            -2,
            -3,
            -4,
            -5,
            -6
    };

    // Keys of the values stored through RMS
    public static final String rmsKeys[] = {

            "zmzY0KLJSZ0" //0
            , "y2ZCmSZKf1" //1
            , "pmidz2" //2
            , "avppxxZZ3" //3
            , "rdcY2z4" //4
            , "iuzcY2Q5" //5
            , "ptBQGF2F6" //6
            , "MSQ2chG7" //7
            , "p23RF8" //8
            , "pidXY2ZA9" //9
            , "NIDxyz10" //10
            , "pdtITK2FG11" //11
            , "sscRMSZ12" //12
            , "crKLJ2ZX13" //13
            , "OIDDHJ14" //14
            , "UIDZZYD15" //15
            , "PTSSasKA16" //16
            , "scnt12UIOQW17" //17
            , "lvklorKZ18" //18
            , "oitxiKLMzWq19" //19
            , "lbltKZoJI20" //20
            , "lmSZAEW21" //21
            , "lurlZZZ22" //22
            , "lcidADCZ23" //23
            , "lpsrxJAKKXKX24" //24
            , "lprprtJzSQ25" //25
            , "lbrurXYz2D26" //26
            , "lmtkzadWQ27" //27
            , "ididaslx28" //28
            , "ccurlxaad29" //29
            , "azXAqudeCMZ2D30" //30
            , "snXZcvKGF31" //31
            , "pidZZZwqsFD2D32" //32
            , "tZQADKFDgxx33" //33
            , "wipdZZDY34" //34
            , "IIPSgszdddK35" //35
            , "hwpddFSzBC36" //36
            , "so12ITTZZCbn37" //37
            , "sonUTREzEt38" //38
            , "txDQASXFVkd39" //39
            , "ftXV34GKHx40" //40
            , "rscnfXF3DZ41" //41
            , "ryxSSAZ56PPQA42" //42
            , "rsNODFXVFSzz43" //43
            , "offpZZZpkxaR44" //44
            , "skUgjPS45" //45
            , "plfZhDKasd79IK46" //46
            , "puar47" //47
            , "shasw48" //48
            , "ftpr49" //49
            , "tuid50" //50
            , "15lod51" //51
            , "crif52" //52
            , "12ncis53" //53
            , "63klorKZ54" //54
            , "87iejdg55" //55
            , "88xcHiP56" //56
            , "83idkgp57" //57
            , "jsdfsk58" //58
            , "jfhsdfjp59" //59
            , "qplswb60" //60
            , "qkfmhs61" //61
            , "mnfjpow62" //62
            , "qpowasl63" //63
            , "NJiimklosp64" //64
            , "sdafwfs1122" //65

            , "htdeedcw15422" //66
            , "tgy1342233" //67
            , "htderfcw1622" //68
            , "htweercw1526" //69
            , "hw128a9fafh" //70
    };

    // Package ids
    static final String packageIds[] = {
             "2124"
            ,"2126"
            ,"2128"
            ,"2130"
            ,"3501"
            ,"3503"
            ,"3505"
            ,"3507"
            ,"3509"
            ,"3511"
    };

}
