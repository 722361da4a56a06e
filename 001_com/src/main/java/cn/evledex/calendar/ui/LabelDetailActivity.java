/*
 * Shows one calendar label passed in the launching intent, fetches its full record from the server
 * and fills the screen when the record arrives. onCreate reads the label, sets the title and theme
 * icon, then sends a GetLabelById request. The request's listener stores the response and posts a
 * message to mHandler, which closes the progress dialog and calls setValuesForUI. The right title
 * button opens an OperateLabelUtil dialog; its callback removes the label's local events and posts
 * a success or failure message. mLabel and mLabelDetail are shared by the callbacks and the
 * handler, and the views are bound in onContentChanged, which setContentView triggers.
 */
package cn.evledex.calendar.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.CalThemeManager;
import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CancelSubscribeLabelEntity;
import cn.evledex.calendar.net.entity.GetLabelByIdEntity;
import cn.evledex.calendar.net.model.request.GetLabelByIdRequest;
import cn.evledex.calendar.net.model.response.GetLabelByIdResponse;
import cn.evledex.calendar.parsers.GetLabelByIdParser;
import cn.evledex.calendar.ui.widget.CustomProgressDialog;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.AccountUtils;
import cn.evledex.calendar.utils.OperateLabelUtil;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import java.util.List;

/**
 * 标签详情页面
 */
