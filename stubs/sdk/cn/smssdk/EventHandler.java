/*
 * Stand-in for the outside SMS verification SDK, which no registry serves. It replaces the SDK's
 * event callback; SMSSDK calls it on a background thread.
 */
package cn.smssdk;

public abstract class EventHandler {

	/** result is SMSSDK.RESULT_COMPLETE on success, else SMSSDK.RESULT_ERROR with a Throwable as data. */
	public abstract void afterEvent(int event, int result, Object data);
}
