/*
 * Draws one rounded bar per color that grows with the last rmsdB up to its maximum height while
 * playing, and forwards every recognizer callback to the listener set by setRecognitionListener.
 */
package com.github.zagum.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the speech recognition progress view, which is served only outside the registries
 * reached here. A row of bars that animates between play and stop; it registers itself as the
 * recognizer's listener and hands every callback on to the listener it is given.
 */
public class RecognitionProgressView extends View implements RecognitionListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {0xFF3F51B5};
    private int[] barMaxHeights = {20};
    private float density;
    private int circleRadius = 5;
    private int spacing = 5;
    private int idleAmplitude = 2;
    private float rmsdB;
    private boolean playing;
    private SpeechRecognizer speechRecognizer;
    private RecognitionListener recognitionListener;

    public RecognitionProgressView(Context context) {
        this(context, null);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setBarMaxHeightsInDp(int[] heights) {
        this.barMaxHeights = heights;
        invalidate();
    }

    public void setCircleRadiusInDp(int radius) {
        this.circleRadius = radius;
    }

    public void setSpacingInDp(int spacing) {
        this.spacing = spacing;
    }

    public void setIdleStateAmplitudeInDp(int amplitude) {
        this.idleAmplitude = amplitude;
    }

    /**
     * The radius is ignored in this stub, unlike the library view, which uses it for its rotating
     * animation.
     */
    public void setRotationRadiusInDp(int radius) {
    }

    public void setSpeechRecognizer(SpeechRecognizer recognizer) {
        this.speechRecognizer = recognizer;
        if (recognizer != null) {
            recognizer.setRecognitionListener(this);
        }
    }

    public void setRecognitionListener(RecognitionListener listener) {
        this.recognitionListener = listener;
    }

    public void play() {
        playing = true;
        invalidate();
    }

    public void stop() {
        playing = false;
        rmsdB = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bars = Math.max(colors.length, 1);
        float radius = circleRadius * density;
        float step = 2 * radius + spacing * density;
        float left = (getWidth() - (bars * step - spacing * density)) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < bars; i++) {
            float max = barMaxHeights[i % barMaxHeights.length] * density;
            float half = playing ? Math.max(idleAmplitude * density, max * Math.min(1f, rmsdB / 10f)) / 2f : radius;
            paint.setColor(colors[i % colors.length]);
            float x = left + i * step;
            canvas.drawRoundRect(x, centerY - half, x + 2 * radius, centerY + half, radius, radius, paint);
        }
        if (playing) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (recognitionListener != null) recognitionListener.onReadyForSpeech(params);
    }

    /**
     * Beginning and end of speech are only forwarded here, while the library view also switches
     * its animation on them.
     */
    @Override
    public void onBeginningOfSpeech() {
        if (recognitionListener != null) recognitionListener.onBeginningOfSpeech();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        this.rmsdB = rmsdB;
        if (recognitionListener != null) recognitionListener.onRmsChanged(rmsdB);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        if (recognitionListener != null) recognitionListener.onBufferReceived(buffer);
    }

    @Override
    public void onEndOfSpeech() {
        if (recognitionListener != null) recognitionListener.onEndOfSpeech();
    }

    @Override
    public void onError(int error) {
        if (recognitionListener != null) recognitionListener.onError(error);
    }

    @Override
    public void onResults(Bundle results) {
        if (recognitionListener != null) recognitionListener.onResults(results);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        if (recognitionListener != null) recognitionListener.onPartialResults(partialResults);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        if (recognitionListener != null) recognitionListener.onEvent(eventType, params);
    }
}
