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
		// Does nothing without a game; square and offset are narrowed to bytes.
		if(act.game!=null)
			act.sendMove((byte)act.game.pieceSquare, (byte)act.game.dragOffset);
	}
}
