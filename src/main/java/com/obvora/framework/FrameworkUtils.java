/*
 * Static helpers for the game framework: a constant rating step, a clamped logistic expected score
 * from two ints, a lookup from region codes and a few names to int codes, a word-boundary text
 * cutter, and a network check. startTimeout hands its Handler to a TimeoutThread, which starts a
 * ConnectionCheckThread and later posts message 0 or 1 back through that Handler. No method keeps
 * state between calls.
 */
package com.obvora.framework;

import android.os.Handler;

public class FrameworkUtils {
	/**
	 * Returns 150 for every rating; the argument is not read.
	 */
	public static float getMaxRatingChange(int rating) {
		return 150f;
	}
	
	/**
	 * Computes 1 / (1 + 10^((value - target) / 3000)). Equal inputs give 0.5, value 3000 above
	 * target gives 1/11 ≈ 0.091, and 3000 below gives 10/11 ≈ 0.909, so the result falls as value
	 * rises against target.
	 */
	public static float getExpectedScore(int value, int target) {
		float expectedScore = 1.0f / (1 + (float)Math.pow(10, (value - target) / 3000f));
		// Lower bound: the raw score drops under 0.005 once value exceeds target by 6,897 or more
		// (10^2.299 > 199). A gap so large that Math.pow returns Infinity gives 0 and also ends at
		// 0.005.
		if (expectedScore < 0.005f) expectedScore = 0.005f;
		// Upper bound: by symmetry, value 6,897 or more below target gives 0.995.
		if (expectedScore > 0.995f) expectedScore = 0.995f;
		return expectedScore;
	}
	
