package com.evberen.ott.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * The toolbar's search widget: a search icon that opens a query field with a suggestion dropdown
 * and a close button. Typing reports the text (for suggestions), the keyboard's search action or a
 * picked suggestion submits it, and the close button closes the field. While queryEnabled is false
 * typing and submitting report nothing.
 */
public class ToolbarSearchView extends LinearLayout {

    /** Told about what the user does in the widget. */
    public interface SearchListener {
        void onQueryChanged(String query);

        void onQuerySubmitted(String query);

        void onSearchOpened();

        void onSearchClosed();
    }

    /** Shown while the query field is closed; a tap opens it. */
    public View searchIcon;
    /** Holds the query field and its close button. */
    public View searchContainer;
    /** While false the widget reports neither typed text nor submits. */
    public boolean queryEnabled = true;

    private final AutoCompleteTextView queryInput;
    private final ImageView closeButton;
    private SearchListener searchListener;
    /** Set while the text is changed from code, so the change is not reported. */
    private boolean settingQuery;

    public ToolbarSearchView(Context context) {
        this(context, null);
    }

    public ToolbarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_search);
        icon.setContentDescription(context.getString(android.R.string.search_go));
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        searchIcon = icon;

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        queryInput = new AutoCompleteTextView(context);
        queryInput.setSingleLine(true);
        queryInput.setThreshold(1);
        queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryInput.setHint(android.R.string.search_go);
        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        container.addView(queryInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        container.addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.GONE);
        searchContainer = container;

        addView(container, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingQuery && queryEnabled && searchListener != null) {
                    searchListener.onQueryChanged(s.toString());
                }
            }
        });
        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submit(queryInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        queryInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submit(String.valueOf(parent.getItemAtPosition(position)));
            }
        });
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    /** The suggestion dropdown's adapter; it must be Filterable too. */
    public <T extends ListAdapter & android.widget.Filterable> void setAdapter(T adapter) {
        queryInput.setAdapter(adapter);
    }

    /**
     * Enabled: the field can be edited and takes the focus. Disabled: it only shows its text, with
     * no dropdown.
     */
    public void setSearchEnabled(boolean enabled) {
        queryInput.setEnabled(enabled);
        queryInput.setFocusableInTouchMode(enabled);
        if (enabled) {
            queryInput.requestFocus();
        } else {
            queryInput.dismissDropDown();
            queryInput.clearFocus();
        }
    }

    /** Puts the text in the field without reporting it or opening the dropdown. */
    public void setQueryOnly(String query) {
        settingQuery = true;
        queryInput.setText(query == null ? "" : query);
        queryInput.setSelection(queryInput.getText().length());
        queryInput.dismissDropDown();
        settingQuery = false;
    }

    public String getQuery() {
        return queryInput.getText().toString();
    }

    /** Filters the dropdown again with the current text and shows it when there is something. */
    public void refreshSuggestions() {
        if (queryInput.getAdapter() == null) {
            return;
        }
        String text = queryInput.getText().toString();
        if (text.length() >= queryInput.getThreshold() && queryInput.isEnabled()
                && queryInput.getWindowToken() != null) {
            ((android.widget.Filterable) queryInput.getAdapter()).getFilter().filter(text, new android.widget.Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    if (count > 0 && queryInput.getWindowToken() != null && queryInput.isEnabled()) {
                        queryInput.showDropDown();
                    }
                }
            });
        }
    }

    public boolean isOpen() {
        return searchContainer.getVisibility() == View.VISIBLE;
    }

    /** Shows the query field with the keyboard and hides the icon. */
    public void open() {
        searchContainer.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.GONE);
        setSearchEnabled(true);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(queryInput, InputMethodManager.SHOW_IMPLICIT);
        }
        if (searchListener != null) {
            searchListener.onSearchOpened();
        }
    }

    /** Empties and hides the query field and shows the icon again. */
    public void close() {
        setQueryOnly("");
        setSearchEnabled(false);
        searchContainer.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);
        hideKeyboard();
        if (searchListener != null) {
            searchListener.onSearchClosed();
        }
    }

    private void submit(String query) {
        if (!queryEnabled || query == null || query.trim().length() == 0) {
            return;
        }
        setQueryOnly(query.trim());
        hideKeyboard();
        if (searchListener != null) {
            searchListener.onQuerySubmitted(query.trim());
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
        }
    }
}
