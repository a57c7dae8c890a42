package com.solsatra.android2d.demounlocker;

/** The status task held in SMSModel.statusRunnable; the code only creates it. */
public class StatusRunnable {
}
