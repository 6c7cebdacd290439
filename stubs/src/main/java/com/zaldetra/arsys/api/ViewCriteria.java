// Stand-in for the AR client API (this is not the vendor library): what a call that reads View objects retrieves.
package com.zaldetra.arsys.api;

public class ViewCriteria extends ObjectCriteria {
}
