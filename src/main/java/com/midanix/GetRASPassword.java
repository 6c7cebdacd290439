package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.Value;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetRASPassword {
	String server = "", user = "", pass = "";
	int tcpPort = 0;

	public GetRASPassword(String server, String user, String pass, int tcpPort){
		this.server = server;
		this.user = user;
		this.pass = pass;
		this.tcpPort = tcpPort;
	}

	/**
	 * Every failure returns text starting with "ERROR", which Daemon relies on. Null means no
	 * entry carried FIELD_VALUE.
	 */
	public String run() {
		ARServerUser conn = new ARServerUser(user, pass, null, server, tcpPort);
		try {
			conn.login();
		} catch (ARException e) {
			return "ERROR performing login for getRAS function: " + e.getMessage();
		}

		//validate that the specified user has admin privileges
		try {
			// Only an administrator login may read this configuration entry.
			if (! conn.isAdministrator()) {
				conn.logout();
				return "ERROR: Specified user is not an Admin User";
			}
		} catch (ARException e) {
			conn.logout();
			return "ERROR determining if " + user +" is an administrator: "+ e.getMessage();
		}

		QualifierInfo localQual;
		String qualS = "'Configuration Tag' = \"Remedy-App-Service-Password\"";
		try {
			localQual = conn.parseQualification("Configuration ARDBC", qualS);
		} catch (ARException e) {
			conn.logout();
			return "ERROR parsing getRAS qualification: " + e.getMessage();
		}

		int FIELD_TAG = 536870913, FIELD_VALUE = 536870914;
		int[] fields = new int[] {FIELD_TAG, FIELD_VALUE};
		List<Entry> tableEntry;
		try {
			tableEntry = conn.getListEntryObjects("Configuration ARDBC", localQual, 0, 0, null, fields, false, null);
		} catch (ARException e) {
			conn.logout();
			return "ERROR geting getRAS entry: " + e.getMessage();
		}
		conn.logout();

		//return the value field of the first entry that has one
		for (Entry entry : tableEntry) {
			Iterator<Map.Entry<Integer, Value>> iterator = entry.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Value> entryMap = iterator.next();
				int entryKey = entryMap.getKey();
				if (entryKey == FIELD_VALUE) {
					return entryMap.getValue().toString();
				}
			}
		}
		return null;
	}
}
