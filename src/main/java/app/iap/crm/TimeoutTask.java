/*
 * When fired, closes the callback's connection, marks it finished and idle, then clears it so
 * later runs do nothing.
 */
package app.iap.crm;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTask extends TimerTask {
public Timer timer;
public HttpRequest callback;


@Override
public void run() {
    if (callback != null) {
        callback.closeConnection();
        callback.finished = true;
        callback.busy = false;
        callback = null;
    }
}
}
