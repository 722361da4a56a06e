package cn.evledex.calendar.sync;

/**
 * One sync of an account: its labels from the server, then its events both ways.
 */
public class SyncJob {

	private final String mAccount;

	public SyncJob(String account) {
		mAccount = account;
	}

	public String getAccount() {
		return mAccount;
	}

	void run(SyncService service) {
		CalendarIf calendarIf = new CalendarIf(service, this);
		calendarIf.setCredentials(mAccount);
		calendarIf.doSyncLebel();
		calendarIf.doSyncCalendar();
	}
}
