// Stand-in for the AR client API (this is not the vendor library): an attachment's name and content.
package com.zaldetra.arsys.api;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;

public class AttachmentValue implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name = "";
	private String filePath;
	private byte[] content;
	private long originalSize;

	public AttachmentValue() {
	}

	public AttachmentValue(byte[] content) {
		setValue(content);
	}

	/** Reads the file at once, so it may be deleted right after. */
	public AttachmentValue(String filePath) throws IOException {
		this(new File(filePath).getName(), filePath);
	}

	public AttachmentValue(String name, String filePath) throws IOException {
		this.name = name;
		this.filePath = filePath;
		setValue(Files.readAllBytes(new File(filePath).toPath()));
	}

	public byte[] getContent() {
		return content;
	}

	public void setValue(byte[] content) {
		this.content = content;
		this.originalSize = content == null ? 0 : content.length;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The file (or, for a plug-in's value, the URL) that holds the content; the name when none was set. */
	public String getValueFileName() {
		return filePath != null ? filePath : name;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getOriginalSize() {
		return originalSize;
	}

	public void setOriginalSize(long originalSize) {
		this.originalSize = originalSize;
	}

	@Override
	public String toString() {
		return name;
	}
}
