// Stand-in for the AR client API (this is not the vendor library): an error the server reports,
// as a list of status messages.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class ARException extends Exception {
	private static final long serialVersionUID = 1L;
	private final List<StatusInfo> statusList;

	public ARException(List<StatusInfo> statusList) {
		this.statusList = statusList;
	}

	public ARException(int messageType, int messageNum, String messageText) {
		StatusInfo si = new StatusInfo();
		si.setMessageType(messageType);
		si.setMessageNum(messageNum);
		si.setMessageText(messageText);
		statusList = new ArrayList<StatusInfo>();
		statusList.add(si);
	}

	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		for (StatusInfo si : statusList) {
			if (sb.length() > 0)
				sb.append("; ");
			sb.append("ERROR (").append(si.getMessageNum()).append("): ").append(si.getMessageText());
		}
		return sb.toString();
	}
}
