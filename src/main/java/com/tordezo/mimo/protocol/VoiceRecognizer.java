/*
 * One SpeechRecognizer is made on the first successful startListening and reused; the listening
 * flag decides whether a result, silence or no-match starts a new utterance through listen. The
 * inner Callbacks class reads and clears that flag and reports through the single Listener.
 * stopListening cancels and reports onStop, while shutdown destroys the recogniser without calling
 * the listener.
 */
package com.tordezo.mimo.protocol;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Voice input for the control screen, on the platform SpeechRecognizer. It listens from
 * startListening until stopListening, starting a new utterance after each result or silence.
 * Without the RECORD_AUDIO permission or an installed recogniser it reports onError instead of
 * listening. Call it on the main thread.
 */
public class VoiceRecognizer {

    /**
     * PARTIAL is text recognised so far in the current utterance, FINAL the utterance's result.
     */
    public enum Result {
        PARTIAL, FINAL
    }

    public interface Listener {
        void onError(String message);

        /** Speech ended and the recogniser is working out the result. */
        void onPause();

        /** Listening stopped, after stopListening or an error. */
        void onStop();

        void onResult(Result result, String text);
    }

    /**
     * Used for the permission check, creating the recogniser and the calling package name.
     */
    private final Context context;
    private Listener listener;
    /**
     * Null until the first successful startListening and again after shutdown.
     */
    private SpeechRecognizer recognizer;
    /**
     * True from startListening until stopListening, shutdown or an error that ends the session;
     * callbacks that arrive while it is false start no new utterance.
     */
    private boolean listening;

    public VoiceRecognizer(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Both checks run on every call and return before listening is set, so a failed check leaves
     * the state as it was.
     */
    public void startListening() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            notifyError("RECORD_AUDIO permission not granted");
            return;
        }
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            notifyError("no speech recognizer available");
            return;
        }
        // A later call reuses the recogniser made here and starts a new utterance on it.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(new Callbacks());
        }
        listening = true;
        listen();
    }

    public void stopListening() {
        // Without this check a repeated stop would report onStop twice.
        if (!listening) return;
        listening = false;
        if (recognizer != null) recognizer.cancel();
        if (listener != null) listener.onStop();
    }

    /**
     * After this, startListening creates a new recogniser, since the old one is destroyed and its
     * reference dropped.
     */
    public void shutdown() {
        listening = false;
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    private void listen() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Partial results make the recogniser call onPartialResults, which reports Result.PARTIAL.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizer.startListening(intent);
    }

    private void notifyError(String message) {
        if (listener != null) listener.onError(message);
    }

    /**
     * Only the first candidate is used; a null bundle, a missing list or an empty one gives null,
     * which the callers skip.
     */
    private static String firstText(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null || texts.isEmpty() ? null : texts.get(0);
    }

    private class Callbacks implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            if (listener != null) listener.onPause();
        }

        @Override
        public void onError(int error) {
            // Errors that arrive after stopListening has cancelled are ignored, so no second
            // onStop or error is reported.
            if (!listening) return;
            // Silence or nothing understood: start the next utterance.
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                listen();
                return;
            }
            // The flag is cleared before the listener is told, so later callbacks start no new
            // utterance.
            listening = false;
            notifyError("speech recognizer error " + error);
            if (listener != null) listener.onStop();
        }

        @Override
        public void onResults(Bundle results) {
            // The final text is reported before the next utterance starts, and a result with no
            // text still restarts listening.
            String text = firstText(results);
            if (text != null && listener != null) listener.onResult(Result.FINAL, text);
            if (listening) listen();
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            String text = firstText(partialResults);
            if (text != null && listener != null) listener.onResult(Result.PARTIAL, text);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
