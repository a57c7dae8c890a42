/*
 * Callback that receives the response Bundle produced for a request.
 */
package app.iap.crm;

import android.os.Bundle;

public abstract class ResponseListener { 
    public abstract void onResponse(Bundle response);
}
