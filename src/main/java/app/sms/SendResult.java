/*
 * Carries the outcome of an SMS send: a result code, a message and a sent flag, starting as 0, an
 * empty string and false.
 */
package app.sms;

import java.util.ArrayList;

public class SendResult {
	public int resultCode;
	public String message;
	public boolean sent;
	public int getResultCode() {
		return resultCode;
	}	
	
	public String getMessage() {
		return message;
	}
	
	public boolean isSent() {
		return sent;
	}
	
	public SendResult(){
		new ArrayList<>();
		this.sent = false;
		this.message = "";
		this.resultCode = 0;
	}
}
