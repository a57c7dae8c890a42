package app.igp.ui;

import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPLoading;

public class UserAgentInitializer implements Runnable {
    public UserAgentInitializer(IGPLoading activity) {
    }

    /**
     * Sets IGP.unusedStringQ to the trimmed http.agent property, but only when it is null or
     * empty.
     */
    public void run() {
        if ((IGP.unusedStringQ == null) || (IGP.unusedStringQ.equals("")))
        {
            IGP.unusedStringQ = System.getProperty("http.agent").trim();
        }
    }
}
