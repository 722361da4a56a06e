/*
 * Shows one RSS article chosen from a list passed in the "info" extra. A background thread fetches
 * the article page with Jsoup and reshapes it through HtmlTransfromUtil. The thread hands the HTML
 * to a Handler, which loads it into the WebView and caches it by index; on failure the WebView
 * opens the original link. A horizontal fling starts a new instance of this activity for the
 * neighbouring index and finishes this one. Before finishing, it saves the scroll offset so a
 * later visit to that index scrolls back after the page finishes loading.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.evledex.thinkmail.ui.mpost.util.HtmlTransfromUtil;
import com.evledex.thinkmail.ui.mpost.view.ContentDetailScrollView;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.slide.BaseFragmentActivity;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.suning.SNEmail.R;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * rss内容显示
 * 
 */
public class SubScribleContentActivity extends BaseFragmentActivity implements GestureDetector.OnGestureListener{
			
	/**
	 * Static, so cached HTML outlives the activity instances that swap on each fling. Keyed only
	 * by list index and never cleared here.
	 */
	public static SparseArray<String> mTempHtmlCache = new SparseArray<String>();
	/**
	 * Saved vertical scroll offsets, keyed the same way as the HTML cache.
	 */
	public static SparseIntArray mTempPosition = new SparseIntArray();
	
	private WebView mWebView;
	/**
	 * Latest vertical offset reported by the scroll view; stored into mTempPosition when leaving
	 * by fling.
	 */
	private int mScrolY;
	/**
	 * 载入进度条
	 */
	private LinearLayout  mProgress;
	/**
	 * 滚动view
	 */
	private ContentDetailScrollView mScrollView;
	
	/**
	 * 自定义手势
	 */
	private GestureDetector mDetector;
	
	private final int LOAD_SUCCESS = 1;
	private final int LOAD_FAILED = 2;
	private final int MSG_TO_LAST_POS = 3;
	
	private ActionBar mActionBar;
	private CustomActionbarView mCustomTitleView;
	
	private RssData mData;
	private List<RssData> mListData;
	private int mCurrentIndex;
	private String mColumnName;
	
