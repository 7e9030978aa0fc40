// Stand-in for the iFlytek speech SDK's SpeechUtility (plain stand-in: the speech cloud can't be had).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
