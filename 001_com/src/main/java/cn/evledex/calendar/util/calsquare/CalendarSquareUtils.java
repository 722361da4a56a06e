/*
 * Wraps the calendar-square server calls: fetching categories, the calendars of a category, a
 * calendar's schedules and details, searching, and subscribing to or unsubscribing from a label.
 * Each method with a body builds an entity that pairs a parser with an IReceiverListener, attaches
 * a request object, and hands the entity to the CalendarProxy from CalendarSDK; the result arrives
 * later in onReceive. Categories, calendar lists and subscription state are written to local DAOs
 * from DaoManagerFactory before the caller's listener is told. Schedules, details and search
 * results pass straight through. On failure the listener gets the server's code and summary when a
 * response was parsed, otherwise the entity's own code.
 */
package cn.evledex.calendar.util.calsquare;

import android.content.Context;
import android.content.Intent;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.CLabelDao;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.dao.LabelSquareDao;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.CLabel;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.LabelSquare;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.CalendarSquareCalendarEntity;
import cn.evledex.calendar.net.entity.CalendarSquareCategoryEntity;
import cn.evledex.calendar.net.entity.CalendarSquareSearchEntity;
import cn.evledex.calendar.net.entity.CalendarSquareShceduleDetailsEntity;
import cn.evledex.calendar.net.entity.CalendarSquareShceduleEntity;
import cn.evledex.calendar.net.entity.CancelSubscribeLabelEntity;
import cn.evledex.calendar.net.entity.SubscribeLabelEntity;
import cn.evledex.calendar.net.model.request.CalendarDetailRequest;
import cn.evledex.calendar.net.model.request.CalendarSquareCalendarRequest;
import cn.evledex.calendar.net.model.request.CalendarSquareCategoryRequest;
import cn.evledex.calendar.net.model.request.CalendarSquareSearchRequest;
import cn.evledex.calendar.net.model.request.CalendarSquareShceduleRequest;
import cn.evledex.calendar.net.model.request.CancelSubscribeLabelRequest;
import cn.evledex.calendar.net.model.request.SubscribeLabelRequest;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareCalendarResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareCategoryResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareShceduleResponse;
import cn.evledex.calendar.net.model.response.LabelsSearchResponse;
import cn.evledex.calendar.net.model.response.OperateCalendarResponse;
import cn.evledex.calendar.parsers.CalendarDetailParser;
import cn.evledex.calendar.parsers.CalendarSquareCalendarParser;
import cn.evledex.calendar.parsers.CalendarSquareCategoryParser;
import cn.evledex.calendar.parsers.CalendarSquareSearchParser;
import cn.evledex.calendar.parsers.CalendarSquareShceduleParser;
import cn.evledex.calendar.parsers.OperateCalendarParser;
import cn.evledex.calendar.sync.ServiceUtil;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;

import java.util.List;

public class CalendarSquareUtils {
	/**
	 * Log tag used by every EvtLog call in this class.
	 */
	private static final String TAG = "CalendarSquareUtils";

	// TODO 获取 日历id 返回 labelid
	public static final void fetchLabelSearchByCCID(Context context, int calID){
		
	}
	

	/**
	 * Callback for fetchCalendarCategories; the summary passed to onFetchError is null when the
	 * failed request produced no parsed response.
	 */
	public interface ICalendarSquareCategory {
		public void onFetchError(String code, String summary);

		public void onFetchSuccess(CalendarSquareCategoryResponse response);
	}

