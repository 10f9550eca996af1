package com.fentador.qcdzhapp.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows a lower-case x as X, for ID-number fields; the field's text itself is not changed.
 */
public class EditTextUtil extends ReplacementTransformationMethod {

    private static final char[] ORIGINAL = {'x'};
    private static final char[] REPLACEMENT = {'X'};

    @Override
    protected char[] getOriginal() {
        return ORIGINAL;
    }

    @Override
    protected char[] getReplacement() {
        return REPLACEMENT;
    }
}
