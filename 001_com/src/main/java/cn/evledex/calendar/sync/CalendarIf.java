/*
 * Keeps one account's labels and calendar events in step with the server. Labels are replaced
 * wholesale: a successful label reply deletes every local label row of the account and inserts the
 * returned ones. Events sync in two phases. doSyncCalendarIncre reads the account's rows and sorts
 * them into new, deleted and changed sets. It sends one add, delete or update request per row,
 * each with a listener that rewrites or removes the local row by its id when the reply arrives;
 * then it pulls server changes from the stored sync token, page by page. mSyncToken and the
 * localEvents snapshot are shared between the push and pull listeners, so setCredentials must run
 * before either sync method.
 */
package cn.evledex.calendar.sync;

import android.content.Context;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.app.defaultCalendar.ProtogenicCalendarSyncManager;
import cn.evledex.calendar.database.dao.AttendeesDao;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.AddCalendarEntity;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CancelInvitedEntity;
import cn.evledex.calendar.net.entity.DelCalendarEntity;
import cn.evledex.calendar.net.entity.LabelsEntity;
import cn.evledex.calendar.net.entity.RecentCalendarListEntity;
import cn.evledex.calendar.net.entity.SetRemindEntity;
import cn.evledex.calendar.net.entity.UpdateCalendarEntity;
import cn.evledex.calendar.net.model.request.CancelInvitedRequest;
import cn.evledex.calendar.net.model.request.DelCalendarRequest;
import cn.evledex.calendar.net.model.request.LabelsRequest;
import cn.evledex.calendar.net.model.request.RecentCalendarListRequest;
import cn.evledex.calendar.net.model.response.AddCalendarResponse;
import cn.evledex.calendar.net.model.response.CalendarListResponse;
import cn.evledex.calendar.net.model.response.LabelsResponse;
import cn.evledex.calendar.net.model.response.UpdateCalendarResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;
import cn.evledex.calendar.parsers.AddCalendarParser;
import cn.evledex.calendar.parsers.CalendarListParser;
import cn.evledex.calendar.parsers.LabelsParser;
import cn.evledex.calendar.parsers.OperateCalendarParser;
import cn.evledex.calendar.parsers.UpdateCalendarParser;
import cn.evledex.calendar.util.CalendarUtil;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.calendar.util.SyncSettingsUtils;
import cn.evledex.calendar.util.defaultCalendar.listener.EventDetailListener;
import cn.evledex.calendar.util.defaultCalendar.listener.EventSyncListener;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarIf 
{
	private static final String TAG = "CalendarIf";
	/**
	 * Account set by setCredentials; every DAO query, request converter and sync-token lookup uses
	 * it, so it must be set before a sync starts.
	 */
	private String mAccount;
	// 假设都用gid作为同步的跟踪
	private List<VEvent> localEvents; 
	/**
	 * Service used as the Android context for requests, controllers and usage statistics.
	 */
	private SyncService mContext;
	/**
	 * Token returned by the latest pulled page; saveSyncTimestamp persists it, and
	 * ExEventSyncListener compares it with the stored value to decide whether to fetch the next
	 * page.
	 */
	private String mSyncToken = "";
	
	public CalendarIf(SyncService context, SyncJob job)
	{
		this.mContext = context;
	}
	
	public void setCredentials(String account)
	{
		this.mAccount = account;
	}
	
	public void doSyncLebel()
	{
		//先简单粗暴的做oneway的sync，以服务器为数据源头
        getLabels();
	}
		
	/**
	 * The push requests are all handed to the proxy before the pull is started.
	 */
	public void doSyncCalendar()
	{
		doSyncCalendarIncre();
	}
	
	private void doSyncCalendarIncre()
	{
		//首先生成增量数据
		localEvents = getEventsFromDB();
		// gid, event
		Map<String, VEvent> newdevevs = new HashMap<String, VEvent>();
		Map<String, VEvent> removedevs = new HashMap<String, VEvent>();
		Map<String, VEvent> dirtyevs = new HashMap<String, VEvent>();
		Map<String, VEvent> localevs = new HashMap<String, VEvent>();
		Map<String, Integer> localIds = new HashMap<String, Integer>();
		// Each row lands in exactly one of the four maps, so a row is pushed at most once per run;
		// localIds keeps gid to row id for every row so the pull can update existing rows instead
		// of inserting duplicates.
		generateEvents(localEvents, newdevevs, removedevs, dirtyevs, localevs, localIds);
		//新增
		for (String gid : newdevevs.keySet())
		{
			VEvent e = newdevevs.get(gid);
			addEventOnServer(e);
		}
		EvtLog.i(TAG, "addEventOnServer end.");
		//删除
		for (String gid : removedevs.keySet()) 
		{
			VEvent e = removedevs.get(gid);
			removeEventOnServer(e);
		}
		EvtLog.i(TAG, "removeEventOnServer end.");
		//更新
		for (String gid : dirtyevs.keySet()) 
		{
			VEvent e = dirtyevs.get(gid);
			updateEventOnServer(e);
		}
		EvtLog.i(TAG, "updateEventOnServer end.");
		// Read after the push loops; the pull starts from the last token persisted by
		// saveSyncTimestamp for this account.
		String syncToken = SyncSettingsUtils.getSyncTimestamp(mAccount);
		pullEventFromServer(syncToken, localIds);
	}
	
	/**
	 * Sorts by priority: an empty seq_no means the server never accepted the row, so it counts as
	 * new even when it is also flagged deleted or dirty; otherwise deleted beats dirty. For
	 * example, a row with seq_no set and both deleted and dirty at 1 goes only to removedevs. A
	 * null or empty list leaves all maps empty, and rows sharing a gid keep only the last one.
	 */
	private void generateEvents(List<VEvent> localEvents, Map<String, VEvent> newdevevs,
			Map<String, VEvent> removedevs, Map<String, VEvent> dirtyevs,
			Map<String, VEvent> localevs, Map<String, Integer> localIds) 
	{
		if(localEvents != null && !localEvents.isEmpty())
		{
			for (int index = 0; index < localEvents.size();index++) 
			{
				VEvent event = localEvents.get(index);
				String gid = event.getGid();
				int eventId = event.getId();
				localIds.put(gid, eventId);
				if (StringUtil.isNullOrEmpty(event.getSeq_no()))
				{
					newdevevs.put(gid, event);
				}
				else if (event.getDeleted() == 1) 
				{
					removedevs.put(gid, event);
				} 
				else if (event.getDirty() == 1) 
				{
					dirtyevs.put(gid, event);
				}else{
					localevs.put(gid, event);
				}
				
			}
		}
	}

	/**
	 * The same localIds is passed to every page, so later pages still match rows from the snapshot
	 * taken before the push.
	 */
	private void pullEventFromServer(String syncToken, Map<String, Integer> localIds) 
	{
		ProtogenicCalendarSyncManager.getInstance(mContext).syncEventByToken(null, syncToken, new ExEventSyncListener(localIds));
	}
	
	/**
	 * Handles one page of the token sync and requests the next page by calling pullEventFromServer
	 * again.
	 */
	private class ExEventSyncListener implements EventSyncListener
	{
		
		private Map<String, Integer> localIds;

		private ExEventSyncListener(Map<String, Integer> localIds)
		{
			this.localIds = localIds;
		}

		@Override
		public void onSuccess(SyncVEventListReponse eventListResponse) 
		{
			boolean hasMoreOfIncre = true;
			// Kept in the field so ExEventDetailListener, which handles this page's update list,
			// saves this page's token.
			mSyncToken = eventListResponse.syncToken;
			// Any value other than 1, including 0, ends paging after this page.
			if (eventListResponse.isHasNextPage != 1)
			{
				hasMoreOfIncre = false;
			}
			// del, update
			List<SyncVEventListReponse.SyncScheduleByTokenResponse> delResponses = eventListResponse
					.delCalendars;
			if (delResponses != null && delResponses.size() > 0) {
				List<String> gids =  new ArrayList<String>();
				for (SyncVEventListReponse.SyncScheduleByTokenResponse response : delResponses) 
				{
					gids.add(response.gid);
				}
				// Deletions are applied by gid directly, without fetching details.
				CalendarController.getFromContext(mContext).batchDeleteEventsByGid(gids);
			}
			List<SyncVEventListReponse.SyncScheduleByTokenResponse> updateResponses = eventListResponse
					.updateCalendars;
			if (updateResponses != null && updateResponses.size() > 0) 
			{
				List<String> gids =  new ArrayList<String>();
				for (SyncVEventListReponse.SyncScheduleByTokenResponse response : updateResponses) 
				{
					gids.add(response.gid);
				}
				// The change list carries only gids, so full events are fetched in one batch; the
				// token is saved in that listener after the merge, so a failed detail fetch leaves
				// the old token and the same page is requested again on the next sync.
				ProtogenicCalendarSyncManager.getInstance(mContext).fetchEventDetailsBatch(null, gids, new ExEventDetailListener(localIds));
			}else{
				// With nothing to fetch, the page is complete and its token can be saved at once.
				saveSyncTimestamp(mSyncToken);
			}
			// 还有下一页且本页的token已保存时继续拉取
			String syncToken = SyncSettingsUtils.getSyncTimestamp(mAccount);
			// The stored token equals mSyncToken only once this page's token has been saved: at
			// once when there were no updates, or when the detail listener has already run. Empty
			// and "0" tokens are never saved, so they match only if the stored value already
			// equals them.
			if (hasMoreOfIncre && syncToken.equals(mSyncToken))
			{
				pullEventFromServer(syncToken, localIds);
			}
		}

		/**
		 * Errors leave the stored token unchanged, so the next sync starts again from the same
		 * point.
		 */
		@Override
		public void onError(String desc, String errcd) 
		{
		}
	}
	
	/**
	 * Receives full event details for one page's updated gids and merges them into the database.
	 */
	private class ExEventDetailListener implements EventDetailListener
	{

		private Map<String, Integer> localIds;

		private ExEventDetailListener(Map<String, Integer> localIds)
		{
			this.localIds = localIds;
		}
		@Override
		public void onSuccess(VEventDetailReponse vEventDetailReponse) 
		{
			List<VEventDetailReponse.ScheduleDetailResponse> responses = vEventDetailReponse.getScheduleDetailLists();
			if (responses != null) {
				List<VEvent> remoteEvents = ServiceUtil.converToEventListBatch(
						responses, mAccount);
				if (remoteEvents != null) {
					EvtLog.d(TAG, remoteEvents.toString());
					// Gids found in localIds are updated in their existing rows; the rest are
					// inserted.
					mergeEvents(remoteEvents, localIds);
				}
				// Saved even when conversion returned null, but not when the response list itself
				// is null.
				saveSyncTimestamp(mSyncToken);
			}
		}

		/**
		 * Errors skip the save, so this page's token stays unstored.
		 */
		@Override
		public void onError(String result, String resultStr, String dataStr) 
		{
		}
	}
	
	/**
	 * Ignores null, empty and "0" tokens so they never overwrite the stored position.
	 */
	private void saveSyncTimestamp(String syncToken)
	{
		if(!StringUtil.isNullOrEmpty(syncToken) && !"0".equals(syncToken))
		{
			SyncSettingsUtils.saveSyncTimestamp(mAccount, syncToken);
		}
	}
	
	/**
	 * 标签同步
	 */
	private class LabelsReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			// Labels are replaced only when the request succeeded, a response was parsed and its
			// code is S_OK; any other reply leaves the local labels as they are.
			LabelsEntity labelsEntity = (LabelsEntity) entity;
			if(labelsEntity.success){
				if(labelsEntity.mType != null){
					LabelsResponse type = (LabelsResponse) labelsEntity.mType;
					if ("S_OK".equals(type.code)) 
					{
						EvtLog.i(TAG, "request labels and parse end.");
						// Old labels are removed before the insert, so if conversion or insert
						// throws, the account has no labels until the next successful sync.
						removeLocalLabels(mAccount);
						try 
						{
							addLabelsOnLocal(type.labels,mAccount);
						} catch (Exception e) {
							EvtLog.e(TAG,e);
						}
						EvtLog.i(TAG, "batchInsert labels to db end.");
					}
				}
			}
		}
		
	}
	
	/**
	 * Sends the label request through the SDK proxy; LabelsReceiverListener handles the reply.
	 */
	private void getLabels() 
	{
		Parser parser = new LabelsParser();
		LabelsEntity entity = new LabelsEntity(mContext, parser, new LabelsReceiverListener());
		LabelsRequest request = new LabelsRequest();
		entity.setRequestObj(request);
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendSyncRequest(entity);
		EvtLog.i(TAG, "start request labels.");
	}
	
	private void removeLocalLabels(String account)
	{
		// Deletes the label rows of mAccount, the account this instance syncs.
		LabelDao dao = DaoManagerFactory.getDaoManager().getDataHelper(
				LabelDao.class, Label.class);
		dao.deleteLabelRecord(mAccount);
	}
	
	/**
	 * 根据response数据组装事件参数然后更新到db；
	 */
	private class AddCalendarReceiverListener implements IReceiverListener 
	{
		private VEvent optEvent;

		public AddCalendarReceiverListener(VEvent optEvent) 
		{
			this.optEvent = optEvent;
		}

		@Override
		public void onReceive(AEntity entity) {
			AddCalendarEntity deleteEntity = (AddCalendarEntity) entity;
			if (deleteEntity.success) 
			{
				if (deleteEntity.mType != null) 
				{
					EvtLog.d(TAG, "add calendar receiver: "
							+ deleteEntity.mType.toString());
					AddCalendarResponse type = (AddCalendarResponse) deleteEntity.mType;
					// optEvent is the snapshot row the request was built from; its id locates the
					// database row to rewrite.
					if (optEvent != null) {
						// The copy gets the server's seq_no and modifyTime and is marked not dirty
						// and not deleted, so the next generateEvents no longer treats the row as
						// new.
						VEvent newEntity = optEvent.copyEntity();
						newEntity.setSeq_no(type.seqNo);
						optEvent.setSeq_no(type.seqNo); // the snapshot's row too, so the pull's merge keeps it
						newEntity.setDirty(0);
						newEntity.setDeleted(0);
						newEntity.setModifyTime(type.modifyTime);
						// 重新设置seq_no和modifytime
						updateEventOnLocal(newEntity, optEvent.getId());

						// Reminder statistics are reported only for events with enable set to 1:
						// an email reminder reports 0, an SMS reminder reports 1.
						if (optEvent.getEnable() == 1) 
						{
							if (optEvent.getRecMyEmail() == 1) {
								MobclickAgentUtil
										.onRemindUsageEvent(mContext, 0);
							}
							if (optEvent.getRecMySms() == 1) 
							{
								MobclickAgentUtil
										.onRemindUsageEvent(mContext, 1);
							}
						}
						// 添加与会人统计
						if (isHasAttendees(mAccount,
								optEvent.getId())) 
						{
							MobclickAgentUtil.onCalendarUsageEvent(mContext, 3); // 与会人
						}
					}
					// Counted once per successful reply with a parsed body, even when optEvent is
					// null.
					MobclickAgentUtil.onCalendarUsageEvent(mContext, 0); // 新建立日程
				}
			} 
			else 
			{
				if (deleteEntity.errorCode == 128) 
				{
				}
			}
		}

	}
	
	/**
	 * Pushes one new row; ServiceUtil builds the request body from the event and account, and
	 * AddCalendarReceiverListener writes the server's seq_no back into the row.
	 */
	private void addEventOnServer(VEvent event) 
	{
		EvtLog.d(TAG, "提交日程到服务器：" + event);
		Parser parser = new AddCalendarParser();
		AddCalendarEntity addCalendarEntity = new AddCalendarEntity(mContext,
				parser, new AddCalendarReceiverListener(event));
		addCalendarEntity.setRequestObj(ServiceUtil.converToAddCalendarRequest(
				event, mAccount));
		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendSyncRequest(addCalendarEntity);
	}
	
	/**
	 * Inserts a merged server event as a new row.
	 */
	private void addEventOnLocal(Context context, VEvent event) 
	{
		CalendarController.getFromContext(context).saveEventToDb(event);
	}
	
	/**
	 * Events the user owns are deleted on the server, events the user was invited to get a
	 * cancel-participation request. Both replies go to DelCalendarReceiverListener, which drops
	 * the local row.
	 */
	private void removeEventOnServer(VEvent event) 
	{
		BaseEntity removeCalendarEntity = null;
		Parser parser = new OperateCalendarParser();
		BaseEntity baseEntity = null;
		if (event.getIsInvitedCalendar() != 1) 
		{
			// 非受邀人，走注销操作
			removeCalendarEntity = new DelCalendarEntity(mContext, parser,
					new DelCalendarReceiverListener(event));
			// 注销时把seq_no和modifyTime组装到请求体
			String lastModifyTime = DateUtil.fmtTimeMillsToString(
					event.getModifyTime(),
					DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			// The modify time is formatted as yyyy-MM-dd HH:mm:ss, with hours in 24-hour form.
			DelCalendarRequest delCalendarRequest = new DelCalendarRequest(
					event.getSeq_no(), lastModifyTime);
			removeCalendarEntity.setRequestObj(delCalendarRequest);
			baseEntity = removeCalendarEntity;
		} 
		else 
		{
			// 受邀人，走"取消与会"操作
			removeCalendarEntity = new CancelInvitedEntity(mContext, parser,
					new DelCalendarReceiverListener(event));
			// Cancelling participation needs only seq_no.
			CancelInvitedRequest request = new CancelInvitedRequest(
					event.getSeq_no());
			removeCalendarEntity.setRequestObj(request);
			baseEntity = removeCalendarEntity;
		}

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendSyncRequest(baseEntity);
	}

	
	/**
	 * Deletes by row id, not gid, so only that snapshot row is removed.
	 */
	private void removeLocalEvent(VEvent event) 
	{
		CalendarController.getFromContext(mContext).deleteEventById(event.getId());
	}
	
	private class DelCalendarReceiverListener implements IReceiverListener 
	{
		private VEvent optEvent;

		public DelCalendarReceiverListener(VEvent optEvent) 
		{
			this.optEvent = optEvent;
		}

		@Override
		public void onReceive(AEntity entity) 
		{
			// errorCode 999 is handled like success and also removes the local row; any other
			// failure keeps the row flagged deleted with its seq_no, so the next sync sends the
			// request again.
			BaseEntity delCalendarEntity = (BaseEntity) entity;
			if (delCalendarEntity.success || delCalendarEntity.errorCode == 999) 
			{
				if (optEvent != null) {
					// delete后把日程从本地的数据库中删除
					removeLocalEvent(optEvent);
				}
				MobclickAgentUtil.onCalendarUsageEvent(mContext, 2); // 删除成功
			}
		}
	}
	
	/**
	 * Handles replies to set-remind requests, sent for invited and subscribed events. On success
	 * the row is marked clean with the server modifyTime; on error 115 the local row is deleted.
	 */
	private class SetRemindReceiverListener implements IReceiverListener 
	{
		private VEvent optEvent;

		public SetRemindReceiverListener(VEvent optEvent) 
		{
			this.optEvent = optEvent;
		}

		@Override
		public void onReceive(AEntity entity) 
		{
			SetRemindEntity setRemindEntity = (SetRemindEntity) entity;
			if (setRemindEntity.success) 
			{
				if (setRemindEntity.mType != null) 
				{
					UpdateCalendarResponse type = (UpdateCalendarResponse) setRemindEntity.mType;
					if (optEvent != null && type != null) 
					{
						VEvent newEntity = optEvent.copyEntity();
						newEntity.setDirty(0);
						newEntity.setDeleted(0);
						newEntity.setModifyTime(type.modifyTime);
						// 重新设置modifytime
						updateEventOnLocal(newEntity, optEvent.getId());

						if (optEvent.getEnable() == 1) 
						{
							if (optEvent.getRecMyEmail() == 1) 
							{
								MobclickAgentUtil
										.onRemindUsageEvent(mContext, 0);
							}
							if (optEvent.getRecMySms() == 1) 
							{
								MobclickAgentUtil
										.onRemindUsageEvent(mContext, 1);
							}
						}
					}
					MobclickAgentUtil.onCalendarUsageEvent(mContext, 1); // 修改日程
				}
			} 
			else 
			{
				// Other errors leave the row dirty, so it is sent again on the next sync.
				if (setRemindEntity.errorCode == 115 && optEvent != null) {
					removeLocalEvent(optEvent);
				}
			}
		}

	}
	
	/**
	 * Handles replies to full updates, like SetRemindReceiverListener, and also adds an attendee
	 * statistic when the event has attendee rows.
	 */
	private class UpdateCalendarReceiverListener implements IReceiverListener 
	{
		private VEvent optEvent;

		public UpdateCalendarReceiverListener(VEvent optEvent) 
		{
			this.optEvent = optEvent;
		}

		@Override
		public void onReceive(AEntity entity) 
		{
			UpdateCalendarEntity updateCalendarEntity = (UpdateCalendarEntity) entity;
			if (updateCalendarEntity.success) 
			{
				if (updateCalendarEntity.mType != null) 
				{
					UpdateCalendarResponse type = (UpdateCalendarResponse) updateCalendarEntity.mType;
					if (optEvent != null && type != null) 
					{
						VEvent newEntity = optEvent.copyEntity();
						newEntity.setDirty(0);
						newEntity.setDeleted(0);
						newEntity.setModifyTime(type.modifyTime);
						// 重新设置modifytime
						updateEventOnLocal(newEntity, optEvent.getId());

						if (optEvent.getEnable() == 1) 
						{
							if (optEvent.getRecMyEmail() == 1) 
							{
								MobclickAgentUtil
										.onRemindUsageEvent(mContext, 0);
							}
							if (optEvent.getRecMySms() == 1) 
							{
								MobclickAgentUtil
										.onRemindUsageEvent(mContext, 1);
							}
						}
						// 添加与会人统计
						if (isHasAttendees(mAccount,
								optEvent.getId())) 
						{
							MobclickAgentUtil.onCalendarUsageEvent(mContext, 3); // 与会人
						}
					}
					MobclickAgentUtil.onCalendarUsageEvent(mContext, 1); // 修改日程
				}
			} 
			else 
			{
				// Same rule as set-remind: 115 removes the row, while other errors keep it dirty
				// for the next run.
				if (updateCalendarEntity.errorCode == 115 && optEvent != null) 
				{
					removeLocalEvent(optEvent);
				}
			}
		}
	}
	
	/**
	 * The type follows flag priority: invited is checked before shared, and shared before
	 * subscribed, so an event with both the invited and shared flags gets "1". Events with none of
	 * the flags, and shared events, are sent as full updates; types "1" and "3" go as set-remind
	 * requests that carry the type.
	 */
	private void updateEventOnServer(VEvent event) 
	{
		EvtLog.d(TAG, "更新日程到服务器：" + event);
		String type = null;
		if (event.getIsInvitedCalendar() == 1) {
			type = "1";
		} else if (event.getIsSharedCalendar() == 1) {
			type = "2";
		} else if (event.getIsSubCalendar() == 1) {
			type = "3";
		}

		if (null == type) 
		{
			updateCalendar(event);
		} else if (type == "2") {
			// 共享日程更新走updateCalendar
			updateCalendar(event);
		} else {
			Parser parser = new UpdateCalendarParser();
			SetRemindEntity setRemindEntity = new SetRemindEntity(mContext,
					parser, new SetRemindReceiverListener(event));
			setRemindEntity.setRequestObj(ServiceUtil.converToSetRemindRequest(
					event, mAccount, event.getSeq_no(), type));
			CalendarProxy proxy = CalendarSDK.getInstance(mContext)
					.getCalendarProxy();
			proxy.sendSyncRequest(setRemindEntity);
		}
	}
	
	/**
	 * Sends a full update built from the event, the account and its seq_no;
	 * UpdateCalendarReceiverListener handles the reply.
	 */
	private void updateCalendar(VEvent event) 
	{
		Parser parser = new UpdateCalendarParser();
		UpdateCalendarEntity updateCalendarEntity = new UpdateCalendarEntity(
				mContext, parser, new UpdateCalendarReceiverListener(event));
		updateCalendarEntity.setRequestObj(ServiceUtil
				.converToUpdateCalendarRequest(event, mAccount, event.getSeq_no()));
		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendSyncRequest(updateCalendarEntity);
	}

	/**
	 * Overwrites the row with the given id using entity's fields; push listeners pass the snapshot
	 * row's id, and merges pass the id found in localIds.
	 */
	private void updateEventOnLocal(VEvent entity, long eventId) 
	{
		CalendarController.getFromContext(mContext).updateEventById(entity, eventId);
	}
	
	/**
	 * Merges with an empty id map, so every returned event takes the insert path of mergeEvents.
	 */
	private class RecentCalendarListReceiverListener implements
			IReceiverListener {
		@Override
		public void onReceive(AEntity entity) 
		{
			RecentCalendarListEntity calendarListEntity = (RecentCalendarListEntity) entity;
			if (calendarListEntity.success) 
			{
				if (calendarListEntity.mType != null) 
				{
					EvtLog.i(TAG, "request events end.");
					CalendarListResponse type = (CalendarListResponse) calendarListEntity.mType;
					if (type.calendars != null) 
					{
						List<VEvent> recentEvents = ServiceUtil.converToEventList(
								type.calendars, mAccount);
						mergeEvents(recentEvents, new HashMap<String, Integer>());
					}
				}
			}
		}
	}
	
	/**
	 * Requests events from getRecentEventsStartDate to getRecentEventsEndDate;
	 * RecentCalendarListReceiverListener merges the reply.
	 */
	private void getRecentEvFromServer() 
	{
		EvtLog.d(TAG, "start get recent three month events.");
		Parser parser = new CalendarListParser();
		RecentCalendarListEntity recentcalendarListEntity = new RecentCalendarListEntity(
				mContext, parser, new RecentCalendarListReceiverListener());
		RecentCalendarListRequest request = new RecentCalendarListRequest(
				getRecentEventsStartDate(), getRecentEventsEndDate());
		recentcalendarListEntity.setRequestObj(request);
		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendSyncRequest(recentcalendarListEntity);
	}
	
	private void mergeEvents(List<VEvent> remoteEvents, Map<String, Integer> localIds) 
	{
		// 此时events的seq_no应该是有值的
		// 执行数据合并
		for (VEvent ve : remoteEvents) 
		{
			String gid = ve.getGid();
			// A gid mapped to zero or less counts as unknown and leads to an insert.
			if (localIds != null && localIds.containsKey(gid) && localIds.get(gid) > 0) 
			{
				updateEventOnLocal(ve, localIds.get(gid));
			} 
			else
			{
				// Before each insert, every row in the snapshot whose seq_no is still empty and
				// that is flagged deleted is removed from the database.
				if(localEvents != null)
				{
					// Such rows were never accepted by the server, because generateEvents sends
					// empty-seq_no rows as new before checking deleted. This cleanup runs again
					// for each inserted event; a row whose add succeeded already has seq_no set on
					// the snapshot and is skipped.
					for(VEvent ves : localEvents)
					{
						if(ves.getDeleted() == 1 && StringUtil.isNullOrEmpty(ves.getSeq_no()))
						{
							removeLocalEvent(ves);
						}
					}
				}
				addEventOnLocal(this.mContext, ve);
			}
		}
	}

	/**
	 * Reads all event rows of mAccount through the DAO; the result becomes the snapshot that
	 * mergeEvents also uses.
	 */
	private List<VEvent> getEventsFromDB() 
	{
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(
				VEventDao.class, VEvent.class);
		return dao.queryEventList(mAccount);
	}

	/**
	 * Converts the server label list for the account and inserts it in one batch; a null or empty
	 * result inserts nothing.
	 */
	private void addLabelsOnLocal(List<LabelsResponse.LabelVar> collection,String account) throws Exception
	{
		List<Label> list = ServiceUtil.converToLabelCollection(collection,account);
		if(list!=null&&list.size()!=0)
		{
			LabelDao dao = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
			dao.batchInsert(list);
		}
	}
		
	/**
	 * True when the attendees table has at least one row for this account and event id.
	 */
	private boolean isHasAttendees(String userId, long eventId) 
	{
		List<Attendees> tempList;
		AttendeesDao dao = DaoManagerFactory.getDaoManager().getDataHelper(
				AttendeesDao.class, Attendees.class);
		tempList = dao.queryAttendeesList(userId, eventId);
		return (tempList != null && tempList.size() != 0);
	}
	
	/**
	 * Returns the first day of the previous month: the month is moved back one, then the day is
	 * set to 1, so in January it gives the first of December of the previous year.
	 */
	private String getRecentEventsStartDate() 
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return CalendarUtil.getYearMonthDay(cal);
	}
	
	/**
	 * Returns the end bound of the recent-events range, which lies in the month after the current
	 * one.
	 */
	private String getRecentEventsEndDate() 
	{
		Calendar cal = Calendar.getInstance();
		// The month is added first, which clamps the day. For example, 31 January becomes the end
		// of February. The day is then replaced with CalendarUtil.getMDay for that year and month.
		cal.add(Calendar.MONTH, 1);
		// Calendar.MONTH is zero-based, so one is added to pass the month as 1 to 12.
		int days = CalendarUtil.getMDay(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1);
		cal.set(Calendar.DAY_OF_MONTH, days);
		return CalendarUtil.getYearMonthDay(cal);
	}
}
