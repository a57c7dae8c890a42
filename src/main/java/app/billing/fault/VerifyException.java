/*
 * Checked exception holding just a message, handed straight to the Exception constructor.
 */
package app.billing.fault;

public class VerifyException extends Exception{
	
	public VerifyException(String message){
		super(message);
	}
}
