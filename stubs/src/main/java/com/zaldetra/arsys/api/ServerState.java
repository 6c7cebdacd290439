// Stand-in for an AR server (this is not the vendor product): the state of one server, bound by
// jackson-databind from <server name>.json in the folder that the system property "arserver.dir"
// (or else the environment variable ARSERVER_DIR, or else "stubs/servers") names. One state per
// server name per process; each change is written back to the file at once, and a file changed on
// disk is read again.
package com.zaldetra.arsys.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ServerState {
	static final ObjectMapper MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)
			.enable(SerializationFeature.INDENT_OUTPUT);
	private static final Map<String, ServerState> STATES = new HashMap<String, ServerState>();

	String version;
	Map<Integer, Value> serverInfo = new TreeMap<Integer, Value>();
	List<UserInfo> users = new ArrayList<UserInfo>();
	List<Form> forms = new ArrayList<Form>();
	List<ActiveLink> activeLinks = new ArrayList<ActiveLink>();
	List<Filter> filters = new ArrayList<Filter>();
	List<Escalation> escalations = new ArrayList<Escalation>();
	List<Menu> menus = new ArrayList<Menu>();
	List<Image> images = new ArrayList<Image>();
	List<Container> containers = new ArrayList<Container>();

	private transient File file;
	private transient long readModified, readLength;

	public static File folder() {
		String dir = System.getProperty("arserver.dir");
		if (dir == null || dir.isEmpty())
			dir = System.getenv("ARSERVER_DIR");
		return new File(dir == null || dir.isEmpty() ? "stubs/servers" : dir);
	}

	/** The server's state, read again when its file changed; an absent file is an unreachable server. */
	static synchronized ServerState get(String server) throws ARException {
		File f = new File(folder(), server + ".json");
		if (server == null || server.isEmpty() || !f.isFile()) {
			STATES.remove(server);
			throw new ARException(2, 90, "Cannot establish a network connection to the AR System server : " + server);
		}
		ServerState s = STATES.get(server);
		if (s == null || s.readModified != f.lastModified() || s.readLength != f.length()) {
			try {
				s = MAPPER.readValue(f, ServerState.class);
			} catch (IOException e) {
				throw new ARException(2, 90, "Cannot read the state of server " + server + ": " + e.getMessage());
			}
			s.file = f;
			s.readModified = f.lastModified();
			s.readLength = f.length();
			for (Form form : s.forms)
				for (Field field : form.fields)
					field.setForm(form.getName());
			STATES.put(server, s);
		}
		return s;
	}

	synchronized void save() throws ARException {
		try {
			File tmp = new File(file.getPath() + ".tmp");
			MAPPER.writeValue(tmp, this);
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			readModified = file.lastModified();
			readLength = file.length();
		} catch (IOException e) {
			throw new ARException(2, 0, "Cannot write the state of the server: " + e.getMessage());
		}
	}

	/** A deep copy through the object's JSON, so callers never change the stored object. */
	static <T> T copy(T object, Class<T> type) {
		try {
			return MAPPER.readValue(MAPPER.writeValueAsBytes(object), type);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	UserInfo user(String name) {
		for (UserInfo u : users)
			if (u.getUserName().equals(name))
				return u;
		return null;
	}

	Form form(String name) throws ARException {
		for (Form f : forms)
			if (f.getName().equals(name))
				return f;
		throw new ARException(2, 303, "Form does not exist on server : " + name);
	}

	/** The workflow or container list of an export type (5 filter, 6 active link, 8 menu, 9 escalation, 12 container, 17 image). */
	List<?> objects(int type) {
		switch (type) {
		case 5:
			return filters;
		case 6:
			return activeLinks;
		case 8:
			return menus;
		case 9:
			return escalations;
		case 12:
			return containers;
		case 17:
			return images;
		default:
			return forms;
		}
	}

	/** The named object of an export type, read by its JSON name. */
	Object find(int type, String name) throws ARException {
		for (Object o : objects(type))
			if (name.equals(MAPPER.valueToTree(o).path("name").asText()))
				return o;
		throw new ARException(2, 303, "Object does not exist on server : " + name);
	}
}
