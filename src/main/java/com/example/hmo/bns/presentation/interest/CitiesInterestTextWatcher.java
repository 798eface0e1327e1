/*
 * Forwards each text change it receives to the cities-interest activity's onSearchTextChanged,
 * passing the text and the start, before and count values through unchanged.
 */
package com.example.hmo.bns.presentation.interest;

import com.example.hmo.bns.commons.OnTextChangeListener;

public final class CitiesInterestTextWatcher
implements OnTextChangeListener {
    public final CitiesInterestActivity activity;

    public CitiesInterestTextWatcher(CitiesInterestActivity citiesInterestActivity) {
        this.activity = citiesInterestActivity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        this.activity.onSearchTextChanged(charSequence, start, before, count);
    }
}
