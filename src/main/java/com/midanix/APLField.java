package com.midanix;

/**
 * One field definition. Strings default to "" and flags to false, so getters return null only if a
 * setter was given null.
 */
public class APLField {
	private String fieldName = "";
	private String type = "";
	private String attFileName = "";
	private String attURL = ""; 
	private String attSize = "";
	private String attBytes = "";
	private boolean bypassEncoding = false;
	private boolean localElement = false;
	
	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}
	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the attFileName
	 */
	public String getAttFileName() {
		return attFileName;
	}
	/**
	 * @param attFileName the attFileName to set
	 */
	public void setAttFileName(String attFileName) {
		this.attFileName = attFileName;
	}
	/**
	 * @return the attURL
	 */
	public String getAttURL() {
		return attURL;
	}
	/**
	 * @param attURL the attURL to set
	 */
	public void setAttURL(String attURL) {
		this.attURL = attURL;
	}
	/**
	 * @return the attSize
	 */
	public String getAttSize() {
		return attSize;
	}
	/**
	 * @param attSize the attSize to set
	 */
	public void setAttSize(String attSize) {
		this.attSize = attSize;
	}
	/**
	 * @return the bypassEncoding
	 */
	public boolean bypassEncoding() {
		return bypassEncoding;
	}
	/**
	 * @param bypassEncoding the bypassEncoding to set
	 */
	public void setBypassEncoding(String bypassEncoding) {
		// Any non-empty string turns the flag on, including "false" or "0". Null or empty leaves
		// it unchanged, so once set it never goes back to false.
		if (bypassEncoding != null && !bypassEncoding.isEmpty()) {
			this.bypassEncoding = true;
		}
	}
	/**
	 * @return the localElement
	 */
	public boolean isLocalElement() {
		return localElement;
	}
	/**
	 * @param localElement the localElement to set
	 */
	public void setLocalElement(String localElement) {
		// Same rule as setBypassEncoding: any non-empty text sets the flag, and it can never be
		// cleared.
		if (localElement != null && !localElement.isEmpty()) {
			this.localElement = true;
		}
	}
	/**
	 * @return the attBytes
	 */
	public String getAttBytes() {
		return attBytes;
	}
	/**
	 * @param attBytes the attBytes to set
	 */
	public void setAttBytes(String attBytes) {
		this.attBytes = attBytes;
	}	
}
