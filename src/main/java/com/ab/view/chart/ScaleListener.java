package com.ab.view.chart;

/**
 * The listener interface for receiving scale events.
 * When the scale event occurs, the implementing
 * object's onScaleListener method is invoked.
 */
public interface ScaleListener {
	/**
	 * Returns an int computed from len; its meaning is set by the implementer.
	 */
	public int onScaleListener(int len);
}
