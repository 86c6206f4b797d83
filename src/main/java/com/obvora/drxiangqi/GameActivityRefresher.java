/*
 * Runnable whose only job is to call the activity's updateFrame each time it runs.
 */
package com.obvora.drxiangqi;

class GameActivityRefresher implements Runnable
{
	final GameActivity act;
	GameActivityRefresher(GameActivity act)
	{
		this.act = act;
	}
	@Override
	public void run()
	{
		act.updateFrame();
	}
}
