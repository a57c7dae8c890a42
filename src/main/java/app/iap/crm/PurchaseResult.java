/*
 * Plain holder for a purchase outcome: a ready flag, a message and a numeric code, starting as not
 * ready, empty and 0.
 */
package app.iap.crm;

import java.util.ArrayList;

public class PurchaseResult {
    public boolean ready;
    public String message;
    public int code;
    
    public PurchaseResult(){
        new ArrayList<>();
        ready = false;
        message = "";
        code = 0;
    }
    
    public int getCode(){
        return code;
    }
    
    public String getMessage(){
        return message;
    }
    
    public boolean isReady(){
        return ready;
    }
}
