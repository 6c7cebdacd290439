// Stand-in for the AR client API (this is not the vendor library): a session with one AR server,
// answered from that server's state file (see ServerState). Calls made before login() log in
// first; an absent state file is an unreachable server.
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ARServerUser {
	/** The def-file kind of each export type. */
	private static final Map<Integer, String> KINDS = new TreeMap<Integer, String>();
	static {
		KINDS.put(1, "schema");
		KINDS.put(5, "filter");
		KINDS.put(6, "active link");
		KINDS.put(8, "char menu");
		KINDS.put(9, "escalation");
		KINDS.put(12, "container");
		KINDS.put(17, "image");
	}
	private static final Class<?>[] CLASSES = { null, Form.class, null, null, null, Filter.class, ActiveLink.class,
			null, Menu.class, Escalation.class, null, null, Container.class, null, null, null, null, Image.class };

	private String user;
	private String password;
	private String server;
	private boolean trusted;
	private boolean loggedIn;
	private String effectiveUser;

	public ARServerUser() {
	}

	public ARServerUser(String user, String password, String locale, String server) {
		this.user = user;
		this.password = password;
		this.server = server;
	}

	/** One server per name here, so the port is not used (nor by setPort). */
	public ARServerUser(String user, String password, String locale, String server, int port) {
		this(user, password, locale, server);
	}

	/** A plug-in's connection: the plug-in server vouches for the calling user, so no password is asked. */
	public ARServerUser(ARPluginContext context, String locale, String server) {
		this(context.getUser(), null, locale, server);
		this.trusted = true;
	}

	// ---- session ----

	public void login() throws ARException {
		ServerState s = ServerState.get(server);
		UserInfo u = user == null ? null : s.user(user);
		if (u == null || (!trusted && !u.getPassword().equals(password == null ? "" : password)))
			throw new ARException(2, 623, "Authentication failed");
		loggedIn = true;
		effectiveUser = user;
	}

	public void logout() {
		loggedIn = false;
	}

	private ServerState session() throws ARException {
		if (!loggedIn)
			login();
		return ServerState.get(server);
	}

	public String getServer() {
		return server;
	}

	public void setPort(int port) {
	}

	public String getServerVersion() {
		try {
			return ServerState.get(server).version;
		} catch (ARException e) {
			return null;
		}
	}

	private int versionPart(int index) {
		String v = getServerVersion();
		String[] parts = v == null ? new String[0] : v.split("\\.");
		try {
			return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D.*", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getServerVersionMajor() {
		return versionPart(0);
	}

	public int getServerVersionMinor() {
		return versionPart(1);
	}

	// The stand-in has no timeouts, RPC queues or overlays: these settings change nothing.
	public void setTimeoutNormal(int seconds) {
	}

	public void setTimeoutLong(int seconds) {
	}

	public void setTimeoutXLong(int seconds) {
	}

	public void usePrivateRpcQueue(int queue) throws ARException {
		session();
	}

	public void setOverlayGroup(String group) {
	}

	public void setDesignOverlayGroup(String group) {
	}

	public void setBaseOverlayFlag(boolean flag) {
	}

	public void setOverlayFlag(boolean flag) {
	}

	/** Later calls act as that user, who must exist on the server. */
	public void impersonateUser(String name) throws ARException {
		ServerState s = session();
		if (name == null || s.user(name) == null)
			throw new ARException(2, 623, "Unable to impersonate unknown user : " + name);
		effectiveUser = name;
	}

	public boolean isAdministrator() throws ARException {
		return session().user(effectiveUser).isAdministrator();
	}

	public Map<Integer, Value> getServerInfo(int[] ids) throws ARException {
		ServerState s = session();
		Map<Integer, Value> info = new TreeMap<Integer, Value>();
		for (int id : ids)
			if (s.serverInfo.containsKey(id))
				info.put(id, s.serverInfo.get(id));
		return info;
	}

	public List<UserInfo> getListUser() throws ARException {
		ServerState s = session();
		synchronized (s) {
			List<UserInfo> list = new ArrayList<UserInfo>();
			for (UserInfo u : s.users)
				list.add(ServerState.copy(u, UserInfo.class));
			return list;
		}
	}

	// ---- forms, fields and views ----

	private static Form copyForm(Form f) {
		Form copy = ServerState.copy(f, Form.class);
		copy.entries = new ArrayList<Entry>();
		for (Field field : copy.fields)
			field.setForm(f.getName());
		return copy;
	}

	private static Field copyField(Field f) {
		Field copy = ServerState.copy(f, Field.class);
		copy.setForm(f.getForm());
		return copy;
	}

	public Form getForm(String name) throws ARException {
		ServerState s = session();
		synchronized (s) {
			return copyForm(s.form(name));
		}
	}

	public Form getForm(String name, FormCriteria criteria) throws ARException {
		return getForm(name);
	}

	/** Every form, or those that hold every one of the field ids given. */
	public List<Form> getListFormObjects(long changedSince, int formType, String referenceForm, int[] fieldIds,
			FormCriteria criteria) throws ARException {
		ServerState s = session();
		synchronized (s) {
			List<Form> list = new ArrayList<Form>();
			for (Form f : s.forms) {
				boolean all = true;
				for (int id : fieldIds == null ? new int[0] : fieldIds)
					all &= f.field(id) != null;
				if (all)
					list.add(copyForm(f));
			}
			return list;
		}
	}

	public List<Field> getListFieldObjects(String form) throws ARException {
		return getListFieldObjects(form, 511, 0L, null);
	}

	/** The fields whose field type is in the mask (1 data, 2 trim, 4 control, 32 table, 64 column, 128 attachment). */
	public List<Field> getListFieldObjects(String form, int fieldTypeMask, long changedSince, FieldCriteria criteria)
			throws ARException {
		ServerState s = session();
		synchronized (s) {
			List<Field> list = new ArrayList<Field>();
			for (Field f : s.form(form).fields)
				if ((f.getFieldType() & fieldTypeMask) != 0)
					list.add(copyField(f));
			return list;
		}
	}

	public List<Field> getListFieldObjects(String form, int[] fieldIds) throws ARException {
		List<Field> list = new ArrayList<Field>();
		for (int id : fieldIds)
			list.add(getField(form, id));
		return list;
	}

	public Field getField(String form, int fieldId) throws ARException {
		ServerState s = session();
		synchronized (s) {
			Field f = s.form(form).field(fieldId);
			if (f == null)
				throw new ARException(2, 314, "Field does not exist on current form : " + fieldId);
			return copyField(f);
		}
	}

	public Field getField(String form, int fieldId, FieldCriteria criteria) throws ARException {
		return getField(form, fieldId);
	}

	/** Replaces the field of that id on its form; a field the form lacks is an error. */
	public void setField(Field field) throws ARException {
		ServerState s = session();
		synchronized (s) {
			List<Field> fields = s.form(field.getForm()).fields;
			for (int i = 0; i < fields.size(); i++)
				if (fields.get(i).getFieldID() == field.getFieldID()) {
					fields.set(i, copyField(field));
					s.save();
					return;
				}
			throw new ARException(2, 314, "Field does not exist on current form : " + field.getFieldID());
		}
	}

	public void createField(Field field, boolean isCore) throws ARException {
		ServerState s = session();
		synchronized (s) {
			Form form = s.form(field.getForm());
			if (form.field(field.getFieldID()) != null)
				throw new ARException(2, 8932, "Field ID is already in use on the form : " + field.getFieldID());
			form.fields.add(copyField(field));
			s.save();
		}
	}

	public List<View> getListViewObjects(String form, long changedSince, ViewCriteria criteria) throws ARException {
		ServerState s = session();
		synchronized (s) {
			return new ArrayList<View>(s.form(form).views);
		}
	}

	// ---- qualifications ----

	public QualifierInfo parseQualification(String form, String qualification) throws ARException {
		ServerState s = session();
		synchronized (s) {
			return Qualifications.parse(s.form(form), qualification);
		}
	}

	public String formatQualification(QualifierInfo qualifier, List<Field> fields, List<Field> otherFields,
			int flags, boolean strict) throws ARException {
		return Qualifications.format(qualifier, fields, otherFields);
	}

	// ---- entries ----

	/** The stored entry with each value in the type of its field. */
	private static Entry typed(Form form, Entry stored) {
		Entry e = new Entry();
		for (Map.Entry<Integer, Value> v : stored.entrySet()) {
			Field f = form.field(v.getKey());
			Value value = v.getValue() == null ? new Value() : v.getValue();
			e.put(v.getKey(), f == null ? value : value.as(f.getDataType(), f.getFieldLimit()));
		}
		e.setEntryId(stored.getEntryId());
		return e;
	}

	/** Every field id asked for, with a NULL value where the entry has none; all values for null. */
	private static Entry project(Entry typed, int[] fieldIds) {
		if (fieldIds == null)
			return typed;
		Entry e = new Entry();
		for (int id : fieldIds)
			e.put(id, typed.containsKey(id) ? typed.get(id) : new Value());
		e.setEntryId(typed.getEntryId());
		return e;
	}

	private List<Entry> find(ServerState s, String formName, QualifierInfo qual, final List<SortInfo> sorts)
			throws ARException {
		Form form = s.form(formName);
		List<Entry> found = new ArrayList<Entry>();
		for (Entry stored : form.entries) {
			Entry e = typed(form, stored);
			if (Qualifications.matches(qual, form, e))
				found.add(e);
		}
		if (sorts != null)
			found.sort(new Comparator<Entry>() {
				@Override
				public int compare(Entry a, Entry b) {
					for (SortInfo si : sorts) {
						Value va = a.get(si.getFieldId()), vb = b.get(si.getFieldId());
						int c = Qualifications.order(va == null ? new Value() : va, vb == null ? new Value() : vb);
						if (c != 0)
							return si.getSortOrder() == 2 ? -c : c;
					}
					return 0;
				}
			});
		return found;
	}

	private static List<Entry> page(List<Entry> found, int first, int max) {
		int from = Math.min(Math.max(first, 0), found.size());
		int to = max > 0 ? Math.min(from + max, found.size()) : found.size();
		return found.subList(from, to);
	}

	public List<Entry> getListEntryObjects(String form, QualifierInfo qual, int firstRetrieve, int maxRetrieve,
			List<SortInfo> sortList, int[] fieldIds, boolean useLocale, OutputInteger numMatches) throws ARException {
		ServerState s = session();
		synchronized (s) {
			List<Entry> found = find(s, form, qual, sortList);
			if (numMatches != null)
				numMatches.setValue(found.size());
			List<Entry> list = new ArrayList<Entry>();
			for (Entry e : page(found, firstRetrieve, maxRetrieve))
				list.add(project(e, fieldIds));
			return list;
		}
	}

	public List<EntryListInfo> getListEntry(String form, QualifierInfo qual, int firstRetrieve, int maxRetrieve,
			List<SortInfo> sortList, List<EntryListFieldInfo> fields, boolean useLocale, OutputInteger numMatches)
			throws ARException {
		List<EntryListInfo> list = new ArrayList<EntryListInfo>();
		for (Entry e : getListEntryObjects(form, qual, firstRetrieve, maxRetrieve, sortList, new int[0], useLocale,
				numMatches))
			list.add(new EntryListInfo(e.getEntryId()));
		return list;
	}

	/** The first matching entry, or null when none matches. */
	public Entry getOneEntryObject(String form, QualifierInfo qual, List<SortInfo> sortList, int[] fieldIds,
			boolean useLocale, OutputInteger numMatches) throws ARException {
		List<Entry> list = getListEntryObjects(form, qual, 0, 1, sortList, fieldIds, useLocale, numMatches);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Entry stored(Form form, String entryId) throws ARException {
		for (Entry e : form.entries)
			if (entryId != null && entryId.equals(e.getEntryId()))
				return e;
		throw new ARException(2, 302, "Entry does not exist in database : " + entryId);
	}

	public byte[] getEntryBlob(String form, String entryId, int fieldId) throws ARException {
		ServerState s = session();
		synchronized (s) {
			Form f = s.form(form);
			Value v = typed(f, stored(f, entryId)).get(fieldId);
			if (v == null || !(v.getValue() instanceof AttachmentValue))
				throw new ARException(2, 306, "No attachment in field " + fieldId + " of entry " + entryId);
			return ((AttachmentValue) v.getValue()).getContent();
		}
	}

	/** Writes the values into the stored entry, typed by their fields; a diary value is appended. */
	private void apply(Form form, Entry stored, Entry values) throws ARException {
		for (Map.Entry<Integer, Value> v : values.entrySet()) {
			Field f = form.field(v.getKey());
			if (f == null)
				throw new ARException(2, 314, "Field does not exist on current form : " + v.getKey());
			Value value = v.getValue() == null ? new Value() : v.getValue().as(f.getDataType(), f.getFieldLimit());
			if (value.getDataType() == DataType.NULL) {
				stored.remove(v.getKey());
				continue;
			}
			Value old = stored.get(v.getKey());
			if (f.getDataType() == DataType.DIARY.toInt() && old != null && old.toString() != null
					&& !old.toString().isEmpty())
				value = new Value(old.toString() + "\n" + value.toString(), DataType.DIARY);
			else if (f.getDataType() == DataType.DIARY.toInt())
				value = new Value(value.toString(), DataType.DIARY);
			stored.put(v.getKey(), value);
		}
		stamp(form, stored, 5, new Value(effectiveUser));
		stamp(form, stored, 6, new Value(Timestamp.now()));
	}

	private static void stamp(Form form, Entry stored, int fieldId, Value value) {
		if (form.field(fieldId) != null)
			stored.put(fieldId, value);
	}

	public String createEntry(String form, Entry entry) throws ARException {
		ServerState s = session();
		synchronized (s) {
			Form f = s.form(form);
			Entry stored = new Entry();
			for (Field field : f.fields)
				if (field.getDefaultValue().getDataType() != DataType.NULL)
					stored.put(field.getFieldID(), field.getDefaultValue());
			stamp(f, stored, 2, new Value(effectiveUser));
			stamp(f, stored, 3, new Value(Timestamp.now()));
			apply(f, stored, entry);
			long last = 0;
			for (Entry e : f.entries)
				last = Math.max(last, Long.parseLong(e.getEntryId().replaceAll("\\D", "0")));
			String id = String.format("%015d", last + 1);
			stored.put(1, new Value(id));
			f.entries.add(stored);
			s.save();
			return id;
		}
	}

	public void setEntry(String form, String entryId, Entry entry, Timestamp lastModified, int option)
			throws ARException {
		ServerState s = session();
		synchronized (s) {
			Form f = s.form(form);
			Entry values = new Entry();
			values.putAll(entry);
			values.remove(1);
			apply(f, stored(f, entryId), values);
			s.save();
		}
	}

	public void deleteEntry(String form, String entryId, int option) throws ARException {
		ServerState s = session();
		synchronized (s) {
			Form f = s.form(form);
			f.entries.remove(stored(f, entryId));
			s.save();
		}
	}

	/**
	 * Answers a service call from the form's entries, since the stand-in runs no workflow: the entry
	 * with that id, or else the first whose values equal every input value, gives the output fields.
	 */
	public Entry executeService(String form, String entryId, Entry input, int[] outputFieldIds) throws ARException {
		ServerState s = session();
		synchronized (s) {
			Form f = s.form(form);
			for (Entry stored : f.entries) {
				Entry e = typed(f, stored);
				boolean match = entryId != null ? entryId.equals(e.getEntryId()) : true;
				if (entryId == null)
					for (Map.Entry<Integer, Value> in : input.entrySet()) {
						Value have = e.get(in.getKey());
						match &= have != null && String.valueOf(have.toString()).equals(String.valueOf(in.getValue()));
					}
				if (match)
					return project(e, outputFieldIds);
			}
			throw new ARException(2, 302, "No entry of " + form + " answers the service call");
		}
	}

	/** Runs a server process; the stand-in knows Application-Query-Delete-Entry "form" qualification. */
	public void executeProcess(String command) throws ARException {
		Matcher m = Pattern.compile("Application-Query-Delete-Entry\\s+\"([^\"]*)\"\\s*(.*)", Pattern.DOTALL)
				.matcher(command);
		if (!m.matches())
			throw new ARException(2, 4550, "Unknown process command : " + command);
		ServerState s = session();
		synchronized (s) {
			Form f = s.form(m.group(1));
			QualifierInfo q = Qualifications.parse(f, m.group(2));
			for (Entry e : find(s, f.getName(), q, null))
				f.entries.remove(stored(f, e.getEntryId()));
			s.save();
		}
	}

	/** Runs the SQL on an in-memory h2 copy of the form and field tables (arschema, field). */
	public SQLResult getListSQL(String sql, int maxRetrieve, boolean retrieveTotal) throws ARException {
		ServerState s = session();
		synchronized (s) {
			try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
				c.createStatement().execute("create table arschema (schemaId int, name varchar, schemaType int);"
						+ "create table field (schemaId int, fieldId int, fieldName varchar, datatype int, fieldType int)");
				PreparedStatement form = c.prepareStatement("insert into arschema values (?, ?, ?)");
				PreparedStatement field = c.prepareStatement("insert into field values (?, ?, ?, ?, ?)");
				for (int i = 0; i < s.forms.size(); i++) {
					Form f = s.forms.get(i);
					form.setInt(1, i + 1);
					form.setString(2, f.getName());
					form.setInt(3, f.getFormType());
					form.execute();
					for (Field fd : f.fields) {
						field.setInt(1, i + 1);
						field.setInt(2, fd.getFieldID());
						field.setString(3, fd.getName());
						field.setInt(4, fd.getDataType());
						field.setInt(5, fd.getFieldType());
						field.execute();
					}
				}
				ResultSet rs = c.createStatement().executeQuery(sql);
				List<List<Value>> rows = new ArrayList<List<Value>>();
				while (rs.next() && (maxRetrieve <= 0 || rows.size() < maxRetrieve)) {
					List<Value> row = new ArrayList<Value>();
					for (int col = 1; col <= rs.getMetaData().getColumnCount(); col++) {
						Object o = rs.getObject(col);
						row.add(o == null ? new Value()
								: o instanceof Integer ? new Value((Integer) o)
										: o instanceof Number ? new Value(new BigDecimal(o.toString()))
												: new Value(o.toString()));
					}
					rows.add(row);
				}
				return new SQLResult(rows);
			} catch (SQLException e) {
				throw new ARException(2, 552, "Failure during SQL operation to the database : " + e.getMessage());
			}
		}
	}

	// ---- workflow and other objects ----

	private static List<String> names(List<?> objects) {
		List<String> names = new ArrayList<String>();
		for (Object o : objects)
			names.add(ServerState.MAPPER.valueToTree(o).path("name").asText());
		return names;
	}

	@SuppressWarnings("unchecked")
	private <T> T object(int type, String name) throws ARException {
		ServerState s = session();
		synchronized (s) {
			return (T) s.find(type, name);
		}
	}

	private <T> List<T> objects(int type, List<String> names) throws ARException {
		List<T> list = new ArrayList<T>();
		for (String name : names)
			list.add(this.<T>object(type, name));
		return list;
	}

	public List<String> getListActiveLink() throws ARException {
		return names(session().activeLinks);
	}

	public List<String> getListFilter() throws ARException {
		return names(session().filters);
	}

	public List<String> getListEscalation() throws ARException {
		return names(session().escalations);
	}

	public List<ActiveLink> getListActiveLinkObjects(List<String> names, ActiveLinkCriteria criteria)
			throws ARException {
		return objects(6, names);
	}

	public List<Filter> getListFilterObjects(List<String> names, FilterCriteria criteria) throws ARException {
		return objects(5, names);
	}

	public List<Escalation> getListEscalationObjects(List<String> names, long changedSince,
			EscalationCriteria criteria) throws ARException {
		return objects(9, names);
	}

	public ActiveLink getActiveLink(String name) throws ARException {
		return object(6, name);
	}

	public ActiveLink getActiveLink(String name, ActiveLinkCriteria criteria) throws ARException {
		return object(6, name);
	}

	public Filter getFilter(String name) throws ARException {
		return object(5, name);
	}

	public Filter getFilter(String name, FilterCriteria criteria) throws ARException {
		return object(5, name);
	}

	public Escalation getEscalation(String name) throws ARException {
		return object(9, name);
	}

	public Container getContainer(String name) throws ARException {
		return object(12, name);
	}

	public Container getContainer(String name, ContainerCriteria criteria) throws ARException {
		return object(12, name);
	}

	public Menu getMenu(String name, MenuCriteria criteria) throws ARException {
		return object(8, name);
	}

	public Image getImage(String name) throws ARException {
		return object(17, name);
	}

	public Image getImage(String name, ImageCriteria criteria) throws ARException {
		return object(17, name);
	}

	// ---- definition files ----

	/**
	 * Writes each object as a block "begin <kind>", "name : <name>" (a container next "type : <n>"),
	 * "json : <the object>", "end".
	 */
	public void exportDefToFile(List<StructItemInfo> items, boolean workflowOnly, String fileName, boolean overwrite)
			throws ARException {
		ServerState s = session();
		synchronized (s) {
			try (PrintWriter out = new PrintWriter(new FileWriter(fileName, !overwrite))) {
				for (StructItemInfo item : items) {
					Object o = item.getType() == 1 ? copyForm(s.form(item.getName())) : s.find(item.getType(), item.getName());
					out.println("begin " + KINDS.get(item.getType()));
					out.println("name : " + item.getName());
					if (o instanceof Container)
						out.println("type : " + ((Container) o).getType());
					out.println("json : " + ServerState.MAPPER.writer().without(
							com.fasterxml.jackson.databind.SerializationFeature.INDENT_OUTPUT).writeValueAsString(o));
					out.println("end");
				}
			} catch (IOException e) {
				throw new ARException(2, 0, "Cannot write " + fileName + ": " + e.getMessage());
			}
		}
	}

	/** Creates or replaces each object of a def file on this server; a form keeps its entries. */
	@SuppressWarnings("unchecked")
	public void importDefFromFile(String fileName, int flags) throws ARException, IOException {
		ServerState s = session();
		synchronized (s) {
			try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
				String line, kind = null;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("begin "))
						kind = line.substring(6).trim();
					else if (line.startsWith("json : ") && kind != null) {
						int type = 0;
						for (Map.Entry<Integer, String> k : KINDS.entrySet())
							if (k.getValue().equals(kind))
								type = k.getKey();
						if (type == 0)
							throw new ARException(2, 0, "Unknown definition kind : " + kind);
						Object o = ServerState.MAPPER.readValue(line.substring(7), CLASSES[type]);
						List<Object> list = (List<Object>) s.objects(type);
						String name = ServerState.MAPPER.valueToTree(o).path("name").asText();
						int at = names(list).indexOf(name);
						if (o instanceof Form) {
							for (Field f : ((Form) o).fields)
								f.setForm(name);
							if (at >= 0)
								((Form) o).entries = ((Form) list.get(at)).entries;
						}
						if (at >= 0)
							list.set(at, o);
						else
							list.add(o);
					}
				}
			}
			s.save();
		}
	}
}
