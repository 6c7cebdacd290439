// Stand-in for the AR client API (this is not the vendor library): the limits of a field, by data type. In a state file "kind" names the limit class.
package com.zaldetra.arsys.api;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "kind")
@JsonSubTypes({ @JsonSubTypes.Type(CharacterFieldLimit.class), @JsonSubTypes.Type(DiaryFieldLimit.class),
		@JsonSubTypes.Type(AttachmentFieldLimit.class), @JsonSubTypes.Type(IntegerFieldLimit.class),
		@JsonSubTypes.Type(RealFieldLimit.class), @JsonSubTypes.Type(DecimalFieldLimit.class),
		@JsonSubTypes.Type(SelectionFieldLimit.class), @JsonSubTypes.Type(DateTimeFieldLimit.class),
		@JsonSubTypes.Type(TableFieldLimit.class), @JsonSubTypes.Type(ColumnFieldLimit.class) })
public abstract class FieldLimit implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract int getDataType();
}
