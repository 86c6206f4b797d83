package com.obvora.drxiangqi;

class MoveSendTask implements Runnable
{
	final GameActivity act;
	MoveSendTask(GameActivity act)
	{
		this.act = act;
	}
	@Override
	public void run()
	{
		// Does nothing without a game; both squares are narrowed to bytes.
		if(act.game!=null)
			act.sendMove((byte)act.game.sentMoveFrom, (byte)act.game.sentMoveTo);
	}
}
