// Stand-in for the AR client API (this is not the vendor library): a form (schema). Form type 1 regular, 2 join, 3 view, 5 vendor
// (a plug-in's table, which names the form's fields' ids to the plug-in server).
// Its fields, views and entries live with it in the state file; callers get a copy without entries.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class Form {
	private String name;
	private int formType = 1;
	private ObjectPropertyMap properties = new ObjectPropertyMap();
	private AuditInfo auditInfo = new AuditInfo();
	private ArchiveInfo archiveInfo = new ArchiveInfo();
	/** A vendor form's plug-in name and its table there. */
	private String vendorName, tableName;
	List<Field> fields = new ArrayList<Field>();
	List<View> views = new ArrayList<View>();
	List<Entry> entries = new ArrayList<Entry>();

	public String getName() {
		return name;
	}

	public int getFormType() {
		return formType;
	}

	public ObjectPropertyMap getProperties() {
		return properties;
	}

	public AuditInfo getAuditInfo() {
		return auditInfo;
	}

	public ArchiveInfo getArchiveInfo() {
		return archiveInfo;
	}

	public String getVendorName() {
		return vendorName;
	}

	public String getTableName() {
		return tableName;
	}

	Field field(int fieldId) {
		for (Field f : fields)
			if (f.getFieldID() == fieldId)
				return f;
		return null;
	}
}
