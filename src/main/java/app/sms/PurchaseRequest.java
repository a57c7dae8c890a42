package app.sms;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.demounlocker.SMSDevice;
import com.solsatra.android2d.demounlocker.SMSUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

/**
 * One HTTP GET of the unlock module (profile server, unlock purchase) on its own thread:
 * url + "?" + params. busy and pending stay true until the reply (response) or an error
 * (hasError) is in; PurchaseTimeoutTask ends a request that takes longer than timeoutMillis.
 */
public class PurchaseRequest implements Runnable {
    public static long timeoutMillis = 30000L;

    public final SMSDevice device;
    public boolean busy = false;
    public boolean hasError = false;
    public boolean pending = false;
    public boolean timedOut = false;
    public boolean inProgress = false;
    public boolean connected = false;
    public String response;
    public String result;
    public HttpURLConnection httpConnection;
    public InputStream responseStream;
    public String url;
    public Timer timer;

    public PurchaseRequest(SMSDevice device) {
        this.device = device;
    }

    /** Clears the state of the previous request. */
    public void prepare() {
        cancel();
        busy = false;
        hasError = false;
        pending = false;
        timedOut = false;
        connected = false;
        response = null;
        result = null;
    }

    public void sendRequest(String serverUrl, String params) {
        prepare();
        url = params == null || params.length() == 0 ? serverUrl : serverUrl + (serverUrl.indexOf('?') < 0 ? "?" : "&") + params;
        // the order fields are '|'-separated, a character URLs must carry escaped
        url = url.replace("|", "%7C").replace(" ", "%20");
        busy = true;
        pending = true;
        inProgress = true;
        timer = new Timer(true);
        timer.schedule(new PurchaseTimeoutTask(this), timeoutMillis);
        new Thread(this).start();
    }

    @Override
    public void run() {
        String reply = null;
        try {
            SMSUtils.log("PurchaseRequest: " + url);
            httpConnection = (HttpURLConnection) new URL(url).openConnection();
            httpConnection.setConnectTimeout((int) timeoutMillis);
            httpConnection.setReadTimeout((int) timeoutMillis);
            connected = true;
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + httpConnection.getResponseCode());
            }
            responseStream = httpConnection.getInputStream();
            reply = UtilsWrapper.inputStreamToString(responseStream, "UTF-8");
        } catch (Exception e) {
            SMSUtils.log("PurchaseRequest: " + e);
            hasError = true;
        } finally {
            if (timer != null) {
                timer.cancel();
            }
            cancel();
            if (!timedOut) {
                response = reply;
                result = reply;
            }
            inProgress = false;
            pending = false;
            busy = false;
        }
    }

    /** Closes the connection of a running request. */
    public void cancel() {
        try {
            if (responseStream != null) {
                responseStream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        } catch (Exception e) {
        }
        responseStream = null;
        httpConnection = null;
    }
}
