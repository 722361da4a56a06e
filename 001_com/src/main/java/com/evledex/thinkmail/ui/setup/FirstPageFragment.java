/*
 * Plays the intro of the first welcome page. onStart starts a background thread that, every 30 ms,
 * asks updateImgHandler to reveal the next image of a frame drawn edge by edge: left, top, right,
 * then bottom. When the last bottom image appears, startPageAnimations begins a chain of animation
 * listeners and delayed Handler posts. That chain slides in backgrounds, shows and hides hand
 * images, and pops in three badges one after another. The thread and the handler share the four
 * per-edge counters and done flags: the handler alone writes them, and the thread only reads the
 * flags to pick its next message. Tapping the next button, shown at the end of the icon animation,
 * swaps in SecondPageFragment while the WelcomeActivity flag allows it.
 */
package com.evledex.thinkmail.ui.setup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.suning.SNEmail.R;

public class FirstPageFragment extends Fragment{

	/**
	 * Root of the inflated layout, through which updateImgHandler and every listener find views
	 * and load animations. It must be set before any pacing message or callback runs; onCreateView
	 * runs before onStart, which starts the thread.
	 */
	private View view;
	private ImageView imgIcon;
	private ImageView firstPage_bg_two;
	private ImageView firstPage_address_bg;
	private ImageView firstPage_netpan_bg;
	private ImageView firstPage_calendar_bg;
	private ImageView firstPage_next_bottom;
	private ImageView bottom_hand;
	private ImageView twobg_center_hand;
	private ImageView firstpage_top_hand;
	private ImageView firstpage_parent_bg;
	private ImageView firstpage_mult_enter;
	/**
	 * Kept so onStart can tell whether a pacing thread is still alive and avoid starting a second
	 * one.
	 */
	private Thread pacingThread;
	
	private Animation firstPageBgEnterAnimation;
	
	private Animation firstpagebg_twoAnimation;
	private Animation firstpagebg_oneAnimation;
	/**
	 * Each flag is set to true by updateImgHandler when its edge's last image is shown. The pacing
	 * thread reads them to move on to the next edge, and to stop after the bottom edge.
	 */
	private boolean leftFrameCanvasFrameOver = false;
	private boolean topFrameCanvasFrameOver = false;
	private boolean rightFrameCanvasFrameOver = false;
	private boolean bottomFrameCanvasFrameOver = false;
	/**
	 * Number of the next image to reveal on each edge, starting at 1. Each counter is bumped
	 * before its image shows, so after the last image (15 on left and right, 9 on top and bottom)
	 * it holds one past that, and later messages for the edge match no branch.
	 */
	private int leftImageFrameVisiCount = 1;
	private int topImageFrameVisiCount = 1;
	private int rightImageFrameVisiCount = 1;
	private int bottomImageFrameVisiCount = 1;
	/**
	 * Message codes for updateImgHandler; they only need to differ from each other, since only
	 * this handler reads them.
	 */
	private static final int LEFT_FRAME_IMG = 65936;
	private static final int TOP_FRAME_IMG = 65937;
	private static final int RIGHT_FRAME_IMG = 65938;
	private static final int BOTTOM_FRAME_IMG = 65939;
	
	/**
	 * Runs when imgIcon's entry animation, started in startPageAnimations, ends, and fans out into
	 * three chains that run side by side.
	 */
	Animation.AnimationListener richMailBgTransToRightListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
			
			// Gives imgIcon a second animation; its end listener reveals the next button.
			firstpagebg_oneAnimation = AnimationUtils.loadAnimation(
					view.getContext().getApplicationContext(), R.anim.firstpagebg_one_translate_right_left);
			firstpagebg_oneAnimation.setAnimationListener(firstPageBgOneListener2);
			imgIcon.startAnimation(firstpagebg_oneAnimation);
			
			// bottom_hand is visible only for this pass, and firstpage_bottom_handAniListener
			// hides it again when the pass ends.
			Animation firstpage_bottom_handAni = AnimationUtils.loadAnimation(
					view.getContext().getApplicationContext(), R.anim.firstpagebg_bottom_hand_translate_left_to_right);
			bottom_hand.setVisibility(View.VISIBLE);
			firstpage_bottom_handAni.setAnimationListener(firstpage_bottom_handAniListener);
			bottom_hand.startAnimation(firstpage_bottom_handAni);
			
