/*
 * Shows one mail conversation, or a single message, as a vertical scroll view. Each message gets a
 * collapsible card, and the title area on top shows the subject and labels. setData stores the
 * account, messages and fragment, then runs init (controller, listener, popup menus) and
 * rebuildView, which inflates the title and one card per message through getView. The Listener
 * receives controller callbacks for body loads and attachment downloads and posts UI updates to
 * mHandler. itemExpendStateSet holds the uids of expanded cards, and mCurrentMessage is the
 * message the popup menus act on. Quick replies are built with createMessage and sent on a
 * background AsyncTask.
 */
package com.evledex.thinkmail.ui.thread;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Identity;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.crypto.PgpData;
import com.evledex.thinkmail.lib.helper.HtmlConverter;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Folder.OpenMode;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.Message.RecipientType;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Multipart;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.filter.Base64;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalAttachmentBodyPart;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalFolder;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalMessage;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.slide.JavascriptInterface;
import com.evledex.thinkmail.ui.slide.URLWebViewClient;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;
import com.evledex.thinkmail.ui.util.ReadMailUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.AttachInfoView;
import com.evledex.thinkmail.ui.view.AttachmentContainer;
import com.evledex.thinkmail.ui.view.FlowLayout;
import com.evledex.thinkmail.ui.view.MessageHeader;
import com.evledex.thinkmail.ui.view.MyWebView;
import com.evledex.thinkmail.ui.view.NonLockingScrollView;
import com.evledex.thinkmail.ui.view.RoundImageView;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShowThreadView extends NonLockingScrollView {
    public static String TAG = "ShowThreadView";
    private View titleContainer;
    private TextView mSubjectTextview;
    /**
     * Latest part and progress passed to updateProgress; the per-attachment progress bars are
     * driven through mAttachViewMap instead.
     */
    private Part mDownLoadPart;
    /**
     * Maps each rendered attachment part to its view so loadAttachmentProgress can find the bar to
     * update. It is cleared and refilled when the attachment list is rebuilt after a download.
     */
    private HashMap<Part, AttachInfoView> mAttachViewMap = new HashMap<Part, AttachInfoView>();
    /**
     * Message uid mapped to that card's body container. The load callbacks switch which of its
     * first three children is visible.
     */
    private HashMap<String, LinearLayout> mMessageBodyViewMap = new HashMap<String, LinearLayout>();

    /**
     * True when showing a whole thread, in which case labels are read by threadId and every card
     * starts collapsed. False for a single message, whose card starts expanded.
     */
    private boolean isShowThread;
    private Fragment mContext;
    private LayoutInflater mInflater;

    private Account mAccount;
    /**
     * The messages shown, in card order; card i sits at child i + 1 of the inner LinearLayout
     * because child 0 is the title. Entries are replaced in place when a fuller copy of a message
     * is loaded.
     */
    private Message[] mInfos;

    private String threadId;
    private FlowLayout labelFlowLayout;

    private AttachmentContainer footerView;
    private IMessagingController controller;
    private MessagingListener listener;
    private String mSubject;
    private String mMsgUid;
    /**
     * Folder type and id resolved in setData, used as filters when reading labels from the local
     * store.
     */
    private int type;
    private long folderid;
    /**
     * Uid of the message opened on entry; setMessage only sets the quick-reply hint when it
     * renders this message.
     */
    private String defauleOpenMessageUid;

    private ImageButton flagBtn;
    private OnScrollChangedListener mOnScrollChangedListener;
    private int mProgress;
    private LinearLayout allButtonView;

    public ShowThreadView(Context context) {
        super(context);
    }

    public ShowThreadView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ShowThreadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Receives scroll positions and the message currently in focus. getView calls it without a
     * null check in single-message mode, so it must be set before setData.
     */
    private OnClickCallBack callBackListener;

    public void setCallBackListener(OnClickCallBack callBackListener) {
        this.callBackListener = callBackListener;
    }

    public PopupWindow getPopupMoreWin() {
        return mPopupMoreWin;
    }

    public void setPopupMoreWin(PopupWindow mPopupMoreWin) {
        this.mPopupMoreWin = mPopupMoreWin;
    }

    public PopupWindow getPopupReplyWin() {
        return mPopupReplyWin;
    }

    public void setPopupReplyWin(PopupWindow mPopupReplyWin) {
        this.mPopupReplyWin = mPopupReplyWin;
    }

    public PopupWindow getmPopupForwardWin() {
        return mPopupForwardWin;
    }

    public void setmPopupForwardWin(PopupWindow mPopupForwardWin) {
        this.mPopupForwardWin = mPopupForwardWin;
    }

    /**
     * The three popups are built once in init and shared by every card. Each click handler first
     * stores mCurrentMessage so the popup item acts on the card that opened it.
     */
    private PopupWindow mPopupMoreWin;
    private ListView mPopupMoreListView;
    private PopupWindow mPopupReplyWin;
    private ListView mPopupReplyListView;
    private PopupWindow mPopupForwardWin;
    private ListView mPopupForwardListView;

    /**
     * Needs mAccount and mContext already set, because the controller and the popups depend on
     * them; setData assigns both before calling this. The forward popup is only built for accounts
     * that pass isOAMailAccount, and only those accounts ever show it.
     */
    private void init() {
        controller = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
        listener = new Listener();
        mInflater = LayoutInflater.from(mContext.getActivity());
        mPgpData = new PgpData();
        initMoreListPop();
        initReplyListPop();

        if (LibCommon.isOAMailAccount(mAccount)) {
            initForwardListPop();
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged();
    }

    /**
     * Implemented by the hosting screen: onScrollChangedBack forwards raw scroll offsets, and
     * onSendItemMsg reports which message became current.
     */
    public interface OnClickCallBack {
        void onScrollChangedBack(int l, int t, int oldl, int oldt);

        void onSendItemIndex(int key);

        void onSendItemMsg(Message msg);
    }

    /**
     * The plain listener is told before the superclass handles the scroll, and the callback
     * listener afterwards, with the new and old offsets.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged();
        }
        super.onScrollChanged(l, t, oldl, oldt);
        if (callBackListener != null) {
            callBackListener.onScrollChangedBack(l, t, oldl, oldt);
        }
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    /**
     * Applied to each attachment view when it is created, so it only affects views rendered after
     * the change. The listener turns it off while a download runs and back on when it finishes.
     */
    private boolean enable = true;

    public void setAttachmentsEnabled(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    ShowThreadMsgFragment1 fragment;

    public void setShowThreadMsgFragment(ShowThreadMsgFragment1 fragment) {
        this.fragment = fragment;
    }

    /**
     * Rebuilds the label chips from the local store, in the same way as the label block in
     * rebuildView, without re-inflating the title. Thread mode reads labels by the numeric thread
     * id, and single mode reads them by the last message's uid. Accounts that fail isOurHttpServer
     * just hide the label row.
     */
    public void refreshLabels() {
        if (LibCommon.isOurHttpServer(mAccount)) {
            try {
                LocalStore localStore = mAccount.getLocalStore();
                ArrayList<HashMap<String, String>> labelInfos;
                if (isShowThread) {
                    labelInfos = localStore.getThreadMessageLabels(Integer.parseInt(threadId), type, folderid);
                } else {
                    labelInfos = localStore.getMessageLabel(mMsgUid, type, folderid);
                }
                labelFlowLayout.removeAllViews();
                String name;
                int color;
                // Each row carries "name" and "color". The color is an index into a palette array,
                // so color "2" picks the third palette entry. The name is padded with one space on
                // each side so the chip has some room around the text.
                for (int i = 0; i < labelInfos.size(); i++) {
                    HashMap<String, String> map = labelInfos.get(i);
                    name = " " + map.get("name") + " ";
                    color = Integer.parseInt(map.get("color"));

                    SpannableStringBuilder strName = new SpannableStringBuilder(name);

                    // 139邮箱切换标签颜色
                    int intColor;
                    // Accounts whose address ends with this suffix use their own palette; all
                    // other accounts use FolderList.LabelColors, indexed the same way.
                    if (mAccount.getEmail().endsWith("@139.com")) {
                        intColor = FolderList.Label139Colors[color];
                    } else {
                        intColor = FolderList.LabelColors[color];
                    }

                    LinearLayout labelItemContainer = (LinearLayout) mInflater.inflate(R.layout.label_item, null, false);
                    TextView Label = (TextView) labelItemContainer.findViewById(R.id.label_tv);
                    Label.setText(strName);
                    Label.setTextColor(Color.WHITE);
                    Label.setBackgroundColor(mContext.getResources().getColor(intColor));

                    labelFlowLayout.addView(labelItemContainer, i);
                }
                // The row is hidden when there are no labels, so an empty chip area takes no space
                // under the subject.
                if (labelInfos.size() == 0) {
                    labelFlowLayout.setVisibility(View.GONE);
                } else {
                    labelFlowLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogUtil.e("ThinkMail", "refreshLabels failed: ", e);
            }
        } else {
            labelFlowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Throws away and recreates the title and every card. Child 0 of this scroll view must be a
     * LinearLayout, which is cleared here, so any previous card views are discarded and getView
     * inflates new ones. It is called on entry and whenever a collapsed card is tapped, so
     * expanded state is read afresh from itemExpendStateSet.
     */
    private void rebuildView() {
        mInflater = LayoutInflater.from(getContext());
        titleContainer = mInflater.inflate(R.layout.message_title, null);
        mSubjectTextview = (TextView) titleContainer.findViewById(R.id.subjectTextView);
        labelFlowLayout = (FlowLayout) titleContainer.findViewById(R.id.labelTextView1);
        // A null or empty subject shows the placeholder text instead.
        mSubjectTextview.setText(!(mSubject == null || mSubject.equals("")) ? mSubject : "（无主题）");

        // 按照label显示
        if (LibCommon.isOurHttpServer(mAccount)) {
            try {
                LocalStore localStore = mAccount.getLocalStore();
                ArrayList<HashMap<String, String>> labelInfos;
                if (isShowThread) {
                    labelInfos = localStore.getThreadMessageLabels(Integer.parseInt(threadId), type, folderid);
                } else {
                    labelInfos = localStore.getMessageLabel(mMsgUid, type, folderid);
                }
                labelFlowLayout.removeAllViews();
                String name;
                int color;
                for (int i = 0; i < labelInfos.size(); i++) {
                    HashMap<String, String> map = labelInfos.get(i);
                    name = " " + map.get("name") + " ";
                    color = Integer.parseInt(map.get("color"));

                    SpannableStringBuilder strName = new SpannableStringBuilder(name);

                    // 139邮箱切换标签颜色
                    int intColor;
                    if (mAccount.getEmail().endsWith("@139.com")) {
                        intColor = FolderList.Label139Colors[color];
                    } else {
                        intColor = FolderList.LabelColors[color];
                    }

                    LinearLayout labelItemContainer = (LinearLayout) mInflater.inflate(R.layout.label_item, null, false);
                    TextView Label = (TextView) labelItemContainer.findViewById(R.id.label_tv);
                    Label.setText(strName);
                    Label.setTextColor(Color.WHITE);
                    Label.setBackgroundColor(mContext.getResources().getColor(intColor));

                    labelFlowLayout.addView(labelItemContainer, i);
                }
                if (labelInfos.size() == 0) {
                    labelFlowLayout.setVisibility(View.GONE);
                } else {
                    labelFlowLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
            }

        } else {
            labelFlowLayout.setVisibility(View.GONE);
        }

        // Calls into fragment.refreshFlagListener, so the fragment must be set with
        // setShowThreadMsgFragment before setData.
        refreshFlagBtnState(mInfos);
        LinearLayout linearalayout = (LinearLayout) getChildAt(0);
        linearalayout.removeAllViews();
        linearalayout.addView(titleContainer, 0);

        // After the title was added at index 0, card i is inflated and inserted at index i + 1.
        // Its body container is stored by uid for the load callbacks to toggle.
        for (int i = 0; i < mInfos.length; i++) {
            FrameLayout view = (FrameLayout) getView(linearalayout, i, false);
            mMessageBodyViewMap.put(mInfos[i].getUid(), (LinearLayout) view.findViewById(R.id.messageBodyView));
        }

        // Recomputes mSubject and mMsgUid from the last message, because loads may have replaced
        // entries in mInfos.
        buildSubject();
    }

    public LinearLayout getAllButtonView() {
        return allButtonView;
    }

    public void setAllButtonView(LinearLayout allButtonView) {
        this.allButtonView = allButtonView;
    }

    public FrameLayout getView(LinearLayout viewGroup, int position, boolean onlyRefresh) {

        ViewHolder holder;

        FrameLayout convertView = null;

        Message item = mInfos[position];
        final HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("uid", item.getUid());
        hashmap.put("subject", item.getSubject());
        hashmap.put("uuid", mAccount.getUuid());
        hashmap.put("fname", item.getFolder().getName());
        try {
            // getChildAt returns null for an index past the end, so a missing child falls through
            // to inflation below.
            convertView = (FrameLayout) viewGroup.getChildAt(position + 1);
        } catch (Exception e) {
        }
        if (null == convertView) {
            convertView = (FrameLayout) mInflater.inflate(R.layout.show_thread_item, null, false);

            holder = new ViewHolder();

            holder.containerView1 = convertView.findViewById(R.id.containerView1);
            holder.containerView2 = convertView.findViewById(R.id.containerView2);

            holder.rImageView = (RoundImageView) convertView.findViewById(R.id.usericon);
            holder.time1 = (TextView) convertView.findViewById(R.id.time1);
            holder.from1 = (TextView) convertView.findViewById(R.id.from1);
            holder.preview1 = (TextView) convertView.findViewById(R.id.subject1);
            holder.attachTag1 = (ImageView) convertView.findViewById(R.id.attachTag1);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.messageHeader = (MessageHeader) convertView.findViewById(R.id.header_container);

            holder.messageWebview = (MyWebView) convertView.findViewById(R.id.messageWebview);
            holder.loadAgainBtn = (TextView) convertView.findViewById(R.id.loadAgainBtn);
            holder.deleteBtn = (TextView) convertView.findViewById(R.id.delete_btn);
            holder.moveBtn = (TextView) convertView.findViewById(R.id.move_btn);
            holder.moreBtn = (TextView) convertView.findViewById(R.id.more_btn);
            holder.replyBtn = (TextView) convertView.findViewById(R.id.reply_btn);
            holder.transponBtn = (TextView) convertView.findViewById(R.id.transpon_btn);
            holder.statBtn = (ImageButton) convertView.findViewById(R.id.star_btn);
            holder.todoBtn = (ImageButton) convertView.findViewById(R.id.todo_Btn);
            holder.viewLinear = (LinearLayout) convertView.findViewById(R.id.meun_id);

            convertView.setTag(holder);
            // Cards after the first get a 10dp top margin. autoScroll adds the same 10dp per card
            // when it computes offsets.
            if (!onlyRefresh) {
                if (position > 0) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, UICommon.dip2px(getContext(), 10), 0, 0);
                    viewGroup.addView(convertView, position + 1, lp);
                } else {
                    viewGroup.addView(convertView, position + 1);
                }
            }


        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // HTTP-store messages carry server flags. In thread mode, unread ones get their sender and
        // time marked selected for the unread style. In single mode, the one card becomes current
        // and is reported to the callback.
        if (item instanceof LocalStore.HttpMimeMessage) {
            if (isShowThread) {
                if (((LocalStore.HttpMimeMessage) item).getHttpFlags().getRead() == 0) {
                    holder.from1.setSelected(true);
                    holder.time1.setSelected(true);
                }
            } else {
                mCurrentMessage = item;
                callBackListener.onSendItemMsg(item);
            }

            // For messages marked deny-forward, the forward button is greyed out. The long-press
            // listener returns true so the WebView's own long-press handling (such as text
            // selection) never runs.
            if (((LocalStore.HttpMimeMessage) item).getDenyForward() == 1) {
                holder.transponBtn.setTextColor(getResources().getColor(R.color.gray_black));
                holder.messageWebview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return true;
                    }
                });
            } else {
                holder.transponBtn.setTextColor(getResources().getColor(R.color.showthreadactivity_text_color_selector));
            }
        }

        // Once the card's button row has been laid out at a positive position, it is recorded and
        // mhandler message 1 decides whether the fragment's floating button bar should show.
        if (holder.viewLinear.getX() > 0 && holder.viewLinear.getY() > 0) {
            setAllButtonView(holder.viewLinear);
            mhandler.sendEmptyMessage(1);
        }


        Date time = item.getInternalDate();
        String strName = MessageDisplayHelper.getInstance(mContext.getActivity()).getDisplayNameByEmail(mAccount, item.getFrom()).toString();
        String strtime = "";

        // The relative time comes from the message's internal date. Any failure is logged and
        // leaves the time blank rather than breaking the card.
        if (time != null) {
            long ltime = 0L;
            try {
                ltime = time.getTime();
                strtime = DateUtils.getRelativeTimeSpanString(mContext.getActivity(), ltime).toString();
            } catch (Exception ex) {
                EvtLogUtil.writeExceptionToFile(ex, "ltime:" + ltime + "//mContext:" + mContext + "//getActivity():" + (mContext != null ? mContext.getActivity() : null));
            }
        }


        if (strtime == null || strtime.isEmpty()) {
            holder.time1.setText("");
        } else {
            // Spaces are removed, the month character is turned into a dash and the day character
            // is dropped, so "3月 5日" becomes "3-5".
            holder.time1.setText(strtime.replace(" ", "").replace("月", "-").replace("日", ""));
        }

        holder.from1.setText(strName);
        if (!TextUtils.isEmpty(strName)) {
            holder.nameText.setText(strName.subSequence(0, 1));
        } else {
            holder.nameText.setText("");
        }

        String strEmail = "";

        try {
            strEmail = item.getFrom()[0].getAddress().toString();
        } catch (Exception ex) {
            EvtLogUtil.writeExceptionToFile(ex, "strtime:" + strtime + "//strName:" + strName);
        }
        long number = convertToNumber(strEmail);
        if (number > 0) {
            if (!strEmail.isEmpty() && number % 6 == 0) {
                holder.rImageView.setImageResource(R.drawable.ic_icon_user1);
                holder.messageHeader.getrImageView().setImageResource(R.drawable.ic_icon_user1);
            } else if (!strEmail.isEmpty() && number % 2 == 0) {
                holder.rImageView.setImageResource(R.drawable.ic_icon_user2);
                holder.messageHeader.getrImageView().setImageResource(R.drawable.ic_icon_user2);
            } else {
                holder.rImageView.setImageResource(R.drawable.ic_icon_user3);
                holder.messageHeader.getrImageView().setImageResource(R.drawable.ic_icon_user3);
            }
        } else {
            holder.rImageView.setImageResource(R.drawable.ic_icon_user3);
            holder.messageHeader.getrImageView().setImageResource(R.drawable.ic_icon_user3);
        }

        try {
            strName.subSequence(0, 1).toString();
        } catch (Exception ex) {
            EvtLogUtil.writeExceptionToFile(ex, "strtime:" + strtime + "//strName:" + strName);
        }
        String preview = item.getPreview();

        // The first character of the display name is drawn inside the round avatar, on both the
        // summary row and the expanded header.
        if (!TextUtils.isEmpty(strName)) {
            holder.rImageView.setText(strName.subSequence(0, 1).toString());
            holder.messageHeader.getrImageView().setText(strName.subSequence(0, 1).toString());
        } else {
            holder.rImageView.setText("");
            holder.messageHeader.getrImageView().setText("");
        }

        if (TextUtils.isEmpty(preview)) {
            preview = "";
        }
        holder.preview1.setText(preview);
        holder.attachTag1.setVisibility(item.hasAttachments() ? View.VISIBLE : View.GONE);

        final ViewHolder holder1 = holder;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msgTodo) {
                switch (msgTodo.what) {
                    case 1: {
                        // Code 1 flips the current star state: a flagged message is unflagged and
                        // its flag icon hidden, and otherwise the flag icon is shown in the
                        // current skin's drawable.
                        if (((LocalStore.HttpMimeMessage) item).getHttpFlags().getStarFlag() == 1) {
                            holder1.messageHeader.getmReplyAllBtn().setBackgroundResource(R.drawable.star_target_no_pass);
                            holder1.statBtn.setVisibility(View.GONE);
                            ((LocalStore.HttpMimeMessage) item).getHttpFlags().setStarFlag(0);

                        } else {// 打旗
                            holder1.messageHeader.getmReplyAllBtn().setBackgroundResource(Common.getDrawable(R.drawable.star_target_ed_on, R.drawable.star_target_ed_on_purple));
                            holder1.statBtn.setBackgroundResource(Common.getDrawable(R.drawable.ic_flag, R.drawable.ic_flag_purple));
                            holder1.statBtn.setVisibility(View.VISIBLE);
                            ((LocalStore.HttpMimeMessage) item).getHttpFlags().setStarFlag(1);
                        }
                        break;
                    }
                    case 98: {//打旗成功
                        holder1.messageHeader.getmReplyAllBtn().setBackgroundResource(R.drawable.star_target_ed_on);
                        ((LocalStore.HttpMimeMessage) item).getHttpFlags().setStarFlag(1);
                        break;
                    }
                    case 99: {//取消打旗成功
                        holder1.messageHeader.getmReplyAllBtn().setBackgroundResource(R.drawable.star_target_no_pass);
                        ((LocalStore.HttpMimeMessage) item).getHttpFlags().setStarFlag(0);
                        break;
                    }
                    case 100: {//待办成功
                        holder1.messageHeader.getmReplyBtn().setBackgroundResource(R.drawable.backloged_on);
                        holder1.todoBtn.setImageResource(R.drawable.img_todo);
                        holder1.todoBtn.setVisibility(View.VISIBLE);
                        ((LocalStore.HttpMimeMessage) item).getHttpFlags().setTaskFlag(1);
                        break;

                    }
                    case 101: {
                        holder1.messageHeader.getmReplyBtn().setBackgroundResource(R.drawable.backlog_succ_on);
                        holder1.todoBtn.setImageResource(R.drawable.img_todofinish);
                        holder1.todoBtn.setVisibility(View.VISIBLE);
                        ((LocalStore.HttpMimeMessage) item).getHttpFlags().setTaskFlag(2);
                        break;
                    }
                    case 102: {//待办完成
                        holder1.messageHeader.getmReplyBtn().setBackgroundResource(R.drawable.backlog_succ_on);
                        holder1.todoBtn.setImageResource(R.drawable.img_todofinish);
                        holder1.todoBtn.setVisibility(View.VISIBLE);
                        ((LocalStore.HttpMimeMessage) item).getHttpFlags().setTaskFlag(2);
                        break;
                    }
                    case 103: {//取消待办
                        holder1.messageHeader.getmReplyBtn().setBackgroundResource(R.drawable.backlog_no_pass);
                        holder1.todoBtn.setVisibility(View.GONE);
                        ((LocalStore.HttpMimeMessage) item).getHttpFlags().setTaskFlag(0);
                        break;
                    }
                }
                super.handleMessage(msgTodo);
            }
        };

        try {
            holder.messageHeader.populate(item, mAccount);
        } catch (MessagingException e1) {
            e1.printStackTrace();
        }
        //回复
        holder.replyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Counts TO, CC and BCC addresses together. With one recipient or fewer, and not
                // an OA account, it replies directly. Otherwise it opens the reply popup so the
                // user can choose reply or reply-all.
                int toRecipients = 0;
                mCurrentMessage = item;
                try {
                    toRecipients = mCurrentMessage.getRecipients(Message.RecipientType.TO).length + mCurrentMessage.getRecipients(Message.RecipientType.CC).length + mCurrentMessage.getRecipients(Message.RecipientType.BCC).length;
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                if (toRecipients <= 1 && !LibCommon.isOAMailAccount(mAccount)) {
                    onReply(mCurrentMessage);
                } else {
                    // The popup is placed above the button. For an OA account (four menu items)
                    // and a button height of 100px, the popup sits 350px above the button's top.
                    // For other accounts (two items) it sits 175px above.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    if (LibCommon.isOAMailAccount(mAccount)) {
                        mPopupReplyWin.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - v.getHeight() * 4 + (v.getHeight() / 2));
                    } else {
                        mPopupReplyWin.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - v.getHeight() * 2 + (v.getHeight() / 4));
                    }
                }
            }
        });

        //删除
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion and moving go through the fragment with a one-message list, so
                // single-card actions share the fragment's batch paths.
                List<Message> msglist = new ArrayList<Message>();
                msglist.add(item);
                EvtLogUtil.writeLogToFile("ShowThreadView.onClick", "onDelete", "");
                fragment.onDelete(msglist);
            }
        });

        //转发
        holder.transponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding repeats the deny-forward check so the greyed button still explains
                // itself with a toast. OA accounts choose between media and plain forward in a
                // popup, and other accounts forward directly.
                if (((LocalStore.HttpMimeMessage) item).getDenyForward() == 1) {
                    UICommon.showShortToast(TipType.info, "本邮件禁止转发", 0);
                } else {
                    mCurrentMessage = item;
                    if (LibCommon.isOAMailAccount(mAccount)) {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        mPopupForwardWin.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - v.getHeight() * 2 + (v.getHeight() / 4));
                    } else {
                        onForward(mCurrentMessage);
                    }
                }
            }
        });

        //移动
        holder.moveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<Message> msglist = new ArrayList<Message>();
                msglist.add(item);
                Folder folder = item.getFolder();
                Account account = item.getFolder().getAccount();
                fragment.setToMoveMessagees(msglist);
                fragment.mFragmentListener.onMoveMessage(account, folder, msglist);
            }
        });
        //标记未读
        holder.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMessage = item;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                mPopupMoreWin.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - v.getHeight() * 2 + (v.getHeight() / 4));
            }
        });
        //重载
        holder.loadAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Collapses every other card and expands this one, then asks the controller to
                // reload the body. The listener's callbacks re-render the card when the body
                // arrives.
                itemExpendStateSet.clear();
                itemExpendStateSet.add(item.getUid());
                ShowThreadView.this.invalidate();
                controller.loadMessageForView(mAccount, item.getFolder().getName(), item.getUid(), listener);
            }
        });

        //收回和展开
        holder.containerView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping a collapsed summary hides the keyboard and the fragment's reply box, and
                // makes this message current. It then keeps only this uid in the expanded set, so
                // one card is open at a time.
                closeInputMethod();
                if (fragment.replayView.isShown()) {
                    fragment.replayView.setVisibility(View.GONE);
                }
                mCurrentMessage = item;
                if (item instanceof LocalStore.HttpMimeMessage) {
                    callBackListener.onSendItemMsg(item);
                }

                itemExpendStateSet.clear();
                itemExpendStateSet.add(item.getUid());

                // On device models whose name contains these strings, the fragment's floating
                // button bar is hidden before the rebuild.
                if (android.os.Build.MODEL.indexOf("M3") != -1 || android.os.Build.MODEL.indexOf("MX3") != -1) {
                    fragment.buttonAll.setVisibility(View.INVISIBLE);
                }

                // After the full rebuild the scroll is posted, so autoScroll runs after layout and
                // sees measured card heights. The body load is started last.
                rebuildView();
                ShowThreadView.this.invalidate();
                mHandler.post(new Runnable() {
                    public void run() {
                        autoScroll();
                    }
                });
                controller.loadMessageForView(mAccount, item.getFolder().getName(), item.getUid(), listener);
            }
        });

        // An expanded card shows its detail container. The body is only rendered when the message
        // was fully downloaded, or when it is a local HTTP-store message whose uid starts with the
        // local prefix. Otherwise it waits for the load callbacks to refresh the card.
        if (itemExpendStateSet.contains(item.getUid())) {// 展开
            holder.containerView1.setVisibility(View.GONE);
            holder.containerView2.setVisibility(View.VISIBLE);

            try {
                if (item.isSet(Flag.X_DOWNLOADED_FULL) || (LibCommon.isOurHttpServer(mAccount) && item.getUid().startsWith("THINKMAILLOCAL:"))) {
                    holder.messageHeader.populate(item, mAccount);
                    setMessage(holder, mAccount, item, new PgpData(), controller, listener);
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }

        } else {
            holder.containerView1.setVisibility(View.VISIBLE);
            holder.containerView2.setVisibility(View.GONE);
        }

        // 双击跳转详情
        final Message temp = item;
        // Double-tap and the scale gesture on the body both open the full-screen content activity
        // for this message, with the sender's display name.
        holder.messageWebview.setOnMyDoubleClickListener(new MyWebView.OnMyDoubleClickListener() {

            @Override
            public void onDoubleClick() {
                ShowThreadContentActivity.showThreadContent(mContext.getActivity(), temp, mAccount.getUuid(), MessageDisplayHelper.getInstance(mContext.getActivity()).getDisplayName(mAccount, item.getFrom()).toString());
            }
        });
        holder.messageWebview.setOnMyTrigleScaleListener(new MyWebView.OnMyTrigleScaleListener() {

            @Override
            public void onTrigleScale() {
                ShowThreadContentActivity.showThreadContent(mContext.getActivity(), temp, mAccount.getUuid(), MessageDisplayHelper.getInstance(mContext.getActivity()).getDisplayName(mAccount, item.getFrom()).toString());
            }
        });
        holder.messageWebview.setOnBackDragListener(new MyWebView.OnBackDragListener() {

            @Override
            public void onBack() {

            }
        });

        if (item instanceof LocalStore.HttpMimeMessage) {
            switch (((LocalStore.HttpMimeMessage) item).getHttpFlags().getTaskFlag()) {
                case 0:
                    holder.messageHeader.getmReplyBtn().setBackgroundResource(R.drawable.backlog_no_pass);
                    holder.todoBtn.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.messageHeader.getmReplyBtn().setBackgroundResource(R.drawable.backloged_on);
                    holder.todoBtn.setImageResource(R.drawable.img_todo);
                    holder.todoBtn.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.messageHeader.getmReplyBtn().setBackgroundResource(R.drawable.backlog_succ_on);
                    holder.todoBtn.setImageResource(R.drawable.img_todofinish);
                    holder.todoBtn.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.messageHeader.getmReplyBtn().setBackgroundResource(R.drawable.backlog_no_pass);
                    holder.todoBtn.setVisibility(GONE);
                    break;
            }
            // The header star reflects the star flag, using the skin's drawable when the flag is 1
            // and the unflagged image otherwise. The summary row's flag icon is shown only for
            // flagged messages.
            holder.messageHeader.getmReplyAllBtn().setBackgroundResource(((LocalStore.HttpMimeMessage) item).getHttpFlags().getStarFlag() == 1 ? Common.getDrawable(R.drawable.star_target_ed_on, R.drawable.star_target_ed_on_purple) : R.drawable.star_target_no_pass);
            if (((LocalStore.HttpMimeMessage) item).getHttpFlags().getStarFlag() == 1) {//有旗帜显示旗帜
                holder.statBtn.setImageResource(Common.getDrawable(R.drawable.ic_flag, R.drawable.ic_flag_purple));
                holder.statBtn.setVisibility(View.VISIBLE);
            } else {//无旗帜不显示icon
                holder.statBtn.setVisibility(View.GONE);
            }
        }
        holder.messageHeader.getmReplyBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int type = 0;
                switch (((LocalStore.HttpMimeMessage) item).getHttpFlags().getTaskFlag()) {
                    case 0://待办，打待办
                        type = 1;
                        break;
                    case 1://有待办，取消待办
                        type = 2;
                        break;
                    case 2:// 完成待办,打待办
                        type = 1;
                        break;
                    default:
                        break;
                }
                fragment.doSetTodo(handler, type, hashmap, new Message[]{item});
            }
        });
        holder.messageHeader.getmReplyAllBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the fragment to flip the star on the server, then posts code 1 to this
                // card's handler to update the icon locally.
                if (item instanceof LocalStore.HttpMimeMessage) {
                    fragment.trigleFlageBtn(item.getId(), ((LocalStore.HttpMimeMessage) item).getHttpFlags().getStarFlag() == 1 ? false : true);
                    handler.sendEmptyMessageAtTime(1, 200);
                }
            }
        });
        holder.messageHeader.getmMoreBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentMessage = item;
                mPopupMoreWin.showAsDropDown(view);
            }
        });
        if (LibCommon.isOurHttpServer(mAccount)) {
            if (LibCommon.isSuningAccount(mAccount)) {
                holder.messageHeader.getmReplyBtn().setVisibility(View.INVISIBLE);
            } else {
                holder.messageHeader.getmReplyBtn().setVisibility(View.VISIBLE);
            }
        } else {
            holder.messageHeader.getmReplyBtn().setVisibility(View.INVISIBLE);
            holder.todoBtn.setVisibility(GONE);
        }
        // When a sender address exists, UICommon.userIDsIcon is called on both avatars with that
        // address after the letter avatar has been set.
        if (item.getFrom().length > 0 && item.getFrom()[0].getAddress().length() > 0) {
            UICommon.userIDsIcon(mContext.getActivity(), holder.rImageView, item.getFrom()[0].getAddress());
            UICommon.userIDsIcon(mContext.getActivity(), holder.messageHeader.getrImageView(), item.getFrom()[0].getAddress());
        }

        return convertView;
    }

    /**
     * Returns the string's length, or 0 when the length cannot be read (for example a null
     * string). getView only uses it to pick an avatar by divisibility.
     */
    public long convertToNumber(String val) {
        long return_val = 0L;
        try {
            return_val = val.length();
        } catch (Exception ex) {

        }

        return return_val;
    }

    /**
     * Fills the more-popup with forward, move, delete and a read-state item. The last item shows
     * one of two labels depending on whether the message has SEEN set.
     */
    private void refreshMessagePopuMenu(Message message) {
        List<String> dataList = new ArrayList<String>();
        dataList.add(getContext().getString(R.string.thread_forward));
        dataList.add(getContext().getString(R.string.move));
        dataList.add(getContext().getString(R.string.delete));
        if (message.isSet(Flag.SEEN)) {
            dataList.add(getContext().getString(R.string.thread_read));
        } else {
            dataList.add(getContext().getString(R.string.thread_read_unread));
        }

        mPopupMoreListView.setAdapter(new ArrayAdapter<String>(mContext.getActivity(), R.layout.message_view_spinner_dropdown_item, R.id.content, dataList));
    }

    /**
     * Builds the shared "more" popup with two entries: mark as unread and add label. The list is
     * focusable so the popup can take key and touch focus while shown.
     */
    private void initMoreListPop() {
        mPopupMoreListView = new ListView(mContext.getActivity());
        mPopupMoreListView.setDivider(mContext.getResources().getDrawable(R.color.divide_color));
        mPopupMoreListView.setDividerHeight(1);
        List<String> dataList = new ArrayList<String>();
        dataList.add("标记为未读");
        dataList.add("添加标签");
        mPopupMoreListView.setAdapter(new ArrayAdapter<String>(mContext.getActivity(), R.layout.message_view_spinner_dropdown_item, R.id.content, dataList));
        mPopupMoreListView.setFocusable(true);
        mPopupMoreListView.setFocusableInTouchMode(true);

        mPopupMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The popup is dismissed before acting, so any toast or broadcast happens with the
                // menu already closed.
                mPopupMoreWin.dismiss();
                switch (position) {
                    // Position 0 clears SEEN on the current message through a fresh controller for
                    // the account. It then tints the subject in the unread color, and any failure
                    // is ignored.
                    case 0: {
                        try {
                            if (mAccount != null) {
                                IMessagingController controller = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
                                controller.setFlag(mAccount, Collections.singletonList(mCurrentMessage.getId()), Flag.SEEN, false);
                                UICommon.showToast("标记为未读", TipType.info, 0, 0);
                                mSubjectTextview.setTextColor(getResources().getColor(R.color.text_blue_deep_color));
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                    // Position 1 broadcasts the current message's folder name and uid under the
                    // generic action string, for a receiver elsewhere to open label editing. Only
                    // HTTP-store messages are sent.
                    case 1: {
                        if (mCurrentMessage instanceof LocalStore.HttpMimeMessage) {
                            Intent intent = new Intent("android.action.broadcast");
                            intent.putExtra("folder_name", ((LocalStore.HttpMimeMessage) mCurrentMessage).getFolder().getName());
                            intent.putExtra("uid", ((LocalStore.HttpMimeMessage) mCurrentMessage).getUid());
                            getContext().sendBroadcast(intent);
                        }
                        break;
                    }
                }
            }
        });

        // The popup is 150dp wide and as tall as its list. Outside touches dismiss it, which
        // PopupWindow only does when a background drawable is set, as it is on the next lines.
        mPopupMoreWin = new PopupWindow(mPopupMoreListView, UICommon.dip2px(mContext.getActivity(), 150), LayoutParams.WRAP_CONTENT, true);
        mPopupMoreWin.setTouchable(true);
        mPopupMoreWin.setOutsideTouchable(true);
        mPopupMoreWin.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_message_view_popup));
        setPopupMoreWin(mPopupMoreWin);
    }

    /**
     * Builds the reply popup. OA accounts get four entries (media reply, media reply all, reply,
     * reply all); other accounts get two (reply, reply all).
     */
    private void initReplyListPop() {
        mPopupReplyListView = new ListView(mContext.getActivity());
        mPopupReplyListView.setDivider(mContext.getResources().getDrawable(R.color.divide_color));
        mPopupReplyListView.setDividerHeight(1);
        List<String> dataList = new ArrayList<String>();
        if (LibCommon.isOAMailAccount(mAccount)) {
            dataList.add("音视频回复");
            dataList.add("音视频回复全部");
            dataList.add("回复");
            dataList.add("回复全部");
        } else {
            dataList.add("回复");
            dataList.add("回复全部");
        }
        mPopupReplyListView.setAdapter(new ArrayAdapter<String>(mContext.getActivity(), R.layout.message_view_spinner_dropdown_item, R.id.content, dataList));
        mPopupReplyListView.setFocusable(true);
        mPopupReplyListView.setFocusableInTouchMode(true);
        mPopupReplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mPopupReplyWin.dismiss();
                // Positions 0 and 1 mean media replies for OA accounts and plain replies for
                // others, matching the two list layouts above. Positions 2 and 3 exist only in the
                // OA list.
                switch (position) {
                    case 0: {
                        if (LibCommon.isOAMailAccount(mAccount)) {
                            onMediaReply(mCurrentMessage);
                        } else {
                            onReply(mCurrentMessage);
                        }
                        break;
                    }
                    case 1: {
                        if (LibCommon.isOAMailAccount(mAccount)) {
                            onMediaReplyAll(mCurrentMessage);
                        } else {
                            onReplyAll(mCurrentMessage);
                        }
                        break;
                    }
                    case 2: {
                        onReply(mCurrentMessage);
                        break;
                    }
                    case 3: {
                        onReplyAll(mCurrentMessage);
                        break;
                    }
                }
            }
        });

        mPopupReplyWin = new PopupWindow(mPopupReplyListView, UICommon.dip2px(mContext.getActivity(), 150), LayoutParams.WRAP_CONTENT, true);
        mPopupReplyWin.setTouchable(true);
        mPopupReplyWin.setOutsideTouchable(true);
        mPopupReplyWin.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_message_view_popup));
        setPopupReplyWin(mPopupReplyWin);
    }

    /**
     * Builds the forward popup, used only for OA accounts: position 0 forwards with media and
     * position 1 forwards normally.
     */
    private void initForwardListPop() {
        mPopupForwardListView = new ListView(mContext.getActivity());
        mPopupForwardListView.setDivider(mContext.getResources().getDrawable(R.color.divide_color));
        mPopupForwardListView.setDividerHeight(1);
        List<String> dataList = new ArrayList<String>();
        dataList.add("音视频转发");
        dataList.add("转发");
        mPopupForwardListView.setAdapter(new ArrayAdapter<String>(mContext.getActivity(), R.layout.message_view_spinner_dropdown_item, R.id.content, dataList));
        mPopupForwardListView.setFocusable(true);
        mPopupForwardListView.setFocusableInTouchMode(true);
        mPopupForwardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mPopupForwardWin.dismiss();
                switch (position) {
                    case 0: {
                        onMediaForward(mCurrentMessage);
                        break;
                    }
                    case 1: {
                        onForward(mCurrentMessage);
                        break;
                    }
                }
            }
        });

        mPopupForwardWin = new PopupWindow(mPopupForwardListView, UICommon.dip2px(mContext.getActivity(), 150), LayoutParams.WRAP_CONTENT, true);
        mPopupForwardWin.setTouchable(true);
        mPopupForwardWin.setOutsideTouchable(true);
        mPopupForwardWin.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_message_view_popup));
        setmPopupForwardWin(mPopupForwardWin);
    }

    /**
     * Entry point that must run after setShowThreadMsgFragment and setCallBackListener. It
     * resolves the folder's type and id, decides which card starts expanded, then builds the
     * controller, popups and cards. Only in single-message mode does it start loading the body
     * right away; in thread mode all cards start collapsed.
     */
    public void setData(Account account, boolean isShowThread, String threadId, Message[] data, Message defauleOpenMessage, Fragment context, String mFolderName) {
        mAccount = account;
        mInfos = data;
        this.isShowThread = isShowThread;
        this.threadId = threadId;
        this.mContext = context;
        // Without an attached activity nothing else is set up: no controller, popups or cards are
        // created, and the call only logs.
        if (mContext.getActivity() == null) {
            EvtLogUtil.writeLogToFile(TAG, "setData", "Activity is NULL");
            return;
        }

        // With a folder name, type and id come from that local folder (and stay unchanged if it
        // cannot be opened). Otherwise they come from the default message's own folder.
        if (mFolderName != null && !mFolderName.equalsIgnoreCase("")) {
            FolderInfoHolder folderholder = getFolder(mFolderName, account);
            if (folderholder != null) {
                type = folderholder.folder.getType();
                folderid = folderholder.folder.getId();
            }
        } else {
            type = defauleOpenMessage.getFolder().getType();
            folderid = defauleOpenMessage.getFolder().getId();
        }

        // Expanded state from a previous setData is dropped. A missing default uid stops here,
        // after the fields above were stored.
        itemExpendStateSet.clear();
        String strUid = null;
        if (defauleOpenMessage != null) {
            strUid = defauleOpenMessage.getUid();
        }
        if (strUid == null) {
            EvtLogUtil.writeLogToFile("[ShowThreadView]setData", "", "strUid:" + strUid);
            return;
        }

        // Only single-message mode pre-expands the default message; in thread mode the user opens
        // cards by tapping them.
        if (!isShowThread) {
            itemExpendStateSet.add(strUid);
        }

        defauleOpenMessageUid = strUid;
        buildSubject();

        // init must come before rebuildView, because getView uses the inflater and controller that
        // init creates.
        init();
        rebuildView();

        // The fragment's floating button bar is shown for a single message and hidden for a
        // thread, which instead relies on each card's own buttons.
        if (!isShowThread) {
            if (controller != null && defauleOpenMessage.getFolder() != null) {
                controller.loadMessageForView(mAccount, defauleOpenMessage.getFolder().getName(), defauleOpenMessage.getUid(), listener);
            }
            fragment.isGoneButtonAll(false);
        } else {
            fragment.isGoneButtonAll(true);
        }
    }

    /**
     * Opens the named local folder read-only only long enough to build a FolderInfoHolder, and
     * closes it in finally on both paths. Errors are logged and give null, which setData treats as
     * unknown folder info.
     */
    private FolderInfoHolder getFolder(String folder, Account account) {
        LocalFolder local_folder = null;
        try {
            LocalStore localStore = account.getLocalStore();
            local_folder = localStore.getFolder(folder);
            local_folder.open(OpenMode.READ_ONLY);
            FolderInfoHolder holder = new FolderInfoHolder(mContext.getActivity(), local_folder, account);
            return holder;
        } catch (Exception e) {
            LogUtil.e("ThinkMail", "getFolder(" + folder + ") goes boom: ", e);
            return null;
        } finally {
            if (local_folder != null) {
                local_folder.close();
            }
        }
    }

    /**
     * The thread counts as flagged only when every non-null message has FLAGGED; one unflagged
     * message makes it false. An empty array reports true. The result goes to the fragment's flag
     * listener.
     */
    public void refreshFlagBtnState(Message data[]) {
        boolean isThreadFlagged = true;
        for (Message message : data) {
            if (message != null && !message.isSet(Flag.FLAGGED)) {
                isThreadFlagged = false;
                break;
            }
        }

        fragment.refreshFlagListener.onRefreshFlag(isThreadFlagged);
    }

    /**
     * The subject and uid come from the last message, so mInfos must hold at least one message.
     * Single-mode label lookups use this uid.
     */
    private void buildSubject() {
        Message msg = mInfos[mInfos.length - 1];
        mSubject =msg.getSubject();
        mMsgUid = msg.getUid();
    }

    /**
     * Stores the part and percentage and requests a redraw; nothing else in this class reads these
     * two fields back.
     */
    public void updateProgress(Part part, int progress) {
        mDownLoadPart = part;
        mProgress = progress;
        invalidate();
    }

    /**
     * Walks the MIME tree depth-first. Multipart bodies recurse into each child in order, and only
     * local attachment parts become AttachInfoView rows. Each row gets the current enable flag, is
     * added to the container and is recorded in mAttachViewMap for progress updates. Other leaf
     * parts, such as text bodies, are skipped.
     */
    public void renderAttachments(Part part, Message message, final Account account, final IMessagingController controller, final MessagingListener listener, AttachmentContainer layout) throws MessagingException {
        if (part.getBody() instanceof Multipart) {
            Multipart mp = (Multipart) part.getBody();
            for (int i = 0; i < mp.getCount(); i++) {
                renderAttachments(mp.getBodyPart(i), message, account, controller, listener, layout);
            }
        } else if (part instanceof LocalAttachmentBodyPart) {// 本地附件
            if (mContext != null && mContext.getActivity() != null) {
                AttachInfoView view = (AttachInfoView) LayoutInflater.from(mContext.getActivity()).inflate(R.layout.attachinfo_view, null);
                view.setEnabled(enable);
                view.bindAttachInfo(part, message, listener, controller, mAccount);

                layout.addAttachmentForThread(view);
                mAttachViewMap.put(part, view);
            }


        }
    }

    PgpData mPgpData;


    /**
     * Renders a loaded message into an expanded card: picks the display text, rebuilds the
     * attachment list in the header, loads the body into the WebView and, for the default message,
     * sets the quick-reply hint. Only LocalMessage instances are handled; other message types
     * leave the card unchanged.
     */
    public void setMessage(ViewHolder holder, Account account, Message m, PgpData pgpData, IMessagingController controller, MessagingListener listener) throws MessagingException {
        if (m instanceof LocalMessage) {
            LocalMessage message = (LocalMessage) m;
            String text = null;
            // Decrypted PGP text takes priority and is turned into HTML. When there is none, the
            // message's own display text is used.
            if (pgpData != null) {
                text = pgpData.getDecryptedData();
                if (text != null) {
                    text = HtmlConverter.textToHtml(text);
                }
            }

            if (text == null) {
                text = message.getTextForDisplay();
            }
            // The attachment container lives inside the header and is emptied first, so
            // re-rendering the same card does not duplicate rows. footerView keeps the last
            // container for the attachment-finished callback.
            final boolean mHasAttachments = message.hasAttachments();
            footerView = (AttachmentContainer) holder.messageHeader.findViewById(R.id.attachmentView);
            footerView.removeAllViews();
            if (mHasAttachments) {
                holder.messageHeader.showAttachmentBtn(true);
                renderAttachments(message, message, account, controller, listener, footerView);
            } else {
                holder.messageHeader.showAttachmentBtn(false);
            }

            // The WebView decides through shouldLoad whether this message needs loading. When it
            // does not, the body already shown is kept.
            if (holder.messageWebview.shouldLoad(message)) {// 设置webview
                if (text != null) {
                    String textStr = text;
                    try {
                        textStr = HtmlConverter.htmlToText(textStr);
                    } catch (Exception e) {
                    }
                    // The HTML is reduced to plain text to detect an empty body. If only
                    // whitespace remains and the source has no "<img" tag, a grey "empty message"
                    // notice is shown instead. An image-only mail therefore still loads normally.
                    if (textStr != null && textStr.trim().isEmpty() && !text.contains("<img")) {
                        showStatusMessage(holder, mContext.getString(R.string.webview_empty_message));
                    } else {

                        loadBodyFromText(holder, text);
                    }
                }
            }
            if (message.getUid().equals(defauleOpenMessageUid)) {
                Address[] from = message.getFrom();
                Address[] to = message.getRecipients(RecipientType.TO);
                Address[] cc = message.getRecipients(RecipientType.CC);

                // TO plus CC, with null arrays counted as 0. With one TO and one CC address the
                // total is 2 and the hint ends with the "all" suffix; with a single TO it ends
                // with the sender's display name.
                int totalLength = (to == null ? 0 : to.length) + (cc == null ? 0 : cc.length);
                String quickSendTo = getContext().getString(R.string.thread_reply_hint);
                if (totalLength >= 2) {
                    quickSendTo += "全部";
                } else {
                    quickSendTo += MessageDisplayHelper.getInstance(getContext()).getDisplayNameByEmail(account, from).toString();
                }
                fragment.setInputHint(quickSendTo);
            }
        }
    }

    /**
     * Wraps the status text in a centred grey HTML page and loads it through the same path as mail
     * bodies.
     */
    public void showStatusMessage(final ViewHolder holder, String status) {
        String text = "<html><body><div style=\"text-align:center; color: grey;\">" + status + "</div></body></html>";
        loadBodyFromText(holder, text);
    }

    /**
     * 配置 WebView.
     *
     * @param messageWebView : 要配置的 WebView.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    @SuppressWarnings("deprecation")
    public void configureWebView(MyWebView messageWebView) {
        messageWebView.setVerticalScrollBarEnabled(false);
        messageWebView.setVerticalScrollbarOverlay(false);
        messageWebView.setHorizontalScrollBarEnabled(false);
        messageWebView.setHorizontalScrollbarOverlay(false);
        messageWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The WebViewClient scrolls to the expanded card when a page finishes and handles media
        // links. The JavaScript bridge is registered as "App", the name the layout-change script
        // below calls.
        messageWebView.setWebViewClient(new MyWebViewClient(mContext.getActivity()));
        messageWebView.addJavascriptInterface(new MyJsInterface(messageWebView), "App");
        WebSettings webSettings = messageWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = 0;
        try {
            // Devices whose manufacturer string contains "samsung" always get MEDIUM zoom. Others
            // choose by screen density: 120 dpi gives CLOSE, 160 gives MEDIUM, and any other
            // value, such as 240 or 480, gives FAR. The catch branch repeats the density choice
            // and logs the value.
            if (Build.MANUFACTURER.contains("samsung")) {
                webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
            } else {
                mDensity = metrics.densityDpi;
                if (mDensity == 120) {
                    webSettings.setDefaultZoom(ZoomDensity.CLOSE);
                } else if (mDensity == 160) {
                    webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
                } else {
                    webSettings.setDefaultZoom(ZoomDensity.FAR);
                }
            }
        } catch (Exception ex) {
            mDensity = metrics.densityDpi;
            if (mDensity == 120) {
                EvtLogUtil.writeLogToFile("mDensity", "", "mDensity:" + mDensity);
                webSettings.setDefaultZoom(ZoomDensity.CLOSE);
            } else if (mDensity == 160) {
                EvtLogUtil.writeLogToFile("mDensity", "", "mDensity:" + mDensity);
                webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
            } else {
                EvtLogUtil.writeLogToFile("mDensity", "", "mDensity:" + mDensity);
                webSettings.setDefaultZoom(ZoomDensity.FAR);
            }
        }

        // JavaScript must stay enabled for the height script and the quote button that
        // loadBodyFromText inserts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // After each layout change, the page's full html scrollHeight is sent back through the
        // "App" bridge, so the WebView can be resized to fit its content inside this scroll view.
        messageWebView.setOnLayoutChangeListener(new MyWebView.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(WebView view, boolean changed) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl("javascript:window.App.setWebViewContentHeight(document.getElementsByTagName('html')[0].scrollHeight);");
                    }
                });
            }
        });
    }


    /**
     * Scrolls so the first expanded card is at the top; with no expanded card the last one is
     * used. With a single message nothing happens. An expanded first card scrolls to the very top.
     */
    public void autoScroll() {
        if (mInfos.length > 1) {
            int position = mInfos.length - 1;
            for (int i = 0; i < mInfos.length; i++) {
                Message msg = mInfos[i];
                if (itemExpendStateSet.contains(msg.getUid())) {
                    position = i;
                    break;
                }
            }
            if (position == 0) {// 滚回顶部
                ShowThreadView.this.scrollTo(0, 0);
            } else {
                // Adds the measured heights of children 0 to position, plus 10dp after each except
                // the last, then subtracts 10dp. With position 2, heights 100, 200 and 300, and
                // 10dp equal to 10px, this gives 100+10+200+10+300 = 620, and the scroll goes to
                // 610.
                final LinearLayout linearalayout = (LinearLayout) getChildAt(0);
                linearalayout.getChildAt(position + 1);
                int childLength = linearalayout.getChildCount();
                int currentHeight = 0;
                for (int i = 0; i < childLength; i++) {
                    if (i > position) {
                        break;
                    } else {
                        currentHeight += linearalayout.getChildAt(i).getMeasuredHeight();
                        if (i != position) {
                            currentHeight += UICommon.dip2px(getContext(), 10);
                        }
                    }
                }
                ShowThreadView.this.scrollTo(0, currentHeight - UICommon.dip2px(getContext(), 10));
            }
        }
    }

    /**
     * Each load reconfigures the WebView and installs a chrome client that writes page console
     * output to the error log and marks it handled.
     */
    private void loadBodyFromText(final ViewHolder holder, String emailText) {
        configureWebView(holder.messageWebview);
        holder.messageWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.e("MyApplication", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }
        });
        // Scripts are stripped from the mail before the quote toggle button is inserted. The
        // result is then placed into the app's read-mail HTML template.
        String s = ReadMailUtil.insertThinkmailQuoteHtmlButton(ReadMailUtil.removeScripts(emailText));
        String mailContent = ReadMailUtil.getReadmailHtmlTemplate(mContext.getActivity());
        mailContent = ReadMailUtil.buildContentFromTemplate(mailContent, s);
        holder.messageWebview.loadDataWithBaseURL("http://", mailContent, "text/html", "utf-8", null);
    }

    /**
     * 回复
     *
     * @param message
     */
    public void onReply(Message message) {
        if (message != null) {
            MessageCompose.actionReply(mContext.getActivity(), message.getFolder().getAccount(), message, false, null);
        }
    }

    /**
     * 回复全部
     *
     * @param message
     */
    public void onReplyAll(Message message) {
        if (message != null) {
            // Reply-all passes any PGP-decrypted text from mPgpData to the composer, while plain
            // reply passes null.
            MessageCompose.actionReply(mContext.getActivity(), message.getFolder().getAccount(), message, true, mPgpData.getDecryptedData());
        }
    }

    /**
     * 转发
     *
     * @param message
     */
    public void onForward(Message message) {
        if (message != null) {
            MessageCompose.actionForward(mContext.getActivity(), message.getFolder().getAccount(), message, null, false);
        }
    }

    public void onMediaReply(Message message) {
        if (message != null) {
            MessageCompose.actionMediaReply(mContext.getActivity(), message.getFolder().getAccount(), message, false, null);
        }
    }

    public void onMediaReplyAll(Message message) {
        if (message != null) {
            MessageCompose.actionMediaReply(mContext.getActivity(), message.getFolder().getAccount(), message, true, mPgpData.getDecryptedData());
        }
    }

    public void onMediaForward(Message message) {
        if (message != null) {
            MessageCompose.actionForward(mContext.getActivity(), message.getFolder().getAccount(), message, null, true);
        }
    }

    /**
     * 快速回复
     *
     * @param text
     */
    public void sendQuickReply(String text) {
        // Quick replies always answer the last message in the list, whatever card is expanded.
        Message message = mInfos[mInfos.length - 1];

        String subject = null;
        if (message.getSubject() != null) {
            // The composer's prefix pattern is removed once, then "Re: " is added unless the
            // result already starts with "re:" in any case. "Fwd: Plan" becomes "Re: Plan" if the
            // pattern matches "Fwd: ".
            subject = MessageCompose.PREFIX.matcher(message.getSubject()).replaceFirst("");
            if (!subject.toLowerCase(Locale.US).startsWith("re:")) {
                subject = "Re: " + subject;
            }
        } else {
            subject = "";
        }

        String inReplyTo = null;
        String references = null;
        try {
            // In-Reply-To is the original Message-ID. References are the original references
            // followed by a space and that Message-ID, or just the Message-ID when there are none.
            // Without a Message-ID both stay null and are left out of the reply.
            if (message.getMessageId() != null && message.getMessageId().length() > 0) {
                inReplyTo = message.getMessageId();
                if (message.getReferences() != null && message.getReferences().length > 0) {
                    StringBuilder referencesBuilder = new StringBuilder();
                    for (int i = 0; i < message.getReferences().length; i++) {
                        referencesBuilder.append(message.getReferences()[i]);
                    }
                    references = referencesBuilder.toString() + " " + inReplyTo;
                } else {
                    references = inReplyTo;
                }
            } else {
                LogUtil.d("ThinkMail", "could not get Message-ID.");
            }
        } catch (MessagingException e1) {
            e1.printStackTrace();
        }

        try {
            Address[] fromOrg = message.getFrom();
            Address[] toOrg = message.getRecipients(RecipientType.TO);
            Address[] ccOrg = message.getRecipients(RecipientType.CC);
            // The reply goes to sender, TO and CC together. One sender, two TO and one CC give a
            // 4-slot array, filled in that order.
            Address sendTo[] = new Address[(fromOrg == null ? 0 : fromOrg.length) + (toOrg == null ? 0 : toOrg.length) + (ccOrg == null ? 0 : ccOrg.length)];
            if (fromOrg != null) {
                for (int i = 0; i < fromOrg.length; i++) {
                    sendTo[i] = fromOrg[i];
                }
            }
            int index = fromOrg == null ? 0 : fromOrg.length;
            for (int i = 0; i < toOrg.length; i++) {
                sendTo[index + i] = toOrg[i];
            }
            index += toOrg == null ? 0 : toOrg.length;
            for (int i = 0; i < ccOrg.length; i++) {
                sendTo[index + i] = ccOrg[i];
            }
            // Rebuilding through getAddresses keeps only the bare addresses and drops null slots.
            // When parsing fails it returns null and nothing is sent.
            sendTo = getAddresses(sendTo);
            if (sendTo != null) {
                // 构建消息
                MimeMessage mimeMessage = createMessage(subject, inReplyTo, references, sendTo, text, false);
                // 发送消息
                new SendMessageTask(mimeMessage).execute();
            }

        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the composed reply off the UI thread through the controller, using the account's own
     * address as the sender identity.
     */
    private class SendMessageTask extends AsyncTask<Void, Void, Void> {

        MimeMessage mMessage;

        public SendMessageTask(MimeMessage mMessage) {
            this.mMessage = mMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            MimeMessage message = mMessage;
            controller.sendMessage(mAccount, mAccount.getEmail(), message, null);
            return null;
        }
    }

    /**
     * 快速回复 获取 Address[]
     *
     * @param addresses
     * @return
     */
    private Address[] getAddresses(Address[] addresses) {
        StringBuffer buffer = new StringBuffer();
        try {
            if (addresses != null) {
                for (int i = 0; i < addresses.length; i++) {
                    if (addresses[i] != null) {
                        buffer.append(addresses[i].getAddress());
                        buffer.append(",");
                    }
                }
            }
            return Address.parseUnencoded(buffer.toString().trim());
        } catch (Exception ex) {
            EvtLogUtil.writeExceptionToFile(ex, "[getAddresses]buffer:" + buffer);
        }

        return null;
    }

    /**
     * 构建Message
     *
     * @param subject
     * @param mInReplyTo
     * @param mReferences
     * @param sendTo
     * @param text
     * @param isDraft
     * @return
     * @throws MessagingException
     */
    private MimeMessage createMessage(String subject, String mInReplyTo, String mReferences, Address[] sendTo, String text, boolean isDraft) throws MessagingException {
        // Builds the outgoing reply: sent date now, From from the account's first identity,
        // recipients all in TO, the identity's Reply-To if set, and the threading headers when
        // given.
        MimeMessage message = new MimeMessage();
        message.addSentDate(new Date());
        Identity identity = mAccount.getIdentity(0);
        Address from = new Address(identity.getEmail(), identity.getName(), mAccount == null ? "" : mAccount.getEmail());
        message.setFrom(from);

        message.setRecipients(RecipientType.TO, sendTo);
        message.setSubject(subject);
        // ///////////////HEADERS////////////////

        message.setHeader("User-Agent", mContext.getString(R.string.message_header_mua));
        String replyTo = identity.getReplyTo();
        if (replyTo != null) {
            message.setReplyTo(new Address[]{new Address(replyTo)});
        }

        // ///////////////////////////////////////
        if (mInReplyTo != null) {
            message.setInReplyTo(mInReplyTo);
        }
        if (mReferences != null) {
            message.setReferences(mReferences);
        }
        // The typed text goes into a multipart/alternative body with an HTML part first and a
        // plain-text part second. The composed length and offset are both set to the full text
        // length on the HTML body.
        TextBody body = new TextBody(HtmlConverter.textToHtml(text));

        MimeMultipart composedMimeMessage = new MimeMultipart();
        composedMimeMessage.setSubType("alternative"); // Let the receiver select either
        // the text or the HTML part.
        composedMimeMessage.addBodyPart(new MimeBodyPart(body, "text/html"));
        TextBody bodyPlain = new TextBody(text);
        body.setComposedMessageLength(text.length());
        body.setComposedMessageOffset(text.length());
        composedMimeMessage.addBodyPart(new MimeBodyPart(bodyPlain, "text/plain"));

        message.setBody(composedMimeMessage);
        return message;
    }

    /**
     * Cached view references for one card, stored as the card's tag so that a reused card skips
     * findViewById.
     */
    class ViewHolder {
        public View containerView1;
        public View containerView2;
        public TextView deleteBtn, moveBtn, moreBtn, replyBtn, transponBtn, loadAgainBtn;
        public MessageHeader messageHeader;
        public RoundImageView rImageView;
        public ImageButton statBtn;
        public ImageButton todoBtn;
        public TextView time1, from1, preview1, nameText;
        public ImageView attachTag1;
        public MyWebView messageWebview;
        public LinearLayout viewLinear;

    }

    /**
     * js调用方法接口
     */
    public class MyJsInterface extends JavascriptInterface {

        MyWebView mWebview;

        @SuppressLint("NewApi")
        public MyJsInterface(MyWebView webView) {
            mWebview = webView;

        }

        @Override
        public void setWebViewContentHeight(final int height) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Called from page JavaScript with the CSS content height, and posted to the
                    // UI thread because bridge calls arrive on another thread. The height is
                    // multiplied by the WebView scale, so 800 at scale 2.0 becomes a 1600px layout
                    // height.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWebview.getLayoutParams();
                    params.height = (int) (height * mWebview.getScale());

                    mWebview.setLayoutParams(params);

                }
            });
        }

        @Override
        public void setLoadsImagesAutomatically() {
        }

        protected static final String SCALE_VERSION = "1";

        @Override
        public void showToolBar() {
        }

        protected void hideLoadingTip() {
        }

        @Override
        public void setRealContentHeight(final float height) {
        }

        @Override
        public void selectionRange(int range) {
        }

        @Override
        public int getTitleBarHeight() {
            return 0;
        }

        @Override
        public void resetContentHeight() {
        }

        @Override
        public void switchMenu() {
        }

        @Override
        public void finish() {
            Log.e("test", "-------finish");
        }

        @Override
        public void playVideo() {
            Log.e(">>>>>>>>>>>", ">>>>");
        }

        @Override
        public void playAudio(String name, String data, String url) {
        }

        @Override
        public void saveModifyContent(String content) {
            if (getScaleInfoId() == 0) {
                return;
            }
        }

        @Override
        public void saveScale(float scale, long scaleInfoId) {
            if (getScaleInfoId() == 0) {
                return;
            }
        }

        @Override
        protected long getScaleInfoId() {
            return 0;
        }

        @Override
        public String getImageCachePath(String url, String data) {
            return null;
        }
    }

    /**
     * The client passes mail-address links to onMailLinkClickListener, which opens the composer.
     * Links that openMedia recognises are consumed before the base class sees them.
     */
    class MyWebViewClient extends URLWebViewClient {
        public MyWebViewClient(Activity activity) {
            super(activity, onMailLinkClickListener);
        }

        /**
         * Once a body page finishes loading, the expanded card's final height is known, so the
         * scroll is posted to run after that layout.
         */
        public void onPageFinished(WebView view, String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    autoScroll();
                }
            });
            super.onPageFinished(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (openMedia(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Opens the composer addressed to the mail link's address. It must be initialised before any
     * MyWebViewClient is built, and field order guarantees this because the first client is only
     * created from setData.
     */
    URLWebViewClient.IComposeClickListener onMailLinkClickListener = new URLWebViewClient.IComposeClickListener() {
        @Override
        public void onCompose(String emailString) {
            MessageCompose.actionCompose(mContext.getActivity(), emailString);
        }
    };

    /**
     * UI-thread handler; listener callbacks and JavaScript bridge calls post to it before touching
     * views.
     */
    Handler mHandler = new Handler();
    /**
     * Uids of the expanded cards. Tapping a card clears it to that one uid, while body loads add
     * uids, so more than one can be present after several loads.
     */
    HashSet<String> itemExpendStateSet = new HashSet<String>();
    /**
     * Message that the popup menus and reply actions act on, set by whichever card button was
     * tapped last.
     */
    private Message mCurrentMessage;
    public List<LinearLayout> buttonAllView = new ArrayList<LinearLayout>();
    int[] location = new int[2];
    int[] location2 = new int[2];
    /**
     * Message 1 compares the recorded button row with the fragment's floating button bar on
     * screen, and only runs when the view has scrolled. If the row's top is at or above the bar's
     * top, the bar is hidden; otherwise it is shown.
     */
    Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (getAllButtonView() != null) {
                        if (getAllButtonView().getY() > 0 && getScrollY() != 0) {
                            getAllButtonView().getLocationOnScreen(location);
                            fragment.buttonAll.getLocationOnScreen(location2);
                            if (location[1] <= location2[1]) {
                                fragment.buttonAll.setVisibility(View.GONE);
                            } else {
                                fragment.buttonAll.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Receives controller callbacks, which may arrive off the UI thread, and posts every view
     * change to mHandler. mMessage holds the message from the latest callback and is read inside
     * those posted runnables.
     */
    class Listener extends MessagingListener {
        private Message mMessage;

        public Message getMessage() {
            return mMessage;
        }

        public Listener() {
        }

        @Override
        public void loadMessageForViewHeadersAvailable(Account account, String folder, String uid, final Message message) {

            Log.e(TAG, "loadMessageForViewHeadersAvailable");
            mMessage = message;

        }

        @Override
        public void loadMessageForViewBodyAvailable(Account account, String folder, String uid, final Message message) {

            Log.e(TAG, "loadMessageForViewBodyAvailable");
            mMessage = message;

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Finds the loaded message by uid, marks it read in its HTTP flags and stores
                    // it in mInfos in place of the older copy. If the uid is not found, the card
                    // at index 1 is refreshed.
                    int index = 1;
                    for (int i = 0; i < mInfos.length; i++) {
                        if (mInfos[i].getUid().equals(mMessage.getUid())) {
                            if (mMessage instanceof HttpMimeMessage) {
                                ((HttpMimeMessage) mMessage).getHttpFlags().setRead(1);
                            }
                            mInfos[i] = mMessage;
                            index = i;
                            break;
                        }
                    }

                    // The loaded uid is added to the expanded set, so the refreshed card opens and
                    // renders its body through setMessage.
                    itemExpendStateSet.add(message.getUid());
                    EvtLogUtil.writeLogToFile("[ShowThreadView]loadMessageForViewBodyAvailable", "content maybe blank", "mContext:" + mContext + "//mContext.getActivity():" + (mContext != null ? mContext.getActivity() : null));
                    if (mContext != null && mContext.getActivity() != null) {
                        LinearLayout linearalayout = (LinearLayout) getChildAt(0);
                        // onlyRefresh is true, so only an existing card is rebound and no
                        // duplicate is inserted.
                        getView(linearalayout, index, true);
                    }

                    // The message is marked read on view through the controller after its card is
                    // refreshed.
                    try {
                        controller.markMessageAsReadOnView(mMessage.getFolder().getAccount(), mMessage);
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
            });


        }

        @Override
        public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {

            Log.e(TAG, "loadMessageForViewFailed");
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // On failure, the first two children of the card's body container are hidden
                    // and the third is shown. The view is then scrolled to the expanded card.
                    LinearLayout bodyView = mMessageBodyViewMap.get(uid);
                    if (bodyView != null) {
                        bodyView.getChildAt(0).setVisibility(View.GONE);
                        bodyView.getChildAt(1).setVisibility(View.GONE);
                        bodyView.getChildAt(2).setVisibility(View.VISIBLE);
                    }
                    autoScroll();
                }
            });

        }

        /**
         * On success the first child of the body container is shown and the other two hidden.
         * Started shows the second child, and failed shows the third.
         */
        @Override
        public void loadMessageForViewFinished(Account account, String folder, String uid, final Message message) {

            Log.e(TAG, "loadMessageForViewFinished");
            mMessage = message;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    LinearLayout bodyView = mMessageBodyViewMap.get(uid);
                    if (bodyView != null) {
                        bodyView.getChildAt(0).setVisibility(View.VISIBLE);
                        bodyView.getChildAt(1).setVisibility(View.GONE);
                        bodyView.getChildAt(2).setVisibility(View.GONE);

                    }
                }
            });

        }

        @Override
        public void loadMessageForViewStarted(Account account, String folder, String uid) {
            Log.e(TAG, "loadMessageForViewStarted");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout bodyView = mMessageBodyViewMap.get(uid);
                    if (bodyView != null) {
                        bodyView.getChildAt(0).setVisibility(View.GONE);
                        bodyView.getChildAt(1).setVisibility(View.VISIBLE);
                        bodyView.getChildAt(2).setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Attachment views are disabled while a download runs, but only those rendered after this
         * point pick up the flag.
         */
        @Override
        public void loadAttachmentStarted(Account account, Message message, Part part, Object tag, boolean requiresDownload) {
            Log.e(TAG, "loadAttachmentStarted");
            mMessage = message;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setAttachmentsEnabled(false);
                }
            });
        }

        /**
         * Progress is routed to the row recorded for this exact part in mAttachViewMap. Parts
         * without a row are ignored.
         */
        @Override
        public void loadAttachmentProgress(Account account, Message message, Part part, Object tag, final int progress) {
            mMessage = message;
            super.loadAttachmentProgress(account, message, part, tag, progress);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAttachViewMap != null && part != null && mAttachViewMap.get(part) != null) {
                        mAttachViewMap.get(part).setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void loadAttachmentFinished(final Account account, Message message, Part part, final Object tag) {
            super.loadAttachmentFinished(account, message, part, tag);
            mMessage = message;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    setAttachmentsEnabled(true);
                    // The tag must be an Object[] holding a Boolean and the AttachInfoView that
                    // started the load. A false first element means the file was fetched for
                    // display rather than saved.
                    Object[] params = (Object[]) tag;
                    boolean download = (Boolean) params[0];
                    final AttachInfoView attachment = (AttachInfoView) params[1];
                    // The message is re-read from its local folder with envelope and body, so the
                    // attachment parts point at the downloaded data. It replaces the copy in
                    // mInfos, the attachment rows are rebuilt, and the file is then opened by the
                    // view that asked for it.
                    if (!download) {
                        try {
                            LocalFolder localFolder = (LocalFolder) mMessage.getFolder();
                            localFolder.open(OpenMode.READ_WRITE);
                            Message message = localFolder.getMessage(mMessage.getUid());
                            FetchProfile fp = new FetchProfile();
                            fp.add(FetchProfile.Item.ENVELOPE);
                            fp.add(FetchProfile.Item.BODY);
                            localFolder.fetch(new Message[]{message}, fp, null);
                            localFolder.close();

                            mMessage = message;
                            for (int i = 0; i < mInfos.length; i++) {
                                if (mInfos[i].getUid().equals(mMessage.getUid())) {
                                    mInfos[i] = mMessage;
                                    break;
                                }
                            }
                            if (footerView != null) {
                                mAttachViewMap.clear();
                                footerView.removeAllViews();
                                renderAttachments(message, message, account, controller, listener, footerView);
                            }
                            ShowThreadView.this.invalidate();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        attachment.showFile();
                    }
                }
            });
        }

        /**
         * Failure only records the message; attachment views stay in whatever enabled state they
         * had.
         */
        @Override
        public void loadAttachmentFailed(Account account, Message message, Part part, Object tag, String reason) {
            Log.e(TAG, "loadAttachmentFailed");
            mMessage = message;
        }

    }

    public int getIconID(Message msg) {

        for (int i = 0; i < mInfos.length; i++) {
            if (msg.getFrom().equals(mInfos[i].getFrom())) {

            }
        }
        return 0;
    }

    /**
     * Handles media links whose query pieces, split on "&", include "mtype=" and a Base64
     * "downloadurl=". A video type opens the decoded URL as video/mp4 and an audio type as
     * audio/mp3, in a new task, and returns true so the WebView does not navigate. Any other link,
     * or a failure to start the viewer, returns false and the base client handles it.
     */
    private boolean openMedia(String url) {
        String[] params = url.split("&");
        if (params != null && params.length > 0) {
            String type = null;
            String downloadurl = null;
            for (String str : params) {
                if (str.startsWith("mtype=")) {
                    type = str.replace("mtype=", "");
                } else if (str.startsWith("downloadurl=")) {
                    String downloadurl1 = str.replace("downloadurl=", "");
                    downloadurl = new String(Base64.decodeBase64(downloadurl1.getBytes()));
                }
            }
            if (type != null && downloadurl != null) {
                try {
                    if ("video".equals(type)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(downloadurl), "video/mp4");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        return true;
                    } else if ("audio".equals(type)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(downloadurl), "audio/mp3");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 关闭输入法
     */
    private void closeInputMethod() {
        // Hides the soft keyboard for whatever view holds focus. With no focused view or no
        // activity, the exception is swallowed and nothing happens.
        try {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {

        }
    }
}
