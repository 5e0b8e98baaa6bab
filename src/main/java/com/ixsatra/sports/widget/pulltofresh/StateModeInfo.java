/*
 * Groups the two enums that drive the pull state machine.
 */
package com.ixsatra.sports.widget.pulltofresh;

/**
 * The directions a PullToRefreshBase may be pulled in, and the states of a pull.
 */
public class StateModeInfo {

	public enum Mode {
		DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

		/**
		 * BOTH allows either direction, and DISABLED allows none because it equals neither pull
		 * direction.
		 */
		boolean allows(Mode direction) {
			return this == BOTH || this == direction;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}
}
