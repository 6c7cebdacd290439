/*
 * Exports one CSV file per requested form, listing each field's name, ID, label in each view,
 * type, permissions and type-specific properties. main runs processArgs, login, getFields and
 * logout in that order: getFields needs the connection opened by login and the server, user and
 * form list settled by processArgs. For each comma-separated form name, getFields fetches the
 * fields and views and builds the whole CSV as one string. Along the way it resolves group and
 * role IDs to names through extra server queries, caches them per form, and hands the text to
 * outputFile. Setup errors and form-fetch errors print a message and end the process with exit
 * status 1.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.AttachmentField;
import com.zaldetra.arsys.api.AttachmentFieldLimit;
import com.zaldetra.arsys.api.CharacterFieldLimit;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.ColumnField;
import com.zaldetra.arsys.api.ColumnFieldLimit;
import com.zaldetra.arsys.api.DecimalFieldLimit;
import com.zaldetra.arsys.api.DiaryFieldLimit;
import com.zaldetra.arsys.api.DisplayInstanceMap;
import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.EnumItem;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Form;
import com.zaldetra.arsys.api.PermissionInfo;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RealFieldLimit;
import com.zaldetra.arsys.api.SelectionFieldLimit;
import com.zaldetra.arsys.api.TableField;
import com.zaldetra.arsys.api.TableFieldLimit;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.api.View;
import com.zaldetra.arsys.api.ViewCriteria;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FieldDocumentor
{
	/**
	 * Connection settings, filled by processArgs from the config file and then from the command
	 * line; locale keeps its initial value and is passed as is to the connection.
	 */
	private String user = "";
	private String pass = "";
	private String locale = "";
	private String server = "";
	private String formList = "";
	/**
	 * Raw text of the -t option, parsed into tcpPort at the end of processArgs; tcpPort stays 0
	 * when no port is given, and login only prints a port when it is positive.
	 */
	private String tcpPortS = "";
	private int tcpPort = 0;
	private Properties config = new Properties();
	private ARServerUser conn;
	/**
	 * Printed at startup and also written as the first line of every CSV header.
	 */
	private static String intro = "Admin Toolworks - http://admintools.example";
	private static String app = "APL Field Documentor";
	private static String version = "1.1";

	/**
	 * giveSyntax and every error path in the setup steps call System.exit, so each later step only
	 * runs once the earlier ones succeeded.
	 */
	public static void main(String[] args)
	{
		System.out.println(intro);
		System.out.println(app + " v" + version);
		FieldDocumentor doc = new FieldDocumentor();
		doc.processArgs(args);
		doc.login();
		doc.getFields();
		doc.logout();
	}

	/**
	 * Always ends the process with status 1, even when the user asked for help with -h, so a
	 * caller never continues after calling it.
	 */
	void giveSyntax()
	{
		System.out.println("Syntax:");
		System.out.println("java -jar APLFieldDocumentor.jar");
		System.out.println("All command line options are optional, those listed as required are required to exist either in the command line or the config file");
		System.out.println("Command line overrides config file in all situations\n");
		System.out.println("Required:");
		System.out.println("-x\t\tName or IP of Remedy server to connect to (Required)");
		System.out.println("-u\t\tAdmin user name used to connect to Remedy server (Required)");
		System.out.println("-f\t\tForm to document");
		System.out.println("Optional:");
		System.out.println("-h/?\t\tThis syntax message you are reading");
		System.out.println("-c\t\tConfig file to use for configuration, if unspecified it uses APLEscalationTimeline.properties (Optional)");
		System.out.println("-t\t\tTCP Port to connect to, if not specified a value of 0 is used (Optional)");
		System.out.println("-p\t\tPassword for the Admin user (Optional)");
		System.exit(1);
	}

	void processArgs(String[] args)
	{
		int i = 0;
		// Used when no -c option is given; the file is looked up relative to the working
		// directory.
		String configFile = "APLFieldDocumentor.properties";
		// The first pass only looks for -c, anywhere on the line, so the config file is loaded
		// before any other option is read. The second pass can then override config values. It
		// stops at the first argument that does not start with "-".
		while (i < args.length)
		{
			String arg = args[(i++)];
			if ((arg.equals("-c")) && (i < args.length))
			{
				configFile = args[(i++)];
			}
		}
		try
		{
			// Reading the config file comes first, so a missing or unreadable file is fatal even
			// when every setting is also given on the command line.
			FileInputStream configStream = new FileInputStream(configFile);
			this.config.load(configStream);
			configStream.close();
			// getProperty returns null for a missing key, so server, user and formList can be null
			// here; the required-value check after the option loop catches that.
			this.server = this.config.getProperty("server");
			this.user = this.config.getProperty("user");
			this.formList = this.config.getProperty("form");
			// An empty or absent pass entry leaves pass at its initial value instead of
			// overwriting it.
			if ((this.config.getProperty("pass") != null) && (!this.config.getProperty("pass").equals("")))
			{
				this.pass = this.config.getProperty("pass");
			}
		}
		catch (IOException e)
		{
			System.out.println("Error opening specified config file:\n" + e.getMessage());
			System.exit(1);
		}
		i = 0;
		while ((i < args.length) && (args[i].startsWith("-")))
		{
			String arg = args[(i++)];
			if ((arg.equals("-h")) || (arg.equals("-?")))
			{
				giveSyntax();
			}
			else if (arg.equals("-c"))
			{
				// -c and its value were already handled in the first pass; skipping the value here
				// keeps it from being read as an option. Unknown options fall through every branch
				// and are ignored.
				i++;
			}
			else if (arg.equals("-x"))
			{
				if (i < args.length)
				{
					this.server = args[(i++)];
				}
				else
				{
					giveSyntax();
				}
			}
			else if (arg.equals("-t"))
			{
				// Unlike -x and -u, a -t or -p with no following value is ignored rather than
				// showing the syntax.
				if (i < args.length)
				{
					this.tcpPortS = args[(i++)];
				}
			}
			else if (arg.equals("-u"))
			{
				if (i < args.length)
				{
					this.user = args[(i++)];
				}
				else
				{
					giveSyntax();
				}
			}
			else if (arg.equals("-p"))
			{
				if (i < args.length)
				{
					this.pass = args[(i++)];
				}
			}
			else if ((arg.equals("-f")) && (i < args.length))
			{
				this.formList = args[(i++)];
			}
		}
		// Server, user and form list must each end up non-empty from either source; for example
		// "-x host -u admin" with no form entry in the config file prints the syntax and exits.
		if ((this.server == null) || (this.server.equals("")) || (this.user == null) || (this.user.equals("")) || (this.formList == null) || (this.formList.equals("")))
		{
			giveSyntax();
		}
		try
		{
			// The port is parsed only after all options are read, so a -t value overrides nothing
			// in the config file; "-t 12ab" fails here and exits.
			if ((this.tcpPortS != null) && (!this.tcpPortS.equalsIgnoreCase("")))
			{
				this.tcpPort = Integer.parseInt(this.tcpPortS);
			}
		}
		catch (NumberFormatException e)
		{
			System.out.println("Error, provided TCPPort value is not an integer:\n" + e.getMessage());
			System.exit(1);
		}
	}

	void login()
	{
		System.out.print("Connecting to server '" + this.server + "'");
		if (this.tcpPort > 0)
		{
			System.out.println(" on port " + this.tcpPort);
		}
		else
		{
			System.out.println();
		}
		// The connection object is created from the final settings, but nothing reaches the server
		// until login() below; any exception from it is fatal.
		this.conn = new ARServerUser(this.user, this.pass, this.locale, this.server, this.tcpPort);
		try
		{
			this.conn.login();
		}
		catch (Exception e)
		{
			System.out.println("ERROR: While trying to log onto '" + this.server + "' the following error was received\n" + e.getMessage());
			System.exit(1);
		}
	}

	void logout()
	{
		System.out.println();
		System.out.println("Logging out of server");
		// Uses the connection created in login, so it must not be called before login.
		this.conn.logout();
	}

	void getFields()
	{
		// The header is built once, ending in a blank line, and every row below uses CRLF line
		// endings.
		String output = intro + ", " + app + " v" + version + "\r\n";
		output = output + "Server: " + this.server + "\r\n";
		output = output + "Generated: " + new Date() + "\r\n\r\n";
		for (String formName : this.formList.split(","))
		{
			// Each form starts from its own copy of the header, so rows from one form never carry
			// into the next form's file.
			String fileOutput = new String(output);
			// Names are split on commas and trimmed, so "FormA, FormB" yields "FormA" and "FormB".
			formName = formName.trim();
			String formApp = "";
			String appState = "";
			// Any failure in this block, such as the form property being absent or no matching
			// state entry, is swallowed. The application line is then omitted, and formApp and
			// appState keep whatever value they reached; the role lookup further down depends on
			// both.
			try
			{
				Form form = this.conn.getForm(formName);
				formApp = form.getProperties().get(90002).toString();
				String qualS = "'Application Name' = \"" + formApp + "\"";
				QualifierInfo qual = this.conn.parseQualification("AR System Application State", qualS);
				int[] fieldIDArray =
				{
					2201
				};
				List<Entry> entryList = this.conn.getListEntryObjects("AR System Application State", qual, 0, 0, null, fieldIDArray, false, null);
				// Only the first matching entry is used; an empty result throws and is caught by
				// the catch below, leaving appState empty.
				appState = entryList.get(0).get(2201).toString();
				fileOutput = fileOutput + "\"Form belongs to '" + formApp + "' application and is currently in a state of " + appState + "\"\r\n";
			}
			catch (Exception e) {}
			List<Field> fieldList = null;
			List<View> viewList = null;
			try
			{
				// A failure to read the fields or views stops the whole run at once, without
				// logging out and without writing files for the remaining forms.
				fieldList = this.conn.getListFieldObjects(formName);
				ViewCriteria vc = new ViewCriteria();
				vc.setPropertiesToRetrieve(ViewCriteria.NAME);
				viewList = this.conn.getListViewObjects(formName, 0L, vc);
			}
			catch (ARException e)
			{
				System.out.println("Error getting values for form '" + formName + "'");
				System.exit(1);
			}
			// All four maps are rebuilt for each form: viewMap and fieldNameMap index the form's
			// views and fields, while groupMap and appMap cache name lookups only within this
			// form.
			Map<Integer, String> viewMap = new HashMap<Integer, String>();
			Map<Integer, String> groupMap = new HashMap<Integer, String>();
			Map<String, Map<Integer, String>> appMap = new HashMap<String, Map<Integer, String>>();
			Map<Integer, String> fieldNameMap = new HashMap<Integer, String>();
			for (Field field : fieldList)
			{
				fieldNameMap.put(field.getFieldID(), field.getName());
			}
			for (View view : viewList)
			{
				viewMap.put(view.getVUIId(), view.getName());
			}

			fileOutput = fileOutput + "\"Field Name\"";
			fileOutput = fileOutput + ",\"Field ID\"";
			fileOutput = fileOutput + ",\"Label (View)\"";
			fileOutput = fileOutput + ",\"Field Type\"";
			fileOutput = fileOutput + ",\"Permissions\"";
			fileOutput = fileOutput + ",\"Properties\"";
			fileOutput = fileOutput + "\r\n";
			for (Field field : fieldList)
			{
				String fieldName = processString(field.getName());
				fileOutput = fileOutput + "\"" + fieldName + "\"";

				int fieldID = field.getFieldID();
				fileOutput = fileOutput + "," + fieldID;

				DisplayInstanceMap dim = field.getDisplayInstance();
				fileOutput = fileOutput + ",\"";
				int fieldType = field.getFieldType();
				// Views are visited in HashMap iteration order, not in the form's own view order,
				// so the label lines can appear in any order.
				for (Integer viewKey : viewMap.keySet())
				{
					int viewID = viewKey.intValue();
					String viewLabel = viewMap.get(viewID);
					Value labelV = null;
					// The display property read for the label depends on the field type: the types
					// listed here read one property, type 4 reads another, and trim fields (type
					// 2) read a third only when their property 1 equals 3.
					if ((fieldType == 128) || (fieldType == 256) || (fieldType == 64) || (fieldType == 1) || (fieldType == 8) || (fieldType == 16) || (fieldType == 32) || (fieldType == 0))
					{
						labelV = dim.getProperty(viewID, 20);
					}
					else if (fieldType == 4)
					{
						labelV = dim.getProperty(viewID, 110);
					}
					else if (fieldType == 2)
					{
						DisplayPropertyMap dpm = dim.get(viewID);
						if (dpm != null)
						{
							Value trimTypeV = dpm.get(1);
							if ((trimTypeV != null) && (trimTypeV.getDataType() != DataType.NULL))
							{
								int trimType = trimTypeV.getIntValue();
								if (trimType == 3)
								{
									labelV = dim.getProperty(viewID, 80);
								}
								else
								{
									// Marker value: trim fields whose property 1 is not 3 get no
									// label text at all for that view, instead of "NOT IN VIEW".
									labelV = new Value("DONTSHOW");
								}
							}
						}
					}
					// A trim field with no display map for a view leaves labelV null and so shows
					// as "NOT IN VIEW".
					String label = "";
					if ((labelV != null) && (labelV.getDataType() != DataType.NULL))
					{
						label = processString(labelV.toString());
					}
					else
					{
						label = "NOT IN VIEW";
					}
					if (!label.equals("DONTSHOW"))
					{
						fileOutput = fileOutput + label + " (" + viewLabel + ")";
					}
					// With several views, each label ends in CRLF inside the quoted cell and the
					// last CRLF is cut below. For example, "Name (Default)\r\nName (Web)\r\n"
					// becomes "Name (Default)\r\nName (Web)". With one view no CRLF is added, so
					// nothing is cut.
					if (viewMap.size() > 1)
					{
						fileOutput = fileOutput + "\r\n";
					}
				}
				if (viewMap.size() > 1)
				{
					fileOutput = fileOutput.substring(0, fileOutput.length() - 2);
				}
				fileOutput = fileOutput + "\"";

				// The field option only adds a suffix for type 1 (data fields); other types ignore
				// it.
				int option = field.getFieldOption();
				String optionS = "";
				String fieldTypeS = "";
				switch (fieldType)
				{
				// Type 0 is only named when its data type is 42; any other data type leaves the
				// type cell empty.
				case 0:
				{
					int dataType = field.getDataType();
					switch (dataType)
					{
					case 42:
						fieldTypeS = "View";
					}
					break;
				}
				case 1:
					int dataType = field.getDataType();
					switch (dataType)
					{
					case 2:
						fieldTypeS = "Integer";
						break;
					case 3:
						fieldTypeS = "Real";
						break;
					case 4:
						fieldTypeS = "Character";
						break;
					case 5:
						fieldTypeS = "Diary";
						break;
					case 6:
						fieldTypeS = "Selection";
						break;
					case 7:
						fieldTypeS = "Date/Time";
						break;
					case 10:
						fieldTypeS = "Decimal";
						break;
					case 12:
						fieldTypeS = "Currency";
						break;
					case 13:
						fieldTypeS = "Date";
						break;
					case 14:
						fieldTypeS = "Time";
						break;
					case 42:
						fieldTypeS = "View";
						break;
					case 43:
						fieldTypeS = "Display";
					}

					// An option value outside 1 to 4 leaves the suffix empty, so the cell shows
					// the bare type, such as "Character".
					switch (option)
					{
					case 1:
						optionS = " (Required)";
						break;
					case 2:
						optionS = " (Optional)";
						break;
					case 3:
						optionS = " (System)";
						break;
					case 4:
						optionS = " (Display Only)";
					}
					break;
				case 2:
					fieldTypeS = "Trim";
					break;
				case 4:
					fieldTypeS = "Control";
					break;
				case 8:
					fieldTypeS = "Panel";
					break;
				case 16:
					fieldTypeS = "Panel Holder";
					break;
				case 32:
					fieldTypeS = "Table";
					break;
				case 64:
					fieldTypeS = "Column";
					break;
				case 128:
					fieldTypeS = "Attachment";
					break;
				case 256:
					fieldTypeS = "Attachment Pool";
				}

				fileOutput = fileOutput + ",\"" + fieldTypeS + optionS + "\"";

				// Each permission becomes "group (level)" in one quoted cell, with several entries
				// separated by CRLF the same way as the view labels.
				List<PermissionInfo> permList = field.getPermissions();

				fileOutput = fileOutput + ",\"";
				for (PermissionInfo perms : permList)
				{
					int permGroup = perms.getGroupID();
					int permValue = perms.getPermissionValue();

					String permGroupS = Integer.toString(permGroup);
					String permValueS = "";
					// Group names are cached in groupMap, which starts empty for each form. If the
					// lookup throws ARException or finds no group, the numeric ID is printed.
					if (permGroup >= 0)
					{
						try
						{
							if (groupMap.containsKey(permGroup))
							{
								permGroupS = groupMap.get(permGroup);
							}
							else
							{
								String qualS = "'Group ID' = " + permGroup;
								QualifierInfo qual = this.conn.parseQualification("Group", qualS);
								int[] fieldIDArray =
								{
									105
								};
								List<Entry> entryList = this.conn.getListEntryObjects("Group", qual, 0, 0, null, fieldIDArray, false, null);
								permGroupS = entryList.get(0).get(105).toString();
								groupMap.put(permGroup, permGroupS);
							}
						}
						catch (ARException | IndexOutOfBoundsException e) {}
					}
					else
					{
						// Negative IDs are application roles; resolve them to the group mapped for the application's state
						try
						{
							Map<Integer, String> appGroupMap = new HashMap<Integer, String>();
							if (appMap.containsKey(formApp))
							{
								appGroupMap = appMap.get(formApp);
							}
							if (appGroupMap.containsKey(permGroup))
							{
								permGroupS = appGroupMap.get(permGroup);
							}
							else
							{
								int mappedGroup = 0;
								String qualS = "'Application Name' = \"" + formApp + "\"" + " AND 'Role ID' = " + permGroup;
								QualifierInfo qual = this.conn.parseQualification("Roles", qualS);
								int[] fieldIDArray =
								{
									2001, 2002
								};
								List<Entry> entryList = this.conn.getListEntryObjects("Roles", qual, 0, 0, null, fieldIDArray, false, null);
								// Test reads field 2001 and Production reads field 2002. Any other
								// state leaves mappedGroup at 0, so group 0 is looked up.
								// Semicolons are removed before parsing, so "1000;" becomes 1000.
								if (appState.equals("Test"))
								{
									mappedGroup = Integer.parseInt(entryList.get(0).get(2001).toString().replace(";", ""));
								}
								else if (appState.equals("Production"))
								{
									mappedGroup = Integer.parseInt(entryList.get(0).get(2002).toString().replace(";", ""));
								}
								qualS = "'Group ID' = " + mappedGroup;
								qual = this.conn.parseQualification("Group", qualS);
								int[] fieldIDArray2 =
								{
									105
								};
								entryList = this.conn.getListEntryObjects("Group", qual, 0, 0, null, fieldIDArray2, false, null);
								try
								{
									permGroupS = entryList.get(0).get(105).toString();
								}
								catch (Exception e)
								{
									permGroupS = Integer.toString(mappedGroup);
								}
								appGroupMap.put(permGroup, permGroupS);
								appMap.put(formApp, appGroupMap);
							}
						}
						catch (Exception e) {}
					}

					// A permission value other than 0, 1 or 2 leaves the level empty, giving
					// output such as "Admin ()".
					switch (permValue)
					{
					case 0:
						permValueS = "None";
						break;
					case 1:
						permValueS = "View";
						break;
					case 2:
						permValueS = "Change";
					}

					fileOutput = fileOutput + permGroupS + " (" + permValueS + ")";
					if (permList.size() > 1)
					{
						fileOutput = fileOutput + "\r\n";
					}
				}
				if (permList.size() > 1)
				{
					fileOutput = fileOutput.substring(0, fileOutput.length() - 2);
				}
				fileOutput = fileOutput + "\"";

				fileOutput = fileOutput + ",\"";

				// Each property is written as a line ending in CRLF; the trailing CRLF is trimmed
				// after the switch.
				switch (fieldType)
				{
				case 0:
				{
					switch (field.getDataType())
					{
					default:
						break;
					}
					break;
				}
				case 32:
					TableFieldLimit tableFieldLimit = (TableFieldLimit)field.getFieldLimit();
					String sampleServer = tableFieldLimit.getSampleServer();
					// "@" is treated as no sample server and is left out.
					if ((sampleServer != null) && (!sampleServer.equals("@")))
					{
						fileOutput = fileOutput + "Sample Server: " + sampleServer + "\r\n";
					}
					String sampleForm = tableFieldLimit.getSampleForm();
					if ((sampleForm != null) && (!sampleForm.equals("")))
					{
						fileOutput = fileOutput + "Sample Form: " + sampleForm + "\r\n";
					}
					// "$-N$" is a keyword reference, "$N$" refers to the field with ID N
					String tableSourceServer = tableFieldLimit.getServer();
					if (tableSourceServer.contains("$"))
					{
						tableSourceServer = tableSourceServer.replaceAll("\\$", "");
						int tableSourceServerI = Integer.parseInt(tableSourceServer);
						if (tableSourceServer.contains("-"))
						{
							tableSourceServer = tableSourceServer.replaceAll("-", "");
							tableSourceServerI = Integer.parseInt(tableSourceServer);
							switch (tableSourceServerI)
							{
							case 6:
								tableSourceServer = "$SERVER$";
							}

						}
						else
						{
							tableSourceServer = "$" + fieldNameMap.get(tableSourceServerI) + "$";
						}
					}
					// A source server of "@" is omitted entirely, while a source form of "@" is
					// replaced by the current form's name. The qualification lookup then reads
					// this form's own fields as the remote side.
					if (!tableSourceServer.equals("@"))
					{
						fileOutput = fileOutput + "Source Server: " + tableSourceServer + "\r\n";
					}
					String tableSourceForm = tableFieldLimit.getForm();
					if (tableSourceForm.contains("$"))
					{
						tableSourceForm = tableSourceForm.replaceAll("\\$", "");
						int tableSourceFormI = Integer.parseInt(tableSourceForm);
						if (tableSourceForm.contains("-"))
						{
							tableSourceForm = tableSourceForm.replaceAll("-", "");
							tableSourceFormI = Integer.parseInt(tableSourceForm);
							switch (tableSourceFormI)
							{
							case 6:
								tableSourceForm = "$SERVER$";
							}

						}
						else
						{
							tableSourceForm = "$" + fieldNameMap.get(tableSourceFormI) + "$";
						}
					}
					if (tableSourceForm.equals("@"))
					{
						tableSourceForm = formName;
					}
					// The form is resolved the same way as the server. "$-6$" becomes "$SERVER$",
					// and "$8$" becomes the name of field 8 wrapped in "$"; a negative keyword
					// other than 6 is left as its bare number.
					fileOutput = fileOutput + "Source Form: " + tableSourceForm + "\r\n";
					try
					{
						// The qualification is formatted against the source form's fields and this
						// form's fields; if either call fails, the qualification line is left out.
						List<Field> remoteFields = this.conn.getListFieldObjects(tableSourceForm);
						String tableQual = this.conn.formatQualification(tableFieldLimit.getQualifier(), remoteFields, fieldList, 0, false);
						fileOutput = fileOutput + "Table Qualification: " + tableQual + "\r\n";
					}
					catch (ARException e)
					{
					}
					break;
				case 64:
					// A column's data field ID belongs to the source form of its parent table, so
					// the parent table field is found in this form first to learn that source
					// form.
					ColumnField colField = (ColumnField)field;
					ColumnFieldLimit colFieldLimit = (ColumnFieldLimit)colField.getFieldLimit();
					String colParent = fieldNameMap.get(colFieldLimit.getParent());
					fileOutput = fileOutput + "Table: " + colParent + "\r\n";
					int sourceFieldID = colFieldLimit.getDataField();
					TableField tableField = null;
					for (Field curField : fieldList)
					{
						if (curField.getFieldID() == colFieldLimit.getParent())
						{
							tableField = (TableField)curField;
							break;
						}
					}
					TableFieldLimit colTableFieldLimit = (TableFieldLimit)tableField.getFieldLimit();
					String colTableSourceForm = colTableFieldLimit.getForm();
					// As with tables, "@" means the column's data comes from the current form.
					if (colTableSourceForm.equals("@"))
					{
						colTableSourceForm = formName;
					}
					Field sourceField = null;
					try
					{
						sourceField = this.conn.getField(colTableSourceForm, sourceFieldID);
						fileOutput = fileOutput + "Source Field: " + sourceField.getName() + "\r\n";
					}
					catch (ARException e)
					{
					}
					break;
				case 1:
					switch (field.getDataType())
					{
					case 3:
						RealFieldLimit realFieldLimit = (RealFieldLimit)field.getFieldLimit();
						// Default values are printed from the field's Value via toString, and
						// skipped when that text is empty.
						String realDefaultValue = field.getDefaultValue().toString();
						if ((realDefaultValue != null) && (!realDefaultValue.equals("")))
						{
							fileOutput = fileOutput + "Default: " + realDefaultValue + "\r\n";
						}
						fileOutput = fileOutput + "Precision: " + realFieldLimit.getPrecision() + "\r\n";
						break;
					case 6:
						String enumDefaultValue = field.getDefaultValue().toString();
						if ((enumDefaultValue != null) && (!enumDefaultValue.equals("")))
						{
							fileOutput = fileOutput + "Default: " + enumDefaultValue + "\r\n";
						}
						SelectionFieldLimit enumFieldLimit = (SelectionFieldLimit)field.getFieldLimit();
						fileOutput = fileOutput + "Selection Values:\r\n";
						List<EnumItem> enumValues = enumFieldLimit.getValues();
						for (EnumItem enumItem : enumValues)
						{
							fileOutput = fileOutput + " " + enumItem.getEnumItemNumber() + ": " + enumItem.getEnumItemName() + "\r\n";
						}
						break;
					case 4:
						String defaultValue = field.getDefaultValue().toString();
						if ((defaultValue != null) && (!defaultValue.equals("")))
						{
							fileOutput = fileOutput + "Default: " + defaultValue + "\r\n";
						}
						CharacterFieldLimit charFieldLimit = (CharacterFieldLimit)field.getFieldLimit();
						if (charFieldLimit != null)
						{
							fileOutput = fileOutput + "Max Length: " + charFieldLimit.getMaxLength() + "\r\n";
							String pattern = charFieldLimit.getPattern();
							// Pattern and menu lines are written only when non-empty; the menu
							// style is printed only together with a menu, and an unknown style
							// prints as empty.
							if (!pattern.equals(""))
							{
								fileOutput = fileOutput + "Pattern: " + pattern + "\r\n";
							}
							String menu = charFieldLimit.getCharMenu();
							if (!menu.equals(""))
							{
								fileOutput = fileOutput + "Menu: " + menu + "\r\n";
								int menuStyle = charFieldLimit.getMenuStyle();
								String menuStyleS = "";
								switch (menuStyle)
								{
								case 1:
									menuStyleS = "Append";
									break;
								case 2:
									menuStyleS = "Overwrite";
								}

								fileOutput = fileOutput + "Menu Style: " + menuStyleS + "\r\n";
							}
							int fullTextOption = charFieldLimit.getFullTextOption();
							if (fullTextOption == 1)
							{
								fileOutput = fileOutput + "FTS Indexed\r\n";
							}
						}
						break;
					case 5:
						DiaryFieldLimit diaryFieldLimit = (DiaryFieldLimit)field.getFieldLimit();
						if (diaryFieldLimit != null)
						{
							int diaryFullTextOption = diaryFieldLimit.getFullTextOption();
							if (diaryFullTextOption == 1)
							{
								fileOutput = fileOutput + "FTS Indexed\r\n";
							}
						}
						break;
					case 10:
						DecimalFieldLimit decFieldLimit = (DecimalFieldLimit)field.getFieldLimit();
						String decDefaultValue = field.getDefaultValue().toString();
						if ((decDefaultValue != null) && (!decDefaultValue.equals("")))
						{
							fileOutput = fileOutput + "Default: " + decDefaultValue + "\r\n";
						}
						fileOutput = fileOutput + "Precision: " + decFieldLimit.getPrecision() + "\r\n";
					// The decimal case has no break, but the cases it falls into are empty, so it
					// ends at the shared break; date and time data types add no properties.
					case 7:
					case 8:
					case 9:
					case 11:
					}break;
				case 128:
					AttachmentField attField = (AttachmentField)field;
					AttachmentFieldLimit attFieldLimit = (AttachmentFieldLimit)attField.getFieldLimit();
					if (attFieldLimit != null)
					{
						int fullTextOption = attFieldLimit.getFullTextOption();
						if (fullTextOption == 1)
						{
							fileOutput = fileOutput + "FTS Indexed\r\n";
						}
						int maxSize = attFieldLimit.getMaxSize();
						// A maximum size of zero or less is not printed.
						if (maxSize > 0)
						{
							fileOutput = fileOutput + "Max Size (Bytes): " + maxSize + "\r\n";
						}
					}
				}
				// Removes the CRLF left by the last property line. When a field has no properties,
				// the text ends in ",\"" instead, so nothing is cut.
				if (fileOutput.substring(fileOutput.length() - 2).equalsIgnoreCase("\r\n"))
				{
					fileOutput = fileOutput.substring(0, fileOutput.length() - 2);
				}
				fileOutput = fileOutput + "\"";
				fileOutput = fileOutput + "\r\n";
			}

			// Each form's file is written before the next form is processed, so an error on a
			// later form leaves the earlier files in place.
			outputFile(formName, fileOutput);
		}
	}

	void outputFile(String formName, String output)
	{
		// Every character other than an ASCII letter or digit becomes an underscore, so "My
		// Form:Main" is written to "My_Form_Main.csv" in the working directory.
		formName = formName.replaceAll("[^A-Za-z0-9]", "_");
		File outFile = new File(formName + ".csv");
		System.out.println("Creating output file '" + outFile.getName() + "'");
		try
		{
			// FileWriter replaces any existing file of the same name. On a write error the session
			// is logged out before exiting.
			FileWriter out = new FileWriter(outFile);
			out.write(output);
			out.close();
		}
		catch (IOException e)
		{
			System.out.println("Error creating output files:\n" + e.getMessage());
			logout();
			System.exit(1);
		}
	}

	/**
	 * Doubles each quote so a value can sit inside a quoted CSV cell, turning He said "hi" into He
	 * said ""hi"". Only field names and labels pass through it.
	 */
	private String processString(String s)
	{
		s = s.replace("\"", "\"\"");
		return s;
	}
}
