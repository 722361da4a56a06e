/*
 * Plays the second welcome page as a chain of view animations and then sends the user on to
 * account setup or login. onCreateView binds the views and starts the background scale. From there
 * each listener's onAnimationEnd loads and attaches the next animation, often through
 * Handler.postDelayed, so the steps run in a fixed order: hand, bottom panel, five icons popping
 * in and shrinking away, a typed address and message, send hand, background, airplane, success
 * image, and last the enter button. The typing comes from a worker Runnable that posts messages to
 * contentAddressHandler, which appends text and sets the shared boolean flags that stop the
 * worker's loops.
 */
package com.evledex.thinkmail.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.suning.SNEmail.R;

public class SecondPageFragment extends Fragment {
   /**
    * Scaled at the start of the page and again at the send stage; hidden once the send background
    * animation ends.
    */
   private ImageView secondpage_bg; // 第二页的背景

   private ImageView secondpage_top_hand;  // 第二页中的上面手背景

   private ImageView secondpage_bottom_bg;  // 第二页中的下面背景

   private ImageView secondpage_video;  // 视频图片

   private ImageView secondpage_takephoto;  // 拍照图片

   private ImageView secondpage_audio;  // 录音图片

   private ImageView secondpage_pic;  // 图片图片

   private ImageView secondpage_doc;  // 文件图片

   private ImageView secondpage_multimedia;  // 多媒体图片

   /**
    * Message code the worker sends while the address is being typed; handleMessage switches on it.
    */
   private static final int EMAIL_Add_CONTENT_SHOW = 0x10190;  // 从封面展示页面进入邮件编写页面   中间快速展示的邮箱地址

   /**
    * Message code the worker sends while the body text is being typed; it only has to differ from
    * the address code.
    */
   private static final int EMAIL_CONTENT_SHOW = 0x10191;  // 从封面展示页面进入邮件编写页面   中间快速展示的邮件内容文字

   /**
    * Set by the handler once the address step count passes 11; the worker then moves from the
    * address loop to the body loop.
    */
   private boolean contentAddIsShowOver = false;  // 邮箱地址内容展示完毕

   /**
    * Set by the handler when the body text is complete, which ends the worker's inner body loop.
    */
   private boolean emailContentIsShowOver = false;  // 邮箱内容文字展示完毕

   /**
    * Set together with emailContentIsShowOver; it ends the worker's outer loop, so the thread
    * exits after the body is typed.
    */
   private boolean showEmailThreadOver = false;  // 邮件展示线程展示完毕

   /**
    * Starts at 1 and picks what the handler appends next; the worker's check that it is above 0
    * holds from the first message on.
    */
   private int addressContentLength = 1;  // 邮箱地址计数

   /**
    * Starts at 1, so the handler's "below 7" test allows six steps, one for each character of the
    * six-character emailContentString.
    */
   private int emailContentLength = 1;  // 邮箱内容的计数器

   private TextView secondpage_contentaddress;  // 邮箱地址内容的TextView

   private TextView secondpage_emailContent;  // 邮件内容的TextView

   /**
    * Read one character per step through a moving substring window held in the handler.
    */
   private static final String emailContentString = "文件已经收到";  // 邮件内容显示

   private ImageView secondpage_airplane;  // 飞机背景

   private ImageView secondpage_emailsendsucc;  // 邮件成功背景图片

   private ImageView secondPage_next_bottom;  // 下箭头背景

   private ImageView secondpage_speed_bg;  // 速度主页背景

   /**
    * Made visible only when the success animation ends, but its click listener is attached in
    * onCreateView.
    */
   private ImageView secondPage_enterRichmailImgV;  // 进入邮箱按钮

   private ImageView secondpage_bg_background;  // 屏幕主背景图片

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       View rootView = inflater.inflate(R.layout.second_page_layout, container, false);
       secondpage_bg = (ImageView) rootView.findViewById(R.id.secondpage_bg);
       secondpage_top_hand = (ImageView) rootView.findViewById(R.id.secondpage_top_hand);
       secondpage_bottom_bg = (ImageView) rootView.findViewById(R.id.secondpage_bottom_bg);
       secondpage_video = (ImageView) rootView.findViewById(R.id.secondpage_video);
       secondpage_takephoto = (ImageView) rootView.findViewById(R.id.secondpage_takephoto);
       secondpage_audio = (ImageView) rootView.findViewById(R.id.secondpage_audio);
       secondpage_pic = (ImageView) rootView.findViewById(R.id.secondpage_pic);
       secondpage_doc = (ImageView) rootView.findViewById(R.id.secondpage_doc);
       secondpage_multimedia = (ImageView) rootView.findViewById(R.id.secondpage_multimedia);
       secondpage_contentaddress = (TextView) rootView.findViewById(R.id.secondpage_contentaddress);

