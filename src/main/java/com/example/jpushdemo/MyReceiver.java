/*
 * Speaks incoming push messages aloud. onReceive ignores anything but a received custom message.
 * It also ignores a message unless the preference "isVoiceGather" holds exactly "1", and ignores a
 * message with empty text. Otherwise it sets up the speech service and reads the text with a cloud
 * voice.
 */
package com.example.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valnenix.utils.SharedPreferencesUtils;
import cn.jpush.android.api.JPushInterface;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;

/*******************************************
* 推送接收：收款语音提醒打开时播报推送的收款消息
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				|| !"1".equals(SharedPreferencesUtils.getString(context, "isVoiceGather", ""))) {
			return;
		}
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		if (TextUtils.isEmpty(message)) {
			return;
		}
		// A new utility and a new synthesizer are created for every message, from the application
		// context. startSpeaking gets no listener, so nothing here learns when speech ends or
		// fails.
		SpeechUtility.createUtility(context.getApplicationContext(), "appid=" +"YOUR_IFLYTEK_APPID");
		SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(context.getApplicationContext(), null);
		mTts.setParameter("voice_name", "xiaoyan"); // 设置发音人
		mTts.setParameter("speed", "50");// 设置语速
		mTts.setParameter("volume", "80");// 设置音量
		mTts.setParameter("engine_type", "cloud"); // 设置云端
		mTts.startSpeaking(message, null);
	}

}
