/*
 * Stand-in for the TTS library's com.google.tts.TextToSpeechBeta, which no registry here serves.
 * It holds only what the app calls and hands the speaking on to android.speech.tts.TextToSpeech.
 */
package com.google.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TextToSpeechBeta extends TextToSpeech {

    /** The version passed on with the engine's init status. */
    public static final int VERSION = 1;

    public interface OnInitListener {
        void onInit(int status, int version);
    }

    public TextToSpeechBeta(Context context, final OnInitListener listener) {
        super(context, status -> listener.onInit(status, VERSION));
    }
}
