package com.calsanix.util;

public class SpeehTimer {


	public static int getTimerToTalk(String text){
		int  timerTotalk=0;
		int textlength = text.length();
		// Every character counts 150, so 20 characters give 3000.
		timerTotalk = textlength * 150;
		return timerTotalk;
	}
}
