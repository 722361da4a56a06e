package com.evledex.thinkmail.ui;

import android.content.Context;
import android.content.Intent;

/** The OA app's home: its accounts, as the accounts screen shows them. */
public class Halls extends Accounts {

    public static void actionHalls(Context context) {
        context.startActivity(new Intent(context, Halls.class));
    }
}