	/**
	 * Built while the activity is constructed on the main thread, so the fetch thread can pass
	 * results here for WebView work.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg != null){
				switch (msg.what) {
				case LOAD_SUCCESS:
					// 请求数据成功
					String data = (String) msg.obj;
					// Cache before loading, so flinging back to this index skips the network.
					mTempHtmlCache.put(mCurrentIndex, data);
					mWebView.loadDataWithBaseURL("http://", data, "text/html", "utf-8",null);
					break;
				case LOAD_FAILED:
					// The transformed HTML was empty or could not be built, so the WebView loads
					// the raw article link instead.
					mWebView.loadUrl(mData.href);
					break;
				case MSG_TO_LAST_POS:
					// Posted rather than run directly, so the scroll happens after the current
					// layout pass with the new page height.
					post(scrollRunnable);
					break;
				default:
					break;
				}
				
				// Runs for every message. On a cache hit, the spinner stays until onPageFinished
				// sends MSG_TO_LAST_POS.
				mProgress.setVisibility(View.GONE);
			}
		};
	};
	
	private Runnable scrollRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Defaults to 0 when no offset was saved for this index.
			mScrollView.scrollTo(0, mTempPosition.get(mCurrentIndex, 0));
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscrible_content_layout);
		// initData must run first: it sets mColumnName for the action bar and mData for loading.
		// loadData needs the WebView from initView.
		initData();
		initView();
		initActionBar();
		
		loadData();
		
	}
	
	private void initData(){
		WrapedRssContentInfo info = (WrapedRssContentInfo) this
				.getIntent().getSerializableExtra("info");
		
		// The index must be within mRssDataList, or the get below throws.
		mCurrentIndex = info.mIndex;
		mListData = info.mRssDataList;
		mColumnName = info.mName;
		
		mData = mListData.get(mCurrentIndex);
		setTitle(mColumnName);
	}
	
	private void loadData() {
		if(mTempHtmlCache.get(mCurrentIndex) != null){
			mWebView.loadDataWithBaseURL("http://", mTempHtmlCache.get(mCurrentIndex), "text/html", "utf-8",null);
		}else {
			loadDataFromWeb();
		}
	}
	
	private void initView() {
		mWebView = (WebView) this.findViewById(R.id.subcrible_webView);
		mProgress = (LinearLayout) this.findViewById(R.id.subscrible_progress);
		mScrollView = (ContentDetailScrollView) this.findViewById(R.id.subscrible_scroll);
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Every finished page load triggers the scroll restore.
				mHandler.sendEmptyMessage(MSG_TO_LAST_POS);
			}
		});
		
		mScrollView.setOnScrollListener(new ContentDetailScrollView.OnScrollListener() {
			
			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				mScrolY = t;
			}
		});
		// Gets every touch through dispatchTouchEvent, so flings are seen even over the WebView
		// and scroll view.
		mDetector = new GestureDetector(this);
	}
	
	public void initActionBar() {
		mActionBar = getSupportActionBar();
		mCustomTitleView = new CustomActionbarView(this, CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
		mCustomTitleView.setHomeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if(Common.THEME_COLOR == R.style.theme_purple){
			mCustomTitleView.setHomeDrawable(R.drawable.ic_action_back_purple_selector);
		}else {
			mCustomTitleView.setHomeDrawable(R.drawable.ic_action_back_blue_selector);
		}
		
		mCustomTitleView.setTitle(mColumnName);
		mActionBar.setCustomView(mCustomTitleView);
	}
	
	/**
	 * Network access runs off the main thread. Every outcome is reported through mHandler.
	 */
	private void loadDataFromWeb(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Waits at most 8000 ms before throwing IOException, which falls back to
					// loading the link.
					Document doc = Jsoup.connect(mData.href)
							.timeout(8000)
							.get();
					try {
						String htmlData = HtmlTransfromUtil.getTransfromhtml(doc);
						if(TextUtils.isEmpty(htmlData)){
							mHandler.sendEmptyMessage(LOAD_FAILED);
						}else {
							Message msg = Message.obtain();
							msg.what = LOAD_SUCCESS;
							msg.obj = htmlData;
							mHandler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						// 解析数据失败，直接加载地址
						mHandler.sendEmptyMessage(LOAD_FAILED);
						e.printStackTrace();
					}
					
				} catch (IOException e) {
					mHandler.sendEmptyMessage(LOAD_FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//将手势坐标交给GestrueDetector Class处理；
		if(mDetector.onTouchEvent(ev)){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Distances are in pixels from the fling's down event to its final move.
		int distanceX = (int) e2.getX() - (int) e1.getX();
		int distanceY = (int) e2.getY() - (int) e1.getY();
		
		// Needs at least 100 px of horizontal travel, more than the vertical travel. For example,
		// dx=-150 with dy=200 counts as a vertical scroll and is ignored.
		if(Math.abs(distanceX) < 100  || Math.abs(distanceX) < Math.abs(distanceY)){
			//当垂直高度大于水平高度，不处理
			return false;
		}
		
		int index = mCurrentIndex;
		// Speed threshold in px/s. A slower fling leaves index unchanged and the branch below is
		// skipped.
		float v = 300;
		// velocityX代表滑动的速度，单位px/s，
		// 手向左滑时为负值，所以判断这个值的正负就可以判断手滑动的方向
		// 判断水平移动的速度，如果滑动的速度大于某个常量才进行处理，避免误操作
		if (velocityX > v){
			// 向右滑动
			index--;
		}else if (velocityX < -v){
			// 向左滑动
			index++;
		}
		if(Math.abs(velocityX) > v){
			// Checks that there is data before indexing the list.
			if(mData == null || mListData.size() <= 0){
				return false;
			}
			
			// Going past either end closes the view instead. For example, flinging right at index
			// 0 gives -1, and flinging left on the last item gives size.
			if(index > mCurrentIndex){
				// 向左滑动
				if(index > mListData.size()-1){
					onBackPressed();
					return false;
				}
			}else {
				// 向右滑动
				if(index < 0){
					onBackPressed();
					return false;
				}
			}
			// For example, at index 2 of 5, dx=-250 and velocityX=-800 give index 3, so a new
			// instance opens item 3.
			Intent intent = new Intent(SubScribleContentActivity.this,SubScribleContentActivity.class);
			WrapedRssContentInfo info = new WrapedRssContentInfo(mListData, index, mColumnName);
			intent.putExtra("info", info);
			startActivity(intent);
			// Saves this item's offset before finishing, so returning to this index later restores
			// it.
			mTempPosition.put(mCurrentIndex, mScrolY);
			finish();
			
			// The new item slides in from the right when moving forward and from the left when
			// moving back.
			if(index > mCurrentIndex){
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}else {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		}

		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Child views are removed and the WebView destroyed before super.onDestroy releases the
		// activity.
		mWebView.removeAllViews();
		mWebView.destroy();
		super.onDestroy();
	}

}