	/**
	 * Requests the category list with a parameterless request; on success the local CLabel table
	 * is replaced by the converted categories before onFetchSuccess gets the response.
	 */
	public static final void fetchCalendarCategories(Context context,
			final ICalendarSquareCategory calendarSquareCategory) {
		Parser parser = new CalendarSquareCategoryParser();
		CalendarSquareCategoryEntity entity = new CalendarSquareCategoryEntity(
				context, parser, new IReceiverListener() {

					@Override
					public void onReceive(AEntity receivedEntity) {
						CalendarSquareCategoryEntity mEntity = (CalendarSquareCategoryEntity) receivedEntity;
						CalendarSquareCategoryResponse response = (CalendarSquareCategoryResponse) mEntity.mType;
						// Logged before the success check, so the raw data of failed requests is
						// logged too.
						EvtLog.i(TAG, receivedEntity.receiveData);
						if (mEntity.success) {
							// A successful request whose parser yielded no response object calls
							// neither callback.
							if (mEntity.mType != null) {
								EvtLog.i(TAG, "request events end.");
								try {
									List<CLabel> list = ServiceUtil
											.convertToLabelCategory(response.calendarCategories);

									CLabelDao mCLabelDao = DaoManagerFactory
											.getDaoManager()
											.getDataHelper(CLabelDao.class,
													CLabel.class);

									// Clearing the table before the insert makes the cache hold
									// only the latest server list, so categories dropped on the
									// server disappear locally.
									mCLabelDao.deleteAll();

									mCLabelDao.batchInsert(list);

									// Reached only after conversion and both DAO writes succeed;
									// an exception in any of them is logged in the catch below,
									// and the listener hears nothing.
									calendarSquareCategory.onFetchSuccess(response);
								} catch (Exception e) {
									EvtLog.e(TAG, e);
								}
								
							}

						} else {
							// Prefers the server's code and summary; when parsing gave no
							// response, falls back to the entity code with a null summary.
							if (response != null) {
								calendarSquareCategory.onFetchError(
										response.code, response.summary);
							} else {
								calendarSquareCategory.onFetchError(mEntity.code,
										null);
							}
						}
					}
				});
		entity.setRequestObj(new CalendarSquareCategoryRequest());
		CalendarProxy proxy = CalendarSDK.getInstance(context)
				.getCalendarProxy();
		proxy.sendRequest(entity);
	}
	
	
	public interface ICalendarSquareCalendar {
		public void onFetchError(String code, String summary);

		public void onFetchSuccess(CalendarSquareCalendarResponse response);
	}

	/**
	 * 根据日历类型获取日历广场列表
	 * 
	 * **/

	public static final void fetchCalendarListByCategory(Context context,
			final ICalendarSquareCalendar calendarSquareCalendar, 
			final int categorySeqNo,
			int pageSize, int pageIndex) {
		// Fetches one page of calendars for a category, caches it as LabelSquare rows keyed by the
		// category, and hands the caller the converted list instead of the raw one.
		Parser parser = new CalendarSquareCalendarParser();
		CalendarSquareCalendarEntity entity = new CalendarSquareCalendarEntity(
				context, parser, new IReceiverListener() {

					@Override
					public void onReceive(AEntity receivedEntity) {
						CalendarSquareCalendarEntity mEntity = (CalendarSquareCalendarEntity) receivedEntity;
						CalendarSquareCalendarResponse response = (CalendarSquareCalendarResponse) mEntity.mType;
						if (mEntity.success) {
							if (mEntity.mType != null) {
								EvtLog.i(TAG, "request events end.");
								try {
									// The converted rows carry categorySeqNo, which is what lets
									// deleteByCID below remove one category's rows without
									// touching the others.
									List<LabelSquare> labelSquares = ServiceUtil
											.convertCalendarSquareToLabelSquare(response.calendarSquares, categorySeqNo);

									EvtLog.i(TAG,
											"labelSquares::"
													+ labelSquares.toString());

									LabelSquareDao labelSquareDao = DaoManagerFactory
											.getDaoManager()
											.getDataHelper(
													LabelSquareDao.class,
													LabelSquare.class);
									// Only this category's cached rows are removed, so refreshing
									// category 3 leaves the rows for category 5 in place; since
									// the rows are replaced by the page just received, fetching
									// page 2 leaves only page 2 cached for that category.
									labelSquareDao.deleteByCID(categorySeqNo);
									labelSquareDao.batchInsert(labelSquares);

									// The listener reads the converted list from labelSquares, the
									// same list that was just inserted.
									response.labelSquares = labelSquares;

									// The raw server list is emptied after conversion, so the
									// response carries only the converted form; the null check
									// covers a response without calendars.
									if (response.calendarSquares != null) {
										response.calendarSquares.clear();
									}
									
									// Echoes the requested category back so a caller with several
									// requests in flight can tell which category answered.
									response.categorySeqNo = categorySeqNo;

									calendarSquareCalendar.onFetchSuccess(response);
								} catch (Exception e) {
									EvtLog.e(TAG, e);
								}
							}

						} else {
							if (response != null) {
								calendarSquareCalendar.onFetchError(response.code,
										response.summary);
							} else {
								calendarSquareCalendar.onFetchError(mEntity.code,
										null);
							}
						}
					}
				});
		// Paging is left to the caller; no page position is kept here.
		entity.setRequestObj(new CalendarSquareCalendarRequest(categorySeqNo, pageSize, pageIndex));
		CalendarProxy proxy = CalendarSDK.getInstance(context)
				.getCalendarProxy();
		proxy.sendRequest(entity);
	}

