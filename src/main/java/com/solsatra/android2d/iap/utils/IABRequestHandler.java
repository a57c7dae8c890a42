/*
 * Runs HTTP requests that are described and answered through Bundles with short keys. sendRequest
 * packs a GET request and hands it, with a RequestTask carrying the listener, to a
 * ResponseDelivery runnable on a new thread. executeRequest opens the connection through
 * openConnection, adds headers, writes the body for POST and PUT, and then overwrites the same
 * Bundle with the status, text and headers of the reply. The timeout field is shared: sendRequest
 * resets it and openConnection reads it.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Bundle;
import android.text.TextUtils;

import app.iap.crm.ResponseDelivery;
import app.iap.crm.ResponseListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class IABRequestHandler {
	public static IABRequestHandler instance = null;
	
	/**
	 * Connect timeout in milliseconds, applied when openConnection runs.
	 */
	public int timeout = 10000;

	public String baseUrl=null;

	/** Nonce of the last signed request, checked against the reply's hash. */
	public String nonce;
	
	/**
	 * Carries the caller's listener alongside the base task state used when the result is
	 * delivered.
	 */
	public class RequestTask extends IABAsyncTask 
	{		
		public ResponseListener listener=null;
		public RequestTask(ResponseListener responseListener)
		{
			super();

			listener=responseListener;
		}
	

	}
	public IABRequestHandler(){}

	public static IABRequestHandler getInstance()
	{
		if( instance == null )
		{
			instance = new IABRequestHandler();
		}
		return instance;
	}

	// Request keys: "a1" url, "a2" data, "a7" headers as JSON, "a3" connection type.
	// Result keys: "a4" response text, "a5" status (1 success, 2 http error, -1 failure),
	// "a6" response code, "a7" response headers as JSON.
	public Bundle executeRequest(Bundle reqData)
	{
		try
		{
			String url = reqData.getString("a1");
			String data = reqData.getString("a2");
			String headers = reqData.getString("a7");
			int connectionType = reqData.getInt("a3");
			String response = "";
			// A null data value is treated as empty, so the URL is left as is and no body is
			// written.
			if( data == null )
			{
				data = "";
			}
			String separator = url.contains("?") ? "&" : "?";

			//data goes into the query string unless it is sent as the body
			HttpURLConnection http_connection = openConnection(
				connectionType != CONNECTION_TYPE_POST && connectionType != CONNECTION_TYPE_PUT && !TextUtils.isEmpty(data)
					? new URL(url + separator + data) : new URL(url), connectionType);

			// Malformed header JSON is ignored, and headers with empty values are not set.
			if( !TextUtils.isEmpty(headers) )
			{
				try
				{
					JSONObject headersJSON = new JSONObject(headers);
					Iterator<String> iter = headersJSON.keys();
					while( iter.hasNext() )
					{
						String key = iter.next().toString();
						String value = headersJSON.getString(key);
						if( !TextUtils.isEmpty(value) )
						{
							http_connection.setRequestProperty(key, value);
						}
					}
				}
				catch( JSONException e ){}
			}

			// Fixed-length streaming sends the byte count up front instead of buffering the body;
			// bytes use the default charset.
			if( (connectionType == CONNECTION_TYPE_POST || connectionType == CONNECTION_TYPE_PUT) && !TextUtils.isEmpty(data) )
			{
				byte[] body = data.getBytes();
				http_connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = http_connection.getOutputStream();
				out.write(body, 0, body.length);
				out.flush();
				out.close();
			}

			int responseCode = http_connection.getResponseCode();
			// The request keys are cleared only after the response code is in, so the returned
			// Bundle holds just result keys.
			reqData.clear();
			JSONObject responseHeaders = new JSONObject();
			Map<String, List<String>> headerFields = http_connection.getHeaderFields();
			if( headerFields != null )
			{
				for( Map.Entry<String, List<String>> entry : headerFields.entrySet() )
				{
					try
					{
						// The status line appears in the header map under a null key and is
						// skipped.
						if( entry.getKey() == null )
						{
							continue;
						}
						Iterator<String> values = entry.getValue().iterator();
						StringBuffer joined = new StringBuffer();
						// Several values of one header are joined with single spaces, for example
						// "a" and "b" give "a b".
						while( true )
						{
							joined.append((Object) values.next());
							if( !values.hasNext() )
							{
								break;
							}
							joined.append(" ");
						}
						responseHeaders.put(entry.getKey().toString(), joined.toString());
					}
					catch( JSONException e ){}
				}
			}

			reqData.putInt("a6", responseCode);
			reqData.putInt("a5", 2);
			String responseText;
			// Only 200 and 201 count as success (a5 = 1) and read the input stream; other codes
			// read the error stream and keep a5 = 2.
			if( responseCode != 200 && responseCode != 201 )
			{
				responseText = SUtils.convertInputStreamToString(http_connection.getErrorStream());
			}
			else
			{
				responseText = SUtils.convertInputStreamToString(http_connection.getInputStream());
				reqData.putInt("a5", 1);
			}
			http_connection.disconnect();
			// A null or empty body leaves a4 as "".
			if( !TextUtils.isEmpty(responseText) )
			{
				response = responseText;
			}
			reqData.putString("a4", response);
			reqData.putString("a7", responseHeaders.toString());
		}
		catch( Exception e )
		{
			// On any exception the Bundle holds only a5 = -1 and the exception message in a4.
			reqData.clear();
			reqData.putInt("a5", -1);
			reqData.putString("a4", e.getMessage());
		}
		return reqData;
	}
	
	public void sendRequest(String baseUrl, String uri, String headers, ResponseListener listener){
		
		timeout = 10000;
		
		Bundle reqData = new Bundle();
		reqData.putString("a1",baseUrl);
		reqData.putString("a2",uri);
		reqData.putString("a7",headers);
		reqData.putInt("a3",CONNECTION_TYPE_GET);

		
		IABAsyncTask listenerTask = new RequestTask(listener);
		// With a null context, postResult posts nothing to a UI thread.
		listenerTask.context = null;
		ResponseDelivery runnable = new ResponseDelivery(listenerTask, reqData);
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Returns null if opening fails, which makes the caller's next use throw into its own catch.
	 * setFollowRedirects is static and affects every HttpURLConnection in the process; types other
	 * than the three constants keep the default method.
	 */
	public final HttpURLConnection openConnection(URL url, int connectionType)
	{
		HttpURLConnection http_connection = null;
		
		try
		{		
			boolean isHTTPS = "https".equalsIgnoreCase(url.getProtocol());      
			
			if(isHTTPS)
			{
	      http_connection = (HttpsURLConnection)url.openConnection();
			}
			else
			{
			  http_connection = (HttpURLConnection)url.openConnection();
			}
						
			http_connection.setConnectTimeout( timeout );
			http_connection.setDoInput( true );
			http_connection.setUseCaches( false );
			HttpURLConnection.setFollowRedirects(true);
			http_connection.setRequestProperty( "Connection", "Keep-Alive" );
			
				
			if( connectionType == CONNECTION_TYPE_POST )
			{
				http_connection.setDoOutput( true );
				http_connection.setRequestMethod("POST");
			}
			else if( connectionType == CONNECTION_TYPE_GET )
			{

				http_connection.setRequestMethod("GET");
			}
			else if( connectionType == CONNECTION_TYPE_PUT )
			{
				http_connection.setDoOutput( true );
				http_connection.setRequestMethod("PUT");
			}
		}
	  catch(Exception e){}
			
		return http_connection;
	}

	/**
	 * These values go into the "a3" key of a request Bundle.
	 */
	public static final int CONNECTION_TYPE_GET = 0;
	public static final int CONNECTION_TYPE_POST = 1;
	public static final int CONNECTION_TYPE_PUT = 2;
}
