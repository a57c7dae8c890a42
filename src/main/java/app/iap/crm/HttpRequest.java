/*
 * Sends one HTTP or HTTPS GET, POST or PUT request at a time for the in-app purchase layer and
 * passes its status, headers and body to an XPlayer. execute builds the final URL and waits while
 * a previous request is still marked busy. It then schedules a one-minute TimeoutTask on a new
 * Timer and starts a worker thread whose run method opens the connection, optionally through a
 * carrier proxy on 3G. run attaches a long set of device, network and account headers, writes the
 * body for POST and PUT, and reads the reply. The busy, finished, thread, connection and stream
 * fields are shared between the caller's thread, the worker and closeConnection, which releases
 * everything and clears busy. The value of the header read through the k_headerEtag key is kept in
 * IAPLib.feedContent and sent back under the k_headerIfNoneMatch key on the next request.
 */
package app.iap.crm;

import android.os.Build;
import android.text.TextUtils;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.utils.GZip;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs a single HTTP or HTTPS request of the IAP layer on its own thread.
 */
public final class HttpRequest implements Runnable
{
    
    /*Opcional: GET/POST/PUT*/
    public static final String[] HTTP_METHODS = {"GET", "POST", "PUT"};
    /* Default is GET */
    public int requestMethod = 0;
    /*La url en si*/
    public String url;
    /*El String a postear*/
    public String postData;
    /* Prefix the posted body with "b=" */
    public boolean prefixBody;
    /*La respuesta que se obtiene*/
    public String response;
    /*data del que lanza el http*/
    public XPlayer player = null;
    /*especificacion de encoding de respuesta*/
    public String acceptEncoding = "";

    /* HttpURLConnection streams */
    public Thread thread = null;
    /**
     * Points at whichever of httpConnection or httpsConnection run opened last; closeConnection
     * locks on it, disconnects it and treats null as nothing to close.
     */
    public HttpURLConnection connection = null;
    /**
     * Set by run's plain HTTP branch; closeConnection nulls connection but never this field, so it
     * keeps referring to the last plain connection.
     */
    public HttpURLConnection httpConnection = null;
    /**
     * Set by run's HTTPS branch and, like httpConnection, not cleared by closeConnection.
     */
    public HttpsURLConnection httpsConnection = null;
    /**
     * Body stream of a 200 or 201 reply; it stays null for any other outcome, and
     * closeConnection's close call then fails inside its try and is ignored.
     */
    public InputStream inputStream = null;
    /**
     * Opened only for POST or PUT (requestMethod 1 or 2), which is also the only case in which
     * closeConnection closes it.
     */
    public OutputStream outputStream = null;
    
    /**
     * Created anew by each execute; cancelTimeout dereferences it, so cancelTimeout must not run
     * before the first execute.
     */
    public TimeoutTask timeoutTask = null;

    /**
     * Keeps requests to one at a time: execute spins while it is true and sets it before starting
     * the worker; closeConnection and every exit path of run set it back to false.
     */
    public boolean busy = false;
    
    /**
     * Cleared when a request starts and set to true on the early-return and exception paths of
     * run; the path that reads a 200 or 201 body does not touch it.
     */
    public boolean finished = false;
    
    public final boolean isHttps() {
        return url.startsWith("https:");
    }
    
