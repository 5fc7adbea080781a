/*
 * Starts a TextToSpeech engine for a locale and reports the outcome through
 * TextToSpeechStartupListener. The constructor builds the engine at once. A failed status from
 * onInit calls onFailedToInit. On success, the locale's availability decides the next step: set
 * the language and call onSuccessfulInit, or shut the engine down and call onRequireLanguageData
 * or onLanguageNotSupported. installLanguageData serves the missing-data case.
 */
package br.com.cyverex.passenger.drivermachine.util.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TextToSpeechInitializer {
    private Context context;
    private TextToSpeech tts;
    private TextToSpeechStartupListener callback;

    private Handler handler = null;

    public TextToSpeechInitializer(final Context context, final Locale locale, final String ttsEngine, TextToSpeechStartupListener callback) {
        this.callback = callback;
        this.context = context;

        createTextToSpeech(locale, ttsEngine);
    }

    private void createTextToSpeech(final Locale locale, final String ttsEngine) {
        // Use the given engine when supported (API level 14 and up)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && ttsEngine != null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // Both branches treat the status identically; they differ only in which engine
                    // is requested.
                    if (status == TextToSpeech.SUCCESS) {
                        setTextToSpeechSettings(locale);
                    } else {
                        callback.onFailedToInit();
                    }
                }
            }, ttsEngine);
        } else {
            // Reached below API level 14 or when ttsEngine is null, and uses the system default
            // engine.
            tts = new TextToSpeech(context,
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == TextToSpeech.SUCCESS) {
                                setTextToSpeechSettings(locale);
                            } else {
                                callback.onFailedToInit();
                            }
                        }
                    });
        }
    }

    private void setTextToSpeechSettings(Locale locale) {
        Locale defaultLocale = locale;

        // If a preferred language has not been set, use the current
        // default
        if (defaultLocale == null) {
            defaultLocale = Locale.getDefault();
        }

        // Check that the locale is available
        switch (tts.isLanguageAvailable(defaultLocale)) {
            // Any of the three availability levels counts as usable, so a locale that matches only
            // by language is still accepted.
            case TextToSpeech.LANG_AVAILABLE:
            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                // Language is available
                tts.setLanguage(defaultLocale);
                callback.onSuccessfulInit(tts);
                break;
            case TextToSpeech.LANG_MISSING_DATA:
                // The language data is missing; get TTS to install it
                tts.shutdown();
                callback.onRequireLanguageData();
                break;
            case TextToSpeech.LANG_NOT_SUPPORTED:
                // The language is not supported
                tts.shutdown();
                callback.onLanguageNotSupported();
                break;
        }
    }

    // Set up the onUtteranceCompleted method
    public void setOnUtteranceCompleted(TextToSpeech.OnUtteranceCompletedListener onUtteranceCompletedListener) {
        tts.setOnUtteranceCompletedListener(onUtteranceCompletedListener);
    }

    // Launches the install process for text-to-speech language data.
    public void installLanguageData() {
        Intent installIntent = new Intent();
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // Opens the system activity for installing speech data through the constructor's context;
        // this class does not re-create the engine afterwards.
        context.startActivity(installIntent);
    }
}
