/*
 * Shows a vertical list of invited attendees, one inflated row per Attendees, each with email and
 * SMS notification toggles and a delete button. addButton appends to linkedList and inserts the
 * row view just after child 0, so an attendee's row sits at its list index plus one; the delete
 * listener depends on that offset. layout() places every child on its own line by setting margins.
 * layout(), the SMS toggle and delete all report through SmsChargeListener whether any attendee
 * wants SMS. The context must be an Activity, because addButton casts it to post view changes on
 * the UI thread.
 */
package cn.evledex.calendar.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import java.util.LinkedList;

public class ComposeRelativeLayout extends RelativeLayout {
	private static final String TAG = "ComposeRelativeLayout";

	private static final int VIEW_MARGIN = 2;

	/**
	 * Attendees in display order; the row for the entry at index i is child i + 1 of this layout.
	 */
	private LinkedList<Attendees> linkedList = new LinkedList<Attendees>();

	/**
	 * Bound to the constructing thread's looper; addButton uses it to run layout 100 ms later.
	 */
	public Handler handler = new Handler();

	public EditText editText;
	
	public ImageView imageView;
	
	/**
	 * Read only when a row is built, so changing it leaves rows already shown as they were.
	 */
	private boolean enable = true;	//编辑区是否可编辑

	private Context context;
	
	private SmsChargeListener mSmsChargeListener;	//发送短信提示监听器
	
	public ComposeRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public ComposeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setSmsChargeListener(SmsChargeListener smsChargeListener) {
		mSmsChargeListener = smsChargeListener;
	}
	
	public void setImg(ImageView imageView) {
		this.imageView=imageView;
	}
	public ImageView getImg() {
		return imageView;
	}
	
	public LinkedList<Attendees> getLinkedList() {
		return this.linkedList;
	}

	/**
	 * 获取参与人
	 */
	private LinearLayout getInviteLayout(Attendees person) {
		// The layout and view ids are looked up by resource name at runtime through PackageUtil.
		LinearLayout inviteLayout = (LinearLayout) View.inflate(context, PackageUtil.getIdentifierLayout(context, "cx_invite_item"), null);
		TextView uid = (TextView) inviteLayout.findViewById(PackageUtil.getIdentifierId(context, "cx_uid"));
		TextView email = (TextView) inviteLayout.findViewById(PackageUtil.getIdentifierId(context, "cx_email"));
		TextView sms = (TextView) inviteLayout.findViewById(PackageUtil.getIdentifierId(context, "cx_sms"));
		ImageView del = (ImageView) inviteLayout.findViewById(PackageUtil.getIdentifierId(context, "cx_del"));

		uid.setSelected(true);
		// The row label falls back to the uin when the attendee has no email.
		if (!StringUtil.isNullOrEmpty(person.getRecEmail())) {
			uid.setText(person.getRecEmail());
		} else {
			uid.setText(person.getInviterUin());
		}

		// Each control carries its Attendees as the tag, so the shared listeners know which
		// attendee was clicked.
		email.setOnClickListener(emailListener);
		email.setTag(person);

		sms.setOnClickListener(smsListener);
		sms.setTag(person);

		del.setOnClickListener(delListener);
		del.setTag(person);

		if (person.getRecMyEmail() == 1) {
			email.setSelected(true);
		} else {
			email.setSelected(false);
		}

		if (person.getRecMySms() == 1) {
			sms.setSelected(true);
		} else {
			sms.setSelected(false);
		}

		// When editing is on, a toggle is disabled only if its address fails the StringUtil check;
		// when off, every control, delete included, is disabled.
		if (enable) {
			if (!StringUtil.isEmail(person.getRecEmail())) {
				email.setEnabled(false);
			}
			if (!StringUtil.isChinaMobileNumber(person.getRecMobile())) {
				sms.setEnabled(false);
			}
		} else {
			email.setEnabled(false);
			sms.setEnabled(false);
			del.setEnabled(false);
		}
		return inviteLayout;
	}