	/**
	 * Returns 0 for null and for any string that no branch matches. Matching ignores case, so "us"
	 * and "US" both give 222.
	 */
	public static int getCountryCode(String c) {
		int countryCode = 0;
		// An empty string gives 0 whether or not this reference comparison stops it, because no
		// branch below matches an empty string.
		if (c != null && c != "") {
			// Branches are tried in order and the first match wins, so the second CD and KP
			// branches are never reached; they repeat the earlier values. Several keys share a
			// code: GB, UK and DX give 220; US, EN and XX give 222; CN and ZH give 45; FR, GP, RE
			// and NC give 76. Longer names such as JORDAN and IRAN match too. Before adding a key,
			// check that no branch above already matches it.
			if (c.equalsIgnoreCase("IN")) countryCode = 95;
			else if (c.equalsIgnoreCase("JP")) countryCode = 104;
			else if (c.equalsIgnoreCase("KR")) countryCode = 192;
			else if (c.equalsIgnoreCase("TW")) countryCode = 204;
			else if (c.equalsIgnoreCase("HK")) countryCode = 92;
			else if (c.equalsIgnoreCase("MY")) countryCode = 125;
			else if (c.equalsIgnoreCase("US")) countryCode = 222;
            else if (c.equalsIgnoreCase("BR")) countryCode = 31;
            else if (c.equalsIgnoreCase("ES")) countryCode = 193;
            else if (c.equalsIgnoreCase("TR")) countryCode = 213;
            else if (c.equalsIgnoreCase("ID")) countryCode = 96;
            else if (c.equalsIgnoreCase("EG")) countryCode = 65;
            else if (c.equalsIgnoreCase("PH")) countryCode = 166;
            else if (c.equalsIgnoreCase("RU")) countryCode = 173;
            else if (c.equalsIgnoreCase("AZ")) countryCode = 17;
            else if (c.equalsIgnoreCase("SA")) countryCode = 179;
            else if (c.equalsIgnoreCase("RS")) countryCode = 182;
            else if (c.equalsIgnoreCase("RO")) countryCode = 172;
            else if (c.equalsIgnoreCase("CL")) countryCode = 44;
            else if (c.equalsIgnoreCase("AR")) countryCode = 11;
            else if (c.equalsIgnoreCase("DE")) countryCode = 80;
            else if (c.equalsIgnoreCase("IT")) countryCode = 102;
            else if (c.equalsIgnoreCase("CO")) countryCode = 47;
            else if (c.equalsIgnoreCase("JO")) countryCode = 106;
			else if (c.equalsIgnoreCase("PK")) countryCode = 159;
            else if (c.equalsIgnoreCase("MX")) countryCode = 132;
            else if (c.equalsIgnoreCase("CA")) countryCode = 38;

            else if (c.equalsIgnoreCase("MA")) countryCode = 139;
            else if (c.equalsIgnoreCase("BA")) countryCode = 29;
            else if (c.equalsIgnoreCase("KG")) countryCode = 111;
            else if (c.equalsIgnoreCase("KW")) countryCode = 110;
            else if (c.equalsIgnoreCase("KZ")) countryCode = 107;
            else if (c.equalsIgnoreCase("LV")) countryCode = 113;
            else if (c.equalsIgnoreCase("SE")) countryCode = 200;
            else if (c.equalsIgnoreCase("UY")) countryCode = 223;

            else if (c.equalsIgnoreCase("BD")) countryCode = 20;
            else if (c.equalsIgnoreCase("DZ")) countryCode = 3;
            else if (c.equalsIgnoreCase("AE")) countryCode = 219;
            else if (c.equalsIgnoreCase("OM")) countryCode = 157;
            else if (c.equalsIgnoreCase("PL")) countryCode = 167;
            else if (c.equalsIgnoreCase("IL")) countryCode = 101;
            else if (c.equalsIgnoreCase("TH")) countryCode = 207;
            else if (c.equalsIgnoreCase("LB")) countryCode = 114;

            else if (c.equalsIgnoreCase("HU")) countryCode = 93;
            else if (c.equalsIgnoreCase("BH")) countryCode = 19;
            else if (c.equalsIgnoreCase("LK")) countryCode = 194;
            else if (c.equalsIgnoreCase("AO")) countryCode = 6;
            else if (c.equalsIgnoreCase("AT")) countryCode = 16;

            else if (c.equalsIgnoreCase("FR")) countryCode = 76;
            else if (c.equalsIgnoreCase("NL")) countryCode = 147;
            else if (c.equalsIgnoreCase("AU")) countryCode = 15;
            else if (c.equalsIgnoreCase("BG")) countryCode = 33;
            else if (c.equalsIgnoreCase("GB")) countryCode = 220;
            else if (c.equalsIgnoreCase("PY")) countryCode = 164;
            else if (c.equalsIgnoreCase("QA")) countryCode = 170;
            else if (c.equalsIgnoreCase("VE")) countryCode = 227;

            else if (c.equalsIgnoreCase("ZA")) countryCode = 191;
            else if (c.equalsIgnoreCase("CR")) countryCode = 53;
            else if (c.equalsIgnoreCase("DO")) countryCode = 62;
            else if (c.equalsIgnoreCase("LT")) countryCode = 119;
            else if (c.equalsIgnoreCase("PE")) countryCode = 165;

            else if (c.equalsIgnoreCase("BY")) countryCode = 22;
            else if (c.equalsIgnoreCase("CZ")) countryCode = 58;
            else if (c.equalsIgnoreCase("GR")) countryCode = 83;
            else if (c.equalsIgnoreCase("IQ")) countryCode = 98;
            else if (c.equalsIgnoreCase("IS")) countryCode = 94;
            else if (c.equalsIgnoreCase("LA")) countryCode = 112;
            else if (c.equalsIgnoreCase("LU")) countryCode = 120;
            else if (c.equalsIgnoreCase("SG")) countryCode = 185;
            else if (c.equalsIgnoreCase("SI")) countryCode = 187;
            else if (c.equalsIgnoreCase("TJ")) countryCode = 205;
            else if (c.equalsIgnoreCase("TN")) countryCode = 212;
            else if (c.equalsIgnoreCase("UA")) countryCode = 218;
            else if (c.equalsIgnoreCase("IR")) countryCode = 97;
            else if (c.equalsIgnoreCase("SD")) countryCode = 197;
            else if (c.equalsIgnoreCase("BE")) countryCode = 23;
            else if (c.equalsIgnoreCase("CH")) countryCode = 201;
            else if (c.equalsIgnoreCase("CN")) countryCode = 45;
            else if (c.equalsIgnoreCase("DK")) countryCode = 59;
            else if (c.equalsIgnoreCase("FI")) countryCode = 75;
            else if (c.equalsIgnoreCase("NZ")) countryCode = 148;
            else if (c.equalsIgnoreCase("NO")) countryCode = 155;
            else if (c.equalsIgnoreCase("PT")) countryCode = 168;
            else if (c.equalsIgnoreCase("LY")) countryCode = 117;

            else if (c.equalsIgnoreCase("AL")) countryCode = 2;
            else if (c.equalsIgnoreCase("AS")) countryCode = 4;
            else if (c.equalsIgnoreCase("AD")) countryCode = 5;
            else if (c.equalsIgnoreCase("AI")) countryCode = 7;
            else if (c.equalsIgnoreCase("AQ")) countryCode = 8;
            else if (c.equalsIgnoreCase("AG")) countryCode = 9;
            else if (c.equalsIgnoreCase("AM")) countryCode = 12;
            else if (c.equalsIgnoreCase("AW")) countryCode = 13;

            else if (c.equalsIgnoreCase("BS")) countryCode = 18;
            else if (c.equalsIgnoreCase("BB")) countryCode = 21;
            else if (c.equalsIgnoreCase("BZ")) countryCode = 24;
            else if (c.equalsIgnoreCase("BJ")) countryCode = 25;
            else if (c.equalsIgnoreCase("BM")) countryCode = 26;
            else if (c.equalsIgnoreCase("BT")) countryCode = 27;
            else if (c.equalsIgnoreCase("BO")) countryCode = 28;
            else if (c.equalsIgnoreCase("BW")) countryCode = 30;
            else if (c.equalsIgnoreCase("BN")) countryCode = 32;
            else if (c.equalsIgnoreCase("BF")) countryCode = 34;
            else if (c.equalsIgnoreCase("BI")) countryCode = 35;
            else if (c.equalsIgnoreCase("KH")) countryCode = 36;
            else if (c.equalsIgnoreCase("CM")) countryCode = 37;
            else if (c.equalsIgnoreCase("CV")) countryCode = 39;
            else if (c.equalsIgnoreCase("KY")) countryCode = 41;
            else if (c.equalsIgnoreCase("CF")) countryCode = 42;
            else if (c.equalsIgnoreCase("TD")) countryCode = 43;
            else if (c.equalsIgnoreCase("KM")) countryCode = 49;
            else if (c.equalsIgnoreCase("CG")) countryCode = 50;
            else if (c.equalsIgnoreCase("CD")) countryCode = 51;
            else if (c.equalsIgnoreCase("CK")) countryCode = 52;
            else if (c.equalsIgnoreCase("CI")) countryCode = 54;
            else if (c.equalsIgnoreCase("HR")) countryCode = 55;
            else if (c.equalsIgnoreCase("CU")) countryCode = 56;
            else if (c.equalsIgnoreCase("CY")) countryCode = 57;
            else if (c.equalsIgnoreCase("DJ")) countryCode = 60;
            else if (c.equalsIgnoreCase("DM")) countryCode = 61;

            else if (c.equalsIgnoreCase("EC")) countryCode = 64;
            else if (c.equalsIgnoreCase("SV")) countryCode = 66;
            else if (c.equalsIgnoreCase("GQ")) countryCode = 68;
            else if (c.equalsIgnoreCase("ER")) countryCode = 69;
            else if (c.equalsIgnoreCase("EE")) countryCode = 70;
            else if (c.equalsIgnoreCase("ET")) countryCode = 71;

            else if (c.equalsIgnoreCase("FO")) countryCode = 73;
            else if (c.equalsIgnoreCase("FJ")) countryCode = 74;

            else if (c.equalsIgnoreCase("GP")) countryCode = 76;
            else if (c.equalsIgnoreCase("GA")) countryCode = 77;
            else if (c.equalsIgnoreCase("GM")) countryCode = 78;
            else if (c.equalsIgnoreCase("GE")) countryCode = 79;
            else if (c.equalsIgnoreCase("GH")) countryCode = 81;
            else if (c.equalsIgnoreCase("GI")) countryCode = 82;
            else if (c.equalsIgnoreCase("GD")) countryCode = 84;
            else if (c.equalsIgnoreCase("GU")) countryCode = 85;
            else if (c.equalsIgnoreCase("GT")) countryCode = 86;
            else if (c.equalsIgnoreCase("GN")) countryCode = 87;
            else if (c.equalsIgnoreCase("GW")) countryCode = 88;
            else if (c.equalsIgnoreCase("GY")) countryCode = 89;

            else if (c.equalsIgnoreCase("HT")) countryCode = 90;
            else if (c.equalsIgnoreCase("HN")) countryCode = 91;

            else if (c.equalsIgnoreCase("IE")) countryCode = 99;

            else if (c.equalsIgnoreCase("JM")) countryCode = 103;
            else if (c.equalsIgnoreCase("JE")) countryCode = 105;

            else if (c.equalsIgnoreCase("KE")) countryCode = 108;
            else if (c.equalsIgnoreCase("KI")) countryCode = 109;

            else if (c.equalsIgnoreCase("LS")) countryCode = 115;
            else if (c.equalsIgnoreCase("LR")) countryCode = 116;
            else if (c.equalsIgnoreCase("LI")) countryCode = 118;

            else if (c.equalsIgnoreCase("MO")) countryCode = 121;
            else if (c.equalsIgnoreCase("MK")) countryCode = 122;
            else if (c.equalsIgnoreCase("MG")) countryCode = 123;
            else if (c.equalsIgnoreCase("MW")) countryCode = 124;
            else if (c.equalsIgnoreCase("MV")) countryCode = 126;
            else if (c.equalsIgnoreCase("ML")) countryCode = 127;
            else if (c.equalsIgnoreCase("MT")) countryCode = 128;
            else if (c.equalsIgnoreCase("MH")) countryCode = 129;
            else if (c.equalsIgnoreCase("MR")) countryCode = 130;
            else if (c.equalsIgnoreCase("MU")) countryCode = 131;
            else if (c.equalsIgnoreCase("FM")) countryCode = 133;
            else if (c.equalsIgnoreCase("MD")) countryCode = 134;
            else if (c.equalsIgnoreCase("MC")) countryCode = 135;
            else if (c.equalsIgnoreCase("MN")) countryCode = 136;
            else if (c.equalsIgnoreCase("ME")) countryCode = 137;
            else if (c.equalsIgnoreCase("MS")) countryCode = 138;

            else if (c.equalsIgnoreCase("MZ")) countryCode = 140;
            else if (c.equalsIgnoreCase("MM")) countryCode = 141;

            else if (c.equalsIgnoreCase("NA")) countryCode = 142;

            else if (c.equalsIgnoreCase("NR")) countryCode = 144;
            else if (c.equalsIgnoreCase("NP")) countryCode = 145;

            else if (c.equalsIgnoreCase("NI")) countryCode = 149;
            else if (c.equalsIgnoreCase("NE")) countryCode = 150;
            else if (c.equalsIgnoreCase("NG")) countryCode = 151;
            else if (c.equalsIgnoreCase("KP")) countryCode = 152;

            else if (c.equalsIgnoreCase("PW")) countryCode = 160;
            else if (c.equalsIgnoreCase("PS")) countryCode = 161;
            else if (c.equalsIgnoreCase("PA")) countryCode = 162;
            else if (c.equalsIgnoreCase("PG")) countryCode = 163;
            else if (c.equalsIgnoreCase("PR")) countryCode = 169;

            else if (c.equalsIgnoreCase("RW")) countryCode = 174;
            else if (c.equalsIgnoreCase("LC")) countryCode = 175;
            else if (c.equalsIgnoreCase("WS")) countryCode = 176;
            else if (c.equalsIgnoreCase("SM")) countryCode = 177;
            else if (c.equalsIgnoreCase("ST")) countryCode = 178;
            else if (c.equalsIgnoreCase("SN")) countryCode = 181;
            else if (c.equalsIgnoreCase("SC")) countryCode = 183;
            else if (c.equalsIgnoreCase("SL")) countryCode = 184;
            else if (c.equalsIgnoreCase("SK")) countryCode = 186;
            else if (c.equalsIgnoreCase("SB")) countryCode = 188;
            else if (c.equalsIgnoreCase("SO")) countryCode = 190;

            else if (c.equalsIgnoreCase("KN")) countryCode = 195;
            else if (c.equalsIgnoreCase("VC")) countryCode = 196;

            else if (c.equalsIgnoreCase("SR")) countryCode = 198;
            else if (c.equalsIgnoreCase("SZ")) countryCode = 199;

            else if (c.equalsIgnoreCase("SY")) countryCode = 202;
            else if (c.equalsIgnoreCase("PF")) countryCode = 203;

            else if (c.equalsIgnoreCase("TZ")) countryCode = 206;
            else if (c.equalsIgnoreCase("TL")) countryCode = 208;
            else if (c.equalsIgnoreCase("TG")) countryCode = 209;
            else if (c.equalsIgnoreCase("TO")) countryCode = 210;
            else if (c.equalsIgnoreCase("TT")) countryCode = 211;
            else if (c.equalsIgnoreCase("TM")) countryCode = 214;
            else if (c.equalsIgnoreCase("TC")) countryCode = 215;
            else if (c.equalsIgnoreCase("TV")) countryCode = 216;

            else if (c.equalsIgnoreCase("UG")) countryCode = 217;

            else if (c.equalsIgnoreCase("UZ")) countryCode = 224;
            else if (c.equalsIgnoreCase("VU")) countryCode = 225;
            else if (c.equalsIgnoreCase("VA")) countryCode = 226;
            else if (c.equalsIgnoreCase("VN")) countryCode = 228;
            else if (c.equalsIgnoreCase("VG")) countryCode = 229;
            else if (c.equalsIgnoreCase("VI")) countryCode = 230;

            else if (c.equalsIgnoreCase("EH")) countryCode = 232;

            else if (c.equalsIgnoreCase("YE")) countryCode = 233;

            else if (c.equalsIgnoreCase("ZM")) countryCode = 234;
            else if (c.equalsIgnoreCase("ZW")) countryCode = 235;

            else if (c.equalsIgnoreCase("AF")) countryCode = 236;

            else if (c.equalsIgnoreCase("UK")) countryCode = 220;
            else if (c.equalsIgnoreCase("EN")) countryCode = 222;
            else if (c.equalsIgnoreCase("ZH")) countryCode = 45;
            else if (c.equalsIgnoreCase("DX")) countryCode = 220;
            else if (c.equalsIgnoreCase("FA")) countryCode = 97;
            else if (c.equalsIgnoreCase("RE")) countryCode = 76;
            else if (c.equalsIgnoreCase("CS")) countryCode = 58;
            else if (c.equalsIgnoreCase("LO")) countryCode = 112;
            else if (c.equalsIgnoreCase("XX")) countryCode = 222;



            else if (c.equalsIgnoreCase("HI")) countryCode = 95;
            else if (c.equalsIgnoreCase("JA")) countryCode = 104;
            else if (c.equalsIgnoreCase("JORDAN")) countryCode = 106;
            else if (c.equalsIgnoreCase("IRAN")) countryCode = 97;
            else if (c.equalsIgnoreCase("EGYPT")) countryCode = 65;
            else if (c.equalsIgnoreCase("IRAQ")) countryCode = 98;
            else if (c.equalsIgnoreCase("EU")) countryCode = 72;
            else if (c.equalsIgnoreCase("NC")) countryCode = 76;
            else if (c.equalsIgnoreCase("GL")) countryCode = 231;
            else if (c.equalsIgnoreCase("CD")) countryCode = 51;
            else if (c.equalsIgnoreCase("KP")) countryCode = 152;
		}
		// 0 also means unknown, so callers cannot tell an unmatched input from null.
		return countryCode;
	}
	