	/**
	 * Callback for fetchShceduleByCalendarId; the summary is null when no response was parsed.
	 */
	public interface ICalendarSquareShcedule {
		public void onFetchError(String code, String summary);

		public void onFetchSuccess(CalendarSquareShceduleResponse response);
	}
	/**
	 * 根据日历获取日程列表
	 *
	 */

	public static void fetchShceduleByCalendarId(Context context, final ICalendarSquareShcedule mICalendarSquareShcedule,
			int labelId,int pageSize, int pageIndex) {
		// Nothing is cached for schedules; the parsed response goes to the listener unchanged.
		Parser parser = new CalendarSquareShceduleParser();
		CalendarSquareShceduleEntity entity = new CalendarSquareShceduleEntity(context, parser, new IReceiverListener() {
			@Override
			public void onReceive(AEntity receivedEntity) {

				CalendarSquareShceduleEntity mEntity = (CalendarSquareShceduleEntity) receivedEntity;
				CalendarSquareShceduleResponse response = (CalendarSquareShceduleResponse) mEntity.mType;
				if (mEntity.success) {
					if (mEntity.mType != null) {
						EvtLog.i(TAG, "request events end.");
						try {
							// The try wraps only the caller's callback, so an exception thrown
							// inside onFetchSuccess is logged here and does not propagate.
							mICalendarSquareShcedule.onFetchSuccess(response);
						} catch (Exception e) {
							EvtLog.e(TAG, e);
						}
					}
				} else {
					if (response != null) {
						mICalendarSquareShcedule.onFetchError(response.code, response.summary);

					} else {
						mICalendarSquareShcedule.onFetchError(mEntity.code, null);
					}
				}
			}
		});
		entity.setRequestObj(new CalendarSquareShceduleRequest(labelId,pageIndex,pageSize));
		CalendarProxy proxy = CalendarSDK.getInstance(context).getCalendarProxy();
		proxy.sendRequest(entity);
	}
	
	/**
	 * Callback for fetchShceduleDetailsByCalendarId, delivering the parsed CalendarDetailResponse.
	 */
	public interface ICalendarSquareShcedules {
		public void onFetchError(String code, String summary);

		public void onFetchSuccess(CalendarDetailResponse response);
	}
	
	/**
	 * 获取日历详情
	 *
	 */

