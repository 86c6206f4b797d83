/*
 * Waits up to timeoutMs for a ConnectionCheckThread it starts to set connected, polling every 100
 * ms. It then sends handler one empty message: what 1 if connected became true, 0 if not. The
 * check thread is not stopped when the wait ends.
 */
package com.obvora.framework;

import android.os.Handler;

final class TimeoutThread extends Thread {
    final Handler handler;
    final int timeoutMs;
    boolean connected = false;
    
    TimeoutThread(Handler handler, int timeoutMs) {
		this.handler = handler;
		this.timeoutMs = timeoutMs;
	}
    
    public void run() {
    	ConnectionCheckThread thread = new ConnectionCheckThread(this);
    	thread.start();
    	int time = 0;
    	try {
			// With timeoutMs 1000 the loop sleeps at most 10 times. time advances only while
			// unconnected, and a timeoutMs that is not a multiple of 100 rounds up, so 250 waits
			// 300.
			while (!connected && time < timeoutMs) {
				sleep(100);
				if (!connected) time += 100;
			}
		} catch (InterruptedException e) {
			// the current state is reported below
		} finally {
	        // The finally also runs after an interrupt, so each run sends its one message.
	        if (!connected) {
	        	handler.sendEmptyMessage(0);
	        }
	        else {
	        	handler.sendEmptyMessage(1);
	        }
		}
    }
}
