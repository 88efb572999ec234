/*
 * Forwards each result to the Receiver currently set. ResultReceiver delivers results on the given
 * Handler's thread, or on the sending thread when the handler is null.
 */
package com.si.aroundcaorle1.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the results a service sends on to the Receiver that is set.
 */
public class ResultReceiverClass extends ResultReceiver {

	private Receiver mReceiver;

	public ResultReceiverClass(Handler handler) {
		super(handler);
	}

	public interface Receiver {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// With no receiver set, results are dropped.
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}
}