       // 增加邮件内容显示
       secondpage_emailContent = (TextView) rootView.findViewById(R.id.secondpage_emailContent);

       secondpage_airplane = (ImageView) rootView.findViewById(R.id.secondpage_airplane);

       secondpage_emailsendsucc = (ImageView) rootView.findViewById(R.id.secondpage_emailsendsucc);

       secondPage_next_bottom = (ImageView) rootView.findViewById(R.id.secondPage_next_bottom);
       secondpage_speed_bg = (ImageView) rootView.findViewById(R.id.secondpage_speed_bg);

       // 进入发邮件的按钮
       secondPage_enterRichmailImgV = (ImageView) rootView.findViewById(R.id.secondPage_enterRichmailImgV);
       // Registered at creation, so a click works whenever the view is visible, whether or not the
       // chain has finished.
       secondPage_enterRichmailImgV.setOnClickListener(enterRichmailBottomListener);

       secondpage_bg_background = (ImageView) rootView.findViewById(R.id.secondpage_bg_background);

       // First link of the chain: when this scale ends, secondpageBgAniListener starts the hand
       // and bottom panel steps.
       Animation secondpageBgAni = AnimationUtils.loadAnimation(getActivity(), R.anim.secondpage_start_scalate);
       secondpageBgAni.setAnimationListener(secondpageBgAniListener);
       // startAnimation starts at once, unlike the setAnimation calls later, which attach an
       // animation that starts on the view's next draw.
       secondpage_bg.startAnimation(secondpageBgAni);

       return rootView;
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
    * Returns a fragment with an empty argument Bundle; no shown code reads any arguments.
    */
   public static SecondPageFragment newInstance() {
       SecondPageFragment f = new SecondPageFragment();
       Bundle b = new Bundle();
       f.setArguments(b);
       return f;
   }

