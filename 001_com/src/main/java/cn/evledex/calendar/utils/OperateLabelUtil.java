package cn.evledex.calendar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CancelSubscribeLabelEntity;
import cn.evledex.calendar.net.entity.DelLabelEntity;
import cn.evledex.calendar.net.model.request.CancelSubscribeLabelRequest;
import cn.evledex.calendar.net.model.request.DelLabelRequest;
import cn.evledex.calendar.parsers.OperateCalendarParser;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.util.PackageUtil;

/**
 * Asks to confirm, then deletes one's own calendar (label) or, for a subscribed public one
 * (cal_type 4), ends the subscription; on the server, then the label locally. The listener
 * hears the result.
 */
public class OperateLabelUtil {

	public interface OnOperateListener {
		void onOperate(AEntity entity, Label label);
	}

	private final Activity mActivity;
	private final Label mLabel;
	private OnOperateListener mListener;

	public OperateLabelUtil(Activity activity, Label label) {
		mActivity = activity;
		mLabel = label;
	}

	public void setOnOperateListener(OnOperateListener listener) {
		mListener = listener;
	}

	private boolean isSubscribed() {
		return mLabel.getCal_type() == 4;
	}

	public void showDialog() {
		Context context = mActivity;
		new AlertDialog.Builder(context)
				.setMessage(PackageUtil.getIdentifierString(context,
						isSubscribed() ? "cx_cancel_subscribe_confirm" : "cx_delete_label_confirm"))
				.setPositiveButton(PackageUtil.getIdentifierString(context, "cx_ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								operate();
							}
						})
				.setNegativeButton(PackageUtil.getIdentifierString(context, "cx_cancel"), null).show();
	}

	private void operate() {
		IReceiverListener listener = new IReceiverListener() {
			@Override
			public void onReceive(AEntity entity) {
				BaseEntity result = (BaseEntity) entity;
				if (result.success && BaseEntity.RETURN_CODE_SUCCESS.equals(result.code)) {
					DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class)
							.deleteLabelRecordById(mLabel.getSeq_no());
				} else {
					result.success = false;
				}
				if (mListener != null) {
					mListener.onOperate(entity, mLabel);
				}
			}
		};
		BaseEntity entity;
		if (isSubscribed()) {
			entity = new CancelSubscribeLabelEntity(mActivity, new OperateCalendarParser(), listener);
			entity.setRequestObj(new CancelSubscribeLabelRequest(mLabel.getSeq_no()));
		} else {
			entity = new DelLabelEntity(mActivity, new OperateCalendarParser(), listener);
			entity.setRequestObj(new DelLabelRequest(mLabel.getSeq_no()));
		}
		CalendarSDK.getInstance(mActivity).getCalendarProxy().sendRequest(entity);
	}
}
