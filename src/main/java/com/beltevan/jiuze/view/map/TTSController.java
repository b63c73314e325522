/*
 * Keeps one process-wide speech engine and speaks every navigation text the listener receives,
 * adding each text to the end of the queue. Texts that arrive before init has created the engine
 * are dropped.
 */
package com.beltevan.jiuze.view.map;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;

import java.util.Locale;

/**
 * 语音播报: speaks the texts the navigation hands over (route summary) with Android's TextToSpeech.
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {

	private static TTSController ttsManager;
	private Context mContext;
	private TextToSpeech tts;

	private TTSController(Context context) {
		// The application context outlives any activity, so the singleton does not hold on to one.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}
		return ttsManager;
	}

	/**
	 * Starts the speech engine (once).
	 */
	public void init() {
		if (tts == null) {
			tts = new TextToSpeech(mContext, this);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// The language is set only after the engine reports success.
			tts.setLanguage(Locale.CHINA);
		}
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		if (tts != null && text != null) {
			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}
}