   // 第二页中背景缩放动画监听
   AnimationListener secondpageBgAniListener = new AnimationListener() {

       @Override
       public void onAnimationStart(Animation arg0) {
       }

       @Override
       public void onAnimationRepeat(Animation arg0) {
       }

       @Override
       public void onAnimationEnd(Animation arg0) {
           // Shows the hand for 500 ms, then swaps it for the bottom panel. The main background
           // and down arrow become visible right away, without waiting for that delay.
           secondpage_top_hand.setVisibility(View.VISIBLE);
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   // The callback can fire after the fragment has left its activity; loading an
                   // animation needs a Context, so it stops here in that case.
                   if (getActivity() == null) {
                       return;
                   }
                   secondpage_top_hand.setVisibility(View.GONE);
                   secondpage_bottom_bg.setVisibility(View.VISIBLE);
                   Animation secondpagebg_bottomAni = AnimationUtils.loadAnimation(getActivity(), R.anim.secondpagebg_bottom_to_center);
                   secondpagebg_bottomAni.setAnimationListener(secondPageAccessoryListener);
                   // When this bottom-to-centre animation ends, secondPageAccessoryListener begins
                   // revealing the attachment icons.
                   secondpage_bottom_bg.setAnimation(secondpagebg_bottomAni);
                   // 本页面可以点击
                   WelcomeActivity.startWriteEmailClick = true;
               }
           }, 500);

           secondpage_bg_background.setVisibility(View.VISIBLE);
           secondPage_next_bottom.setVisibility(View.VISIBLE);
       }
   };

   // 第二页中(附件)缩放动画监听
   AnimationListener secondPageAccessoryListener = new AnimationListener() {

       @Override
       public void onAnimationStart(Animation arg0) {
       }

       @Override
       public void onAnimationRepeat(Animation arg0) {
       }

       @Override
       public void onAnimationEnd(Animation arg0) {
           // One animation instance is loaded here and shared by the photo, picture, document and
           // audio icons. The video icon gets its own instance, so its end alone drives the next
           // stage.
           final Animation accessoryAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.firstpage_left_address_bg_scalate);

           final Animation videoAccessoryAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_assessory_video_bg_scalate);
           final Animation multimediaAccessoryAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_multimedia_bg_scalate);

           // Icons appear 900 ms apart: photo at 500 ms, picture at 1400, document at 2300, audio
           // at 3200 and video at 4100, all counted from the end of the bottom panel animation.
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   secondpage_takephoto.setVisibility(View.VISIBLE);
                   secondpage_takephoto.startAnimation(accessoryAnimation);
               }
           }, 500);

           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   secondpage_pic.setVisibility(View.VISIBLE);
                   secondpage_pic.startAnimation(accessoryAnimation);
               }
           }, 1400);

           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   secondpage_doc.setVisibility(View.VISIBLE);
                   secondpage_doc.startAnimation(accessoryAnimation);
               }
           }, 2300);

           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   secondpage_audio.setVisibility(View.VISIBLE);
                   secondpage_audio.startAnimation(accessoryAnimation);
               }
           }, 3200);

           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   secondpage_video.setVisibility(View.VISIBLE);
                   // The listener is set only on the video animation, the last icon shown, so the
                   // shrink stage starts after every icon has appeared.
                   videoAccessoryAnimation.setAnimationListener(secondPageVideoAccessoryAniListener);
                   secondpage_video.startAnimation(videoAccessoryAnimation);
               }
           }, 4100);
       }
   };

   // 第二页中(视频)缩放动画监听
   AnimationListener secondPageVideoAccessoryAniListener = new AnimationListener() {

       @Override
       public void onAnimationStart(Animation arg0) {

       }

       @Override
       public void onAnimationRepeat(Animation arg0) {

       }

       @Override
       public void onAnimationEnd(Animation arg0) {
           // Each shrink starts its animation and then sets the view GONE in the same run. Delays
           // step by 200 ms, from 600 ms for the photo to 1400 ms for the video.
           final Animation takephotoimageshrinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_takephoto_imageshrink_scalate);
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   secondpage_takephoto.startAnimation(takephotoimageshrinkAnimation);
                   secondpage_takephoto.setVisibility(View.GONE);
               }
           }, 600);
           final Animation picimageshrinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_pic_imageshrink_scalate);
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   secondpage_pic.startAnimation(picimageshrinkAnimation);
                   secondpage_pic.setVisibility(View.GONE);
               }
           }, 800);
           final Animation dochrinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_doc_imageshrink_scalate);
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {

                   secondpage_doc.startAnimation(dochrinkAnimation);
                   secondpage_doc.setVisibility(View.GONE);
               }
           }, 1000);
           final Animation audiohrinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_audio_imageshrink_scalate);
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   secondpage_audio.startAnimation(audiohrinkAnimation);
                   secondpage_audio.setVisibility(View.GONE);
               }
           }, 1200);
           // The video shrink loads the same resource as the audio shrink, as a separate instance.
           final Animation videorinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_audio_imageshrink_scalate);
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   secondpage_video.startAnimation(videorinkAnimation);
                   secondpage_video.setVisibility(View.GONE);
               }
           }, 1400);

           // Runs at 1000 ms, the same delay as the document shrink, so the bottom panel leaves
           // while the later icons are still shrinking.
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   if (getActivity() == null) {
                       return;
                   }
                   final Animation secondpagebg_cemterToBottomAni = AnimationUtils.loadAnimation(getActivity(), R.anim.secondpagebg_center_to_bottom);
                   // When the panel's centre-to-bottom animation ends,
                   // secondpagebg_cemterToBottomAniListener starts typing the address and message.
                   secondpagebg_cemterToBottomAni.setAnimationListener(secondpagebg_cemterToBottomAniListener);
                   secondpage_bottom_bg.setAnimation(secondpagebg_cemterToBottomAni);
                   secondpage_bottom_bg.setVisibility(View.GONE);
               }
           }, 1000);

       }
   };

   // 第二页中(中下部分)缩放动画监听
   AnimationListener secondpagebg_cemterToBottomAniListener = new AnimationListener() {

       @Override
       public void onAnimationStart(Animation arg0) {

       }

       @Override
       public void onAnimationRepeat(Animation arg0) {

       }

       // Makes the address field visible, starts the typing worker, then makes the body field
       // visible. The body stays empty until the address is finished.
       @Override
       public void onAnimationEnd(Animation arg0) {
           // 完成之后进行输入邮件地址的动画显示
           secondpage_contentaddress.setVisibility(View.VISIBLE);
           // Each call starts a new thread running contentAddShowThread; the flags it reads are
           // fields of this fragment, shared with the handler.
           new Thread(new contentAddShowThread()).start();
           secondpage_emailContent.setVisibility(View.VISIBLE);
       }
   };

   /**
    * 邮箱地址的显示线程
    */
   class contentAddShowThread implements Runnable {
       @Override
       public void run() {
           // Outer loop: every 50 ms post an address message until contentAddIsShowOver is set,
           // then stay in the inner loop until the body is done.
           while (!showEmailThreadOver) {
               if (!contentAddIsShowOver) {
                   try {
                       Thread.sleep(50);
                       // Messages are handled on the handler's thread, so the worker only paces
                       // them and never touches views directly.
                       Message contentAddShowMessage = new Message();
                       if (addressContentLength > 0) {
                           contentAddShowMessage.what = EMAIL_Add_CONTENT_SHOW;
                           contentAddressHandler.sendMessage(contentAddShowMessage);
                       }
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               } else {
                   // Posts a body message every 100 ms; several may be queued when the handler
                   // sets the flags, which is why the handler ignores late ones.
                   while (!emailContentIsShowOver) {
                       try {
                           Thread.sleep(100);
                           Message msg = new Message();
                           msg.what = EMAIL_CONTENT_SHOW;
                           contentAddressHandler.sendMessage(msg);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }
               }
           }
       }
   }

   /**
    * 邮箱地址内容从text展示到地址中的处理
    */
   final Handler contentAddressHandler = new Handler() {

       // Starts with one digit; each address message appends more to it, and setText shows the
       // result.
       private String userEmailAddress = "1";

       // Appended once, after all six body characters have been typed.
       private String emailContent = "，Thanks!";

       private String emailContentText = "";  // 邮件内容文字

       // stringStartIndex and stringEndIndex form a one-character window [start, end) over
       // emailContentString, and both advance by one per message.
       private int stringStartIndex = 0;  // 开始标识符

       private int stringEndIndex = 1;  // 结束标识符

       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           switch (msg.what) {
               case EMAIL_Add_CONTENT_SHOW:
                   // 处理添加内容 邮箱地址
                   if (addressContentLength > 11) {
                       // The 12th step only sets the flag and does not append. Later queued
                       // address messages also land here, so the text stops growing.
                       contentAddIsShowOver = true;
                   } else {
                       if (addressContentLength < 10) {
                           // Counts 1 to 8 append count + 1 (1 appends 2, 8 appends 9). Count 9
                           // appends 9 again, count 10 appends 7 and count 11 appends the domain
                           // suffix. Each step then bumps the count.
                           if (addressContentLength == 9) {
                               userEmailAddress += 9;
                           } else {
                               userEmailAddress += (addressContentLength + 1);
                           }
                           addressContentLength++;
                       } else if (addressContentLength == 10) {
                           userEmailAddress += 7;
                           addressContentLength++;
                       } else if (addressContentLength == 11) {
                           // Appending the suffix ends the address and schedules the send hand
                           // animation 1000 ms later. The count then becomes 12, so this branch
                           // runs only once.
                           userEmailAddress += "@139.com";
                           addressContentLength++;
                           // 邮件地址展现完毕，进入邮件发送动画
                           new Handler().postDelayed(new Runnable() {

                               @Override
                               public void run() {
                                   if (getActivity() == null) {
                                       return;
                                   }

                                   secondpage_speed_bg.setVisibility(View.VISIBLE);
                                   Animation secondpage_sendemailhandAni = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_sendmailhand_bg_scalate);
                                   secondpage_sendemailhandAni.setAnimationListener(secondPage_sendmailhandAniListener);
                                   secondpage_speed_bg.setAnimation(secondpage_sendemailhandAni);
                               }
                           }, 1000);
                       }

                   }
                   // Runs for every address message, including the ones after the last step, which
                   // set the same text again.
                   secondpage_contentaddress.setText(userEmailAddress);
                   break;
               case EMAIL_CONTENT_SHOW:
                   // 邮件内容最后展示
                   if (emailContentLength < 7) {
                       // Count 1 takes substring(0, 1), the first character, and count 6 takes
                       // substring(5, 6), the last one. At count 7 the else branch finishes the
                       // text.
                       emailContentText += emailContentString.substring(stringStartIndex, stringEndIndex);
                       stringStartIndex++;
                       stringEndIndex++;
                       emailContentLength++;
                       secondpage_emailContent.setText(emailContentText);
                   } else {
                       // Guards against queued messages that arrive after completion, so the
                       // closing text is appended only once.
                       if (!emailContentIsShowOver) {
                           // 内容展示完毕，结束展示线程
                           showEmailThreadOver = true;
                           emailContentIsShowOver = true;
                           emailContentText += emailContent;
                           secondpage_emailContent.setText(emailContentText);

                       }
                   }
                   break;
               default:
                   break;
           }
       }
   };

   // 第二页中(发送邮件)缩放动画监听
   AnimationListener secondPage_sendmailhandAniListener = new AnimationListener() {

       @Override
       public void onAnimationStart(Animation arg0) {

       }

       @Override
       public void onAnimationRepeat(Animation arg0) {

       }

       @Override
       public void onAnimationEnd(Animation arg0) {
           // Hides the send hand and clears the background's leftover scale before attaching the
           // send-stage animation to the same view.
           secondpage_speed_bg.setVisibility(View.GONE);
           secondpage_bg.clearAnimation();
           final Animation sendEmailBgAni = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpagebg_send_email_bg_scalate);
           sendEmailBgAni.setAnimationListener(sendEndBgAniListener);
           // sendEndBgAniListener hides the typed fields when this animation starts and moves on
           // to the airplane when it ends.
           secondpage_bg.setAnimation(sendEmailBgAni);
       }
   };

   // 第二页中(发送邮件背景)缩放动画监听
   AnimationListener sendEndBgAniListener = new AnimationListener() {

       @Override
       public void onAnimationStart(Animation arg0) {
           // The address and body fields disappear as soon as the send animation starts, not when
           // it ends.
           secondpage_contentaddress.setVisibility(View.GONE);
           secondpage_emailContent.setVisibility(View.GONE);
       }

       @Override
       public void onAnimationRepeat(Animation arg0) {

       }

       @Override
       public void onAnimationEnd(Animation arg0) {
           // The background stays hidden from here on; the airplane and success images carry the
           // rest of the page.
           secondpage_bg.setVisibility(View.GONE);
           // 继续进行飞机的动画展示
           final Animation sendAirplanBgAni = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpagebg_send_email_air_bg_scalate);
           // When the airplane animation ends, secondPageAirplanAniListener hides the airplane and
           // shows the success image 100 ms later.
           sendAirplanBgAni.setAnimationListener(secondPageAirplanAniListener);
           secondpage_airplane.setAnimation(sendAirplanBgAni);
       }
   };

   // 第二页中(飞机)缩放动画监听
   AnimationListener secondPageAirplanAniListener = new AnimationListener() {

       @Override
       public void onAnimationStart(Animation arg0) {

       }

       @Override
       public void onAnimationRepeat(Animation arg0) {

       }

       @Override
       public void onAnimationEnd(Animation arg0) {
           secondpage_airplane.setVisibility(View.GONE);
           // 进行邮件发送成功的展现
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   // The 100 ms delay can outlive the fragment's attachment, so it returns early
                   // when there is no activity to load the animation from.
                   if (getActivity() == null) {
                       return;
                   }
                   secondpage_emailsendsucc.setVisibility(View.VISIBLE);
                   final Animation emailSendSuccAni = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpagebg_send_email_succ_scalate);
                   // When the success animation ends, emailSendSuccAniListener reveals and
                   // animates the enter button, the last step of the chain.
                   emailSendSuccAni.setAnimationListener(emailSendSuccAniListener);
                   secondpage_emailsendsucc.setAnimation(emailSendSuccAni);
               }
           }, 100);
       }
   };

   // 第二页中(发送邮件成功)缩放动画监听
   AnimationListener emailSendSuccAniListener = new AnimationListener() {

       @Override
       public void onAnimationStart(Animation arg0) {

       }

       @Override
       public void onAnimationRepeat(Animation arg0) {

       }

       @Override
       public void onAnimationEnd(Animation arg0) {
           // The enter button first becomes visible here, and it keeps the click listener set in
           // onCreateView.
           secondPage_enterRichmailImgV.setVisibility(View.VISIBLE);
           Animation animation2 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.firstpage_next_bottom);
           secondPage_enterRichmailImgV.startAnimation(animation2);
       }
   };

   // 第二个页面中最下面箭头的点击 进入到发邮件的界面
   OnClickListener enterRichmailBottomListener = new OnClickListener() {

       @Override
       public void onClick(View arg0) {
           // If any of the three LibCommon mail-type checks is true, the user goes to new account
           // setup; otherwise LoginActivity is started.
           if (LibCommon.isTianAnMailType() || LibCommon.isSuNingMailType() || LibCommon.isJSciqMailType()) {
               // 天安进入发送邮件界面时增加邮箱设置
               AccountSetupBasics.actionNewAccount(getActivity());
           } else {
               Intent intent = new Intent(getActivity(), LoginActivity.class);
               startActivity(intent);
           }

           // The transition override comes right after the start call so it applies to this
           // switch, and finish removes the welcome activity from the back stack.
           getActivity().overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
           getActivity().finish();
       }
   };
}
