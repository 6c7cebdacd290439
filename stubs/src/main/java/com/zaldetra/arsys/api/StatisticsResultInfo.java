// Stand-in for the AR client API (this is not the vendor library): one result of an entry statistics call.
package com.zaldetra.arsys.api;

public class StatisticsResultInfo {
}
