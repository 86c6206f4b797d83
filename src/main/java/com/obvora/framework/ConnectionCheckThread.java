/*
 * Sends one background request to a fixed URL. Only if the response stream opens and closes
 * without an exception does it set connected on the TimeoutThread that created it, which polls
 * that flag.
 */
package com.obvora.framework;

import java.net.HttpURLConnection;
import java.net.URL;

class ConnectionCheckThread extends Thread {
	final TimeoutThread owner;
	
	ConnectionCheckThread(TimeoutThread owner) {
		super();
		this.owner = owner;
	}
	
    public void run() {
        HttpURLConnection con = null;
        try {
        	URL url = new URL("http://m.google.com/"); 
        	con = (HttpURLConnection) url.openConnection();
            // Getting the input stream is what sends the request. Any failure here jumps to the
            // catch before the flag is set.
            con.getInputStream().close();
            con.disconnect();
            owner.connected = true;
        }
        catch (Exception e) {
			// connected stays false, and the owner's timeout reports that
			if (con != null) con.disconnect();
        }
    }
}
