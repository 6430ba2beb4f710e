package com.gardavia.photoslide.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

// A time in seconds typed into a focused time field moves that field's marker
public class TimeTextWatcher implements TextWatcher {

    private final ActEditSong song;

    public TimeTextWatcher(ActEditSong song) {
        this.song = song;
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
        if (!song.waveform.initialized) {
            return;
        }
        if (song.startText.hasFocus()) {
            song.startPos = toPixels(song.startText, song.startPos);
        } else if (song.endText.hasFocus()) {
            song.endPos = toPixels(song.endText, song.endPos);
        } else {
            return;
        }
        song.updateDisplay();
    }

    private int toPixels(TextView field, int current) {
        try {
            return song.waveform.millisecsToPixels((int) (Double.parseDouble(field.getText().toString()) * 1000));
        } catch (NumberFormatException e) {
            return current;
        }
    }
}
