package com.ab.view.chart;

/**
 * The listener interface for receiving outPanLimit events.
 * When the outPanLimit event occurs, the implementing
 * object's handleOutPanLimit method is invoked.
 */
public interface OutPanLimitListener {
	/**
	 * Called with the event type and an axis position; the meaning of type is set by the caller.
	 */
	public void handleOutPanLimit(int type,double axisPos);
}
