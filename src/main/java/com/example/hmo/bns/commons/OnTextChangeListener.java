/*
 * Leaves TextWatcher with onTextChanged as its one abstract method by giving the other two
 * callbacks empty defaults, so a lambda can implement it.
 */
package com.example.hmo.bns.commons;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose users write only onTextChanged.
 */
public interface OnTextChangeListener extends TextWatcher {

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void afterTextChanged(Editable s) {
    }
}