	/**
	 * 添加人
	 * 
	 * @param person
	 *            要添加的参与人
	 * @param bgThread
	 *            是否延迟重新布局
	 */
	public void addButton(Attendees person, boolean bgThread) {
		// An empty uin is ignored. The duplicate check is an exact match, so only a uin equal to
		// an existing one is rejected.
		if (StringUtil.isNullOrEmpty(person.getInviterUin())) {
			return;
		} else {
			String uin = null;
			for (Attendees a : linkedList) {
				uin = a.getInviterUin();
				if (uin.equals(person.getInviterUin())) {
					return;
				}
			}
		}
		// The list changes at once, while runOnUiThread adds the view immediately on the UI thread
		// and queues it otherwise.
		linkedList.add(person);
		final LinearLayout inviteLayout = getInviteLayout(person);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
				// The index equals the new list size, so the first attendee goes at 1 and later
				// ones follow; a child must already sit at index 0.
				addView(inviteLayout, ComposeRelativeLayout.this.linkedList.size(), lp);
			}
		});

		// With bgThread, layout runs on the handler after 100 ms; otherwise it runs right away.
		if (bgThread) {
			handler.postDelayed(new BackGroundRun(this), 100L);
		} else {
			this.layout();
		}
	}

	/**
	 * 删除人
	 */
	View.OnClickListener delListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object person = v.getTag();
			if (person != null) {
				// indexOf matches by equals, and the view removed is the one at that index plus
				// one.
				int index = linkedList.indexOf(person);
				ComposeRelativeLayout.this.removeViewAt(index + 1);
				// layout() reports the SMS tip while the attendee is still listed, so the notify
				// after removal gives the final answer.
				ComposeRelativeLayout.this.layout();
				linkedList.remove(person);
				notifySmsChargeListener();
			}
		}
	};

	/**
	 * 通知邮件
	 */
	View.OnClickListener emailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The selected state is flipped first, then copied into the attendee as 1 or 0.
			v.setSelected(!v.isSelected());
			Attendees person = (Attendees) v.getTag();
			if (v.isSelected()) {
				person.setRecMyEmail(1);
			} else {
				person.setRecMyEmail(0);
			}
		}
	};

	/**
	 * 通知短信
	 */
	View.OnClickListener smsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
			Attendees person = (Attendees) v.getTag();
			if (v.isSelected()) {
				person.setRecMySms(1);
			} else {
				person.setRecMySms(0);
			}
			// Only SMS changes can alter the charge tip, so this toggle notifies and the email one
			// does not.
			notifySmsChargeListener();
		}
	};
	
	/**
	 * 设置短信资费提示
	 */
	private void notifySmsChargeListener() {
		// The tip shows if at least one attendee has SMS on; an empty list hides it, and with no
		// listener nothing is reported.
		boolean showSmsChargeTip = false;
		for (Attendees attendees : linkedList) {
			if (attendees.getRecMySms() == 1) {
				showSmsChargeTip = true;
				break;
			}
		}
		if (mSmsChargeListener != null) {
			mSmsChargeListener.showSmsChargeTip(showSmsChargeTip);
		}
	}

	public void method() {
	}

	/**
	 * 布局
	 */
	public void layout() {
		int countY = 0;
		// 获取容器中元素的个数
		int count = getChildCount();
		// 定义基点变量
		int b = 0;
		int a = 0;

		// A lone child is placed only if it is an EditText, using its current size without a new
		// measure; countY stays 0, so both margins come out as 2.
		if (count == 1) {
			View child = this.getChildAt(0);
			if (child instanceof EditText) {
				int w = child.getWidth();
				int h = child.getHeight();
				editText = (EditText)child;
				a = w + VIEW_MARGIN;
				b = (h + VIEW_MARGIN) * countY + h + VIEW_MARGIN;
				
				LayoutParams localLayoutParams = (LayoutParams) editText
						.getLayoutParams();
				localLayoutParams.setMargins(a - w, b - h,
						localLayoutParams.rightMargin,
						localLayoutParams.bottomMargin);
				editText.setLayoutParams(localLayoutParams);
			}

		} else { /* 如果元素个数不为1 */
			// 通过循环为每个子元素定位，每个元素单独占一行
			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				// measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural size.
				child.measure(0, 0);
				if (child instanceof EditText) {
					// editText ends up as the last EditText child found.
					editText = (EditText)child;
				}
				// 获取子视图的宽
				int w = child.getMeasuredWidth();
				// 获取子视图的高
				int h = child.getMeasuredHeight();
				// The left margin is always VIEW_MARGIN; the top is (h + 2) * row + 2 with this
				// child's own height, so rows of height 40 get tops 2, 44 and 86.
				a = w + VIEW_MARGIN;
				b = (h + VIEW_MARGIN) * countY + VIEW_MARGIN
						+ h;
				countY++;

				LayoutParams localLayoutParams = (LayoutParams) child
						.getLayoutParams();

				localLayoutParams.setMargins(a - w, b - h,
						localLayoutParams.rightMargin,
						localLayoutParams.bottomMargin);
				child.setLayoutParams(localLayoutParams);

				EvtLog.d(TAG, String.format("debug 1, left %s, top %s, right %s, bottom %s",
						a - w, b - h, localLayoutParams.rightMargin, localLayoutParams.bottomMargin));
			}
		}
		
		// Each pass also refreshes the SMS tip, even with no children.
		notifySmsChargeListener();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Also stores the flag that getInviteLayout reads.
		this.enable = enabled;
	}

	class BackGroundRun implements Runnable {
		public ComposeRelativeLayout group;

		public BackGroundRun(ComposeRelativeLayout group) {
			this.group = group;
		}

		@Override
		public void run() {
			group.layout();
		}
	}
	
	/**
	 * 短信资费提示监听接口
	 */
	public interface SmsChargeListener {
		/**
		 * 短信资费提示操作
		 * @param show	true：显示，false：隐藏
		 */
		void showSmsChargeTip(boolean show);
	}
}