			// Makes bg_two visible now, but its slide only begins after the 2000 ms delay inside
			// startBgTwoAnimation.
			startBgTwoAnimation();
		}
	};
	
	/**
	 * Staggers three badges from the start of bg_two's slide: address at 2000 ms, netpan at 2500
	 * ms and calendar at 3000 ms, all with the same scale animation. Each Handler is created on
	 * the UI thread that delivers this callback, so its runnable runs there as well.
	 */
	Animation.AnimationListener firstPageBg_TwoListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					firstPage_address_bg.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(
							view.getContext().getApplicationContext(), R.anim.firstpage_left_address_bg_scalate);
					firstPage_address_bg.startAnimation(animation);
				}
			}, 2000);
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					firstPage_netpan_bg.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(
							view.getContext().getApplicationContext(), R.anim.firstpage_left_address_bg_scalate);
					firstPage_netpan_bg.startAnimation(animation);
				}
			}, 2500);
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					firstPage_calendar_bg.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(view.getContext().getApplicationContext(), R.anim.firstpage_left_address_bg_scalate);
					// Only the calendar badge, the last of the three, gets a listener, so the top
					// hand appears after the whole row has popped in.
					animation.setAnimationListener(firstPage_calendar_AniListener);
					firstPage_calendar_bg.startAnimation(animation);
				}
			}, 3000);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {}
	};
	
	/**
	 * When imgIcon's second animation ends, the next button becomes visible and animates in; only
	 * from then can it be tapped.
	 */
	Animation.AnimationListener firstPageBgOneListener2 = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			firstPage_next_bottom.setVisibility(View.VISIBLE);
			Animation animation2 = AnimationUtils.loadAnimation(
					view.getContext().getApplicationContext(), R.anim.firstpage_next_bottom);
			firstPage_next_bottom.startAnimation(animation2);
		}
	};
	
	/**
	 * Hides the hand when its pass ends, so it leaves the screen instead of staying at its start
	 * position.
	 */
	Animation.AnimationListener firstpage_bottom_handAniListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			bottom_hand.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Same as the bottom hand: the center hand is hidden once its animation ends.
	 */
	Animation.AnimationListener firstpage_center_handAniListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			twobg_center_hand.setVisibility(View.GONE);
		}
	};
	
	/**
	 * After the calendar badge has scaled in, the top hand shows for 1000 ms, and
	 * firstpage_mult_enter is hidden 3000 ms after that end.
	 */
	Animation.AnimationListener firstPage_calendar_AniListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			firstpage_top_hand.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					firstpage_top_hand.setVisibility(View.GONE);
				}
			}, 1000);
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					firstpage_mult_enter.setVisibility(View.GONE);
				}
			}, 3000);
		}
	};
	
	Animation.AnimationListener email_ani_right_to_leftListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					firstpage_mult_enter.setVisibility(View.GONE);
				}
			}, 1000);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {}
	};
	
	/**
	 * Acts only while WelcomeActivity.startWriteEmailClick is true, and clears the flag before the
	 * transaction. A second tap therefore does nothing unless other code sets the flag again.
	 */
	View.OnClickListener firstPageNextBottomListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(WelcomeActivity.startWriteEmailClick){
			    WelcomeActivity.startWriteEmailClick = false;
			    SecondPageFragment secondPageFragement = SecondPageFragment.newInstance();
				FragmentTransaction ft = FirstPageFragment.this.getFragmentManager().beginTransaction();
				// replace removes whatever fragment sits in firstPageFragemetn, this one included,
				// and puts SecondPageFragment there with a fade.
				ft.replace(R.id.firstPageFragemetn,secondPageFragement);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.first_page_layout, container, false);
		
		imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
		firstPage_bg_two = (ImageView) view.findViewById(R.id.firstPage_bg_two);
		
		firstPage_address_bg = 	(ImageView) view.findViewById(R.id.firstPage_address_bg);
		firstPage_netpan_bg = 	(ImageView) view.findViewById(R.id.firstPage_netpan_bg);
		firstPage_calendar_bg = (ImageView) view.findViewById(R.id.firstPage_calendar_bg);
		
		firstPage_next_bottom = (ImageView) view.findViewById(R.id.firstPage_next_bottom);
		// The click listener is set at once, although the button only becomes visible in
		// firstPageBgOneListener2.
		firstPage_next_bottom.setOnClickListener(firstPageNextBottomListener);
		
		bottom_hand = (ImageView) view.findViewById(R.id.bottom_hand);
		
		twobg_center_hand = (ImageView) view.findViewById(R.id.twobg_center_hand);
		
		firstpage_top_hand = (ImageView) view.findViewById(R.id.firstpage_top_hand);
		
		firstpage_parent_bg = (ImageView) view.findViewById(R.id.firstpage_parent_bg);
		
		firstpage_mult_enter = (ImageView) view.findViewById(R.id.firstpage_mult_enter);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A new pacing thread starts on onStart unless the previous one is still running. Because
		// the counters and flags are never reset, a thread started after the bottom edge is done
		// exits at once, and one started earlier continues from the current counters.
		if (pacingThread == null || !pacingThread.isAlive()) {
			pacingThread = new Thread(new leftImageStartThread());
			pacingThread.start();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Shows bg_two and the parent background at once, then after 2000 ms starts the slide for
	 * bg_two and the center hand.
	 */
	private void startBgTwoAnimation() {
		firstPage_bg_two.setVisibility(View.VISIBLE);
		firstpage_parent_bg.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				firstpagebg_twoAnimation = AnimationUtils.loadAnimation(
						view.getContext().getApplicationContext(), R.anim.firstpagebg_two_translate_right_left);
				firstPage_bg_two.startAnimation(firstpagebg_twoAnimation);
				// The listener is attached just after startAnimation and still gets
				// onAnimationStart, because an Animation reports its start on the first frame the
				// view draws.
				firstpagebg_twoAnimation.setAnimationListener(firstPageBg_TwoListener);
				
				Animation firstpage_center_handAni = AnimationUtils.loadAnimation(
						view.getContext().getApplicationContext(), R.anim.firstpagebg_bottom_hand_translate_left_to_right);
				twobg_center_hand.setVisibility(View.VISIBLE);
				firstpage_center_handAni.setAnimationListener(firstpage_center_handAniListener);
				// setAnimation, unlike startAnimation, attaches without invalidating the view. The
				// animation still runs here, since the view was just made visible and will draw.
				twobg_center_hand.setAnimation(firstpage_center_handAni);
			}
		}, 2000);
	}
	
	/**
	 * Start of the animation chain, called from updateImgHandler after the ninth bottom image. The
	 * bottom counter is then 10, so later bottom messages cannot call it again.
	 */
	private void startPageAnimations(){
		imgIcon.setVisibility(View.VISIBLE);
		firstPageBgEnterAnimation = AnimationUtils.loadAnimation(
				view.getContext().getApplicationContext(), R.anim.firstpage_emailcontent_alpha);
		firstPageBgEnterAnimation.setAnimationListener(richMailBgTransToRightListener);
		imgIcon.startAnimation(firstPageBgEnterAnimation);
	}
	
	/**
	 * Paces the reveal and never touches views itself. It posts one message every 30 ms for the
	 * first edge whose flag is still false, in the order left, top, right, bottom. With 15 + 9 +
	 * 15 + 9 = 48 messages, the frame takes at least 48 × 30 = 1440 ms.
	 */
	class leftImageStartThread implements Runnable {

		public void run() {
			
			// Each pass sleeps 30 ms, sends one message, then loops and rereads the flags. The
			// flags change on the handler's thread, so a message or two for an edge may be sent
			// after its last image. The handler ignores these because the counter is already past
			// the edge's range.
			while(true){
				if(!leftFrameCanvasFrameOver){
					try {
						Thread.sleep(30);
						Message msg = new Message();
						msg.what = LEFT_FRAME_IMG;
						updateImgHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						// An interrupt only prints the trace; the loop goes on and retries the
						// same edge.
						e.printStackTrace();
					}
				}else{
					if(!topFrameCanvasFrameOver){
						try {
							Thread.sleep(30);
							Message msg = new Message();
							msg.what = TOP_FRAME_IMG;
							updateImgHandler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else{
						if(!rightFrameCanvasFrameOver){
							try {
								Thread.sleep(30);
								Message msg = new Message();
								msg.what = RIGHT_FRAME_IMG;
								updateImgHandler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else{
							if(bottomFrameCanvasFrameOver){
								// This is the loop's only exit, reached once the bottom flag is
								// set.
								break;
							}
							else{
								try {
									Thread.sleep(30);
									Message msg = new Message();
									msg.what = BOTTOM_FRAME_IMG;
									updateImgHandler.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}				
				}
			}	
		}	
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the fragment, and every view change here runs on that thread.
	 */
	final Handler updateImgHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case shows the image whose number equals the edge's counter and then increments
			// the counter. For example, with leftImageFrameVisiCount at 3, a LEFT message shows
			// left image 3 and leaves the counter at 4.
			switch (msg.what) {
			case LEFT_FRAME_IMG:
				if(leftImageFrameVisiCount==1){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img1).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==2){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img2).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==3){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img3).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==4){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img4).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==5){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img5).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==6){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img6).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==7){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img7).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==8){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img8).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==9){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img9).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==10){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img10).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==11){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img11).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==12){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img12).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==13){
					leftImageFrameVisiCount++;
					// The left flag flips at image 15, the last one on this edge.
					view.findViewById(R.id.firstPage_left_vertical_img13).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==14){
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img14).setVisibility(View.VISIBLE);
					break;
				}
				if(leftImageFrameVisiCount==15){
					leftImageFrameVisiCount++;
					// Setting the left flag lets the pacing thread switch to TOP messages on its
					// next loop.
					leftFrameCanvasFrameOver = true;
					view.findViewById(R.id.firstPage_left_vertical_img15).setVisibility(View.VISIBLE);
					break;
				}
				// Reached when the counter is already past 15, as it is at 16 for a late LEFT
				// message; nothing changes.
				break;
			case TOP_FRAME_IMG:
				if(topImageFrameVisiCount==1){
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img1).setVisibility(View.VISIBLE);
					break;
				}
				if(topImageFrameVisiCount==2){
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img2).setVisibility(View.VISIBLE);
					break;
				}
				if(topImageFrameVisiCount==3){
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img3).setVisibility(View.VISIBLE);
					break;
				}
				if(topImageFrameVisiCount==4){
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img4).setVisibility(View.VISIBLE);
					break;
				}
				if(topImageFrameVisiCount==5){
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img5).setVisibility(View.VISIBLE);
					break;
				}
				if(topImageFrameVisiCount==6){
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img6).setVisibility(View.VISIBLE);
					break;
				}
				if(topImageFrameVisiCount==7){
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img7).setVisibility(View.VISIBLE);
					break;
				}
				if(topImageFrameVisiCount==8){
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img8).setVisibility(View.VISIBLE);
					break;
				}
				if(topImageFrameVisiCount==9){
					topImageFrameVisiCount++;
					// Ninth and last top image; after it the thread moves on to the right edge.
					topFrameCanvasFrameOver = true;
					view.findViewById(R.id.firstPage_top_vertical_img9).setVisibility(View.VISIBLE);
					break;
				}
				break;
			case RIGHT_FRAME_IMG:
				if(rightImageFrameVisiCount==1){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img1).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==2){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img2).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==3){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img3).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==4){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img4).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==5){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img5).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==6){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img6).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==7){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img7).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==8){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img8).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==9){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img9).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==10){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img10).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==11){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img11).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==12){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img12).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==13){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img13).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==14){
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img14).setVisibility(View.VISIBLE);
					break;
				}
				if(rightImageFrameVisiCount==15){
					rightImageFrameVisiCount++;
					// As on the left edge, the flag flips at image 15, the last one on this edge.
					rightFrameCanvasFrameOver = true;
					view.findViewById(R.id.firstPage_right_vertical_img15).setVisibility(View.VISIBLE);
					break;
				}
				// A late RIGHT message, with the counter at 16, falls through to here without
				// effect.
				break;
			case BOTTOM_FRAME_IMG:
				if(bottomImageFrameVisiCount==1){
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img1).setVisibility(View.VISIBLE);
					break;
				}
				if(bottomImageFrameVisiCount==2){
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img2).setVisibility(View.VISIBLE);
					break;
				}
				if(bottomImageFrameVisiCount==3){
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img3).setVisibility(View.VISIBLE);
					break;
				}
				if(bottomImageFrameVisiCount==4){
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img4).setVisibility(View.VISIBLE);
					break;
				}
				if(bottomImageFrameVisiCount==5){
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img5).setVisibility(View.VISIBLE);
					break;
				}
				if(bottomImageFrameVisiCount==6){
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img6).setVisibility(View.VISIBLE);
					break;
				}
				if(bottomImageFrameVisiCount==7){
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img7).setVisibility(View.VISIBLE);
					break;
				}
				if(bottomImageFrameVisiCount==8){
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img8).setVisibility(View.VISIBLE);
					break;
				}
				if(bottomImageFrameVisiCount==9){
					bottomImageFrameVisiCount++;
					// The ninth bottom image ends the frame: this flag stops the pacing thread,
					// and startPageAnimations begins the rest of the intro.
					bottomFrameCanvasFrameOver = true;
					view.findViewById(R.id.firstPage_bottom_img9).setVisibility(View.VISIBLE);
					startPageAnimations();
					break;
				}	
				// Late bottom messages land here with the counter at 10 or more, so the animation
				// chain never starts twice.
				break;
			}
		}
	};
	
}
