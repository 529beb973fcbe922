/*
 * Estimates talk time as 150 per character, so "hello" gives 750.
 */
package com.calsanix.util;

public class SpeehTimer {


	public static int getTimerToTalk(String text){
		return text.length() * 150;
	}
}
