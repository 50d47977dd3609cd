/*
 * A volatile stop flag that any thread may set, and that download and copy loops poll.
 */
package com.android.utils;

/**
 * Asks a running download to stop.
 */
public class Canceller {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCanclled() {
		return cancelled;
	}
}
