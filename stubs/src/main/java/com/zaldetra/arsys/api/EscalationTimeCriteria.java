// Stand-in for the AR client API (this is not the vendor library): when an escalation runs. In a state file "kind" is EscalationTime or EscalationInterval.
package com.zaldetra.arsys.api;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "kind")
@JsonSubTypes({ @JsonSubTypes.Type(EscalationTime.class), @JsonSubTypes.Type(EscalationInterval.class) })
public abstract class EscalationTimeCriteria {
}
