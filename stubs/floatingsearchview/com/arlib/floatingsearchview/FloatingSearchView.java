/*
 * Stand-in for FloatingSearchView (com.github.arimorty:floatingsearchview), which is served only
 * on the pre-AndroidX support library: only the members the app calls. A search field followed by
 * one text button per item of the app:floatingSearch_menu menu; the enter key submits the query.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import zw.co.loop.onlineauctionzim.R;

public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnMenuItemClickListener {
        void onActionMenuItemSelected(MenuItem item);
    }

    public interface OnSearchListener {
        /**
         * The library calls this when the user taps a suggestion row, but this stub shows no
         * suggestions, so it never calls it.
         */
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }

    private final EditText queryText;
    private OnQueryChangeListener queryChangeListener;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSearchListener searchListener;
    private OnFocusChangeListener focusChangeListener;
    private String oldQuery = "";

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingSearchView);
        int menuRes = a.getResourceId(R.styleable.FloatingSearchView_floatingSearch_menu, 0);
        String hint = a.getString(R.styleable.FloatingSearchView_floatingSearch_searchHint);
        a.recycle();

        queryText = new EditText(context);
        queryText.setSingleLine(true);
        queryText.setHint(hint == null ? "Search" : hint);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(queryText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (queryChangeListener != null) {
                    queryChangeListener.onSearchTextChanged(oldQuery, newQuery);
                }
                oldQuery = newQuery;
            }
        });
        queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchListener != null) {
                    searchListener.onSearchAction(getQuery());
                }
                return true;
            }
        });
        queryText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener != null) {
                    if (hasFocus) {
                        focusChangeListener.onFocus();
                    } else {
                        focusChangeListener.onFocusCleared();
                    }
                }
            }
        });

        if (menuRes != 0) {
            // A PopupMenu only to inflate the menu resource into MenuItems
            Menu menu = new PopupMenu(context, this).getMenu();
            new android.view.MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                // Each menu item becomes a plain text button, whatever its showAsAction setting
                // and icon. The library instead shows items in its action menu and moves those
                // that do not fit into an overflow popup.
                TextView button = new TextView(context);
                button.setText(item.getTitle());
                button.setPadding(16, 16, 16, 16);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onActionMenuItemSelected(item);
                        }
                    }
                });
                addView(button);
            }
        }
    }

    public String getQuery() {
        return queryText.getText().toString();
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }
}
