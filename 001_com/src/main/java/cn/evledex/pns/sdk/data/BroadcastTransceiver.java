/*
 * Sends the push SDK's internal signals. Most methods build an explicit Intent for PushService and
 * start it through the application context, telling commands apart by the intent action plus an
 * "action" string extra. The heartbeat and reconnect broadcast methods instead schedule or cancel
 * named alarms through the PushAlarm singleton. Arming either of those two alarms cancels the
 * other, and callAlarmAction cancels both. The class has no fields, so every call stands alone,
 * and each method does nothing when given a null context.
 */
package cn.evledex.pns.sdk.data;

import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.sdk.PushAlarm;
import cn.evledex.pns.sdk.util.PushConts;
import cn.evledex.pns.service.PushService;

public class BroadcastTransceiver {
    
	/**
	 * @param context
	 * @param brotType
	 * @param exType
	 * @Description: 广播通道
	 */
    public static void sendSpecifyBroadcast(Context context, String brotType,
            String exType) {
        // A null context makes the call a silent no-op; the same guard opens every method in this
        // class.
        if (null != context) {
            Intent intent = new Intent();

            // APP自定义的类型
            if (null != brotType && brotType.length() > 0) {
                intent.setAction(brotType);
            }
            // 消息类型
            if (null != exType && exType.length() > 0) {
                intent.putExtra("action", exType);
            }
            // Sends through the application context, as every method here does, so callers may
            // pass any Context, such as an Activity.
            context.getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * @param context
     * @param type
     * @Description: 定时触发
     */
    public static void sendAlarmAction(Context context, String type) {
        if (null != context) {
            Intent intent = new Intent(context.getApplicationContext(),
                    PushService.class);
            intent.setAction("cn.evledex.pns.intent.PUSH_TIME");
            // type is not checked, so a null type reaches PushService as a null extra;
            // sendHeartAction and sendReconnAction are this same call with type fixed to
            // "heartbeat" and "reconnect".
            intent.putExtra("action", type);
            context.getApplicationContext().startService(intent);
        }
    }

    /**
     * @param context
     * @Description: 发起心跳广播接口
     */
    public static void sendHeartBroadcast(Context context) {
        if (null != context) {
            // Cancelling the reconnect alarm first keeps the two alarms from both being pending;
            // the heartbeat then repeats at the PushConts.HEART_TIME interval.
            PushAlarm.getInstance(context).cancelAlarm(
                    "cn.evledex.pns.intent.reconnect");
            PushAlarm.getInstance(context).repeatAlarm(
                    "cn.evledex.pns.intent.heartbeat",
                    PushConts.HEART_TIME);
        }
    }

    /**
     * @param context
     * @Description: 发起心跳接口
     */
    public static void sendHeartAction(Context context) {
        if (null != context) {
            Intent intent = new Intent(context.getApplicationContext(),
                    PushService.class);
            intent.setAction("cn.evledex.pns.intent.PUSH_TIME");
            intent.putExtra("action",
                    "heartbeat");
            context.getApplicationContext().startService(intent);
        }
    }

    /**
     * @param context
     * @Description: 发起重连接广播接口
     */
    public static void sendReconnBroadcast(Context context) {
        // Mirror of sendHeartBroadcast: stops the repeating heartbeat, then arms the reconnect
        // alarm with PushConts.RECONNECT_TIME through registerAlarm rather than repeatAlarm.
        if (null != context) {

            // 取消循环心跳
            PushAlarm.getInstance(context).cancelAlarm(
                    "cn.evledex.pns.intent.heartbeat");
            // 定时重连
            PushAlarm.getInstance(context).registerAlarm(
                    "cn.evledex.pns.intent.reconnect",
                    PushConts.RECONNECT_TIME);
        }
    }

    /**
     * @param context
     * @Description: 发起重连接接口
     */
    public static void sendReconnAction(Context context) {
        if (null != context) {
            Intent intent = new Intent(context.getApplicationContext(),
                    PushService.class);
            intent.setAction("cn.evledex.pns.intent.PUSH_TIME");
            intent.putExtra("action",
                    "reconnect");
            context.getApplicationContext().startService(intent);
        }
    }

    /**
     * @param context
     * @Description: 重置接口
     */
    public static void sendResatrtAction(Context context) {
        if (null != context) {
            Intent intent = new Intent(context.getApplicationContext(),
                    PushService.class);
            // PushService receives only the REGISTER action here, with no "action" extra attached.
            intent.setAction("cn.evledex.pns.intent.REGISTER");
            context.getApplicationContext().startService(intent);
        }
    }

    /**
     * @param context
     * @Description: 停止服务
     */
    public static void sendStopAction(Context context) {
        if (null != context) {
            Intent intent = new Intent(context.getApplicationContext(),
                    PushService.class);
            // Stop and network-change share this action and differ only in the "action" extra,
            // "stopConnect" versus "netChanged".
            intent.setAction("cn.evledex.pns.intent.PushService");
            intent.putExtra("action",
                    "stopConnect");
            context.getApplicationContext().startService(intent);
        }
    }

    public static void sendNetChangeAction(Context context) {
        if (null != context) {
            Intent intent = new Intent(context.getApplicationContext(),
                    PushService.class);
            intent.setAction("cn.evledex.pns.intent.PushService");
            intent.putExtra("action",
                    "netChanged");
            context.getApplicationContext().startService(intent);
        }
    }

    /**
     * @param context
     * @Description: 取消心跳及重连定时
     */
    public static void callAlarmAction(Context context) {
        // Cancels both alarms without scheduling a new one, so neither heartbeat nor reconnect
        // remains pending afterwards.
        if (null != context) {
            // 取消循环心跳
            PushAlarm.getInstance(context).cancelAlarm(
                    "cn.evledex.pns.intent.heartbeat");
            // 取消定时重连
            PushAlarm.getInstance(context).cancelAlarm(
                    "cn.evledex.pns.intent.reconnect");
        }
    }

    /**
     * @param context
     * @param uid
     * @Description: 发起绑定
     */
    public static void sendBindAction(Context context, String uid) {
        if (null != context) {
            Intent intent = new Intent(context.getApplicationContext(),
                    PushService.class);
            intent.setAction("cn.evledex.pns.intent.REPORT");
            intent.putExtra("action",
                    "bind");
            // uid is passed through unchecked, even when null; bind and unbind share the REPORT
            // action and differ only in the "bind" or "unbind" extra.
            intent.putExtra("uid", uid);
            context.getApplicationContext().startService(intent);
        }
    }

    /**
     * @param context
     * @param uid
     * @Description: 解除绑定接口
     */
    public static void senUnBindAction(Context context, String uid) {
        if (null != context) {
            Intent intent = new Intent(context.getApplicationContext(),
                    PushService.class);
            intent.setAction("cn.evledex.pns.intent.REPORT");
            intent.putExtra("action",
                    "unbind");
            intent.putExtra("uid", uid);
            context.getApplicationContext().startService(intent);
        }
    }

	public static void sendChangeDnsAction(Context context, String curDns) {
		if (null != context) {
			Intent intent = new Intent(context.getApplicationContext(),
					PushService.class);
			intent.setAction("cn.evledex.pns.intent.CHANGE_DNS");
			// Unlike the other methods, the "action" extra here holds the caller's curDns value
			// rather than a fixed command word.
			intent.putExtra("action", curDns);
			context.getApplicationContext().startService(intent);
		}
	}
}
