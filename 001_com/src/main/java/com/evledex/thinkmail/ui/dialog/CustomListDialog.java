package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A titled list of choices; a tap on one tells the listener.
 */
public class CustomListDialog extends Dialog {

    public CustomListDialog(Context context, String[] items, String title, AdapterView.OnItemClickListener listener) {
        super(context);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(title);
        layout.addView(titleView);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(listener);
        layout.addView(list);
        setContentView(layout);
    }
}
