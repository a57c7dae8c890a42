/*
 * Supplies one push-notification picture, the one named by
 * SimplifiedAndroidUtils.bigPictureSource, either from a remote asset host or from the app's raw
 * resources, and publishes it through the static assetBitmap field. The asset host is found by a
 * chain of lookups: GetIrisService reads the config base address, GetEnvironment asks
 * GetDatacenter for a datacenter name and then fetches that datacenter's "pandora" URL, and the
 * pandora locate endpoint returns the host, which is saved in preferences under "iris_service".
 * GetRemoteAsset runs this chain and the download on a worker thread, then polls the shared
 * volatile fields until a result appears or about ten seconds pass.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solsatra.android.GloftLBPH.AndroidExternalFunctions;
import com.solsatra.android.GloftLBPH.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteImageManager {
    /**
     * Written by the fetch thread and read by the polling loop in GetRemoteAsset; volatile makes
     * the worker's write visible to the poller. Null means no picture yet or a failure.
     */
    public static volatile Bitmap assetBitmap;
    /**
     * Set true by the worker when no URL can be built or an exception occurs, so the poll can stop
     * before its time limit.
     */
    public static volatile Boolean fetchFailed = false;
    /**
     * Read once when the class loads; GetEnvironment returns null at once when it is null or
     * empty.
     */
    public static String clientId = AndroidExternalFunctions.GetClientId();
    /**
     * Lazily created cache of service lookups; only the "pandora" key is used.
     */
    public static HashMap<String, String> serviceUrls;
    public static String assetUrl;
    // Base address of the config service (string pn_config_url), read on the first lookup.
    public static String configUrl;

    public static Bitmap GetAsset() { return assetBitmap; }

    public static String GetAssetURL(Context context){
        String url = null;
        String dc = GetIrisServiceFromPreference(context);
        if(dc == null) dc = GetIrisService(context);
        if(dc != null) {
            url = "https://" + dc + "/assets/" + clientId + "/" + SimplifiedAndroidUtils.bigPictureSource;
        }
        return url;
    }

    /**
     * Requires configUrl to be set first, which GetIrisService does. Returns null on a non-200
     * reply, unparseable JSON, no matching entry or any exception.
     */
    public static String GetDatacenter() {
        String uri = configUrl + clientId + "/datacenters";
        String dc = null;
        HttpURLConnection client = null;
        try {
            URL url = new URL(uri);
            client = (HttpURLConnection) url.openConnection();
            int conn = client.getResponseCode();

            if (conn == HttpURLConnection.HTTP_OK) {
                InputStream is = client.getInputStream();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
                String inRead;
                StringBuffer jsond = new StringBuffer();
                while ((inRead = bReader.readLine()) != null) {
                    // Lines are joined with '\r', which the JSON parser skips as whitespace.
                    jsond.append(inRead).append('\r');
                }
                bReader.close();

                // The body may be a single object with "name" or an array of datacenter entries;
                // the object form is tried first and a JSONException falls through to the array
                // form.
                try {
                    JSONObject jsonO = new JSONObject(jsond.toString());
                    dc = jsonO.getString("name");
                } catch (JSONException e) {
                    try {
                        JSONArray jsonA = new JSONArray(jsond.toString());
                        // The first entry that is both "active" and preferred wins; an entry
                        // missing any of the three keys throws and ends the whole scan with dc
                        // still null.
                        for (int i = 0; i < jsonA.length(); i++) {
                            JSONObject jobj = jsonA.getJSONObject(i);
                            String name = jobj.getString("name");
                            String status = jobj.getString("status");
                            Boolean preferred = jobj.getBoolean("preferred");
                            if (status.equals("active") && preferred) {
                                dc = name;
                                break;
                            }
                        }
                    } catch (JSONException e2) {}
                }
            }
        } catch (Exception e) {
        } finally {
            if (client != null) client.disconnect();
        }

        return dc;
    }

    /**
     * Costs two HTTP requests on a cache miss, one to GetDatacenter and one for the URL list, so
     * the cached value is checked first.
     */
    public static String GetEnvironment() {
        if(clientId==null || clientId.isEmpty()) return null;
        String env = null;

        if(serviceUrls == null) serviceUrls = new HashMap<String, String>();
        env = serviceUrls.get("pandora");
        if (env != null && !env.isEmpty()) return env;

        HttpURLConnection client = null;
        try {
            String dc = GetDatacenter();
            if (dc != null) {
                // For datacenter d this requests configUrl + clientId + "/datacenters/d/urls".
                String uri = configUrl + clientId + "/datacenters/" + dc + "/urls";
                URL url = new URL(uri);
                client = (HttpURLConnection) url.openConnection();
                int conn = client.getResponseCode();

                if (conn == HttpURLConnection.HTTP_OK) {
                    InputStream is = client.getInputStream();
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
                    String inRead;
                    StringBuffer jsond = new StringBuffer();
                    while ((inRead = bReader.readLine()) != null) {
                        jsond.append(inRead).append('\r');
                    }
                    bReader.close();

                    try {

                        JSONObject jsonO = new JSONObject(jsond.toString());
                        env = jsonO.getString("pandora");
                    } catch (JSONException e) {
                        // Array fallback reads "pandora" only from the first element.
                        try {
                            JSONArray jsonA = new JSONArray(jsond.toString());
                            JSONObject jobj = new JSONObject(jsonA.get(0).toString());
                            env = jobj.getString("pandora");
                        } catch (JSONException e2) {}
                    }
                        // Only a non-empty value is cached, so a failed lookup is retried on the
                        // next call.
                        if(env != null && !env.isEmpty()) serviceUrls.put("pandora", env);
                }
            }
        } catch (Exception e) {
        } finally {
            if (client != null) client.disconnect();
        }

        return env;
    }

    /**
     * Fills configUrl from resources before GetEnvironment, which builds its request URLs from it.
     * The whole response body of the locate request is taken as the host name and saved to
     * preferences with apply, which writes asynchronously.
     */
    public static String GetIrisService(Context context) {
        String svc = null;
        if (configUrl == null) configUrl = context.getString(R.string.pn_config_url);
        String env = GetEnvironment();
        if(env == null || env.isEmpty()) return null;
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(env + "/locate?service=asset");
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();

            if (entity != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                svc = EntityUtils.toString(entity);
                if (svc != null && !svc.isEmpty()) {
                    SharedPreferences prefs;
                    SharedPreferences.Editor prefsEditor;
                    prefs = Prefs.get(context);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("iris_service", svc);
                    prefsEditor.apply();
                }
            }
        } catch (Exception e) {}

        return svc;
    }

    /**
     * Returns null only when the key was never saved; a stored value is returned as it is.
     */
    public static String GetIrisServiceFromPreference (Context context) {
        SharedPreferences prefs;
        SharedPreferences.Editor prefsEditor;
        prefs = Prefs.get(context);
        prefsEditor = prefs.edit();
        if (prefs.contains("iris_service")) {
            return prefs.getString("iris_service", "");
        } else {
            return null;
        }
    }

    /**
     * getIdentifier yields 0 when no raw resource has the picture's name, so success needs both a
     * positive id and a decoded bitmap.
     */
    public static boolean GetLocalAsset(Context context) {
        assetBitmap = null;
        int resourceId = 0;

        try {
            resourceId = context.getResources().getIdentifier(SimplifiedAndroidUtils.bigPictureSource, "raw", context.getPackageName());
            assetBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        } catch (Exception e) {
            assetBitmap = null;
        }

        if (assetBitmap == null || resourceId <= 0) return false;
        else return true;
    }

    /**
     * Shared fields are reset before the thread starts so the poll cannot mistake a previous
     * call's bitmap or failure for this one.
     */
    public static boolean GetRemoteAsset(Context context){
        assetBitmap = null;
        assetUrl = null;
        fetchFailed = false;

        Thread assetFetch  = new Thread() {
            @Override
            public void run() {
                // The first attempt may use a stale saved host; if it yields no URL, the host
                // lookup is refreshed once and the URL rebuilt.
                assetUrl = GetAssetURL(context);
                if(assetUrl == null || assetUrl.isEmpty()){
                    GetIrisService(context);
                    assetUrl = GetAssetURL(context);
                    if(assetUrl == null || assetUrl.isEmpty()){
                        fetchFailed = true;
                        return;
                    }
                }

                HttpURLConnection client = null;
                try{
                    URL url = new URL(assetUrl);
                    client = (HttpURLConnection) url.openConnection();
                    // Reads give up after 5 seconds, inside the caller's polling window.
                    client.setReadTimeout(5000);
                    client.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                    client.addRequestProperty("User-Agent", "Mozilla");
                    client.addRequestProperty("Referer", "google.com");

                    int conn = client.getResponseCode();
                    if(conn != HttpURLConnection.HTTP_OK) {
                        // One redirect is followed by hand by reopening the Location target; that
                        // second connection's status is not checked and its headers and body are
                        // used directly.
                        if(conn == HttpURLConnection.HTTP_MOVED_TEMP ||
                                conn == HttpURLConnection.HTTP_MOVED_PERM ||
                                conn == HttpURLConnection.HTTP_SEE_OTHER) {
                            String newUrl = client.getHeaderField("Location");
                            client.disconnect();
                            client = (HttpURLConnection) new URL(newUrl).openConnection();
                        }
                    }

                    // The ETag picks the branch: none means fall back to the bundled resource; a
                    // value different from the saved one means download and store; an equal value
                    // means reuse the stored copy.
                    String newEtag = client.getHeaderField("ETag");

                    String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String oldEtag = PNImageHelper.getEtagAssetFromFile(context, SimplifiedAndroidUtils.bigPictureSource);
                    if( newEtag == null || newEtag.isEmpty()) {
                        GetLocalAsset(context);
                    }
                    else if( !newEtag.equals(oldEtag)) {
                        try {
                            Bitmap fetchedBitmap = BitmapFactory.decodeStream(client.getInputStream());
                            // After a successful save the ETag is recorded and the asset map is
                            // loaded, updated with the current time and written back in that
                            // order.
                            String fullPath = PNImageHelper.SaveBitmapImageToExternalStorage(context, fetchedBitmap, SimplifiedAndroidUtils.bigPictureSource );
                            if (fullPath != null) {
                                PNImageHelper.saveAssetEtag(context, SimplifiedAndroidUtils.bigPictureSource, newEtag);
                                PNImageHelper.loadMap(context);
                                long now = System.currentTimeMillis();
                                PNImageHelper.addAsset(context, SimplifiedAndroidUtils.bigPictureSource, now);
                                PNImageHelper.saveMap(context);

                            }
                            // Published even when saving failed, so the caller still gets the
                            // downloaded picture.
                            assetBitmap = fetchedBitmap;
                        } catch (IOException e){ fetchFailed = true; }
                    } else {
                        assetBitmap = PNImageHelper.LoadBitmapImageFromStorage(context, SimplifiedAndroidUtils.bigPictureSource);
                    }
                } catch (Exception ex) {
                    // Any other failure clears the bitmap so the poller reports failure.
                    fetchFailed = true;
                    assetBitmap = null;
                } finally {
                    if (client != null) client.disconnect();
                }

            }
        };

        assetFetch.start();
        int count = 0;
        boolean success = false;
        // poll the fetch thread every 500 ms, giving up after about ten seconds
        do{
            ++count;
            // count runs from 1 to 21, so at most 21 sleeps of 500 ms; an interrupted sleep still
            // counts through continue.
            if( assetBitmap == null && fetchFailed != true ) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    continue;
                }
            } else break;
        }while(count <= 20);

        // The worker is not stopped on timeout and may still set assetBitmap later.
        assetUrl = null;
        // Success reflects only the state when polling ended, and the local-resource fallback
        // counts as success.
        if(assetBitmap != null) success = true;
        return success;
    }

}
