/*
 * Turns a list of VEvent records into schedule rows. addCEventList replaces the contents and
 * refreshes the list. getView fills a recycled row through a Holder with start and end times, a
 * reminder icon, a colour dot and a title. Clicking a row opens ScheduleDetailActivity for that
 * event. Layout, view ids and strings are all resolved by name through PackageUtil. Both notify
 * methods also reset mCurrentCalendar to the present moment before refreshing.
 */
package cn.evledex.calendar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.ui.ScheduleDetailActivity;
import cn.evledex.calendar.ui.widget.CricleView;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.PackageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日程列表界面,显示时间、提醒标记和日历颜色标记 ---for show calendar view
 * 
 */
public class EventListAdapter extends SlowBaseAdapter {

    static final String TAG = "EventListAdapter";

    private Activity mActivity;

    private LayoutInflater mInflater;

    private Calendar mDisplayCalendar;

    private Calendar mCurrentCalendar;

    private Resources mRes;

    private List<VEvent> mVEvents;

    private Typeface sTHeiti_Light = null;

    public EventListAdapter(Activity activity, Calendar displayCalender) {
        mActivity = activity;
        mDisplayCalendar = displayCalender;
        this.mRes = mActivity.getResources();
        mInflater = activity.getLayoutInflater();
        sTHeiti_Light = UiHelper.getSTHeiti_Light(activity);
        // The list is created here and never reassigned, so the null checks in addCEventList and
        // clear always pass.
        mVEvents = new ArrayList<VEvent>();
        mCurrentCalendar = Calendar.getInstance();
    }
    
    @Override
    public int getCount() {
        return mVEvents.size();
    }

    @Override
    public Object getItem(int position) {
        return mVEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across list refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VEvent cEvent = (VEvent) getItem(position);
        Holder viewHolder;
        // Rows are recycled: a new row is inflated once and its views are cached in a Holder
        // stored as the tag, and a reused row has that tag cast back.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    PackageUtil.getIdentifierLayout(mActivity, "cx_schedule_listview_item"), null);
            viewHolder = getHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        String timeStart = DateUtil.fmtTimeMillsToString(cEvent.getDtstart(), DateUtil.getSimpleDateFormat("HH:mm"));
        String timeEnd = DateUtil.fmtTimeMillsToString(cEvent.getDtend(), DateUtil.getSimpleDateFormat("HH:mm"));
        // Visibility is reset first because a recycled row may still have its end time hidden from
        // an earlier event.
        viewHolder.endTimeView.setVisibility(View.VISIBLE);
        // The comparison is on formatted text, not timestamps. For example, a start of 09:00 on
        // one day and an end of 09:00 the next day both give "09:00", so only the start is shown.
        if (timeStart.equals(timeEnd)) {
            viewHolder.startTimeView.setText(timeStart);
            viewHolder.endTimeView.setVisibility(View.GONE);
        } else {
            viewHolder.startTimeView.setText(timeStart);
            viewHolder.endTimeView.setText(timeEnd);
        }
        // Only an enable value of 1 shows the reminder icon; every other value hides it.
        if (cEvent.getEnable() == 1) {
            viewHolder.btnRemind.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnRemind.setVisibility(View.GONE);
        }
        // If parsing fails, the error is only printed and the dot keeps its current colour, which
        // on a recycled row is the previous event's colour.
        try {
            int calColor = UiHelper.parseColor(mActivity,cEvent.getColor());
            viewHolder.separateView.setColor(calColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.tileView.setText(getEventTitle(cEvent));
        // A new listener is attached on every bind, so a click goes to this position's event
        // rather than to whatever event the recycled row showed before.
        convertView.setOnClickListener(new ItemClickListener(cEvent));
        return convertView;
    }

    /**
     * Both scroll hooks from SlowBaseAdapter are left empty; all binding happens in getView.
     */
    @Override
    public void bindScrollIdleView(View convertView, Object itemObject) {

    }

    @Override
    public void bindScrollView(View convertView, Object itemObject) {

    }
    
    @Override
    public void notifyDataSetChanged() {
        mCurrentCalendar = Calendar.getInstance();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mCurrentCalendar = Calendar.getInstance();
        super.notifyDataSetInvalidated();
    }
    public void setDisplayCalendar(Calendar c) {
        mDisplayCalendar = c;
    }

    /**
     * This replaces the current events rather than appending to them. A null list throws from
     * addAll after the old events have already been cleared.
     */
    public void addCEventList(List<VEvent> events) {
        if (mVEvents != null) {
            mVEvents.clear();
            mVEvents.addAll(events);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (mVEvents != null) {
            mVEvents.clear();
            notifyDataSetChanged();
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        private VEvent event = null;

        private ItemClickListener(VEvent event) {
            this.event = event;
        }

        @Override
        public void onClick(View v) {
            redirectToAddScheduleActivity(event);
        }
    }

    private void redirectToAddScheduleActivity(VEvent event) {
        Intent intent = new Intent(mActivity
                .getApplicationContext(), ScheduleDetailActivity.class);
        // The putExtra overload used here requires VEvent to be Parcelable or Serializable.
        intent.putExtra("schedule", event);
        mActivity.startActivity(intent);
        // The click is recorded through MobclickAgentUtil after the detail activity has been
        // started.
        MobclickAgentUtil.onClickEvent(mActivity.getApplicationContext(),
                3);
    }

    private Holder getHolder(View convertView) {
        Holder holder = new Holder();
        holder.startTimeView = (TextView) convertView.findViewById(PackageUtil
                .getIdentifierId(mActivity, "cx_sche_time_start"));
        holder.endTimeView = (TextView) convertView.findViewById(PackageUtil
                .getIdentifierId(mActivity, "cx_sche_time_end"));
        holder.separateView = (CricleView) convertView.findViewById(PackageUtil
                .getIdentifierId(mActivity, "cx_separate"));
        holder.tileView = (TextView) convertView.findViewById(PackageUtil
                .getIdentifierId(mActivity, "cx_sche_title"));
        holder.btnRemind = (ImageView) convertView.findViewById(PackageUtil
                .getIdentifierId(mActivity, "cx_btn_remind_smart"));
        return holder;
    }

    private String getEventTitle(VEvent event) {
        if (event == null)
            return "";
        // A birthday event gets the localized cx_birthday string appended to its title, for
        // example "X" plus that suffix. String.valueOf turns a null title into "null" here, while
        // other event types return the title unchanged, including null.
        if (event.getSpecialType() == VEvent.SPECIALTYPE_BIRTHDAY) {
            return new StringBuilder(String.valueOf(event.getTitle())).append(
                    mActivity.getString(PackageUtil.getIdentifierString(
                            mActivity, "cx_birthday"))).toString();
        } else {
            return event.getTitle();
        }
    }

    private class Holder {
        TextView startTimeView;

        TextView endTimeView;

        CricleView separateView;

        TextView tileView;

        TextView addressView;

        ImageView btnRemind;
    }
}
