/*
 * On each broadcast it receives, it re-checks connectivity through NetworkUtil and stores the
 * answer in the shared GlobalApplication.bNetworkStatus flag.
 */
package com.si.aroundcaorle1.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusIndicator extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		GlobalApplication.bNetworkStatus = NetworkUtil.isConnected(context);

	}
}
