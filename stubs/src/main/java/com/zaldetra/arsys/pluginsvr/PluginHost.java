// Stand-in for the AR plug-in server (this is not the vendor product): loads one plug-in, initializes
// it, makes the one call its command line names, prints what comes back, waits for any thread the
// plug-in started, and terminates it.
//
//   java ... com.zaldetra.arsys.pluginsvr.PluginHost <plug-in class> <config file> <user> <call...>
//
// A filter API plug-in's call is its arguments, each a character value; "@<file>" is an attachment
// value holding that file. A vendor-form (ARDBC) plug-in's call is one operation:
//   getListForms | getMultipleFields <table> | getListEntryWithFields <table> [qualification]
//   getEntry <table> <id> | createEntry <table> <field>=<value>... | setEntry <table> <id> <field>=<value>...
//   deleteEntry <table> <id> | getBLOB <table> <id> <field> | setBLOB <table> <id> <field> @<file>
// A vendor form (form type 5) for the plug-in's table on the AR server that the AR configuration
// entry Server-Name names gives each vendor field of its fields' names that field's id; the host
// gives the other vendor fields without an id the ids from 536870913, or past that form's highest id,
// onwards, in their order. A vendor operation runs as the transaction numbered by the current second,
// and a list asks for every entry; empty values are not printed. AR configuration entries come from
// ar.conf in the servers folder, or the file -Dar.conf names.
package com.zaldetra.arsys.pluginsvr;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.EntryListFieldInfo;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Form;
import com.zaldetra.arsys.api.OutputInteger;
import com.zaldetra.arsys.api.Qualifications;
import com.zaldetra.arsys.api.ServerState;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.api.VendorForm;
import com.zaldetra.arsys.pluginsvr.plugins.ARDBCPlugin;
import com.zaldetra.arsys.pluginsvr.plugins.ARFilterAPIPlugin;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;
import com.zaldetra.arsys.pluginsvr.plugins.ARVendorField;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginHost {
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("PluginHost <plug-in class> <config file> <user> <call...>");
			System.exit(2);
		}
		Object plugin = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		String arConf = System.getProperty("ar.conf", new File(ServerState.folder(), "ar.conf").getPath());
		ARPluginContext context = new ARPluginContext(args[0].substring(args[0].lastIndexOf('.') + 1),
				new File(args[1]), new File(arConf), args[2]);
		List<String> call = Arrays.asList(args).subList(3, args.length);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		int exit = 0;
		try {
			if (plugin instanceof ARFilterAPIPlugin) {
				ARFilterAPIPlugin filterPlugin = (ARFilterAPIPlugin) plugin;
				filterPlugin.initialize(context);
				List<Value> in = new ArrayList<Value>();
				for (String arg : call)
					in.add(arg.startsWith("@") ? new Value(new AttachmentValue(arg.substring(1))) : new Value(arg));
				for (Value v : filterPlugin.filterAPICall(context, in))
					System.out.println(v);
			} else {
				ARDBCPlugin dbcPlugin = (ARDBCPlugin) plugin;
				dbcPlugin.initialize(context);
				vendorCall(dbcPlugin, context, call);
			}
		} catch (ARException e) {
			System.out.println(e.getMessage());
			exit = 1;
		}
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && !t.isDaemon() && t != Thread.currentThread())
				t.join();
		if (plugin instanceof ARFilterAPIPlugin)
			((ARFilterAPIPlugin) plugin).terminate(context);
		else
			((ARDBCPlugin) plugin).terminate(context);
		System.exit(exit);
	}

	private static void vendorCall(ARDBCPlugin plugin, ARPluginContext context, List<String> call)
			throws ARException, IOException {
		String op = call.isEmpty() ? "" : call.get(0);
		if (op.equals("getListForms")) {
			for (VendorForm form : plugin.getListForms(context))
				System.out.println(form.getTableName());
			return;
		}
		String table = call.size() > 1 ? call.get(1) : "";
		List<ARVendorField> fields = plugin.getMultipleFields(context, new VendorForm(context.getPluginInfo().getName(), table));
		Map<String, ARVendorField> byName = new HashMap<String, ARVendorField>();
		Map<String, Integer> ids = new HashMap<String, Integer>();
		Map<String, Integer> formIds = vendorFormIds(context, table);
		int nextId = 536870913;
		for (int id : formIds.values())
			nextId = Math.max(nextId, id + 1);
		long transid = System.currentTimeMillis() / 1000;
		for (ARVendorField f : fields) {
			if (formIds.containsKey(f.getName()))
				f.setFieldId(formIds.get(f.getName()));
			else if (f.getFieldId() == 0)
				f.setFieldId(nextId++);
			byName.put(f.getName(), f);
			ids.put(f.getName(), f.getFieldId());
		}
		switch (op) {
		case "getMultipleFields":
			for (ARVendorField f : fields)
				System.out.println(f.getFieldId() + "\t" + f.getName() + "\t" + DataType.toDataType(f.getDataType()));
			break;
		case "getListEntryWithFields":
			List<EntryListFieldInfo> asked = new ArrayList<EntryListFieldInfo>();
			for (ARVendorField f : fields)
				asked.add(new EntryListFieldInfo(f.getFieldId()));
			List<Entry> entries = plugin.getListEntryWithFields(context, table, fields, transid,
					Qualifications.parse(ids, call.size() > 2 ? call.get(2) : null), null, asked, 0, Integer.MAX_VALUE,
					new OutputInteger());
			for (Entry e : entries == null ? new ArrayList<Entry>() : entries)
				print(e, fields);
			break;
		case "getEntry":
			print(plugin.getEntry(context, table, fields, transid, call.get(2), null), fields);
			break;
		case "createEntry":
			System.out.println(plugin.createEntry(context, table, fields, transid, values(call.subList(2, call.size()), byName)));
			break;
		case "setEntry":
			plugin.setEntry(context, table, fields, transid, call.get(2), values(call.subList(3, call.size()), byName), new Timestamp());
			break;
		case "deleteEntry":
			plugin.deleteEntry(context, table, fields, transid, call.get(2));
			break;
		case "getBLOB":
			AttachmentValue blob = plugin.getBLOB(context, table, fields, transid, call.get(2), byName.get(call.get(3)).getFieldId());
			System.out.println(blob == null ? null : blob.getName() + " (" + blob.getContent().length + " bytes)");
			break;
		case "setBLOB":
			plugin.setBLOB(context, table, fields, transid, call.get(2), byName.get(call.get(3)).getFieldId(),
					new AttachmentValue(call.get(4).substring(1)));
			break;
		default:
			System.out.println("Unknown vendor-form operation: " + op);
		}
	}

	/** name=value arguments as an entry, each value read as its vendor field's type. */
	private static Entry values(List<String> args, Map<String, ARVendorField> byName) throws IOException {
		Entry entry = new Entry();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			ARVendorField f = byName.get(arg.substring(0, eq));
			String text = arg.substring(eq + 1);
			entry.put(f.getFieldId(), text.startsWith("@") ? new Value(new AttachmentValue(text.substring(1)))
					: new Value(text, DataType.toDataType(f.getDataType())));
		}
		return entry;
	}

	private static void print(Entry entry, List<ARVendorField> fields) {
		if (entry == null)
			return;
		System.out.println("Entry " + entry.getEntryId());
		for (ARVendorField f : fields)
			if (entry.get(f.getFieldId()) != null && entry.get(f.getFieldId()).toString() != null)
				System.out.println("\t" + f.getName() + " = " + entry.get(f.getFieldId()));
	}

	/** The field ids by name of the AR server's vendor form for the plug-in's table; empty when there is none. */
	private static Map<String, Integer> vendorFormIds(ARPluginContext context, String table) throws ARException {
		Map<String, Integer> ids = new HashMap<String, Integer>();
		String server = context.getARConfigEntry("Server-Name");
		if (server == null)
			return ids;
		ARServerUser user = new ARServerUser(context, null, server);
		for (Form form : user.getListFormObjects(0, 5, null, null, null))
			if (form.getFormType() == 5 && table.equals(form.getTableName())
					&& context.getPluginInfo().getName().equals(form.getVendorName()))
				for (Field f : user.getListFieldObjects(form.getName()))
					ids.put(f.getName(), f.getFieldID());
		return ids;
	}
}
