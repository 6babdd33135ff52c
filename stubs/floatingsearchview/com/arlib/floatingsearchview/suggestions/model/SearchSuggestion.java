/*
 * Stand-in for FloatingSearchView's SearchSuggestion (see FloatingSearchView.java): a suggestion
 * row's text. The stand-in offers no suggestions.
 */
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {
    String getBody();
}
