// Stand-in for the AR client API (this is not the vendor library): an escalation that runs at set times: week days (0 Sunday), month days (0 the first;
// with 31 set, the month-day mask gives the days instead), hours and the minute.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class EscalationTime extends EscalationTimeCriteria {
	private List<Integer> weekDays = new ArrayList<Integer>();
	private List<Integer> monthDays = new ArrayList<Integer>();
	private List<Integer> hours = new ArrayList<Integer>();
	private int minute;
	private int monthDayMask;

	private static BitSet bits(List<Integer> list) {
		BitSet bits = new BitSet();
		for (int i : list)
			bits.set(i);
		return bits;
	}

	public BitSet getWeekDays() {
		return bits(weekDays);
	}

	public BitSet getMonthDays() {
		return bits(monthDays);
	}

	public BitSet getHours() {
		return bits(hours);
	}

	public int getMinute() {
		return minute;
	}

	public int getMonthDayMask() {
		return monthDayMask;
	}
}
