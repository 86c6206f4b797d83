/*
 * Per-player match state and display text. It holds win/loss/draw counts by side with formatted
 * summaries, a rating change shown in tenths, and a move clock. resetForSide starts a game; tick
 * then drains the moving side's clock by each step, and addTime credits a side. shownTimeLeft
 * eases toward timeLeft so the displayed clock changes smoothly.
 */
package com.obvora.drxiangqi;

import android.content.res.Resources;

public class PlayerStats
{
	public PlayerStats()
	{
		whiteSide = false;
		displayName = "Player";
	}
	public void setRatingChange(int change)
	{
		ratingChange = change;
		
		// display in tenths, with at most 1 decimal point
		if(ratingChange<0)
		{
			// Values -1..-9 print as a tenth, so -7 gives "Rating -0.7". Below that, integer
			// division drops the tenths, so -25 gives "Rating -2".
			if(ratingChange> -10)
				ratingText = "Rating -0." + Integer.toString(-ratingChange);
			else
				ratingText = "Rating " + Integer.toString(ratingChange/10);
		}
		else if(ratingChange==0)
		{
			ratingText = "";
		}
		else
		{
			// Likewise, 7 gives "Rating +0.7" and 25 gives "Rating +2". A zero change produces
			// empty text.
			if(ratingChange<10)
				ratingText = "Rating +0." + Integer.toString(ratingChange);
			else
				ratingText = "Rating +" + ratingChange/10;
		}
	}
	public String playerId;
	public String displayName;
	int wins;
	int losses;
	int draws;
	int blackWins;
	int blackLosses;
	int blackDraws;
	int whiteWins;
	int whiteLosses;
	int whiteDraws;
	int streak;
	int ratingChange;
	int result;
	int rank;
	boolean online;
	/**
	 * Real clock value in seconds, as set by resetForSide and addTime; shownTimeLeft is the
	 * smoothed copy used for display.
	 */
	float timeLeft;
	float shownTimeLeft;
	boolean whiteSide;
	public int country;
	public boolean longGame;
	
	String ratingText;
	String streakText;
	String totalText;
	String overallSummary;
	String blackSummary;
	String whiteSummary;
	int rankedStatsWhite;
	int rating;
	
	/**
	 * Builds the streak text and four summaries: totals, both sides combined, black, and white.
	 * Win percentages count only wins and losses and round to the nearest whole number. For
	 * example, 2 wins out of 3 decided games gives (2000/3 + 5)/10 = (666 + 5)/10 = 67.
	 */
	public void updateStatTexts(Resources res)
	{
		// A negative streak is shown as a losing streak of its size, so -3 gives "3 " followed by
		// the LosingStreak string.
		if(streak<0)
			streakText = -streak + " " + res.getString(R.string.LosingStreak);
		else
			streakText = streak + " " + res.getString(R.string.WinningStreak);
		
		int total = wins + losses;
		int winPercent = 0;
		if( total > 0)
			winPercent = (wins*1000/total + 5) / 10;
		// Draws count toward the game total shown first but not toward the percentage.
		totalText = (wins+losses+draws) + res.getString(R.string.G) + " "
				+ wins + res.getString(R.string.W) + " "
				+ losses + res.getString(R.string.L) + " "
				+ draws + res.getString(R.string.D) + " (" + winPercent + "%)";
		
		// The overall summary is rebuilt from the per-side counters, independently of the
		// wins/losses/draws fields used for totalText.
		total = blackWins+blackLosses+whiteWins+whiteLosses;
		winPercent = 0;
		if( total > 0)
			winPercent = ( (blackWins+whiteWins)*1000/(blackWins+blackLosses+whiteWins+whiteLosses) + 5) / 10;
		overallSummary = (blackWins+blackLosses+blackDraws+whiteWins+whiteLosses+whiteDraws) + res.getString(R.string.G) + " "
				+ (blackWins+whiteWins) + res.getString(R.string.W) + " "
				+ (blackLosses+whiteLosses) + res.getString(R.string.L) + " "
				+ (blackDraws+whiteDraws) + res.getString(R.string.D) + " (" + winPercent + "%)";
		
		total = blackWins + blackLosses;
		winPercent = 0;
		if( total > 0)
			winPercent = (blackWins*1000/total + 5) / 10;
		blackSummary = (blackWins+blackLosses+blackDraws) + res.getString(R.string.G) + " "
				+ blackWins + res.getString(R.string.W) + " "
				+ blackLosses + res.getString(R.string.L) + " "
				+ blackDraws + res.getString(R.string.D) + " (" + winPercent + "%)";
		
		total = whiteWins + whiteLosses;
		winPercent = 0;
		if( total > 0)
			winPercent = (whiteWins*1000/total + 5) / 10;
		whiteSummary = (whiteWins+whiteLosses+whiteDraws) + res.getString(R.string.G) + " "
				+ whiteWins + res.getString(R.string.W) + " "
				+ whiteLosses + res.getString(R.string.L) + " "
				+ whiteDraws + res.getString(R.string.D) + " (" + winPercent + "%)";
	}
	
	public void resetForSide(boolean white)
	{
		whiteSide = white;
		// Each side starts with 25 s on its clock and no rating change.
		timeLeft = 25.0f;
		shownTimeLeft = timeLeft;
		ratingChange = 0;
	}
	
	/**
	 * Only the side matching whiteGotMove loses step. shownTimeLeft moves 10% toward timeLeft
	 * until within 0.1, then snaps: shown 25, left 20 gives 24.5.
	 */
	public void tick(boolean whiteGotMove, float step)
	{
		if(whiteSide == whiteGotMove)
		{
			timeLeft-=step;
		}
		if(shownTimeLeft > timeLeft + 0.1f || shownTimeLeft < timeLeft - 0.1f)
			shownTimeLeft = shownTimeLeft *0.9f + timeLeft * 0.1f;
		else
			shownTimeLeft = timeLeft;
	}
	
	/**
	 * Clamped to 25..50 only when this side is raised; tick alone can take timeLeft below
	 * 25.
	 */
	public void addTime(boolean isWhiteGoodMove, int raise)
	{
		if(whiteSide == isWhiteGoodMove)
		{
			timeLeft+=raise;
			if(timeLeft>50.0f)
				timeLeft=50.0f;
			// Raising can lift a clock that tick pushed below 25 straight up to 25. For example,
			// 12 + 5 gives 25.
			if(timeLeft<25.0f)
				timeLeft=25.0f;
		}
	}
}
