// Stand-in for the AR client API (this is not the vendor library): one status message.
package com.zaldetra.arsys.api;

import java.io.Serializable;

public class StatusInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int messageType;
	private int messageNum;
	private String messageText = "";

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public String getMessageText() {
		return messageText;
	}
}
