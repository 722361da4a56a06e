package com.evledex.thinkmail.ui.setup;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The addresses offered under the login screen's address field. */
public class SearchDomainsAdapter<T> extends ArrayAdapter<T> {

    public SearchDomainsAdapter(Context context, int layout, List<T> items) {
        super(context, layout, items);
    }
}
