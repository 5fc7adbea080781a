package br.com.cyverex.passenger.drivermachine.util.tts;

import android.speech.tts.TextToSpeech;

/**
 * Methods are invoked from the engine's onInit. onSuccessfulInit comes only after setLanguage has
 * been applied.
 */
public interface TextToSpeechStartupListener {

	/**
	 * Call when tts is ready
	 *
	 * @param tts reference of TextToSpeech
	 */
	public void onSuccessfulInit(TextToSpeech tts);

	/**
	 * Call if the TextToSpeech initialization fails
	 */
	public void onFailedToInit();

	/**
	 * Call when the locale is not supported by the TTS engine
	 */
	public void onLanguageNotSupported();

	/**
	 * Call if data is missing for the locale. The language data can be installed
	 * with installLanguageData
	 */
	public void onRequireLanguageData();
}
