package com.obvora.drxiangqi;

import android.content.res.Resources;

public class PlayerStats
{
	public PlayerStats()
	{
		whiteSide = false;
		displayName = "Player";
	}
	public void setRating(int newRating)
	{
		// Tenths, truncated toward zero: -7 gives "Rating -0.7", -25 "Rating -2", 0 empty, 7
		// "Rating +0.7", 25 "Rating +2".
		rating = newRating;
		
		// display in tenths, with at most 1 decimal point
		if(rating<0)
		{
			if(rating> -10)
				ratingText = "Rating -0." + Integer.toString(-rating);
			else
				ratingText = "Rating " + Integer.toString(rating/10);
		}
		else if(rating==0)
		{
			ratingText = "";
		}
		else
		{
			if(rating<10)
				ratingText = "Rating +0." + Integer.toString(rating);
			else
				ratingText = "Rating +" + rating/10;
		}
	}
	public String playerId;
	public String displayName;
	int wins;
	int losses;
	int draws;
	int ratedWins;
	int ratedLosses;
	int ratedDraws;
	int unratedWins;
	int unratedLosses;
	int unratedDraws;
	int streak;
	int rating;
	int peakRank;
	int rank;
	boolean online;
	float kFactor;
	float smoothedKFactor;
	boolean whiteSide;
	public int country;
	public boolean longGame;
	
	String ratingText;
	String streakText;
	String totalText;
	String overallSummary;
	String ratedSummary;
	String unratedSummary;
	int rankedStatsWhite;
	int rankedStatsBlack;
	
	public void updateStatTexts(Resources res)
	{
		// Negative streak counts losses, shown without its sign.
		if(streak<0)
			streakText = -streak + " " + res.getString(R.string.LosingStreak);
		else
			streakText = streak + " " + res.getString(R.string.WinningStreak);
		
		int total = wins + losses;
		int winPercent = 0;
		if( total > 0)
			winPercent = (wins*1000/total + 5) / 10;
		totalText = (wins+losses+draws) + res.getString(R.string.G) + " "
				+ wins + res.getString(R.string.W) + " "
				+ losses + res.getString(R.string.L) + " "
				+ draws + res.getString(R.string.D) + " (" + winPercent + "%)";
		
		// Overall summary adds rated and unrated counts; draws count toward games only.
		total = ratedWins+ratedLosses+unratedWins+unratedLosses;
		winPercent = 0;
		if( total > 0)
			winPercent = ( (ratedWins+unratedWins)*1000/(ratedWins+ratedLosses+unratedWins+unratedLosses) + 5) / 10;
		overallSummary = (ratedWins+ratedLosses+ratedDraws+unratedWins+unratedLosses+unratedDraws) + res.getString(R.string.G) + " "
				+ (ratedWins+unratedWins) + res.getString(R.string.W) + " "
				+ (ratedLosses+unratedLosses) + res.getString(R.string.L) + " "
				+ (ratedDraws+unratedDraws) + res.getString(R.string.D) + " (" + winPercent + "%)";
		
		total = ratedWins + ratedLosses;
		winPercent = 0;
		if( total > 0)
			winPercent = (ratedWins*1000/total + 5) / 10;
		ratedSummary = (ratedWins+ratedLosses+ratedDraws) + res.getString(R.string.G) + " "
				+ ratedWins + res.getString(R.string.W) + " "
				+ ratedLosses + res.getString(R.string.L) + " "
				+ ratedDraws + res.getString(R.string.D) + " (" + winPercent + "%)";
		
		total = unratedWins + unratedLosses;
		winPercent = 0;
		if( total > 0)
			winPercent = (unratedWins*1000/total + 5) / 10;
		unratedSummary = (unratedWins+unratedLosses+unratedDraws) + res.getString(R.string.G) + " "
				+ unratedWins + res.getString(R.string.W) + " "
				+ unratedLosses + res.getString(R.string.L) + " "
				+ unratedDraws + res.getString(R.string.D) + " (" + winPercent + "%)";
	}
	
	public void resetForSide(boolean bWhite)
	{
		whiteSide = bWhite;
		// Each side starts at K 25 and rating 0.
		kFactor = 25.0f;
		smoothedKFactor = kFactor;
		rating = 0;
	}
	
	/**
	 * Only the side matching whiteGotMove loses step. smoothedKFactor moves 10% toward kFactor
	 * until within 0.1, then snaps: smoothed 25, k 20 gives 24.5.
	 */
	public void decayKFactor(boolean whiteGotMove, float step)
	{
		if(whiteSide == whiteGotMove)
		{
			kFactor-=step;
		}
		if(smoothedKFactor > kFactor + 0.1f || smoothedKFactor < kFactor - 0.1f)
			smoothedKFactor = smoothedKFactor *0.9f + kFactor * 0.1f;
		else
			smoothedKFactor = kFactor;
	}
	
	/**
	 * Clamped to 25..50 only when this side is raised; decayKFactor alone can take kFactor below
	 * 25.
	 */
	public void raiseKFactor(boolean isWhiteGoodMove, int raise)
	{
		if(whiteSide == isWhiteGoodMove)
		{
			kFactor+=raise;
			if(kFactor>50.0f)
				kFactor=50.0f;
			if(kFactor<25.0f)
				kFactor=25.0f;
		}
	}
}
