// Stand-in for the AR plug-in server API (this is not the vendor library): the base class of a
// vendor-form (ARDBC) plug-in. The server calls these for the vendor forms the plug-in offers; a
// plug-in overrides those it supports, and the base refuses the rest.
package com.zaldetra.arsys.pluginsvr.plugins;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.EntryListFieldInfo;
import com.zaldetra.arsys.api.OutputInteger;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.SortInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.VendorForm;

import java.util.List;

/**
 * Holds default bodies for a vendor-form plug-in: initialize, onEvent, terminate, commit and
 * cancel do nothing, while each entry, form, field, BLOB and statistics call throws an ARException
 * built with 2 and 8753 and a message naming that call, so a subclass must override every call it
 * expects to be made.
 */
public abstract class ARDBCPlugin {
	private static ARException unsupported(String call) {
		return new ARException(2, 8753, "The plug-in does not support " + call);
	}

	public void initialize(ARPluginContext context) throws ARException {
	}

	public void onEvent(ARPluginContext context, int eventId) throws ARException {
	}

	public void terminate(ARPluginContext context) throws ARException {
	}

	public void commit(ARPluginContext context, long transid) throws ARException {
	}

	public void cancel(ARPluginContext context, long transid) throws ARException {
	}

	public List<VendorForm> getListForms(ARPluginContext context) throws ARException {
		throw unsupported("getListForms");
	}

	public List<ARVendorField> getMultipleFields(ARPluginContext context, VendorForm form) throws ARException {
		throw unsupported("getMultipleFields");
	}

	public List<Entry> getListEntryWithFields(ARPluginContext context, String tableName, List<ARVendorField> fields,
			long transid, QualifierInfo qual, List<SortInfo> sortList, List<EntryListFieldInfo> fieldList, int startAt,
			int maxReturn, OutputInteger numMatches) throws ARException {
		throw unsupported("getListEntryWithFields");
	}

	public Entry getEntry(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid,
			String entryID, int[] fieldIDs) throws ARException {
		throw unsupported("getEntry");
	}

	public String createEntry(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid,
			Entry newEntry) throws ARException {
		throw unsupported("createEntry");
	}

	public void setEntry(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid,
			String entryID, Entry entry, Timestamp lastModified) throws ARException {
		throw unsupported("setEntry");
	}

	public void deleteEntry(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid,
			String entryID) throws ARException {
		throw unsupported("deleteEntry");
	}

	public AttachmentValue getBLOB(ARPluginContext context, String tableName, List<ARVendorField> fields,
			long transid, String entryID, int fieldID) throws ARException {
		throw unsupported("getBLOB");
	}

	public void setBLOB(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid,
			String entryID, int fieldID, AttachmentValue content) throws ARException {
		throw unsupported("setBLOB");
	}

	public List<StatisticsResultInfo> getEntryStatistics(ARPluginContext context, String tableName,
			List<ARVendorField> fields, long transid, QualifierInfo qual, ArithmeticOrRelationalOperand operand,
			int statistic, int[] fieldIDs) throws ARException {
		throw unsupported("getEntryStatistics");
	}
}
