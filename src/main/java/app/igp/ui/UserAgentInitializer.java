package app.igp.ui;

import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPLoading;

public class UserAgentInitializer implements Runnable {
    public UserAgentInitializer(IGPLoading activity) {
    }

    /**
     * Sets IGP.userAgent to the trimmed http.agent property, but only when it is null or
     * empty.
     */
    public void run() {
        if ((IGP.userAgent == null) || (IGP.userAgent.equals("")))
        {
            IGP.userAgent = System.getProperty("http.agent").trim();
        }
    }
}
