// Stand-in for the AR client API (this is not the vendor library): a date/time in seconds since the epoch.
package com.zaldetra.arsys.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Date;

public class Timestamp implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long seconds;

	public Timestamp() {
		this(0L);
	}

	@JsonCreator
	public Timestamp(long seconds) {
		this.seconds = seconds;
	}

	public Timestamp(Date date) {
		this(date.getTime() / 1000);
	}

	static Timestamp now() {
		return new Timestamp(System.currentTimeMillis() / 1000);
	}

	@JsonValue
	public long getValue() {
		return seconds;
	}

	public Date toDate() {
		return new Date(seconds * 1000);
	}

	@Override
	public String toString() {
		return Long.toString(seconds);
	}
}
