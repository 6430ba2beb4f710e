package com.gardavia.photoslide.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

// A time in seconds typed into a focused time field moves that field's marker
public class TimeTextWatcher implements TextWatcher {

    private final ActEditSong activity;

    public TimeTextWatcher(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Positions are pixels of a loaded waveform; without one there is nothing to move
        if (!activity.waveform.initialized) {
            return;
        }
        if (activity.startText.hasFocus()) {
            activity.startPos = toPixels(activity.startText, activity.startPos);
        } else if (activity.endText.hasFocus()) {
            activity.endPos = toPixels(activity.endText, activity.endPos);
        } else {
            return;
        }
        activity.updateDisplay();
    }

    private int toPixels(TextView field, int current) {
        try {
            return activity.waveform.millisecsToPixels((int) (Double.parseDouble(field.getText().toString()) * 1000));
        } catch (NumberFormatException e) {
            return current;
        }
    }
}