	public static void fetchShceduleDetailsByCalendarId(Context context, String uuid,final ICalendarSquareShcedules mICalendarSquareShcedules) {
		// Pass-through like the schedule fetch: no local writes, and a failure without a parsed
		// response reports a null summary.
		Parser parser = new CalendarDetailParser();
		CalendarSquareShceduleDetailsEntity entity = new CalendarSquareShceduleDetailsEntity(context, parser, new IReceiverListener() {
			@Override
			public void onReceive(AEntity receivedEntity) {

				CalendarSquareShceduleDetailsEntity mEntity = (CalendarSquareShceduleDetailsEntity) receivedEntity;
				CalendarDetailResponse response = (CalendarDetailResponse) mEntity.mType;
				if (mEntity.success) {
					if (mEntity.mType != null) {
						EvtLog.i(TAG, "request events end.");
						try {
							mICalendarSquareShcedules.onFetchSuccess(response);
						} catch (Exception e) {
							EvtLog.e(TAG, e);
						}
					}
				} else {
					if (response != null) {
						mICalendarSquareShcedules.onFetchError(response.code, response.summary);

					} else {
						mICalendarSquareShcedules.onFetchError(mEntity.code, null);
					}
				}
			}
		});
		// The calendar is identified by the uuid the caller passes in.
		entity.setRequestObj(new CalendarDetailRequest(uuid,""));
		CalendarProxy proxy = CalendarSDK.getInstance(context).getCalendarProxy();
		proxy.sendRequest(entity);
	}
	
	/**
	 * 搜索
	 * **/
	
	public interface ICalendarSquareSearchListener {
		/**
		 * The summary is the server's summary, or the entity's errorMsg when no response was
		 * parsed.
		 */
		public void onFetchError(String code, String summary);

		public void onFetchSuccess(LabelsSearchResponse response);
	}

	/**
	 * Searches by the given text and passes the parsed result straight to the listener; unlike the
	 * fetch methods, a failure without a parsed response reports the entity's errorMsg rather than
	 * null.
	 */
	public static void searchCaleandar(Context context,String mContent,final ICalendarSquareSearchListener squareSearchListener) {
		
		Parser parser = new CalendarSquareSearchParser();
		CalendarSquareSearchEntity entity = new CalendarSquareSearchEntity(context, parser, new IReceiverListener() {
			@Override
			public void onReceive(AEntity receivedEntity) {

				CalendarSquareSearchEntity mEntity = (CalendarSquareSearchEntity) receivedEntity;
				LabelsSearchResponse response = (LabelsSearchResponse) mEntity.mType;
				if (mEntity.success) {
					if (mEntity.mType != null) {
						EvtLog.i(TAG, "request events end.");
						try {
							squareSearchListener.onFetchSuccess(response);
						} catch (Exception e) {
							EvtLog.e(TAG, e);
						}
					}
				} else {
					if (response != null) {
						squareSearchListener.onFetchError(response.code, response.summary);

					} else {
						squareSearchListener.onFetchError(mEntity.code, mEntity.errorMsg);
					}
				}
			}
		});
		// The search text is sent as given; no trimming or empty check happens here.
		entity.setRequestObj(new CalendarSquareSearchRequest(mContent));
		CalendarProxy proxy = CalendarSDK.getInstance(context).getCalendarProxy();
		proxy.sendRequest(entity);
		
	}
	
	/**
	 * 订阅
	 * **/
	public interface ICalendarSquareSubscribeListener {
		
		/**
		 * Both callbacks echo the labelId, so one listener can serve subscriptions to several
		 * labels.
		 */
		public void onSuccess(String labelId);
		
		public void onFail(String labelId,String errorCode, String errorMsg);
		
	}
	
