/*
 * Reacts to connectivity broadcasts only while a match is in gameState 2. With a network present,
 * it sets wifiModified or mobileModified when the current WiFi or mobile data state differs from
 * the saved wasWifiEnabled or wasMobileDataEnabled. With no network, it leaves the room and sets
 * phase 9.
 */
package com.obvora.drxiangqi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ConnectivityReceiver extends BroadcastReceiver
{
	final GameActivity act;
	ConnectivityReceiver(GameActivity act)
	{
		this.act = act;
	}
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(act.game == null || act.game.gameState != 2)
    		return;
    	if(act.debug)
    		Log.e("GameActivity", "Broadcast Received");
     	if(act.isNetworkConnected())
     	{
     		// Once a flag is set it stays true, because this class only ever sets it and never
     		// clears it.
     		if(!act.wifiModified)
     		{
     			if(act.wasWifiEnabled!=act.isWifiEnabled())
     			{
	     	       	// WiFi state changed
		     	    act.wifiModified = true;
     			}
     		}
     		if(!act.mobileModified)
     		{
     			if(act.wasMobileDataEnabled!=act.isMobileDataEnabled())
     			{
	     	       	// mobile data state changed
					act.mobileModified = true;
     			}
     		}
     	}
     	else
     	{
     		// lost network connection
     		act.leaveRoomAndReset();
     		act.setPhase(9);
     	}
    }
}
