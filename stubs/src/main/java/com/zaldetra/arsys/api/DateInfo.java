// Stand-in for the AR client API (this is not the vendor library): a calendar date.
package com.zaldetra.arsys.api;

import java.io.Serializable;
import java.time.LocalDate;

public class DateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int year, month, day;

	public DateInfo(int year, int month, int day) {
		LocalDate.of(year, month, day); // rejects a date that does not exist
		this.year = year;
		this.month = month;
		this.day = day;
	}

	static DateInfo parse(String isoDate) {
		LocalDate d = LocalDate.parse(isoDate);
		return new DateInfo(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
	}

	@Override
	public String toString() {
		return LocalDate.of(year, month, day).toString();
	}
}
