/*
 * Supplies millisecond durations, each chosen by fastMode. The connect, read, write, socket and
 * request timeouts go through adjustTimeout, which passes the base value and scale to as.a and
 * raises the result to at least 2000. The others are fixed constants.
 */
package com.umeng.message.proguard;

/**
 * 超时配置
 */
class TimeoutConfig {

	private String scale;

	private boolean fastMode = false;

	TimeoutConfig(boolean isFast, String scale) {
		this.fastMode = isFast;
		this.scale = scale;
	}

	/**
	 * 快速模式为40s，否则为5分钟
	 */
	long getSessionTimeout() {
		return fastMode ? 40 * 1000 : 5 * 60 * 1000;
	}

	long getHeartbeatTimeout() {
		// Heartbeat is 20000 ms in fast mode and 120000 ms otherwise.
		return fastMode ? 20 * 1000 : 2 * 60 * 1000;
	}

	/**
	 * 重试间隔
	 */
	long getRetryDelay() {
		return fastMode ? 1000 : 2000;
	}

	long getConnectTimeout() {
		return fastMode ? adjustTimeout(5000) : adjustTimeout(10 * 1000);
	}

	long getReadTimeout() {
		return fastMode ? adjustTimeout(2000) : adjustTimeout(5 * 1000);
	}

	long getWriteTimeout() {
		return fastMode ? adjustTimeout(2000) : adjustTimeout(5 * 1000);
	}

	long getSocketTimeout() {
		return fastMode ? adjustTimeout(5000) : adjustTimeout(20 * 1000);
	}

	long getRequestTimeout() {
		return fastMode ? adjustTimeout(5000) : adjustTimeout(15 * 1000);
	}

	/**
	 * Example: the normal read timeout passes 5000; if as.a returns 1500 the result is 2000, and
	 * if it returns 8000 it stays 8000.
	 */
	long adjustTimeout(long originTimeout) {
		long correctedTimeout = as.a(originTimeout, scale);
		// Note:最小timeout限制为2s
		return correctedTimeout > 2000 ? correctedTimeout : 2000;
	}

	public long getAckTimeout() {
		return fastMode ? 5 * 1000 : 40 * 1000;
	}

	long getPollInterval() {
		return fastMode ? 5 * 1000 : 10 * 1000;
	}

	long getReconnectDelay() {
		return fastMode ? 5 * 1000 : 10 * 1000;
	}
	
	long getIdleTimeout() {
		return fastMode ? 10 * 60 * 1000 : 30 * 60 * 1000;
	}

	long getWakeInterval() {
		return fastMode ? 10 * 1000 : 1 * 60 * 1000;
	}

}