    /**
     * Executes an asynchronous HTTP GET/POST/PUT method, str can be formed
     * like "url" or "url?par1=val1&par2=val2" if it's a get. str is only the url if
     * it's a post or put, and url_post_params contain all the params (key=value)
     * separated by &.
     *
     * @param str
     * @param url_post_params
     */
    public void execute(String str, String url_post_params)
    {
        // Poll interval of the busy wait below.
        int waitTime = 50;  // milliseconds
        // Used both as the age after which a previous request is forced closed and as the
        // TimeoutTask delay.
        long waitBeforeTimeout = 60000; // 1 min


        // Wait until the previous request is done, closing it once it has
        // been running for more than a minute
        while (busy)
        {
            try
            {
                // requestStartTime is read from the player and not set in this class, so the
                // forced close depends on the caller stamping it when the previous request began;
                // after closeConnection busy is false and the loop ends.
                if (System.currentTimeMillis() - player.requestStartTime > waitBeforeTimeout)
                {
                    // Copied before closeConnection, which nulls thread, so the old worker can
                    // still be joined.
                    Thread oldThread = thread;
                    closeConnection();
                    if (oldThread != null)
                    {
                        // Blocks until the previous worker's run returns; an InterruptedException
                        // is absorbed by the catch below and polling continues.
                        oldThread.join();
                    }
                }
                // wait needs the monitor of this; nothing in this class calls notify, so each pass
                // sleeps for up to 50 ms.
                synchronized(this)
                {
                    wait(waitTime);
                }
            }
            catch (Exception e)
            {
            }

        }
        // Marks the request as running before the URL is built, so another execute waits from here
        // on.
        busy = true;

        // For POST and PUT the params become the body and str is the whole url; for GET, postData
        // keeps whatever an earlier call left there.
        if (requestMethod == 1 || requestMethod == 2) //only re-init post data if it is a POST or PUT request
        {
            url = str;
            postData = url_post_params;
        }
        else
        {
            int index = str.indexOf("?");
            //append the params with "?" if url doesn't have params yet, else with "&"
            url = str + (index != -1 ? "&" : "?") + url_post_params;
        }

        if ( XPlayer.contentFormat.equals("TextHtml") ||
             XPlayer.contentFormat.equals("texthtml") ||
             XPlayer.contentFormat.equals("TEXTHTML")
           ) 
        {
            url += "&texthtml=1";
        } 
        else if ( XPlayer.contentFormat.equals("TextPlain") ||
                  XPlayer.contentFormat.equals("textplain") ||
                  XPlayer.contentFormat.equals("TEXTPLAIN")
                ) 
        {
            // Checked only when the html flag did not match, so at most one flag is appended.
            url += "&textplain=1";
        }

        // Only blocks when closeConnection has not yet run for the previous worker, since
        // closeConnection nulls thread.
        if (thread != null)
        {
            try
            {
                thread.join();
            }
            catch (Exception e)
            {
            }
        }

        // Schedule timer, when done, let the callback know we had a timeout.
        timeoutTask = new TimeoutTask();
        // The task gets this request and its own Timer, which is what lets cancelTimeout stop it.
        timeoutTask.callback = this;

        // Each execute creates a new Timer and therefore a new timer thread, which Timer.cancel in
        // cancelTimeout ends.
        Timer timer = new Timer();
        timeoutTask.timer = timer;
        // Fires once after 60000 ms unless cancelTimeout cancels the timer first.
        timer.schedule(timeoutTask,waitBeforeTimeout);
        // Cleared before the worker starts so the caller does not see the previous request's true
        // value.
        finished = false;

        // run executes on this new thread; execute returns without waiting for the reply.
        thread = new Thread(this);
        thread.start();
    }
    
    /** Clears the reply of the previous request before a new one. */
    public void reset()
    {
        // response is only written for a 200 or 201 reply, so without this a failed request would
        // leave the previous reply in place.
        response = null;
        finished = false;
    }

    /**
     * p receives every result; b turns on the "b=" body prefix; a non-empty acceptEncoding is sent
     * as a header and makes run decompress the body, and a null one makes run's equalsIgnoreCase
     * calls throw into its generic catch.
     */
    public HttpRequest(XPlayer p, boolean b, String acceptEncoding)
    {
        player = p;
        prefixBody = b;
        this.acceptEncoding = acceptEncoding;
    }

