/*
 * Plain holder with public fields and no checks; unset fields stay 0 or null.
 */
package smart.cleaner.booster.custom.ui;

/**
 * One feedback entry as the feedback screen fills it in and UploadTask sends it.
 */
public class FeedbackData {
	public int type;
	public int subType;
	public int thirdType;
	public String message;
	public String contact;
}
