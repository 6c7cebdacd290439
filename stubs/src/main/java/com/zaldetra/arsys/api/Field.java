// Stand-in for the AR client API (this is not the vendor library): one field of a form. In a state file "kind" names a field subclass
// (SelectionField, TableField, ColumnField, AttachmentField); a plain data, trim or control field
// needs none. Field type 1 data, 2 trim, 4 control, 32 table, 64 column, 128 attachment.
package com.zaldetra.arsys.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "kind", defaultImpl = Field.class)
@JsonSubTypes({ @JsonSubTypes.Type(Field.class), @JsonSubTypes.Type(SelectionField.class),
		@JsonSubTypes.Type(TableField.class), @JsonSubTypes.Type(ColumnField.class),
		@JsonSubTypes.Type(AttachmentField.class) })
public class Field implements Serializable {
	private static final long serialVersionUID = 1L;
	private int fieldID;
	private String name;
	@JsonIgnore
	private String form;
	private int dataType;
	private int fieldType = 1;
	private int fieldOption = 2;
	private Value defaultValue;
	private FieldLimit fieldLimit;
	private DisplayInstanceMap displayInstance = new DisplayInstanceMap();
	private ObjectPropertyMap objectProperty;
	private List<PermissionInfo> permissions = new ArrayList<PermissionInfo>();
	private transient FieldCriteria changeFlags;

	public int getFieldID() {
		return fieldID;
	}

	public String getName() {
		return name;
	}

	public String getForm() {
		return form;
	}

	void setForm(String form) {
		this.form = form;
	}

	public int getDataType() {
		return dataType;
	}

	public int getFieldType() {
		return fieldType;
	}

	public int getFieldOption() {
		return fieldOption;
	}

	public Value getDefaultValue() {
		return defaultValue == null ? new Value() : defaultValue;
	}

	public FieldLimit getFieldLimit() {
		return fieldLimit;
	}

	public void setFieldLimit(FieldLimit fieldLimit) {
		this.fieldLimit = fieldLimit;
	}

	public DisplayInstanceMap getDisplayInstance() {
		return displayInstance;
	}

	public ObjectPropertyMap getObjectProperty() {
		return objectProperty;
	}

	public void setObjectProperty(ObjectPropertyMap objectProperty) {
		this.objectProperty = objectProperty;
	}

	public List<PermissionInfo> getPermissions() {
		return permissions;
	}

	/** Marks which properties a later setField sends; the stand-in stores the whole field. */
	public void setChangeFlags(FieldCriteria changeFlags) {
		this.changeFlags = changeFlags;
	}
}
