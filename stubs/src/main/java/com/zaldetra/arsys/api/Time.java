// Stand-in for the AR client API (this is not the vendor library): a time of day in seconds after midnight.
package com.zaldetra.arsys.api;

import java.io.Serializable;

public class Time implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long seconds;

	public Time(long seconds) {
		this.seconds = seconds;
	}

	public long getValue() {
		return seconds;
	}

	@Override
	public String toString() {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
