/*
 * A loading dialog that shows an inflated layout with an optional title and a message, sized as a
 * fixed fraction of the screen. createDialog computes that size once into static fields that every
 * instance shares. show(title, msg) then inflates the content and applies the size after the
 * window exists.
 */
package cn.evledex.calendar.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

/**
 * 加载中...
 * 
 */
public class CustomProgressDialog extends ProgressDialog {

	/**
	 * Cached pixel size shared by all dialogs; -1 marks not yet computed. Only createDialog sets
	 * it, so a dialog built directly with a constructor before any createDialog call gets -1,
	 * which as an int is the MATCH_PARENT layout value.
	 */
	private static float width = -1.0f;
	private static float height = -1.0f;
	/**
	 * Fractions of the display size: a 1080x1920 screen gives 604.8 by 416.64, truncated to 604 by
	 * 416 in show.
	 */
	private static float wRate = 0.56f;
	private static float hRate = 0.217f;

	private Context context = null;
	private View contentView = null;

	/**
	 * This constructor skips the no-title and cancel-on-touch setup that the other constructor
	 * does.
	 */
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		this.context = context;
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(
				context);
		// Computed only on the first call, from that context's display metrics; later calls reuse
		// it even after rotation.
		if (width == -1.0f || height == -1.0f) {
			width = context.getResources().getDisplayMetrics().widthPixels
					* wRate;
			height = context.getResources().getDisplayMetrics().heightPixels
					* hRate;
		}
		return customProgressDialog;
	}

	public CustomProgressDialog show(String title, String masge) {
		// The custom layout is set after super.show(), because ProgressDialog installs its
		// standard layout while showing and the later setContentView replaces it.
		super.show();
		contentView = LayoutInflater.from(context).inflate(
				PackageUtil.getIdentifierLayout(context,"cx_customprogressdialog"), null);
		setContentView(contentView);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) width;
		lp.height = (int) height;
		lp.alpha = 1.0f;
		// A dim amount of 0 leaves the content behind the dialog undimmed.
		lp.dimAmount = 0.0f;
		window.setAttributes(lp);

		getWindow().getAttributes().gravity = Gravity.CENTER;

		TextView txtTitle=((TextView) contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_id_tv_loadingtitle")));
		// A null or empty title hides the title view; the message is set on every call, even when
		// null.
		if(StringUtil.isNullOrEmpty(title)){
			txtTitle.setVisibility(View.GONE);
		}else{
			txtTitle.setText(title);
			txtTitle.setVisibility(View.VISIBLE);
		}
		TextView txtMsg=((TextView) contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_id_tv_loadingmsg")));
		txtMsg.setText(masge);
		return this;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