    public void closeConnection()
    {
        // With no open connection only the field resets below take place.
        if (connection != null)
        {
            try
            {
                // Locks on the same object run locks on while fetching inputStream, so closing and
                // fetching cannot interleave.
                synchronized(connection)
                {
                    inputStream.close();
                }
            }
            catch (Exception e)
            {
            }
            // Each close step has its own try, so a failure in one, such as a null inputStream,
            // does not skip the rest.
            try
            {
                synchronized(connection)
                {
                    connection.disconnect();
                }
            }
            catch (Exception e)
            {
            }
            // The output stream is only opened for POST and PUT.
            if (requestMethod == 1 || requestMethod == 2)
            {
                try
                {
                    // Locking on a null outputStream throws NullPointerException, which the catch
                    // absorbs.
                    synchronized(outputStream)
                    {
                        outputStream.close();
                    }
                }
                catch (Exception e)
                {
                }
                outputStream = null;
            }
        }
        inputStream = null;
        connection = null;
        // Clearing thread lets execute skip its join for a worker that has already been released.
        thread = null;
        System.gc();
        // Cleared after every field is reset, so a waiting execute starts from fresh state.
        busy = false;
    }

    /**
     * Timer.cancel discards the scheduled TimeoutTask and ends the timer thread; calling it again
     * on an already cancelled timer has no effect.
     */
    public final void cancelTimeout()
    {
        
        if ( timeoutTask.timer != null)
        {
            timeoutTask.timer.cancel();
        }
        
    }
    
