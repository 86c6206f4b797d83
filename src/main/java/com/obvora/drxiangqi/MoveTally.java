package com.obvora.drxiangqi;

/**
 * Separate counts for each side over six move types. kind must be 0..5.
 */
public class MoveTally {
	public int[] firstCounts = new int[6];
	public int[] secondCounts = new int[6];
	
	public void incrementFirst(int kind){
		firstCounts[kind]++;
	}
	
	public void incrementSecond(int kind){
		secondCounts[kind]++;
	}
	
	public void reset(){
		for(int i = 0; i < 6; i++) {
			firstCounts[i] = 0;
			secondCounts[i] = 0;
		}
	}
}
