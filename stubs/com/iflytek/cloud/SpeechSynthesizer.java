// Stand-in for the iFlytek speech SDK's SpeechSynthesizer (plain stand-in: the speech cloud can't be had).
// It speaks nothing: it keeps the text and reports begin and end to the listener on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	public static String lastSpoken;

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	/**
	 * Unlike iFlytek's synthesizer, this plays nothing and sends no progress; begin and completion
	 * arrive together.
	 */
	public int startSpeaking(String text, final SynthesizerListener listener) {
		lastSpoken = text;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onSpeakBegin();
					listener.onCompleted(null);
				}
			});
		}
		return 0;
	}
}
