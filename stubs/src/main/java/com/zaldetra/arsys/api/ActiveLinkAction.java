// Stand-in for the AR client API (this is not the vendor library): an action an active link can hold. In a state file "kind" names the action class.
package com.zaldetra.arsys.api;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "kind")
@JsonSubTypes({ @JsonSubTypes.Type(SetFieldsAction.class), @JsonSubTypes.Type(PushFieldsAction.class),
		@JsonSubTypes.Type(OpenWindowAction.class), @JsonSubTypes.Type(CallGuideAction.class),
		@JsonSubTypes.Type(ServiceAction.class) })
public interface ActiveLinkAction {
}
