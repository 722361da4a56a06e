package cn.evledex.calendar.net.model.request;

/**
 * Asks for the account's calendars (labels).
 */
public class LabelsRequest extends BaseRequest {
}