    public void run()
    {
        // Both branches follow the same steps; they differ in connection class and in two headers
        // sent only over HTTPS.
        if (isHttps())
        {
            // GET always proceeds; POST or PUT proceed only with a non-null postData, otherwise
            // the matching else closes and returns with nothing sent and no response code set.
            if ((requestMethod != 1 && requestMethod != 2) || postData != null)
            {
                try
                {
                    finished = false;
                    // Carrier proxy settings
                    PurchaseResult proxyInfo = XPlayer.getCarrier();
                    // Stays null unless the carrier proxy below is used.
                    Proxy proxy = null;
                    Properties p = System.getProperties();
                    // This system property is process-wide, so it affects every later URL
                    // connection, not just this one.
                    p.setProperty("http.keepAlive", "false");
                    URL u = new URL(url);
                    
                    // The carrier proxy is used only when its info is ready and the device is on
                    // 3G, with host from getMessage and port from getCode; a host that does not
                    // resolve throws UnknownHostException and is reported as -2.
                    if (proxyInfo.isReady() && SUtils.isUsing3G())
                    {
                        InetAddress addr = InetAddress.getByName(proxyInfo.getMessage());
                        SocketAddress sockAddr = new InetSocketAddress(addr, proxyInfo.getCode());
                        proxy = new Proxy(Proxy.Type.HTTP, sockAddr);
                        httpsConnection = (HttpsURLConnection) u.openConnection(proxy);
                    }
                    else
                    {
                        httpsConnection = (HttpsURLConnection) u.openConnection();
                    }
                    // Published so closeConnection, possibly called from execute's forced close,
                    // can reach the live connection.
                    connection = httpsConnection;
                    // requestMethod indexes HTTP_METHODS; a value outside 0 to 2 throws and ends
                    // in the generic catch.
                    httpsConnection.setRequestMethod(HTTP_METHODS[requestMethod]);

                    httpsConnection.setDoInput(true);

                    if (requestMethod == 1 || requestMethod == 2)
                    {

                        // Required before getOutputStream below can be called.
                        httpsConnection.setDoOutput(true);
                    }
                    // Together with http.keepAlive false, each request opens a new socket.
                    httpsConnection.setRequestProperty("Connection", "close");
                    // A non-empty IAPLib.extraConfig replaces the device's own user agent value.
                    if (IAPLib.extraConfig!=null&&!IAPLib.extraConfig.equals(""))
                    {
                        httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerUserAgent), IAPLib.extraConfig);
                    }

                    else
                    {
                        httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerUserAgent), XPlayer.getDevice().getUserAgent());
                    }

                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerBuildModel), Build.MODEL);

                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSubno), XPlayer.getDevice().getLineNumber());

                    // Get_HDIDFV_Update chooses the identifier headers: 0 sends only the IMEI one,
                    // 2 only the HDIDFV one, and any other value, such as 1, sends both.
                    if (IAPLib.Get_HDIDFV_Update() != 2)
                    {
                        httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerIMEI), XPlayer.getDevice().getImei());
                    }

                    if (IAPLib.Get_HDIDFV_Update() != 0)
                    {
                        httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerHDIDFV), XPlayer.getDevice().getHdidfv());
                    }
                    // These extra headers go only over Wi-Fi, and the serial key header only when
                    // it is non-null.
                    if(SUtils.isUsingWIFI())
                    {
                        if(SUtils.GetSerialKey()!=null)
                            httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerD), SUtils.GetSerialKey());
                        
                        httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerLineID), XPlayer.getDevice().getLineNumber());
                        httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerMSISDN), XPlayer.getDevice().getLineNumber());
                        
                    }
                  
                    String credential = Links.IAP_GetUserCredential();
                    // A missing credential, or the text "null:null" in any case, is sent as an
                    // empty header value rather than left out.
                    if(TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null"))
                    {
                        credential = "";
                    }
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerCredential), credential);
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerFedClientID), Links.IAP_GetClientId());
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerFederationDC), Links.IAP_GetDatacenter());
    
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperator), XPlayer.getDevice().getSimOperator());
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperatorName), XPlayer.getDevice().getSimOperatorName());
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimCountryIso), XPlayer.getDevice().getSimCountryIso());
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperator), XPlayer.getDevice().getNetworkOperator());
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperatorName), XPlayer.getDevice().getNetworkOperatorName());
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkCountryIso), XPlayer.getDevice().getNetworkCountryIso());
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkRoaming), ((XPlayer.getDevice().getNetworkRoaming()) + ""));
            
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerTime), "1");
                    // Falls back to "0" when the property is absent.
                    String ggi = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameGGI));
                    if (ggi == null)
                    {
                        ggi = "0";
                    }
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerGGI), ggi);
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerPurchaseID), RMS.getWAPPurchaseID());
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerAccept), IAPLib.iapContentType);
                    // Echoes the value stored from the previous reply's tag header, read further
                    // down.
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerIfNoneMatch), IAPLib.feedContent);
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXApp), IAPLib.getDemoCode());
    
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppVersion), IAPLib.getVersionNumber());
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppProductId), SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId)));
                    // A nonce is fetched from the player for each request.
                    String encodedString = player.getNonce();
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppNounce), encodedString);
                    httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAmazonUserId), RMS.getUserID());
    
                    // An empty acceptEncoding sends no such header and also skips decompression
                    // later.
                    if (!acceptEncoding.equalsIgnoreCase(""))
                    {
                        httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerAcceptEncoding), acceptEncoding);
                    }
    
                    String anonCredential = Links.IAP_GetAnonymousCredential();
                    // Unlike the user credential, this header is left out entirely when empty or
                    // "null:null".
                    if(!TextUtils.isEmpty(anonCredential) && !anonCredential.equalsIgnoreCase("null:null"))
                    {
                        httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerGLAnonCredentials), anonCredential);
                    }
                    
                    if (requestMethod == 1 || requestMethod == 2)
                    {
                        httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentType), IAPLib.formContentType);
                        // Example: postData "a=1" with prefixBody set is sent as "b=a=1".
                        String wap_post = prefixBody ? "b=" + postData : postData;

                        // getBytes uses the platform default charset, and Content-Length is the
                        // byte count, so "é" counts as 2 under UTF-8.
                        byte[] b = wap_post.getBytes();
                        httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentLength), String.valueOf(b.length));

                        // Getting the output stream connects, so every request header must already
                        // be set; setRequestProperty after connecting throws
                        // IllegalStateException.
                        outputStream = httpsConnection.getOutputStream();
                        outputStream.write(b, 0, b.length);
                        outputStream.flush();
                    }
    
                    // For GET this call is what sends the request and waits for the reply; a
                    // non-null tag value replaces IAPLib.feedContent for the next request.
                    String header = httpsConnection.getHeaderField(SUtils.getStringRS(R.string.k_headerEtag));
                    if (header != null)
                    {
                        IAPLib.feedContent = header;
                    }
                    // Look for X-InApp-Hash header
                    header = httpsConnection.getHeaderField(SUtils.getStringRS(R.string.k_headerXInAppHash));
                  
                    // Passed on even when null, so the player's hash is reset when the header is
                    // absent.
                    player.setInAppHash(header);
                    
                    // The error-stream text is handed over first so the 409 check below can read
                    // its message value.
                    String message = SUtils.convertInputStreamToString(httpsConnection.getErrorStream());
                    player.setResponseText(message);
    
                    // A 409 with an error message is reported as 429
                    if (!TextUtils.isEmpty(this.player.getResponseValue("message"))
                            && httpsConnection.getResponseCode() == 409)
                    {
                        // Example: a 409 whose error body gives a non-empty message is recorded as
                        // 429; a 409 without one, or any other code, is recorded as is.
                        this.player.setResponseCode(429);
                    }
                    else
                    {    
                        this.player.setResponseCode(httpsConnection.getResponseCode());
                    }
                    
                    // Only 200 and 201 count as success; 204, 304 and every 4xx or 5xx go to the
                    // else branch and leave response untouched.
                    if (httpsConnection.getResponseCode() == 200 || httpsConnection.getResponseCode() == 201)
                    {
                        synchronized (httpsConnection)
                        {
                            // Held under the lock closeConnection uses, so a concurrent close sees
                            // either no stream or the stream just fetched.
                            inputStream = httpsConnection.getInputStream();
                        }
    
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Copies in chunks of up to 16 bytes until read returns -1; a 40-byte body
                        // can arrive as 16, 16 and 8 followed by -1.
                        byte[] buff = new byte[16];
                        int len = 0;
                        while (len != -1)
                        {
                            len = inputStream.read(buff, 0, buff.length);
                            if (len != -1)
                            {
                                baos.write(buff, 0, len);
                            }
                        }
                        if (acceptEncoding.equalsIgnoreCase(""))
                        {
                            // With no encoding requested, the bytes are decoded with the platform
                            // default charset.
                            this.response = baos.toString();
                        }
                        else
                        {
                            // A non-empty acceptEncoding assumes the body is GZip data and passes
                            // the raw bytes to GZip.Decompress.
                            this.response = GZip.Decompress(baos.toByteArray());
                        }
    
                        // Replaces the error-stream text stored earlier with the successful body.
                        player.setResponseText(this.response);
                        String[] Records = response.split("\n");
                        for (int iCont = 0; iCont < Records.length; iCont++)
                        {
                        }
    
                    }
                    else
                    {
                        // Non-success replies end here: the status code is already on the player,
                        // and closing, flagging and cancelling happen before returning.
                        closeConnection();
                        finished = true;
                        busy = false;
                        cancelTimeout();
                        return;
                    }
                }
                catch (SocketException | UnknownHostException e) //reported to the caller as -2
                {
                    // Network-level failures are reported with code -2, overwriting any code set
                    // before the exception.
                    finished = true;
                    busy = false;
                    player.setResponseCode(-2);
                }
                catch(Exception e)
                {
                    // Any other failure, such as a failed decompress or a bad method index, keeps
                    // whatever response code was already set; both catches fall through to the
                    // cleanup at the end of run.
                    finished = true;
                    busy = false;
                }
            }
            else
            {
                // POST or PUT without a body: nothing is sent and the timeout is cancelled at
                // once.
                closeConnection();
                finished = true;
                busy = false;
                cancelTimeout();
                return;
            }
        }
        else
        {
            // Same steps as the HTTPS branch on a plain HttpURLConnection, except that the
            // demo-code and RMS user id headers are not sent.
            if ((requestMethod != 1 && requestMethod != 2) || postData != null)
            {
                try
                {

                    finished = false;

                    // Carrier proxy settings
                    PurchaseResult proxyInfo = XPlayer.getCarrier();
                    Proxy proxy = null;

                    Properties p = System.getProperties();
                    // Same process-wide setting as in the HTTPS branch.
                    p.setProperty("http.keepAlive", "false");
                    URL u = new URL(url);
                    
                    // Same proxy rule as above: ready carrier info plus 3G.
                    if (proxyInfo.isReady() && SUtils.isUsing3G())
                    {
                        InetAddress addr = InetAddress.getByName(proxyInfo.getMessage());
                        SocketAddress sockAddr = new InetSocketAddress(addr, proxyInfo.getCode());
                        proxy = new Proxy(Proxy.Type.HTTP, sockAddr);
                        httpConnection = (HttpURLConnection) u.openConnection(proxy);
                    }
                    else
                    {
                        httpConnection = (HttpURLConnection) u.openConnection();
                    }
                    // Published for closeConnection, as in the HTTPS branch.
                    connection = httpConnection;

                    // Same HTTP_METHODS indexing, where a bad index reaches the generic catch.
                    httpConnection.setRequestMethod(HTTP_METHODS[requestMethod]);

                    httpConnection.setDoInput(true);

                    if (requestMethod == 1 || requestMethod == 2)
                    {

                        httpConnection.setDoOutput(true);
                    }
                    httpConnection.setRequestProperty("Connection", "close");
                    if (IAPLib.extraConfig!=null&&!IAPLib.extraConfig.equals(""))
                    {
                        httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerUserAgent), IAPLib.extraConfig);
                    }
                    else
                    {
                        httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerUserAgent), XPlayer.getDevice().getUserAgent());
                    }
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerBuildModel), Build.MODEL);
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSubno), XPlayer.getDevice().getLineNumber());

                    // Same identifier rule: 0 sends only IMEI, 2 only HDIDFV, other values both.
                    if (IAPLib.Get_HDIDFV_Update() != 2)
                    {
                        httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerIMEI), XPlayer.getDevice().getImei());
                    }

                    if (IAPLib.Get_HDIDFV_Update() != 0)
                    {
                        httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerHDIDFV), XPlayer.getDevice().getHdidfv());
                    }
                    if(SUtils.isUsingWIFI())
                    {
                        if(SUtils.GetSerialKey()!=null)
                            httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerD), SUtils.GetSerialKey());
                        
                        httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerLineID), XPlayer.getDevice().getLineNumber());
                        httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerMSISDN), XPlayer.getDevice().getLineNumber());
                        
                    }

                    
                    String credential = Links.IAP_GetUserCredential();
                    // Empty or "null:null" credentials are sent as an empty value.
                    if(TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null"))
                    {
                        credential = "";
                    }
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerCredential), credential);
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerFedClientID), Links.IAP_GetClientId());
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerFederationDC), Links.IAP_GetDatacenter());
    
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperator), XPlayer.getDevice().getSimOperator());
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperatorName), XPlayer.getDevice().getSimOperatorName());
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimCountryIso), XPlayer.getDevice().getSimCountryIso());
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperator), XPlayer.getDevice().getNetworkOperator());
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperatorName), XPlayer.getDevice().getNetworkOperatorName());
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkCountryIso), XPlayer.getDevice().getNetworkCountryIso());
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkRoaming), (XPlayer.getDevice().getNetworkRoaming() + ""));
            
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerTime), "1");
                    String ggi = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameGGI));
                    if (ggi == null)
                    {
                        ggi = "0";
                    }

                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerGGI), ggi);
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerPurchaseID), RMS.getWAPPurchaseID());
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerAccept),IAPLib.iapContentType);
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerIfNoneMatch), IAPLib.feedContent);
                    
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppVersion), IAPLib.getVersionNumber());
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppProductId), SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId)));
                    String encodedString = player.getNonce();
                    httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppNounce), encodedString);
                    if (!acceptEncoding.equalsIgnoreCase(""))
                    {
                        httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerAcceptEncoding), acceptEncoding);
                    }
    
                    String anonCredential = Links.IAP_GetAnonymousCredential();
                    if(!TextUtils.isEmpty(anonCredential) && !anonCredential.equalsIgnoreCase("null:null"))
                    {
                        httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerGLAnonCredentials), anonCredential);
                    }
                    
                    if (requestMethod == 1 || requestMethod == 2)
                    {
                        httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentType), IAPLib.formContentType);
                        String wap_post = prefixBody ? "b=" + postData : postData;

                        byte[] b = wap_post.getBytes();
                        httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentLength), String.valueOf(b.length));

                        // Connects here for POST and PUT; every header has been set above.
                        outputStream = httpConnection.getOutputStream();
                        outputStream.write(b, 0, b.length);
                        outputStream.flush();
                    }
    
                    // For GET this call sends the request; a returned tag replaces
                    // IAPLib.feedContent.
                    String header = httpConnection.getHeaderField(SUtils.getStringRS(R.string.k_headerEtag));
                    if (header != null)
                    {
                        IAPLib.feedContent = header;
                    }
                    // Look for X-InApp-Hash header
                    header = httpConnection.getHeaderField(SUtils.getStringRS(R.string.k_headerXInAppHash));
        
                    player.setInAppHash(header);
                   
                    String message = SUtils.convertInputStreamToString(httpConnection.getErrorStream());
                    player.setResponseText(message);
    
                    // A 409 with an error message is reported as 429
                    if (!TextUtils.isEmpty(this.player.getResponseValue("message"))
                            && httpConnection.getResponseCode() == 409)
                    {
                        // Same 409-to-429 rule as the HTTPS branch, driven by the error body's
                        // message value.
                        this.player.setResponseCode(429);
                    }
                    else
                    {
                        this.player.setResponseCode(httpConnection.getResponseCode());
                    }
                    // Only 200 and 201 read a body; anything else closes and returns below.
                    if (httpConnection.getResponseCode() == 200 || httpConnection.getResponseCode() == 201)
                    {
                        synchronized (httpConnection)
                        {
                            inputStream = httpConnection.getInputStream();
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buff = new byte[16];
                        int len = 0;
                        // Same 16-byte copy loop, ending when read returns -1.
                        while (len != -1)
                        {
                            len = inputStream.read(buff, 0, buff.length);
                            if (len != -1)
                            {
                                baos.write(buff, 0, len);
                            }
                        }
                        if (acceptEncoding.equalsIgnoreCase(""))
                        {
                            this.response = baos.toString();
                        }
                        else
                        {
                            // Decompressed only when an encoding header was sent.
                            this.response = GZip.Decompress(baos.toByteArray());
                        }
                        player.setResponseText(this.response);
                    }
                    else
                    {
                        // Non-success path: the status code is already recorded on the player.
                        closeConnection();
                        finished = true;
                        busy = false;
                        cancelTimeout();
                        return;
                    }
                }
                catch (SocketException | UnknownHostException e) //reported to the caller as -2
                {
                    finished = true;
                    busy = false;
                    // Unresolvable hosts and socket errors are reported as -2.
                    player.setResponseCode(-2);
                }
                catch (Exception e)
                {
                    finished = true;
                    busy = false;
                }
            }
            else
            {
                // POST or PUT with null postData ends without contacting the server.
                closeConnection();
                finished = true;
                busy = false;
                cancelTimeout();
                return;
            }
        }// else is http, not https
        // Reached after a 200 or 201 body is read or after either catch; it releases the
        // connection and streams and clears thread.
        closeConnection();
        busy = false;
        // Stops the one-minute TimeoutTask now that the worker is done.
        cancelTimeout();
    }   
}