	// Cuts the text after the last whole word that still fits in maxLength
	public static String wrapText(String text, int maxLength) {
		// Null is returned as null instead of throwing.
		if (text == null) return null;
		String output = text;
		// Text no longer than maxLength is returned as it is, so only longer text gets split.
		if (text.length() > maxLength) {
			// Splitting on a single space keeps empty words between repeated spaces, and they
			// rejoin as the same spaces. The first word is always kept, even when it alone exceeds
			// maxLength, so the result can still be too long. A maxLength of zero or below returns
			// just that first word.
			String[] words = text.split(" ");
			output = words[0];
			// For example, "the quick brown fox" with maxLength 10 keeps "the", accepts "the
			// quick" (9) and rejects "the quick brown" (15), returning "the quick".
			for (int i = 1; i < words.length; i++) {
				String wip = output + " " + words[i];
				if (wip.length() > maxLength) {
					// Stops at the first word that does not fit, so shorter later words are not
					// tried. Everything after it is dropped, not moved to a new line.
					break;
				}
				else {
					output = wip;
				}
			}
        }
		return output;
	}
	
	/**
	 * Returns at once. The result arrives later through caller as an empty message: what 1 if the
	 * check request succeeded within about timeout milliseconds, or 0 otherwise. Each call starts
	 * two new threads.
	 */
	public static void startTimeout(Handler caller, int timeout) {
		Thread thread = new TimeoutThread(caller, timeout);
		thread.start();
	}
}
