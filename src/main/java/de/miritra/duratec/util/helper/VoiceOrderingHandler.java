/*
 * Runs speech input for an order text field: it starts an Android SpeechRecognizer, shows an
 * animated RecognitionProgressView while listening and writes the recognized text into an
 * EditText. setmOrderField must supply the field and the control button before any result arrives
 * or any animation step runs, because both are used without null checks. initSpeechToText replaces
 * any earlier recognizer, builds the listener and starts listening. Partial results collect in a
 * string that onResults turns into the final text, converting one number word to a digit. Errors
 * show a toast and swap the view back to the button, and tapping the view cancels.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.github.zagum.speechrecognitionview.RecognitionProgressView;

import de.miritra.duratec.R;

import java.util.ArrayList;
import java.util.Locale;

public class VoiceOrderingHandler {


    /**
     * Receives the final recognized text in onResults; it is set through setmOrderField.
     */
    private EditText mOrderField;

    /**
     * Swapped with the progress view: it is hidden while listening and shown again when
     * recognition ends or is canceled.
     */
    private ImageButton btnCtrl;


    //Recognition View
    private RecognitionProgressView mRecognitionProgressView;

    //Speech Recognition objects
    private SpeechRecognizer mSpeechRecognizer;
    /**
     * Created fresh by each initSpeechToText; setRecognizerListenerToView passes it and the
     * recognizer to the progress view.
     */
    private RecognitionListener mRecognitionListener;
    private LanguageHelper languageHelper;
    /**
     * Candidate list of the latest final result; it stays null until onResults has run.
     */
    private ArrayList<String> realTimeSpeech;
    /**
     * Holds the text written by the last onResults and stays empty before that.
     */
    private StringBuilder order = new StringBuilder();
    /**
     * Text shared by the callbacks: initSpeechToText resets it to empty, onPartialResults
     * overwrites it with the newest partial text, and onResults converts and publishes it.
     */
    private String str;



    //German number words from two to nine
    private String[] occurences = {"zwei", "drei", "vier", "fünf", "sechs", "sieben", "acht", "neun"};
    private final String TAG_RECOGNITION_LISTENER ="RECOGNITION_LISTENER";
    private final String TAG_RECOGNITION_ERROR ="RECOGNITION_ERROR";

    /**
     * Tapping the progress view stops recognition and hides the view.
     */
    public VoiceOrderingHandler(RecognitionProgressView recognitionProgressView){
        this.mRecognitionProgressView = recognitionProgressView;
        mRecognitionProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel(true);
            }
        });
    }

    public ArrayList<String> getRealTimeSpeech(){
        return realTimeSpeech;
    }

    public String getOrder() {
        return order.toString();
    }

    /**
     * Must be called before animateRecognitionView, cancel(true) or any recognition result,
     * because all of them use these references directly.
     */
    public void setmOrderField(EditText mOrderField, ImageButton btnCtrl){
        this.mOrderField = mOrderField;
        this.btnCtrl = btnCtrl;
    }

    /**
     * The single value i sets radius, spacing and idle amplitude alike; rotation is disabled, and
     * the view starts hidden until listening begins.
     */
    public void setRecognitionViewProperties(int i){
        mRecognitionProgressView.setCircleRadiusInDp(i);
        mRecognitionProgressView.setSpacingInDp(i);
        mRecognitionProgressView.setIdleStateAmplitudeInDp(i);
        mRecognitionProgressView.setRotationRadiusInDp(0);
        mRecognitionProgressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the recognizer and listener that initSpeechToText created, so before the first
     * initSpeechToText both values passed are null.
     */
    public void setRecognizerListenerToView(){
        mRecognitionProgressView.setSpeechRecognizer(mSpeechRecognizer);
        mRecognitionProgressView.setRecognitionListener(mRecognitionListener);
    }

    /**
     * Shows btnControl exactly when mObject is not visible, so the two never appear together.
     */
    public void setControlVisibility(RecognitionProgressView mObject, Button btnControl){
        if (mObject.getVisibility() == View.VISIBLE) {
            btnControl.setVisibility(View.INVISIBLE);
        } else {
            btnControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * viewState 0 shows and plays the animation in place of btnCtrl; any other value hides the
     * view and brings the button back. stop runs first in both branches, so showing restarts the
     * animation and hiding leaves none running.
     */
    public void animateRecognitionView(int viewState){
        mRecognitionProgressView.stop();
        if (viewState == 0) {
            mRecognitionProgressView.setVisibility(View.VISIBLE);
            btnCtrl.setVisibility(View.GONE);
            mRecognitionProgressView.play();
        } else {
            mRecognitionProgressView.setVisibility(View.GONE);
            btnCtrl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The recognizer is null until initSpeechToText has run, hence the check; passing false only
     * stops recognition and leaves the view as it is.
     */
    public void cancel(boolean bShowAnimation) {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.cancel();
        }

        if (bShowAnimation) {
            animateRecognitionView(1);
        }
    }

    /**
     * Judged from the view's visibility rather than from the recognizer, so it follows
     * animateRecognitionView; after ERROR_NO_MATCH the view stays visible and this keeps returning
     * true.
     */
    public boolean isListening() {
        if (mRecognitionProgressView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }




    /**
     * Each call tears down the previous recognizer and starts a new listening session with partial
     * results enabled, in the language LanguageHelper reports.
     */
    public void initSpeechToText(final Context context) {
        SpeechRecognizer.isRecognitionAvailable(context);
        languageHelper = new LanguageHelper(context);
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);


        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageHelper.getSpeechLanguage());
        Log.i("text", Locale.getDefault().toString());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // Destroying the old instance before creating the next one keeps a single recognizer per
        // handler.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
        // Resetting here lets onResults tell whether any partial text arrived in this session.
        str = "";
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        mRecognitionListener = new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                Log.i(TAG_RECOGNITION_LISTENER,"onReadyForSpeech");

            }

            @Override
            public void onBeginningOfSpeech() {
                Log.i(TAG_RECOGNITION_LISTENER,"onBeginningOfSpeech");

            }

            @Override
            public void onRmsChanged(float v) {
                Log.i(TAG_RECOGNITION_LISTENER,"onRmsChanged");

            }

            @Override
            public void onBufferReceived(byte[] bytes) {
                Log.i(TAG_RECOGNITION_LISTENER,"onBufferReceived");

            }

            @Override
            public void onEndOfSpeech() {
                Log.i(TAG_RECOGNITION_LISTENER,"onEndOfSpeech");


            }

            @Override
            public void onError(int i) {
                Log.i(TAG_RECOGNITION_LISTENER,"onError");
                switch (i){


                    //network connection errors
                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: Log.i(TAG_RECOGNITION_ERROR,"onError : ERROR_NETWORK_TIMEOUT");
                        Toast.makeText(context,context.getString(R.string.ERROR_NETWORK_TIMEOUT),Toast.LENGTH_SHORT).show();
                        break;

                    case SpeechRecognizer.ERROR_NETWORK : Log.i(TAG_RECOGNITION_ERROR,"onError : ERROR_NETWORK");
                        Toast.makeText(context,context.getString(R.string.ERROR_NETWORK),Toast.LENGTH_SHORT).show();
                        break;

                    //audio recording error
                    case SpeechRecognizer.ERROR_AUDIO : Log.i(TAG_RECOGNITION_ERROR,"onError : ERROR_AUDIO");
                        Toast.makeText(context,context.getString(R.string.ERROR_AUDIO),Toast.LENGTH_SHORT).show();
                        break;

                    //Error in server
                    case SpeechRecognizer.ERROR_SERVER : Log.i(TAG_RECOGNITION_ERROR,"onError : ERROR_SERVER");
                        Toast.makeText(context,context.getString(R.string.ERROR_SERVER),Toast.LENGTH_SHORT).show();
                        break;

                    //Client side error
                    case SpeechRecognizer.ERROR_CLIENT : Log.i(TAG_RECOGNITION_ERROR,"onError : ERROR_CLIENT");
                        Toast.makeText(context,context.getString(R.string.ERROR_CLIENT),Toast.LENGTH_SHORT).show();
                        break;

                    //No speech input
                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT : Log.i(TAG_RECOGNITION_ERROR,"onError : ERROR_SPEECH_TIMEOUT");
                        Toast.makeText(context,context.getString(R.string.ERROR_SPEECH_TIMEOUT),Toast.LENGTH_SHORT).show();
                        break;

                    //No recognition result matched; the view stays as it is
                    case SpeechRecognizer.ERROR_NO_MATCH : Log.i(TAG_RECOGNITION_ERROR,"onError : ERROR_NO_MATCH");
                        return;

                    //RecognitionService busy
                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY : Log.i(TAG_RECOGNITION_ERROR,"onError : ERROR_RECOGNIZER_BUSY");
                        Toast.makeText(context,context.getString(R.string.ERROR_RECOGNIZER_BUSY),Toast.LENGTH_SHORT).show();
                        break;

                    //Required Permissions are missing
                    case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS : Log.i(TAG_RECOGNITION_ERROR,"onError : ERROR_INSUFFICIENT_PERMISSIONS");
                        Toast.makeText(context,context.getString(R.string.ERROR_INSUFFICIENT_PERMISSIONS),Toast.LENGTH_SHORT).show();
                        break;

                    default: Log.i(TAG_RECOGNITION_ERROR,"onError : UNDEFINED_ERROR");
                        Toast.makeText(context,context.getString(R.string.UNDEFINED_ERROR),Toast.LENGTH_SHORT).show();
                }
                // Reached for every error except ERROR_NO_MATCH, which returns before this.
                animateRecognitionView(1);

            }

            @Override
            public void onResults(Bundle bundle) {
                Log.i(TAG_RECOGNITION_LISTENER,"onResults");
               // The final candidate list is kept only for getRealTimeSpeech; the order field gets
               // the last partial text, or the first final candidate when there was none.
               realTimeSpeech = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
               if (str.isEmpty() && realTimeSpeech != null && !realTimeSpeech.isEmpty()) {
                   str = realTimeSpeech.get(0);
               }
                Log.i(TAG_RECOGNITION_LISTENER,"onResultsFinished with     "+str);

                //replaces the first number word found with its digit
                for(int i=0; i<occurences.length;i++) {
                    // Lowercasing before contains lets capitalized words such as "Zwei" match the
                    // lowercase list entries.
                    str = str.toLowerCase();
                    // contains and replace match the word anywhere, even inside a longer word, and
                    // every copy of the chosen word is replaced while other number words stay.
                    // Example: "drei zwei cola" checks "zwei" first and gives "drei 2 cola".
                    if (str.contains(occurences[i])) {
                        str = convertTextToDidgits(str, occurences[i]);
                        break;
                    }
                }

                mOrderField.setText(str);
                // order is rebuilt from the converted text, so getOrder and the field show the
                // same string.
                order = new StringBuilder(str);
                animateRecognitionView(1);

            }

            @Override
            public void onPartialResults(Bundle bundle) {
                Log.i(TAG_RECOGNITION_LISTENER,"onPartialResults");
                // The stable and unstable parts are joined with no separator, for example stable
                // "zwei " plus unstable "cola" gives "zwei cola". Only the first entry of each
                // list is used, and str changes only when both lists are present and the stable
                // one is non-empty.
                ArrayList<String> tempStable = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                ArrayList<String> tempUnstable = bundle.getStringArrayList("android.speech.extra.UNSTABLE_TEXT");
                if(tempStable != null && tempStable.size()>0 && tempUnstable != null){
                    str = tempStable.get(0)+ tempUnstable.get(0);
                }
            }

            @Override
            public void onEvent(int i, Bundle bundle) {
                Log.i(TAG_RECOGNITION_LISTENER,"onEvent");
            }
        };

        mSpeechRecognizer.startListening(recognizerIntent);

    }


    /**
     * Returns result alone when str is empty; otherwise it returns str, a space and result,
     * leaving result out when it is null. Examples: ("", "cola") gives "cola" and ("zwei", "cola")
     * gives "zwei cola".
     */
    private StringBuilder updateOrderField(String str, String result ){
        final StringBuilder temp = new StringBuilder();
        if(str.isEmpty()){
            Log.i("TEST_STRING","RESET_STRING_BUILDER"+str);
            temp.setLength(0);
            temp.append(result);
        }else{
            temp.append(str);
            if (result != null) {
                Log.i("TEST_STRING","RESULT != NULL");
                temp.append(" "+result);
            }
        }
        Log.i("TEST_STRING","TEMP --->"+temp.toString());

        return temp;
    }



    /**
     * Maps the word to its digit and replaces every occurrence in the string, for example ("zwei
     * cola zwei bier", "zwei") gives "2 cola 2 bier"; a word outside the listed cases becomes "1".
     */
    private String convertTextToDidgits(String string, String occurence){

        String tempStr = string;
        int num;
        switch(occurence){
            case "zwei": num = 2;
                break;
            case "drei": num = 3;
                break;
            case "vier": num = 4;
                break;
            case "fünf": num = 5;
                break;
            case "sechs": num = 6;
                break;
            case "sieben": num = 7;
                break;
            case "acht": num = 8;
                break;
            case "neun": num = 9;
                break;
            default:num = 1;
                break;
        }

        tempStr = tempStr.replace(occurence, Integer.toString(num));

        return tempStr;
    }



}
