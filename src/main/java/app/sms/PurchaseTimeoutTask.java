/*
 * Timer task that ends a purchase request when its deadline fires. It cancels the request, marks
 * it timedOut and no longer pending, so a poller waiting on pending stops and sees the timeout. It
 * then drops its own reference.
 */
package app.sms;

import java.util.Timer;
import java.util.TimerTask;

public class PurchaseTimeoutTask extends TimerTask
{
	public PurchaseRequest request;
	public Timer timer;

	public PurchaseTimeoutTask( PurchaseRequest request )
	{
		this.request = request;
	}

	@Override
	public void run()
	{
		this.request.cancel();
		this.request.timedOut = true;
		this.request.pending = false;
		this.request = null;
	}
}
