package cn.evledex.calendar.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * An adapter that binds rows in two steps: cheaply while the list scrolls, fully once it rests.
 */
public abstract class SlowBaseAdapter extends BaseAdapter {

	public abstract void bindScrollIdleView(View convertView, Object itemObject);

	public abstract void bindScrollView(View convertView, Object itemObject);
}