public class LabelDetailActivity extends BaseActivtiy implements View.OnClickListener,
        CalThemeManager.ICalThemeChanged {

    /**
     * Shown by requestLabels while the label is loading; mHandler dismisses it on any message it
     * receives.
     */
    private ProgressDialog mProgressDialog;

    //是否是OA邮箱用户
    private boolean isOAMail;

    /**页面传入的标签*/
    private Label mLabel;

    /**从后台拉取的服务端数据*/
    private GetLabelByIdResponse mLabelDetail;

    public static final String TAG = "LabelDetailActivity";

    /**
     * Message codes for mHandler: the two LOADING codes come from mLabelDetailListener, and the
     * DELETE and CANCEL codes come from mOnOperateListener.
     */
    private static final int LOADING_SUCCESS = 1;
    private static final int LOADING_FAILED = 2;
    private static final int DELETE_SUCCESS = 3;
    private static final int DELETE_FAILED = 4;
    private static final int CANCEL_FAILED = 5;

    /**
     * Title bar buttons, which onClick compares by identity to pick back or delete/unsubscribe.
     */
    private View mLeftView;
    private View mRightView;

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mLabelAuthorView;
    private TextView mLabelAuthorTitleView;
    private ImageView mColorView;

    /**
     * Set to this in onCreate and used for every by-name resource lookup through PackageUtil.
     */
    private Context mContext;
    private LinearLayout mAuthorContainer;
    /**
     * The attendees section, made visible only for self-created labels in setValuesForUI.
     */
    private RelativeLayout mAttendeesContainer;
    private LinearLayout mAttendeesContainerView;
    private TextView mAttendeesEmptyView;
    private TextView mAttendeeslabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must be read before setContentView, because onContentChanged runs inside that call and
        // reads isOAMail.
        isOAMail = AccountUtils.isOAMail(mContext);
        // This call triggers onContentChanged, which binds every view field used below.
        setContentView(PackageUtil.getIdentifierLayout(mContext,"cx_label_detail_layout"));
        Intent intent = getIntent();
        if (intent != null) {
            // The "LABEL_ID" extra carries a whole serialized Label, not an id; without it mLabel
            // stays null and requestLabels sends nothing.
            mLabel = (Label) intent
            		.getSerializableExtra("LABEL_ID");
        }
        // Needs the views bound by onContentChanged and mLabel set just above; it also applies the
        // theme icon.
        initTitle();
        // 请求标签数据
        requestLabels();
        UiHelper.changeSTHeitiLightFonts(this, (ViewGroup) getWindow()
                .getDecorView());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        mColorView = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext,"cx_iv_color"));
        mTitleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,"cx_tv_title"));
        mContentView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,"cx_label_instruction"));
        mLabelAuthorView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,"cx_label_creator"));
        mLabelAuthorTitleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,"cx_label_author_title"));
        mAuthorContainer = (LinearLayout)findViewById(PackageUtil.getIdentifierId(mContext,"cx_container_author"));
        mAttendeesContainer = (RelativeLayout)findViewById(PackageUtil.getIdentifierId(mContext,"cx_rl_attendees"));
        mAttendeesEmptyView = (TextView)findViewById(PackageUtil.getIdentifierId(mContext,"cx_tv_attendees_empty"));
        mAttendeesContainerView = (LinearLayout)findViewById(PackageUtil.getIdentifierId(mContext,"cx_rl_attendees_container"));
        mLeftView = findViewById(PackageUtil.getIdentifierId(mContext,"cx_title_btn_left"));
        mRightView = findViewById(PackageUtil.getIdentifierId(mContext,"cx_title_btn_right"));
        mAttendeeslabel = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,"cx_tv_attendees_label"));
        // OA mail users get the group-attendees caption, and the delete button is hidden;
        // INVISIBLE keeps its space in the title bar.
        if (isOAMail) {
            mAttendeeslabel.setText(PackageUtil.getIdentifierString(mContext,"cx_group_attendees"));
            mRightView.setVisibility(View.INVISIBLE);
        }
        mLeftView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
    }

    @Override
    public void onCalThemeChange() {
        final CalThemeManager mgr = CalThemeManager.getInstance(mContext);
        final CalThemeManager.CalThemeResource calThemeResource = mgr.getCalThemeResource();
        ImageView rightView = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext,"cx_title_btn_right"));
        if(mLabel != null){
            // cal_type 4 gets the cancel (unsubscribe) icon and every other type gets the delete
            // icon; with no label the icon stays as laid out.
            if (mLabel.getCal_type() == 4) {
                rightView.setImageResource(calThemeResource.getCancelDrawableSelectorId());
            }
            else {
                rightView.setImageResource(calThemeResource.getDelDrawableSelectorId());
            }
        }
    }


    private void requestLabels() {
        // Without a label or seq_no nothing is requested and no dialog is shown, so the detail
        // container keeps its layout visibility.
        if (mLabel == null || mLabel.getSeq_no() == null){
        }else{
            mProgressDialog = CustomProgressDialog.createDialog(mContext).show(
                "", getString(PackageUtil.getIdentifierString(mContext,"cx_dialog_loading")));
            // Back can dismiss the dialog, but the request keeps running and its result is still
            // handled by mHandler.
            mProgressDialog.setCancelable(true);

            Parser parser = new GetLabelByIdParser();
            GetLabelByIdEntity entity = new GetLabelByIdEntity(this, parser, mLabelDetailListener);
            GetLabelByIdRequest request = new GetLabelByIdRequest(mLabel.getSeq_no());
            entity.setRequestObj(request);
            CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
            proxy.sendRequest(entity);
        }

    }

    /**
     * Success needs both the entity's success flag and a parsed result; anything else is reported
     * as LOADING_FAILED.
     */
    IReceiverListener mLabelDetailListener = new IReceiverListener(){

        @Override
        public void onReceive(AEntity entity) {
            GetLabelByIdEntity labelEntity = (GetLabelByIdEntity)entity;
            if(labelEntity.success && labelEntity.mType != null){
                // mLabelDetail is stored before the message is sent, so the handler's
                // setValuesForUI reads the new data.
                mLabelDetail = (GetLabelByIdResponse) labelEntity.mType;
                mHandler.sendEmptyMessage(LOADING_SUCCESS);
            }else{
                // mHandler was created with the activity, so the UI work runs on that thread
                // whichever thread delivers this callback.
                mHandler.sendEmptyMessage(LOADING_FAILED);
            }
        }

    };
    /**
     * 调用接口成功后对界面值进行设定
     */
    private void setValuesForUI() {
        if (mLabelDetail != null) {
            // The detail container is shown only after data arrives, so a failed load leaves it as
            // laid out.
            View container = findViewById(PackageUtil.getIdentifierId(mContext,"cx_container"));
            container.setVisibility(View.VISIBLE);

            // A color that fails to parse only leaves the swatch unchanged; the rest of the fields
            // are still filled.
            try {
                mColorView.setBackgroundColor(UiHelper.parseColor(mContext,mLabelDetail.color));
            } catch (Exception e) {
                e.printStackTrace();
            }

            mTitleView.setText(mLabelDetail.labelName);
            mContentView.setText(mLabelDetail.description);
            // mLabel is non-null here because the request that leads to this call is only sent
            // when it exists. Type 3 shows the sharer's trueName, type 4 shows the author with the
            // creator prefix, and other types are self-created labels.
            if(mLabel.getCal_type()==3){//接收标签
            	mLabelAuthorTitleView.setText(PackageUtil.getIdentifierString(mContext,"cx_share_label"));
            	String author = getString(PackageUtil.getIdentifierString(mContext,"cx_label_auchor")) + mLabelDetail.trueName;
            	mLabelAuthorView.setText(author);
            	findViewById(PackageUtil.getIdentifierId(mContext, "cx_container_divider_horizontal")).setVisibility(View.GONE);//隐藏横线
            }else if(mLabel.getCal_type() == 4){
            	mLabelAuthorTitleView.setText(PackageUtil.getIdentifierString(mContext,"cx_public_label"));
            	String author = getString(PackageUtil.getIdentifierString(mContext,"cx_label_creator")) + mLabelDetail.author;
            	mLabelAuthorView.setText(author);
            	findViewById(PackageUtil.getIdentifierId(mContext, "cx_container_divider_horizontal")).setVisibility(View.GONE);//隐藏横线
            } else {//自建标签
                mLabelAuthorTitleView.setText(PackageUtil.getIdentifierString(mContext,"cx_public_label"));
                // isPublic 1 shows the author row; otherwise the author row and its divider are
                // hidden.
                if (mLabelDetail.isPublic == 1) {
                    String author = getString(PackageUtil.getIdentifierString(mContext,"cx_label_auchor")) + mLabelDetail.author;
                    mLabelAuthorView.setText(author);
                }else{
                    mAuthorContainer.setVisibility(View.GONE);
                    findViewById(PackageUtil.getIdentifierId(mContext, "cx_container_divider_horizontal")).setVisibility(View.GONE);//隐藏横线
                }
                mAttendeesContainer.setVisibility(View.VISIBLE);
                setAttendeesContainerView(); //参与者
            }
        }
    }

    /**
     * 参与者
     */
    private void setAttendeesContainerView(){
        List<GetLabelByIdResponse.ShareInfo> shareInfoes = mLabelDetail.shareInfo;
        // A null list or a list of exactly one entry is shown as no attendees. The loop below also
        // skips entries matching mLabelDetail.uin.
        if(shareInfoes == null || shareInfoes.size()==1){
            mAttendeesEmptyView.setVisibility(View.VISIBLE);
            mAttendeesContainerView.removeAllViews();
            return;
        }
        mAttendeesEmptyView.setVisibility(View.GONE);
        Resources res = getResources();
        final String[] statusArray = res.getStringArray(PackageUtil.getIdentifierArray(mContext,"cx_attendees_status"));
        // The order matches the status strings: index 0 is no feedback, 1 is accepted and 2 is
        // refused. sharInfo.status indexes both arrays, so it must be 0 to 2.
        final int statusColorArray[] = new int[]{
            res.getColor(PackageUtil.getIdentifierColor(mContext,"cx_attendees_invite_not_feedback")),
            res.getColor(PackageUtil.getIdentifierColor(mContext,"cx_attendees_invite_accept")),
            res.getColor(PackageUtil.getIdentifierColor(mContext,"cx_attendees_invite_refuse"))
        };
        mAttendeesContainerView.removeAllViews();
        for (GetLabelByIdResponse.ShareInfo sharInfo : shareInfoes) {
            // Entries whose shareUin equals the label's own uin are left out; mLabelDetail.uin
            // must be non-null here.
            if (mLabelDetail.uin.equals(sharInfo.shareUin)) {
                continue;
            }
            View view = LayoutInflater.from(this).inflate(PackageUtil.getIdentifierLayout(mContext,"cx_attendees_item"), null);
            TextView name = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext,"cx_name"));
            TextView status = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext,"cx_status"));
            // Falls back to the share uin when the true name is null or empty.
            name.setText(!StringUtil.isNullOrEmpty(sharInfo.shareTrueName)?sharInfo.shareTrueName:sharInfo.shareUin);
            status.setText(statusArray[sharInfo.status]);
            status.setTextColor(statusColorArray[sharInfo.status]);
            if (isOAMail){
                status.setVisibility(View.INVISIBLE);
            }
            mAttendeesContainerView.addView(view);
        }
        // Every entry may be skipped, for example two entries that both match uin, so the empty
        // text is shown again when no rows were added.
        if(mAttendeesContainerView.getChildCount() <= 0){
            mAttendeesEmptyView.setVisibility(View.VISIBLE);
        }
    }


    private void initTitle() {
        TextView titleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,"cx_title_textview"));
        // Non-OA users always see the generic detail title. For OA users, type 5 gets the group
        // title, type 6 the leader title, and other types keep the layout's text.
        if (!isOAMail){
            titleView.setText(PackageUtil.getIdentifierString(mContext,"cx_label_detail"));
        }else {
            if (mLabel.getCal_type()==5){//组织标签
              titleView.setText(PackageUtil.getIdentifierString(mContext,"cx_Group_label"));
            }else if (mLabel.getCal_type()==6){//领导标签
              titleView.setText(PackageUtil.getIdentifierString(mContext,"cx_leader_label"));
            }
        }
        onCalThemeChange();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message, including the delete results, where no loading dialog
            // may be showing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (msg.what == LOADING_FAILED) {
                ToastUtils.showToast(LabelDetailActivity.this, PackageUtil.getIdentifierString(mContext,"cx_loading_failed"));
            } else if (msg.what == LOADING_SUCCESS) {
                setValuesForUI();
            } else if (msg.what == DELETE_FAILED) {
                ToastUtils.showToast(LabelDetailActivity.this, PackageUtil.getIdentifierString(mContext,"cx_del_lable_failed"));
            } else if(msg.what == DELETE_SUCCESS){
                // RESULT_OK tells the caller the label was deleted or unsubscribed before this
                // screen closes.
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == CANCEL_FAILED){
                ToastUtils.showToast(LabelDetailActivity.this, PackageUtil.getIdentifierString(mContext,"cx_cancel_lable_failed"));
            }
        };
    };


    @Override
    public void onClick(View v) {
        if (v == mLeftView) {
            finish();
        } else if(v == mRightView){ //删除或取消订阅
            // OperateLabelUtil receives the label and reports its result through
            // mOnOperateListener, which posts the outcome to mHandler.
            OperateLabelUtil dialog = new OperateLabelUtil(this, mLabel);
            dialog.setOnOperateListener(mOnOperateListener);
            dialog.showDialog();
        }
    }


    /**
     * 标签操作结果回调
     */
    OperateLabelUtil.OnOperateListener mOnOperateListener = new OperateLabelUtil.OnOperateListener(){

        @Override
        public void onOperate(AEntity entity, Label label) {
            BaseEntity base = (BaseEntity)entity;
            if (base.success) {
                // On success, local events matching the label's user id and seq_no are removed
                // before DELETE_SUCCESS closes the screen.
                CalendarSDK.getInstance(mContext).getCalendarController().deleteEventByLabel(label.getUser_id(), label.getSeq_no());
                mHandler.sendEmptyMessage(DELETE_SUCCESS);
            } else {
                // The failure toast depends on the entity type: an unsubscribe entity gives
                // CANCEL_FAILED and any other gives DELETE_FAILED.
                if(entity instanceof CancelSubscribeLabelEntity){
                    mHandler.sendEmptyMessage(CANCEL_FAILED);
                }else{
                    mHandler.sendEmptyMessage(DELETE_FAILED);
                }
            }


        }
    };
}
