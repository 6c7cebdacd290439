// Stand-in for the AR client API (this is not the vendor library): what a call that reads Container objects retrieves.
package com.zaldetra.arsys.api;

public class ContainerCriteria extends ObjectCriteria {
}