	/**
	 * labelColor goes only into the request; nothing here stores it locally.
	 */
	public static void subscribeLabel(final Context context,final String labelId,String labelColor,final ICalendarSquareSubscribeListener calendarSquareSubscribeListener){
		SubscribeLabelEntity entity = new SubscribeLabelEntity(context, new OperateCalendarParser(), new IReceiverListener() {
			
			@Override
			public void onReceive(AEntity receivedEntity) {
				
				SubscribeLabelEntity mEntity = (SubscribeLabelEntity)receivedEntity;
				OperateCalendarResponse response = (OperateCalendarResponse) mEntity.mType;
				if (mEntity.success) {
					if (mEntity.mType != null) {
						EvtLog.i(TAG, "request events end.");
						try {
							
							LabelSquareDao labelSquareDao = DaoManagerFactory
									.getDaoManager()
									.getDataHelper(
											LabelSquareDao.class,
											LabelSquare.class);
								// Marks the cached square entry as subscribed with status 1;
								// unsubscribing writes 0 for the same label.
								labelSquareDao.updateSubscribeStatus(labelId, 1);
									
								// The cache is updated before the listener runs, so a listener
								// that reloads LabelSquare data already sees the new status.
								calendarSquareSubscribeListener.onSuccess(labelId);
							
								// Sits in the same try as the callback, so an exception thrown by
								// onSuccess skips this ACTION_ALARM broadcast.
								context.sendBroadcast(new Intent(Constants.ACTION_ALARM));
						} catch (Exception e) {
							EvtLog.e(TAG, e);
						}
					}
				} else {
					if (response != null) {
						calendarSquareSubscribeListener.onFail(labelId,response.code, response.summary);

					} else {
						calendarSquareSubscribeListener.onFail(labelId,mEntity.code, mEntity.errorMsg);
					}
				}
				
			}
		});
		
		entity.setRequestObj(new SubscribeLabelRequest(labelId, labelColor));
		CalendarProxy proxy = CalendarSDK.getInstance(context).getCalendarProxy();
		proxy.sendRequest(entity);
		
	}
	
	/**
	 * Callback for disSubscribeLabel; the error summary is the server's summary, or the entity's
	 * errorMsg when no response was parsed.
	 */
	public interface ICalendarSquareDisSbuscribeListener {
		
		public void onSuccess(String labelId);
		
		public void onFail(String labelId,String errorCode, String errorMsg);
		
	}
	
	
	/**
	 * On success, resets the cached subscription status, tells the listener, then removes the
	 * label's local record and all its cached events.
	 */
	public static void disSubscribeLabel(final Context context,final String labelID, final ICalendarSquareDisSbuscribeListener calendarSquareDisSbuscribeListener){
		CancelSubscribeLabelEntity entity = new CancelSubscribeLabelEntity(context, new OperateCalendarParser(), new IReceiverListener() {
			
			@Override
			public void onReceive(AEntity receivedEntity) {
				CancelSubscribeLabelEntity mEntity = (CancelSubscribeLabelEntity)receivedEntity;
				OperateCalendarResponse response = (OperateCalendarResponse) mEntity.mType;
				if (mEntity.success) {
					if (mEntity.mType != null) {
						EvtLog.i(TAG, "request events end.");
						try {
							
							LabelSquareDao labelSquareDao = DaoManagerFactory
									.getDaoManager()
									.getDataHelper(
											LabelSquareDao.class,
											LabelSquare.class);
							
							// Writing 0 reverses the status that subscribeLabel sets to 1.
							labelSquareDao.updateSubscribeStatus(labelID, 0);
								
							// The listener is told before the local Label record and events are
							// removed; if it throws, the catch below is reached and both deletions
							// are skipped.
							calendarSquareDisSbuscribeListener.onSuccess(labelID);
								
							LabelDao mLabelDao = DaoManagerFactory.getDaoManager()
									.getDataHelper(LabelDao.class, Label.class);
							
							// Removes the local Label record for this id so the calendar no longer
							// lists the label.
							mLabelDao.deleteLabelRecordById(labelID);
							
							VEventDao mVEventDao = DaoManagerFactory.getDaoManager()
									.getDataHelper(VEventDao.class, VEvent.class);
							
							// Removes every cached event of the label, matched on the label_id
							// column.
							mVEventDao.delete("label_id=?", new String[] { labelID });
						} catch (Exception e) {
							EvtLog.e(TAG, e);
						}
					}
				} else {
					if (response != null) {
						calendarSquareDisSbuscribeListener.onFail(labelID,response.code, response.summary);
						
					} else {
						calendarSquareDisSbuscribeListener.onFail(labelID,mEntity.code, mEntity.errorMsg);
					}
				}
				
			}
		});
		
		// Only the label id goes to the server; the local cleanup above runs only after a
		// successful reply.
		entity.setRequestObj(new CancelSubscribeLabelRequest(labelID));
		CalendarProxy proxy = CalendarSDK.getInstance(context).getCalendarProxy();
		proxy.sendRequest(entity);
		
	}
}
