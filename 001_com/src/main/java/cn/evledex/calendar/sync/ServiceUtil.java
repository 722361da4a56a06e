/*
 * Converts between the calendar server's response models and local database entities, and from
 * local VEvent records into add, update and remind request payloads. Inbound list converters build
 * new entities for the given account, and the label and calendar-list converters drop entries
 * whose label number is below 1000 and not 10. Outbound converters pick start and end date flag
 * formats from the event's repeat interval and the global Constants.AUTH_TYPE. They then attach
 * invitees read through AttendeesDao for the same account and event. All methods are static and
 * keep no state besides the shared date format fields.
 */
package cn.evledex.calendar.sync;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.data.Constants.AuthType;
import cn.evledex.calendar.database.dao.AttendeesDao;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.database.model.CLabel;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.LabelSquare;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.net.model.request.AddCalendarRequest;
import cn.evledex.calendar.net.model.request.AddCalendarRequest.InviteInfo;
import cn.evledex.calendar.net.model.request.SetRemindRequest;
import cn.evledex.calendar.net.model.request.UpdateCalendarRequest;
import cn.evledex.calendar.net.model.response.CalendarListResponse.CalendarVar;
import cn.evledex.calendar.net.model.response.CalendarSquareCalendarResponse.CalendarSquare;
import cn.evledex.calendar.net.model.response.CalendarSquareCategoryResponse.CalendarCategory;
import cn.evledex.calendar.net.model.response.LabelsResponse.LabelVar;
import cn.evledex.calendar.net.model.response.LabelsSearchResponse.LabelSearchVar;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse.ScheduleDetailResponse;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceUtil {

	/**
	 * Parses the 14-digit text that converToEventListBatch gets by stripping "T" from
	 * YYYYMMDDTHHMMSS stamps, giving yyyyMMddHHmmss; one shared static instance serves every call
	 * of that method.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	static SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * 服务器返回的日历标签数据转换为本地数据库实体
	 * @param collection 服务器返回的数据
	 * @param account 当前账号
	 */
	public static List<Label> converToLabelCollection(List<LabelVar> collection, String account) {
		// The collection is iterated without a null check, so it must not be null; the result is a
		// new list holding only the kept labels, empty if none pass.
		List<Label> labels = new ArrayList<Label>();
		for (LabelVar var : collection) {
			//去掉系统标签
			if((StringUtil.getIntValue(var.seqNo) >= 1000 || StringUtil.getIntValue(var.seqNo) == 10)){
				Label label = new Label();
				label.setUser_id(account);
				label.setSeq_no(var.seqNo);
				label.setLabel_name(var.labelName);
				label.setDescription(var.description);
				label.setColor(var.color);
				// Times are parsed with DateUtil.sdf2 only when present, so a null or empty string
				// leaves the field at whatever the new Label holds.
				if(!StringUtil.isNullOrEmpty(var.createTime))
					label.setCreate_time(DateUtil.fmtStringToTimeMills(var.createTime, DateUtil.sdf2));
				if(!StringUtil.isNullOrEmpty(var.modifyTime))
					label.setModify_time(DateUtil.fmtStringToTimeMills(var.modifyTime, DateUtil.sdf2));
				label.setIs_share(var.isShare);
				label.setShare_type(var.shareType);
				label.setCal_type(var.calendarType);
				label.setIs_public(var.isPublic);
				label.setCalendarCount(var.calendarCount);
				label.setAuthor(var.author);
				label.setLabel_type(var.labelType);
				// When a subscription time is present it is written into modify_time too,
				// replacing the value parsed from modifyTime above, so a subscribed label stores
				// its subscription time there.
				if(!StringUtil.isNullOrEmpty(var.subscribedTime))
					label.setModify_time(DateUtil.fmtStringToTimeMills(var.subscribedTime, DateUtil.sdf2));
				labels.add(label);
			}
		}
		return labels;
	}
	
	/**
	 * VEvent 转换为 AddCalendarRequest
	 * @param event
	 * @param account
	 */
	public static AddCalendarRequest converToAddCalendarRequest(VEvent event,String account){
		AddCalendarRequest addCalendarRequest = null;
		// A null event gives null; otherwise every field is copied from the event, with
		// epoch-millis times formatted into the text forms the request carries.
		if(event == null){
			return null;
		}
		addCalendarRequest = new AddCalendarRequest();
		addCalendarRequest.beforeTime = event.getBeforeTime();
		addCalendarRequest.beforeType = event.getBeforeType();
		addCalendarRequest.content = event.getContent();
		// startTime and endTime hold only hour and minute as HHmm, so 09:30 becomes "0930", while
		// dtStart and dtEnd below carry the full yyyy-MM-dd HH:mm:ss stamp.
		addCalendarRequest.endTime = DateUtil.fmtTimeMillsToString(event.getDtend(), DateUtil.getSimpleDateFormat("HHmm"));
		addCalendarRequest.labelId = event.getLabelId();
		addCalendarRequest.recEmail = event.getRecEmail();
		addCalendarRequest.recMobile = event.getRecMobile();
		addCalendarRequest.recMyEmail = event.getRecMyEmail();
		addCalendarRequest.recMySms = event.getRecMySms();
		addCalendarRequest.sendInterval = event.getSendInterval();
		addCalendarRequest.site = event.getSite();
		addCalendarRequest.startTime = DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat("HHmm"));
		addCalendarRequest.title = event.getTitle();
		addCalendarRequest.enable = event.getEnable();
		addCalendarRequest.gid = event.getGid();
		
		addCalendarRequest.calendarType = event.getCalendarType();
		addCalendarRequest.specialType = event.getSpecialType();
		addCalendarRequest.dtStart = DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		addCalendarRequest.dtEnd = DateUtil.fmtTimeMillsToString(event.getDtend(), DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		addCalendarRequest.allDay = event.getAllDay();
		// The date flags depend on the repeat interval and on Constants.AUTH_TYPE. QY sends the
		// start day as yyyy-MM-dd and forces a fixed calendar type, while other auth types use
		// fmtTimemillsToServerDateflag01 with per-interval boolean arguments.
		if (event.getSendInterval() == Constants.INTERVAL_YEAR) {
			addCalendarRequest.week = "";
			if(Constants.AUTH_TYPE == AuthType.QY){
				addCalendarRequest.dateFlag = DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
				// endDateFlag is computed before calendarType is overwritten, so the helper still
				// receives the event's own calendar type rather than "10"; swapping these two
				// lines would change its input.
				addCalendarRequest.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtend(), false,false, true,addCalendarRequest.calendarType);
				addCalendarRequest.calendarType = "10";
			}else{
				// Yearly non-QY events pass false,true,true for both flags; monthly below passes
				// false,false,true and non-repeating events pass true,true,true.
				addCalendarRequest.dateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtstart(), false,true, true,addCalendarRequest.calendarType);
				addCalendarRequest.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtend(), false,true, true,addCalendarRequest.calendarType);
			}
		} else if (event.getSendInterval() == Constants.INTERVAL_MONTH) {
			addCalendarRequest.week = "";
			if(Constants.AUTH_TYPE == AuthType.QY){
				addCalendarRequest.dateFlag = DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
				addCalendarRequest.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtend(), false,false, true,addCalendarRequest.calendarType);
				addCalendarRequest.calendarType = "11";
			}else{
				addCalendarRequest.dateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtstart(), false,false, true,addCalendarRequest.calendarType);
				addCalendarRequest.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtend(), false,false, true,addCalendarRequest.calendarType);
			}
		} else if (event.getSendInterval() == Constants.INTERVAL_WEEK) {
			// For weekly repeats the event's dateFlag holds the week value; it goes into week and,
			// outside QY, into both date flags unchanged.
			String week = event.getDateFlag();
			addCalendarRequest.week = week;
			if(Constants.AUTH_TYPE == AuthType.QY){
				// QY weekly events use plain yyyy-MM-dd for both start and end days and do not
				// call fmtTimemillsToServerDateflag01.
				addCalendarRequest.dateFlag = DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
				addCalendarRequest.endDateFlag = DateUtil.fmtTimeMillsToString(event.getDtend(), DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
				addCalendarRequest.calendarType = "30";
			}else{
				addCalendarRequest.dateFlag = week;
				addCalendarRequest.endDateFlag = week;
			}
			
		} else {
			// Any interval other than year, month or week falls through to here, and week is left
			// unset on the request.
			addCalendarRequest.dateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtstart(), true,true, true,addCalendarRequest.calendarType);
			addCalendarRequest.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtend(), true,true, true,addCalendarRequest.calendarType);
		}
		//日程参与人数据
		AttendeesDao attendeesDao = DaoManagerFactory
				.getDaoManager().getDataHelper(AttendeesDao.class,
						Attendees.class);
		// Attendees are read from the local database by account and event id; a null result leaves
		// inviteInfos unset, while an empty list sends an empty invite list.
		List<Attendees> attendices = attendeesDao.queryAttendeesList(account, event.getId());
		if(attendices != null){
			List<InviteInfo> inviteInfos = new ArrayList<AddCalendarRequest.InviteInfo>();
			for(Attendees attendees : attendices){
				InviteInfo inviteInfo = new InviteInfo();
				inviteInfo.actionType = attendees.getActionType();
				inviteInfo.inviteAuth = attendees.getInviteAuth();
				inviteInfo.inviterUin = attendees.getInviterUin();
				inviteInfo.recEmail = attendees.getRecEmail();
				inviteInfo.recMobile = attendees.getRecMobile();
				inviteInfo.recMyEmail = attendees.getRecMyEmail();
				inviteInfo.recMySms = attendees.getRecMySms();
				inviteInfos.add(inviteInfo);
			}
			addCalendarRequest.inviteInfos = inviteInfos;
		}
		return addCalendarRequest;
	}

	/**
	 * Builds the same payload as converToAddCalendarRequest plus the caller's server seqNo, the
	 * event's last modify time and isCover; a null event gives null.
	 */
	public static UpdateCalendarRequest converToUpdateCalendarRequest(VEvent event, String account,String seqNo){
		UpdateCalendarRequest updateCalendarRequest = null;
		if(event == null){
			return null;
		}
		updateCalendarRequest = new UpdateCalendarRequest();
		updateCalendarRequest.seqNo = seqNo;
		updateCalendarRequest.beforeTime = event.getBeforeTime();
		updateCalendarRequest.beforeType = event.getBeforeType();
		updateCalendarRequest.content = event.getContent();
		updateCalendarRequest.endTime = DateUtil.fmtTimeMillsToString(event.getDtend(), DateUtil.getSimpleDateFormat("HHmm"));
		updateCalendarRequest.labelId = event.getLabelId();
		// Unlike the add request, a null recipient email or mobile is sent as an empty string
		// here; recMyEmail and recMySms are still copied as they are.
		updateCalendarRequest.recEmail = event.getRecEmail() == null ? "" : event.getRecEmail();
		updateCalendarRequest.recMobile = event.getRecMobile() == null ? "" : event.getRecMobile();

		updateCalendarRequest.recMyEmail = event.getRecMyEmail();
		updateCalendarRequest.recMySms = event.getRecMySms();
		updateCalendarRequest.sendInterval = event.getSendInterval();
		updateCalendarRequest.site = event.getSite();
		updateCalendarRequest.startTime = DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat("HHmm"));
		updateCalendarRequest.title = event.getTitle();
		
		// The event's modifyTime millis are sent as yyyy-MM-dd HH:mm:ss, the same pattern
		// converToEventList uses to read modifyTime back.
		updateCalendarRequest.lastModifyTime = DateUtil.fmtTimeMillsToString(event.getModifyTime(),DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		updateCalendarRequest.isCover = event.getIsCover();
		updateCalendarRequest.enable = event.getEnable();	
		
		updateCalendarRequest.calendarType = event.getCalendarType();
		updateCalendarRequest.specialType = event.getSpecialType();
		updateCalendarRequest.dtStart = DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		updateCalendarRequest.dtEnd = DateUtil.fmtTimeMillsToString(event.getDtend(), DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		updateCalendarRequest.allDay = event.getAllDay();
		
		// Same interval and auth-type branching as converToAddCalendarRequest, so keep the two in
		// step when changing either one.
		if (event.getSendInterval() == Constants.INTERVAL_YEAR) {
			updateCalendarRequest.week = "";
			if(Constants.AUTH_TYPE == AuthType.QY){
				updateCalendarRequest.dateFlag = DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
				// As in the add path, the original calendar type feeds endDateFlag before it is
				// replaced by "10".
				updateCalendarRequest.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtend(), false,false, true,updateCalendarRequest.calendarType);
				updateCalendarRequest.calendarType = "10";
			}else{
				updateCalendarRequest.dateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtstart(), false,true, true,updateCalendarRequest.calendarType);
				updateCalendarRequest.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtend(), false,true, true,updateCalendarRequest.calendarType);
			}
		} else if (event.getSendInterval() == Constants.INTERVAL_MONTH) {
			updateCalendarRequest.week = "";
			if(Constants.AUTH_TYPE == AuthType.QY){
				updateCalendarRequest.dateFlag = DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
				updateCalendarRequest.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtend(), false,false, true,updateCalendarRequest.calendarType);
				updateCalendarRequest.calendarType = "11";
			}else{
				updateCalendarRequest.dateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtstart(), false,false, true,updateCalendarRequest.calendarType);
				updateCalendarRequest.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtend(), false,false, true,updateCalendarRequest.calendarType);
			}
		} else if (event.getSendInterval() == Constants.INTERVAL_WEEK) {
			String week = event.getDateFlag();
			updateCalendarRequest.week = week;
			if(Constants.AUTH_TYPE == AuthType.QY){
				updateCalendarRequest.dateFlag = DateUtil.fmtTimeMillsToString(event.getDtstart(), DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
				updateCalendarRequest.endDateFlag = DateUtil.fmtTimeMillsToString(event.getDtend(), DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
				updateCalendarRequest.calendarType = "30";
			}else{
				updateCalendarRequest.dateFlag = week;
				updateCalendarRequest.endDateFlag = week;
			}
		} else {
			updateCalendarRequest.dateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtstart(), true,true, true,updateCalendarRequest.calendarType);
			updateCalendarRequest.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(event.getDtend(), true,true, true,updateCalendarRequest.calendarType);
		}

		//日程参与人数据
		AttendeesDao attendeesDao = DaoManagerFactory
				.getDaoManager().getDataHelper(AttendeesDao.class,
						Attendees.class);
		List<Attendees> attendices = attendeesDao.queryAttendeesList(account, event.getId());
		if(attendices != null){
			// The list uses AddCalendarRequest.InviteInfo, the same element class the add request
			// uses, and is built with the same field mapping.
			List<InviteInfo> inviteInfos = new ArrayList<AddCalendarRequest.InviteInfo>();
			for(Attendees attendees : attendices){
				InviteInfo inviteInfo = new InviteInfo();
				inviteInfo.actionType = attendees.getActionType();
				inviteInfo.inviteAuth = attendees.getInviteAuth();
				inviteInfo.inviterUin = attendees.getInviterUin();
				inviteInfo.recEmail = attendees.getRecEmail();
				inviteInfo.recMobile = attendees.getRecMobile();
				inviteInfo.recMyEmail = attendees.getRecMyEmail();
				inviteInfo.recMySms = attendees.getRecMySms();
				inviteInfos.add(inviteInfo);
			}
			updateCalendarRequest.inviteInfos = inviteInfos;
		}
		return updateCalendarRequest;
	}
	/**
	 * Copies only reminder settings, plus the caller's seqNo and type; unlike the add and update
	 * paths it reads no attendees and formats no dates, and a null event gives null.
	 */
	public static SetRemindRequest converToSetRemindRequest(VEvent event,
			String account,String seqNo,String type) {
		SetRemindRequest setRemindRequest = null;
		if(event == null){
			return null;
		}
		setRemindRequest = new SetRemindRequest();
		setRemindRequest.seqNo = seqNo;
		setRemindRequest.recEmail = event.getRecEmail();
		setRemindRequest.recMobile = event.getRecMobile();
		setRemindRequest.beforeTime = event.getBeforeTime();
		setRemindRequest.beforeType = event.getBeforeType();
		setRemindRequest.enable = event.getEnable();
		setRemindRequest.recMyEmail = event.getRecMyEmail();
		setRemindRequest.recMySms = event.getRecMySms();
		setRemindRequest.type = type;
		return setRemindRequest;
	}

	/**
	 * Turns a server calendar list into VEvent rows for the account. A null list yields an empty
	 * list, and events whose label id is below 1000 and not 10 are skipped, the same rule
	 * converToLabelCollection applies to labels.
	 */
	public static final List<VEvent> converToEventList(List<CalendarVar> vars,
			String account) {
		List<VEvent> eventList = new ArrayList<VEvent>();
		if(vars != null){
			for (int i = 0; i < vars.size(); i++) {
				CalendarVar detail = vars.get(i);
				if(StringUtil.getIntValue(detail.labelId) >= 1000 || StringUtil.getIntValue(detail.labelId) == 10){//过滤系统标签
					// 构造VEvent对象
					VEvent event = new VEvent();
					event.setUser_id(account);
					event.setSeq_no(detail.seqNo);
					event.setIsInvitedCalendar(detail.isInvitedCalendar);
					event.setIsSharedCalendar(detail.isSharedCalendar);
					event.setLabelId(detail.labelId);
					event.setLabelName(detail.labelName);
					event.setColor(detail.color);
					event.setTitle(detail.title);
					event.setContent(detail.content);
					event.setSite(detail.site);

					// Start comes from startDate with startTime and end from trueEndDate with
					// endTime, each pair joined into millis by
					// DateUtil.fmtServerDateStringToTimemills.
					event.setDtstart(DateUtil.fmtServerDateStringToTimemills(
							detail.startDate, detail.startTime));
					event.setDtend(DateUtil.fmtServerDateStringToTimemills(
							detail.trueEndDate, detail.endTime));

					event.setDateDescript(detail.dateDescript);
					event.setRecMySms(detail.recMySms);
					event.setRecMyEmail(detail.recMyEmail);
					event.setRecMobile(detail.recMobile);
					event.setRecEmail(detail.recEmail);
					event.setSendInterval(detail.sendInterval);
					event.setCalendarType(detail.calendarType);
					event.setDateFlag(detail.dateFlag);
					event.setBeforeType(detail.beforeType);
					event.setBeforeTime(detail.beforeTime);
					event.setEnable(detail.enable);
					event.setExpend(detail.expend);
					event.setComeFrom(detail.comeFrom);
					// Rows built here start with dirty and deleted at 0; no server field feeds
					// these two flags.
					event.setDirty(0);
					event.setDeleted(0);
					event.setModifyTime(DateUtil.fmtStringToTimeMills(
							detail.modifyTime, DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
					event.setGid(detail.gid);
					event.setIsSubCalendar(detail.isSubCalendar);
					event.setSpecialType(detail.specialType);

					eventList.add(event);
				}
			}
		}
		return eventList;
	}

	
	
	/**
	 * Returns null, not an empty list, when the input is null or empty, so callers must check for
	 * null; every entry is stamped with the given calendarCid.
	 */
	public static List<LabelSquare> convertToLabelSquare(List<LabelSearchVar> labelSearchVars, int calendarCid){
		List<LabelSquare> labelSquares = null;
		if(labelSearchVars == null || labelSearchVars.size() == 0){
			labelSquares = null;
		}else{
			labelSquares = new ArrayList<LabelSquare>();
			for(LabelSearchVar labelSearchVar : labelSearchVars){
				LabelSquare labelSquare = new LabelSquare();
				labelSquare.calendarCID = calendarCid;
				labelSquare.seqNo = labelSearchVar.seqNo;
				labelSquare.labelName = labelSearchVar.labelName;
				labelSquare.author = labelSearchVar.author;
				labelSquare.description = labelSearchVar.description;
				labelSquare.color = labelSearchVar.color;
				labelSquare.calendarCount = labelSearchVar.calendarCount;
				labelSquare.publishDate = labelSearchVar.publishDate;
				labelSquare.isSubscripted = labelSearchVar.isSubscripted;
				labelSquare.isOwner = labelSearchVar.isOwner;
				labelSquares.add(labelSquare);
			}
		}
		return labelSquares;
	}
	
	
	/**
	 * Same null-for-empty rule as convertToLabelSquare. The numeric seqNo becomes a string by
	 * concatenation, so 42 turns into "42", and isSubscribed maps to isSubscripted; path is copied
	 * here but isOwner is not.
	 */
	public static List<LabelSquare> convertCalendarSquareToLabelSquare(List<CalendarSquare> labelCalendarSquares, int calendarCid){
		List<LabelSquare> labelSquares = null;
		if(labelCalendarSquares == null || labelCalendarSquares.size() == 0){
			labelSquares = null;
		}else{
			labelSquares = new ArrayList<LabelSquare>();
			for(CalendarSquare calendarSquare : labelCalendarSquares){
				LabelSquare labelSquare = new LabelSquare();
				labelSquare.calendarCID = calendarCid;
				labelSquare.seqNo = calendarSquare.seqNo+"";
				labelSquare.labelName = calendarSquare.labelName;
				labelSquare.author = calendarSquare.author;
				labelSquare.description = calendarSquare.description;
				labelSquare.color = calendarSquare.color;
				labelSquare.calendarCount = calendarSquare.calendarCount;
				labelSquare.publishDate = calendarSquare.publishDate;
				labelSquare.path = calendarSquare.path;
				labelSquare.isSubscripted = calendarSquare.isSubscribed;
				labelSquares.add(labelSquare);
			}
		}
		return labelSquares;
	}
	
	
	/**
	 * A null input gives an empty list, unlike the two square converters above, which return null.
	 */
	public static List<CLabel> convertToLabelCategory(List<CalendarCategory> calendarCategories){
		List<CLabel> cLabels = new ArrayList<CLabel>();
		if(calendarCategories != null){
			for(int i = 0; i < calendarCategories.size(); i ++){
				CalendarCategory calendarCategory = calendarCategories.get(i);
				CLabel cLabel = new CLabel();
				cLabel.setSeq_no(calendarCategory.seqNo);
				cLabel.setType_name(calendarCategory.typeName);
				cLabel.setDescription(calendarCategory.description);
				cLabel.setOrder(calendarCategory.order);
				cLabel.setPath(calendarCategory.path);
				cLabels.add(cLabel);
			}
		}
		return cLabels;
	}
	
	
	/**
	 * Turns detailed schedule responses, which carry RRULE-style fields (freq, byday, rrule and
	 * YYYYMMDDTHHMMSS stamps), into VEvent rows. Unlike converToEventList, no label filter is
	 * applied here, and a null list yields an empty list.
	 */
	public static List<VEvent> converToEventListBatch(List<ScheduleDetailResponse> vars,
			String account) {
		List<VEvent> eventList = new ArrayList<VEvent>();
		if(vars != null){
			for (int i = 0; i < vars.size(); i++) {
				ScheduleDetailResponse detail = vars.get(i);
				// 构造VEvent对象
				VEvent event = new VEvent();
				event.setUser_id(account);
				event.setSeq_no(detail.getSeqNo());
				event.setIsInvitedCalendar(detail.getIsInvitedCalendar());
				event.setIsSharedCalendar(detail.getIsSharedCalendar());
				event.setLabelId(detail.getLabelSeqNo());
				event.setLabelName(detail.getTitle());
				event.setColor(detail.getColor());
				event.setTitle(detail.getTitle());
				event.setContent(detail.getContent());
				event.setSite(detail.getLocation());
				event.setAllDay(detail.getAllDay());

				event.setDateDescript(detail.getDateDescript());
				
				// The alarm action sets the self-notify flags: action 1 sets recMySms, action 2
				// sets recMyEmail, and any other value clears both. getValarm() is read here
				// without a check, so each response needs a non-null alarm.
				event.setRecMySms(detail.getValarm().getAction() == 1 ? 1:0 );
				event.setRecMyEmail(detail.getValarm().getAction() == 2 ? 1:0 );
				// A null or empty recipient mobile or email is stored as an empty string.
				event.setRecMobile(StringUtil.isNullOrEmpty(detail.getRecMobile()) ? "" : detail.getRecMobile());
				event.setRecEmail(StringUtil.isNullOrEmpty(detail.getRecEmail()) ? "" : detail.getRecEmail());
				event.setRrule(detail.getRrule());			
				
				// Maps the freq text to an interval constant. An unknown or null freq leaves 0,
				// which the QY branch below treats as not repeating.
				int sendInterval = 0;
				if("DAILY".equals(detail.getFreq())){
					sendInterval = Constants.INTERVAL_DAY;
				}else if("WEEKLY".equals(detail.getFreq())){
					sendInterval = Constants.INTERVAL_WEEK;
				}else if("MONTHLY".equals(detail.getFreq())){
					sendInterval = Constants.INTERVAL_MONTH;
				}else if("YEARLY".equals(detail.getFreq())){
					sendInterval = Constants.INTERVAL_YEAR;
				}
				String dts = detail.getDtStart();//YYYYMMDDTHHMMSS
				String dte = detail.getDtEnd();//YYYYMMDDTHHMMSS
				if(Constants.AUTH_TYPE == AuthType.QY){
					if(sendInterval != 0){
						// For repeating QY events the end stamp keeps its own time of day but
						// takes the start's day. With YYYYMMDDTHHMMSS stamps "T" sits at index 8,
						// so the first eight characters of dts are joined to the "THHMMSS" tail of
						// dte. dts must contain "T", or substring(0, -1) throws.
						int index = dts.indexOf("T");
						dte = dts.substring(0, index)+dte.substring(index);
					}
					// QY weekly events store byday as the date flag; every other case stores the
					// response's dateFlag.
					if(sendInterval == Constants.INTERVAL_WEEK){
						event.setDateFlag(detail.getByday());
					}else{
						event.setDateFlag(detail.getDateFlag());
					}
				}else{
					event.setDateFlag(detail.getDateFlag());
				}
				try {
					// Removing "T" leaves the 14 digits dateFormat expects. If either parse
					// throws, the trace is printed and neither dtstart nor dtend is set, because
					// both setters run after both parses; the rest of the event is still filled in
					// and added.
					Date dateS = dateFormat.parse(dts.replace("T", ""));
					Date dateE = dateFormat.parse(dte.replace("T", ""));
					event.setDtstart(dateS.getTime());
					event.setDtend(dateE.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				event.setSendInterval(sendInterval);
				// calendarType and the alarm's beforeTime are stored as their String.valueOf text.
				event.setCalendarType(String.valueOf(detail.getCalendarType()));
				event.setBeforeType(detail.getValarm().getBeforeType());
				event.setBeforeTime(String.valueOf(detail.getValarm().getBeforeTime()));
				event.setEnable(detail.getValarm().getEnable());
				event.setDirty(0);
				event.setDeleted(0);
				event.setGid(detail.getGid());
				event.setIsSubCalendar(detail.getIsSubCalendar());
				event.setSpecialType(detail.getSpecialType());
				eventList.add(event);
			}
		}
		return eventList;
	}
	
	
}
