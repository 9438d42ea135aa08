/*
 * Speaks a prompt from the launching intent with text-to-speech, then listens for the user's
 * spoken reply and returns the recognized text as the activity result. onCreate reads the intent
 * extras and the language JSON and creates the speech engine. onInit configures the engine and
 * speaks; when that utterance finishes, onDone swaps the pulse animations and calls listen(),
 * which creates the recognizer on first use. The recognition callbacks update the text box and
 * animations, and onResults either restarts on "clear input" or returns the text and finishes. The
 * toggle button depends on listen() having already set speechRecognizer and recognizerIntent.
 */
package com.cydafen.onthego.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Acts as both the TextToSpeech init listener and the RecognitionListener, so both engines call
 * back into this instance.
 */
public class VirtualAssistantActivity extends AppCompatActivity implements RecognitionListener,
        TextToSpeech.OnInitListener {

    // Instance Variable Declaration - Start
    private TextToSpeech engine;
    /**
     * Stays null until listen() first runs; clearResources sets it back to null after destroying
     * it.
     */
    private SpeechRecognizer speechRecognizer = null;
    /**
     * Built in listen() and reused by the toggle button and by the "clear input" restart in
     * onResults.
     */
    private Intent recognizerIntent;
    private String TAG = "VAActivity";
    private EditText editCommands;
    /**
     * Carries the utterance id for the pre-Lollipop speak overload.
     */
    private HashMap<String, String> params;
    private String vttVoiceToSpeak;
    /**
     * onDone compares the incoming id against the literal "utteranceId", so this value and that
     * literal must stay equal.
     */
    private final String utteranceId = "utteranceId";
    private String vttCommand;
    private String commands;
    private ArrayList<String> commandsArray;
    /**
     * Passed to setSpeechRate, where 1.0 is the normal rate, so speech runs slightly slower.
     */
    private float SPEECH_RATE = 0.9f;
    private PulsatorLayout mPulsatorGennySpeaking;
    private PulsatorLayout mPulsator;
    private ToggleButton toggleButton;
    private ImageButton btnCloseVttDialog;
    private ImageView ivAutomatedSpeech;
    private TextView tvVaTitle;
    /**
     * Localized strings from preferences; stays null if parsing fails, and getErrorText then uses
     * the string resource.
     */
    private JSONObject response;
    // Instance Variable Declaration - End

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_assistant);
        // Accessing multiple language start
        try {
            // A parse failure is only printed, so the screen still opens without the JSON strings.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Accessing multiple language end
        engine = new TextToSpeech(this, this);
        params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        editCommands = (EditText)findViewById(R.id.et_commands);
        toggleButton = (ToggleButton) findViewById(R.id.toggle_vtt);
        btnCloseVttDialog = (ImageButton) findViewById(R.id.btn_close_vtt);
        mPulsator = (PulsatorLayout) findViewById(R.id.pulsator);
        mPulsatorGennySpeaking = (PulsatorLayout) findViewById(R.id.pulsator_speaking);
        tvVaTitle = (TextView) findViewById(R.id.tv_va_title);
        ivAutomatedSpeech = (ImageView) findViewById(R.id.iv_automated_speech);
        vttCommand = getIntent().getStringExtra("vttcommand");
        vttVoiceToSpeak = getIntent().getStringExtra("vttvoicetospeak");
        commands = getIntent().getStringExtra("commands");
        commandsArray = getIntent().getStringArrayListExtra("commandsarray");
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Starts or stops listening with the intent built in listen(); the recognizer does
                // not exist until the first utterance has finished.
                if (isChecked) {

                        speechRecognizer.startListening(recognizerIntent);

                } else {

                        speechRecognizer.stopListening();
                }
            }
        });
        tvVaTitle.setText(commands);
        // The intent must supply "vttcommand". Only "voiceToTextBox", matched in any case, makes
        // the box visible; partial results and error text are written to it either way.
        if (vttCommand.equalsIgnoreCase("voiceToTextBox")) {
            editCommands.setVisibility(View.VISIBLE);
        } else {
            editCommands.setVisibility(View.GONE);
        }
        btnCloseVttDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Utils.sendAffectedUserDetailsToRaygun();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Leaving the screen releases both engines and ends the session. onDestroy calls
        // clearResources again, and the nulled recognizer and pulsator fields skip on that second
        // pass.
        clearResources();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        clearResources();
    }
    @Override
    public void onInit(int status) {
        // Nothing is spoken and listening never starts unless initialization succeeds.
        if (status == TextToSpeech.SUCCESS) {
            // Progress callbacks can arrive off the main thread, so each view change is posted
            // with runOnUiThread.
            engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                    Log.i(TAG, "onStart");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPulsatorGennySpeaking.setVisibility(View.VISIBLE);
                            mPulsatorGennySpeaking.start();
                        }
                    });

                }

                @Override
                public void onDone(String utteranceId) {
                    Log.i(TAG, "onDone");
                    // Only the utterance queued by speech() carries this id, so only it hands over
                    // to listening.
                    if (utteranceId.equals("utteranceId")) {
                        Log.i(TAG, "onDone - Matched");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPulsatorGennySpeaking.setVisibility(View.GONE);
                                mPulsator.setVisibility(View.VISIBLE);
                                ivAutomatedSpeech.setVisibility(View.VISIBLE);
                                mPulsatorGennySpeaking.stop();
                                // Called on the UI thread here, which SpeechRecognizer requires.
                                listen();
                            }
                        });

                    }
                }

                @Override
                public void onError(String utteranceId) {
                    Log.i(TAG, "onError");
                }
            });
            engine.setLanguage(Locale.US);
            engine.setSpeechRate(SPEECH_RATE);
            // Speaking only after the listener, language and rate are set ensures onDone sees this
            // utterance.
            speech();
        } else
            Log.e("TTS", "Initilization Failed!");
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {
        Log.i(TAG, "onReadyForSpeech");
        mPulsator.start();
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.i(TAG, "onBeginningOfSpeech");
    }

    @Override
    public void onRmsChanged(float v) {
        Log.i(TAG, "onRmsChanged : "+v);
        // Uses the sound level directly as the pulse count, truncated. For example, 6.8 gives 6
        // pulses; zero or negative levels keep the previous count.
        if (v > 0){
            mPulsator.setCount((int) v);
        }
    }

    @Override
    public void onBufferReceived(byte[] bytes) {
        Log.i(TAG, "onBufferReceived: " + bytes);
    }

    @Override
    public void onEndOfSpeech() {
        Log.i(TAG, "onEndOfSpeech");
        // Shows the toggle unchecked so the user can start listening again by hand. If it was
        // checked, unchecking fires its listener, which calls stopListening.
        ivAutomatedSpeech.setVisibility(View.GONE);
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setChecked(false);
        mPulsator.stop();
    }

    @Override
    public void onError(int i) {
        // Shows the message in red; the next partial result resets the color to secondary text.
        String errorMessage = getErrorText(i);
        Log.d(TAG, "FAILED " + errorMessage);
        editCommands.setText(errorMessage);
        editCommands.setTextColor(getResources().getColor(R.color.colorRed));
        toggleButton.setChecked(false);
        mPulsator.stop();
    }

    @Override
    public void onResults(Bundle bundle) {
        Log.i(TAG, "onResults");
        // Entry 0 is the recognizer's top-ranked hypothesis.
        ArrayList<String> result = bundle.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
        Log.i(TAG, "onResults : "+result.get(0).toString());
        // Matches the phrase anywhere in the text, so "please clear input" also clears the box and
        // restarts listening with the same intent.
        if (result.get(0).toString().contains("clear input")){
            editCommands.setText("");
            speechRecognizer.startListening(recognizerIntent);
        } else {
            // Returns the top hypothesis under the "partialResults" extra with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("partialResults", result.get(0).toString());
            setResult(Activity.RESULT_OK, intent);

            // The Handler binds to the main looper, so finish runs 2000 ms later on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    public void onPartialResults(Bundle bundle) {
        Log.i(TAG, "onPartialResults");
        ArrayList<String> result = bundle.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
        // Partial callbacks can carry no hypotheses; returning keeps the text already shown.
        if (result == null || result.isEmpty()) {
            return;
        }
        editCommands.setText(result.get(0).toString());
        editCommands.setTextColor(getResources().getColor(R.color.colorSecondaryText));
        Log.i(TAG, "onPartialResults : "+result.get(0).toString());
    }

    @Override
    public void onEvent(int i, Bundle bundle) {
        Log.i(TAG, "onEvent");
    }

    private void speech(){
        // Both branches pass the same id, so onDone matches on every API level. QUEUE_FLUSH
        // discards anything already queued.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            engine.speak(vttVoiceToSpeak, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        else
            engine.speak(vttVoiceToSpeak, TextToSpeech.QUEUE_FLUSH, params);
    }

    /**
     * Starts from the localized "SORRY_VTT" text, taken from the JSON or else from resources.
     * Listed codes overwrite it with fixed English text, for example ERROR_NETWORK becomes
     * "Network error". NO_MATCH, SPEECH_TIMEOUT and any unlisted code keep the localized text,
     * which stays null if the JSON lookup throws.
     */
    public String getErrorText(int errorCode) {
        String message = null;
        // Accessing multiple language start
        try {
            if (response != null && response.has("SORRY_VTT")) {
                message = response.getString("SORRY_VTT");
            } else {
                message = getResources().getString(R.string.SORRY_VTT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Accessing multiple language end
        switch (errorCode) {
            case android.speech.SpeechRecognizer.ERROR_AUDIO:
                // "AUDIO"
                message =  "Audio recording error";
                break;
            case android.speech.SpeechRecognizer.ERROR_CLIENT:
                // "CLIENT"
                message = "Client side error";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                // "INSUFFICIENT_PERMISSIONS"
                message = "Insufficient permissions";
                break;
            case android.speech.SpeechRecognizer.ERROR_NETWORK:
                // "NETWORK"
                message = "Network error";
                break;
            case android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                // "NETWORK_TIMEOUT"
                message = "Network timeout";
                break;
            case android.speech.SpeechRecognizer.ERROR_NO_MATCH:
                // "NO_MATCH" keeps the localized message
                break;
            case android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                // "RECOGNIZER_BUSY"
                message = "RecognitionService busy";
                break;
            case android.speech.SpeechRecognizer.ERROR_SERVER:
                // "SERVER"
                message = "error from server";
                break;
            case android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                // "SPEECH_TIMEOUT" keeps the localized message
                break;
        } // end switch
        return message;
    } // end getErrorText

    private void listen() {
        // Created once and reused until clearResources destroys it.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(this);
        }
        // Rebuilt on every call and asks for English, the web-search model and partial results,
        // which drive onPartialResults.
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                "en");
        recognizerIntent.putExtra("calling_package", this.getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", true);
        speechRecognizer.startListening(recognizerIntent);

    }

    /**
     * Stops any current speech before shutting the engine down. Nulling the recognizer lets a
     * later listen() create a new one.
     */
    private void clearResources() {

    if (engine != null) {
        engine.stop();
        engine.shutdown();
    }

        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }

        if (mPulsator != null) {
            mPulsator.stop();
            mPulsator = null;
        }
    }

}
