/*
 * Holds a reminder offset as a unit code plus an amount string and renders it as localized text.
 * toString picks a unit string resource by code through PackageUtil and puts it after the amount,
 * so the Context given to the constructor must be usable when toString is called.
 */
package cn.evledex.calendar.ui.entity;

import android.content.Context;

import cn.evledex.library.util.PackageUtil;

public class IntervalDescriptor {
	
	/**
	 * Description: 提醒单位(-1：不提醒,0:分钟,1:小时,2:天,3:周,4:月)
	 */
	protected int beforeType;
	/**
	 * Description: 提前的数量
	 */
	protected String beforeTime;
	protected Context mContext;

	public IntervalDescriptor(Context context, int beforeType, String beforeTime) 
	{
		this.beforeType = beforeType;
		this.beforeTime = beforeTime;
		mContext = context;
	}
	
	public int getBeforeType() {
		return beforeType;
	}
	public void setBeforeType(int beforeType) {
		this.beforeType = beforeType;
	}
	public String getBeforeTime() {
		return beforeTime;
	}
	public void setBeforeTime(String beforeTime) {
		this.beforeTime = beforeTime;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Starts from the no-reminder resource so that a code outside -1..4 still has a string id
		// to format.
		int remindType=PackageUtil.getIdentifierString(mContext,"cx_not_remind"); 
		switch (beforeType) {
		case 0:
			remindType=PackageUtil.getIdentifierString(mContext,"cx_minutes"); 
			break;
		case 1:
			remindType=PackageUtil.getIdentifierString(mContext,"cx_hours"); 
			break;
		case 2:
			remindType=PackageUtil.getIdentifierString(mContext,"cx_days"); 
			break;
		case 3:
			remindType=PackageUtil.getIdentifierString(mContext,"cx_weeks"); 
			break;
		case 4:
			remindType=PackageUtil.getIdentifierString(mContext,"cx_months"); 
			break;
		default:
			break;
		}
		// Code -1 gives only the no-reminder text. Any other code gives amount then unit text, so
		// beforeType 1 with "2" gives "2" followed by the hours string. A code such as 7 gives
		// "7"-style amount text followed by the no-reminder string.
		return (beforeType == -1) ? (mContext.getString(PackageUtil.getIdentifierString(mContext,"cx_not_remind"))) : (beforeType == 0 && beforeTime.equals("0")) ? (beforeTime
				+ mContext.getString(remindType)) : (beforeTime + mContext.getString(remindType));
	}



	
}
