/*
 * Holds one planned escalation run, made of an escalation name, a pool number and a run time. Runs
 * are compared as values on those three fields, with the time taken in epoch milliseconds so that
 * two Calendar objects for the same instant match. equals and hashCode agree on this, which lets
 * list lookups drop duplicate runs. executionOrder sorts runs by time, then pool, then name.
 */
package com.midanix;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Objects;

public class APLEsc {
	private String name;
	private int pool;
	private Calendar time;

	APLEsc(String name, int pool, Calendar time) {
		this.name = name;
		this.pool = pool;
		this.time = time;
	}

	public String getName() {
		return name;
	}
	public int getPool() {
		return pool;
	}
	public Calendar getTime() {
		return time;
	}

	// adding Equals operator
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof APLEsc)) {
            return false;
        }
        APLEsc esc = (APLEsc) o;
        if (esc.getName().equals(this.name) && esc.getPool() == this.pool && esc.getTime().getTimeInMillis() == this.time.getTimeInMillis())
        	return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Hashes the millisecond value rather than the Calendar itself, so two runs that equals
        // treats as equal also get the same hash.
        return Objects.hash(name, pool, time.getTimeInMillis());
    }
    
  //Define ordering as according to time, then pool and name
    public static Comparator<APLEsc> executionOrder = new Comparator<APLEsc>() {
		@Override
		public int compare(APLEsc o1, APLEsc o2) {
			int order = Long.compare(o1.time.getTimeInMillis(), o2.time.getTimeInMillis());
			if (order == 0)
				order = Integer.compare(o1.pool, o2.pool);
			return order != 0 ? order : o1.name.compareTo(o2.name);
		}
	};
}
