/*
 * Plans when enabled escalations on an AR server will run over a chosen span, and writes the plan
 * as a JavaScript data file, a CSV file, and HTML and CSS pages built from templates in the output
 * directory. main sets a default start date, processArgs fills the settings from a properties file
 * and the command line, login opens the shared connection, getEscalations plans every run into
 * escList and writes the files, and logout closes the connection. The calls must come in that
 * order, because getEscalations and logout use the connection that login creates. A fatal error
 * prints a message and ends the process with exit status 1.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Escalation;
import com.zaldetra.arsys.api.EscalationInterval;
import com.zaldetra.arsys.api.EscalationTime;
import com.zaldetra.arsys.api.EscalationTimeCriteria;
import com.zaldetra.arsys.api.ObjectPropertyMap;
import com.zaldetra.arsys.api.Value;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

public class EscalationTimeline {
	private String user        = "";
    private String pass        = "";
    private String locale      = "";
    private String server      = "";
    private String start       = "";
    /**
     * Prefix for every output file name; copyfile also puts it in place of each TMPL in the
     * templates.
     */
    private String output      = "APLEscalationTimelineOutput";
    /**
     * Text forms of settings as read from config or arguments; processArgs parses them into the
     * int fields below only after both sources are read.
     */
    private String verboseS    = "";
    private String durationS   = "";
    private String tcpPortS    = "";
    private String offsetS     = "";
    /**
     * duration is counted in unit; getEscalations turns any unit other than hour into hours by
     * multiplying by 24.
     */
    private String unit        = "day";
    private int duration       = 7;
    private int tcpPort        = 0;
    private int offset         = 0;
    /**
     * Zero analyses every pool; a positive value keeps only escalations whose pool equals it.
     */
    private int configPool     = 0;
    /**
     * Taken when the object is built; logout reports the elapsed time from this value.
     */
    private long deployStart   = System.currentTimeMillis();
    
    /**
     * Which schedule kinds are planned; by default only time-based ones, and the -type option or
     * the type property changes this.
     */
    private boolean interval   = false;
    private boolean time       = true;
    private boolean verbose    = false;
    
    private Properties config = new Properties();
    
    private ARServerUser conn;
    /**
     * Planned runs gathered by getEscalations and sorted before output.
     */
    private List<APLEsc> escList = new ArrayList<>();

	public static void main(String[] args) {
		String intro = "Sample Tools - http://tools.example";
		String app = "APL Escalation Timeline";
		String version = "3.0";
		System.out.println(intro);
		System.out.println(app+" v"+version);
		
		EscalationTimeline timeline = new EscalationTimeline();
		
		Calendar curTime = new GregorianCalendar();
		curTime.setTime(new Date(System.currentTimeMillis()));
		// The default start is today's date as month/day/year with no zero padding; the MM/dd/yyyy
		// parse in getEscalations still accepts it. The -s option or the start property replaces
		// it.
		timeline.start = (curTime.get(Calendar.MONTH) + 1) + "/" + curTime.get(Calendar.DAY_OF_MONTH) + "/" + curTime.get(Calendar.YEAR);
		
		timeline.processArgs(args);
		timeline.login();
		timeline.getEscalations();
		timeline.logout();
	}
	
	/**
	 * Prints usage and ends the process with status 1; it is also called when an option lacks its
	 * value, or when server or user is missing.
	 */
	void giveSyntax() {
		System.out.println("Syntax:");
		System.out.println("java -jar APLEscalationTimeline.jar");
		System.out.println("All command line options are optional, those listed as required are required to exist either in the command line or the config file");
		System.out.println("Command line overrides config file in all situations\n");
		System.out.println("-h/?\t\tThis syntax message you are reading");
		System.out.println("-c\t\tConfig file to use for configuration, if unspecified it uses APLEscalationTimeline.properties (Optional)");
		System.out.println("-x\t\tName or IP of Remedy server to connect to (Required)");
		System.out.println("-t\t\tTCP Port to connect to, if not specified a value of 0 is used (Optional)");
		System.out.println("-u\t\tAdmin user name used to connect to Remedy server (Required)");
		System.out.println("-p\t\tPassword for the Admin user (Optional)");
		System.out.println("-s\t\tStart Date for the execution, if not supplied it is assumed today (Optional)");
		System.out.println("-o\t\tServer Offset from GMT, if not supplied it is set to 0 (Optional)");
		System.out.println("-d\t\tDuration in days that you want it to calculate the timeline out to, defaults to 7 days if not supplied (Optional)");
		System.out.println("-unit\t\tUnit of Duration, valid values are hour/day with default if not specifid to day (Optional)");
		System.out.println("-type\t\t[BOTH|TIME|INTERVAL] If not supplied it defaults to TIME (Optional)");
		System.out.println("\t\tBOTH: Plots both Time and Interval based escalations onto the timeline");
		System.out.println("\t\tTIME: Just Time based, is better to use this option if you plan on using a long duration");
		System.out.println("\t\tINTERVAL: Plots just the Interval based escalations, and assumes the start time is 'base' and goes from there, recommend using short durations if using this option");
		System.out.println("-output\t\tPrefix of what you want the output name to be, if not specified is APLEscalationTimelineOutput");
		System.out.println("-v\t\tVerbose, displays details of which escalation it's working on a the moment");
		System.out.println("-pool\t\tUse if you want only a single pool analyzed");
		System.exit(1);
	}
	
	/**
	 * Reads settings in two passes. The first pass only looks for -c, so the properties file is
	 * loaded before anything else; the second applies the command line over it. Both passes stop
	 * at the first argument not starting with '-', and unknown options are ignored.
	 */
	void processArgs(String[] args) {
		int i = 0;
		String type = "";
		String arg;
		String configFile = "APLEscalationTimeline.properties";
		
		while (i < args.length && args[i].startsWith("-")) {
			arg = args[i++];
			if (arg.equals("-c")) {
				if (i < args.length)
					configFile = args[i++];
			}
		}
		try (FileInputStream configIn = new FileInputStream(configFile)) {
			this.config.load(configIn);
			// getProperty returns null for an absent key, so server and user may be null here; the
			// check after both passes catches that.
			this.server = this.config.getProperty("server");
			this.user   = this.config.getProperty("user");
			if (this.config.getProperty("pass") != null && !this.config.getProperty("pass").equals(""))
				this.pass      = this.config.getProperty("pass");
			if (this.config.getProperty("start") != null && !this.config.getProperty("start").equals(""))
				this.start     = this.config.getProperty("start");
			if (this.config.getProperty("offset")!= null && !this.config.getProperty("offset").equals(""))
				this.offsetS    = this.config.getProperty("offset");
			if (this.config.getProperty("tcpPort") != null && !this.config.getProperty("tcpPort").equals(""))
				this.tcpPortS  = this.config.getProperty("tcpPort");
			if (this.config.getProperty("duration") != null && !this.config.getProperty("duration").equals(""))
				this.durationS = this.config.getProperty("duration");
			if (this.config.getProperty("unit") != null && !this.config.getProperty("unit").equals(""))
				this.unit      = this.config.getProperty("unit");
			if (this.config.getProperty("type") != null && !this.config.getProperty("type").equals(""))
				type           = this.config.getProperty("type");
			if (this.config.getProperty("output") != null && !this.config.getProperty("output").equals(""))
				this.output    = this.config.getProperty("output");
			if (this.config.getProperty("verbose") != null && !this.config.getProperty("verbose").equals("")) {
				this.verboseS = this.config.getProperty("verbose");
			}
			// From the config file, only the text true, in any case, turns verbose on; -v turns it
			// on regardless.
			if (this.verboseS.equalsIgnoreCase("true")) {
				this.verbose = true;
			}
			if (this.config.getProperty("pool") != null && !this.config.getProperty("pool").equals("")) {
				this.configPool = Integer.valueOf(this.config.getProperty("pool"));
			}
		} catch (IOException e) {
			System.out.println("Error opening specified config file:\n" + e.getMessage());
			System.exit(1);
		}
		
		i = 0;
		while (i < args.length && args[i].startsWith("-")) {
			arg = args[i++];
			if (arg.equals("-h") || arg.equals("-?"))
				giveSyntax();
			else if (arg.equals("-c"))
				i++; // the config file, already loaded
			else if (arg.equals("-x")) {
				if (i < args.length)
					server = args[i++];
				else
					giveSyntax();
			} else if (arg.equals("-t")) {
				// A -t with no value is passed over quietly, while most other options show the
				// syntax instead.
				if (i < args.length)
					tcpPortS = args[i++];
			} else if (arg.equals("-u")) {
				if (i < args.length)
					user = args[i++];
				else
					giveSyntax();
			} else if (arg.equals("-p")) {
				if (i < args.length)
					pass = args[i++];
				else
					giveSyntax();
			} else if (arg.equals("-s")) {
				if (i < args.length)
					start = args[i++];
				else
					giveSyntax();
			} else if (arg.equals("-o")) {
				if (i < args.length)
					offsetS = args[i++];
				else
					giveSyntax();
			} else if (arg.equals("-d")) {
				if (i < args.length)
					durationS = args[i++];
				else
					giveSyntax();
			} else if (arg.equals("-unit")) {
				if (i < args.length)
					unit = args[i++];
				else
					giveSyntax();
			} else if (arg.equals("-type")) {
				if (i < args.length)
					type = args[i++];
				else
					giveSyntax();
			} else if (arg.equals("-output")) {
				if (i < args.length)
					output = args[i++];
				else
					giveSyntax();
			} else if (arg.equals("-v")) {
				verbose = true;
			} else if (arg.equals("-pool")) {
				if(i < args.length)
					configPool = Integer.parseInt(args[i++]);
				else
					giveSyntax();
			}
		}

		if (server == null || server.equals("") || user == null || user.equals(""))
			giveSyntax();

		// An empty or unknown type leaves the defaults, which plan time-based escalations only.
		if (type.equalsIgnoreCase("both")) {
			interval = true;
			time = true;
		} else if (type.equalsIgnoreCase("interval")) {
			interval = true;
			time = false;
		} else if (type.equalsIgnoreCase("time")) {
			time = true;
			interval = false;
		}
		
		// Numbers are parsed after both sources are merged, so a bad config value that is
		// overridden on the command line raises no error.
		try {
			if (tcpPortS != null && !tcpPortS.equalsIgnoreCase(""))
				this.tcpPort   = Integer.parseInt(tcpPortS);
		} catch (NumberFormatException e) {
			System.out.println("Error, provided TCPPort value is not an integer:\n"+e.getMessage());
			System.exit(1);
		}
		
		try {
			if (this.durationS != null && !this.durationS.equalsIgnoreCase(""))
				this.duration = Integer.parseInt(this.durationS);
		} catch(NumberFormatException e) {
			System.out.println("Error, provided Duration value is not an integer");
			System.exit(1);
		}
		
		try {
			if (this.offsetS != null && !this.offsetS.equalsIgnoreCase(""))
				this.offset = Integer.parseInt(this.offsetS);
		} catch (NumberFormatException e) {
			System.out.println("Error, provided Offset value is not an integer");
			System.exit(1);
		}
	}

	/**
	 * Creates the connection from the gathered settings and logs in; any failure exits, so later
	 * methods can rely on conn. A port of zero or less is left out of the message but is still
	 * passed on.
	 */
	void login() {
		System.out.print("Connecting to server "+this.server);
		if (this.tcpPort > 0)
			System.out.println(" on port "+this.tcpPort);
		else
			System.out.println();
		conn = new ARServerUser(user, pass, locale, server, tcpPort);
		try {
			conn.login();
		} catch (Exception e) {
			System.out.println("ERROR: While trying to log onto "+this.server+" the following error was received\n"+e.getMessage());
			System.exit(1);
		}
	}
	
	/**
	 * Also called on error paths just before exit. The elapsed time is split into minutes and
	 * seconds; for example, 125 seconds prints 2 Min(s) and 5 second(s).
	 */
	void logout() {
		System.out.println();
		System.out.println("Logging out of server");
		conn.logout();
		long seconds = (System.currentTimeMillis()-this.deployStart)/1000;
		System.out.println((seconds/60)+" Min(s) and "+(seconds%60)+" second(s)");
	}
	
	/**
	 * Fetches all escalation names, loads each one, and skips the disabled ones and those outside
	 * the chosen pool. It turns each remaining schedule into APLEsc runs in escList, then sorts
	 * them and writes the four output files. A server or date parse error logs out and exits.
	 */
	void getEscalations () {
		System.out.println("Starting Processing at : "+this.start);
		System.out.println("Duration is set at : "+this.duration+" "+this.unit+"(s)");
		if (this.configPool > 0)
			System.out.println("Analyzing Escalations running in pool "+this.configPool);
		
		Calendar cal = new GregorianCalendar();
		DateFormat dfm = new SimpleDateFormat("MM/dd/yyyy");
		Date startDate = null;
		try {
			startDate = dfm.parse(this.start);
		} catch (ParseException e) {
			System.out.println("Error parsing 'start' value.  Please ensure that it's in the format MM/dd/yyyy");
			logout();
			System.exit(1);
		}
		
		List<String> esc = null;
		try {
			esc = conn.getListEscalation();
		} catch (ARException e) {
			System.out.println("Error getting a list of Escalations from the server:\n"+e.getMessage());
			logout();
			System.exit(1);
		}
		
		// Get Duration into hours
		if (!this.unit.equalsIgnoreCase("hour"))
			this.duration *= 24;
		
		for (String curEscName : esc) {
			if (this.verbose == true)
				System.out.println("Analyzing Escalation: "+curEscName);
			Escalation curEsc = null;
			try {
				curEsc = conn.getEscalation(curEscName);
			} catch (ARException e) {
				System.out.println("Error getting escalation '"+curEscName+"':\n"+e.getMessage());
				logout();
				System.exit(1);
			}
			if (!curEsc.isEnable())
				continue;
			EscalationTimeCriteria curEscTime = curEsc.getEscalationTm();
			ObjectPropertyMap opm = curEsc.getProperties();
			// Pool 1 is used when property 60024 is absent, null or not an integer.
			int pool = 1;
			if (opm.containsKey(60024)) {
				// Property 60024 holds the pool the escalation runs in
				Value value = opm.get(60024);
				if (value != null && value.getDataType() != DataType.NULL && value.getDataType() == DataType.INTEGER)
				{
					pool = value.getIntValue();
				}
			}
			if (this.configPool != 0 && (this.configPool <= 0 || this.configPool != pool))
				continue;
			if (curEscTime instanceof EscalationTime) {
				EscalationTime et = (EscalationTime) curEscTime;
				if (this.time == true) {
					// Bit n of weekDays stands for DAY_OF_WEEK n+1, so Sunday is bit 0. Bit n of
					// monthDays stands for day n+1 of the month, and bit h of hours for hour h.
					// Each run falls at the given minute of every set hour.
					BitSet weekDays = et.getWeekDays();
					BitSet monthDays = et.getMonthDays();
					BitSet hours = et.getHours();
					int minute = et.getMinute();

					// When bit 31 is set, it is cleared, and the low bits are rewritten from the
					// binary digits of the negated month-day mask: the lowest digit goes to bit 0,
					// a digit 1 sets the bit and a digit 0 clears it.
					if (monthDays.get(31)) {
						monthDays.set(31, false);
						String negMask = Integer.toBinaryString(et.getMonthDayMask()*-1);
						int curLoc = 0;
						while (negMask.length() > 0) {
							if (negMask.substring(negMask.length()-1).equalsIgnoreCase("1"))
								monthDays.set(curLoc, true);
							else
								monthDays.set(curLoc, false);
							negMask = negMask.substring(0, negMask.length()-1);
							curLoc++;
						}
					}
					
					// Steps hour by hour through the span and checks the day each hour falls in.
					// For example, 7 days gives 168 steps and each day is matched 24 times; the
					// contains check keeps one run per day and hour.
					for (int curIncrement=0; curIncrement<this.duration; curIncrement++) {
						// cal is shared across escalations and changed inside the loop, so it is
						// reset to the start date on every step.
						cal.setTime(startDate);
						cal.add(Calendar.HOUR_OF_DAY, curIncrement);
						if (weekDays.get(cal.get(Calendar.DAY_OF_WEEK)-1) || monthDays.get(cal.get(Calendar.DAY_OF_MONTH)-1)) {
							for (int hour=0; hour<=23; hour++) {
								if (hours.get(hour)) {
									cal.set(Calendar.HOUR_OF_DAY, hour);
									cal.set(Calendar.MINUTE, minute);
									// The offset is added after hour and minute are set, so a run
									// can move into the neighbouring day; it goes on a copy, so the
									// next hour is still set on the matching day.
									Calendar run = (Calendar) cal.clone();
									run.add(Calendar.HOUR, this.offset); // Fix for a TZ offset on the server vs the analyzer
									// APLEsc equality uses name, pool and milliseconds, so the
									// same run built on a later step of the same day matches here.
									APLEsc aplEsc = new APLEsc(curEscName, pool, run);
									if (!this.escList.contains(aplEsc))
										escList.add(aplEsc);
								}
							}
						}
					}
				}
			} else if (curEscTime instanceof EscalationInterval) {
				EscalationInterval ei = (EscalationInterval) curEscTime;
				if (this.interval == true) {
					// Interval runs count from the start date plus the offset. The first run is
					// one interval later, and the do-while keeps adding runs until one reaches or
					// passes the end. For example, a 3600-second interval over 24 hours gives 24
					// runs, the last exactly at the end. These runs are added without a duplicate
					// check.
					cal.setTime(startDate);
					
					Calendar curcal = (Calendar)cal.clone();					
			        curcal.add(Calendar.HOUR, this.offset); // Fix for a TZ offset on the server vs the analyzer

			        Calendar endcal = new GregorianCalendar();
			        endcal = (Calendar)curcal.clone();

			        // Duration has been set to Hours at this point
				    endcal.add(Calendar.HOUR_OF_DAY, this.duration);

				    // The interval value is added in seconds.
				    int escInterval = (int)ei.getValue();
			        do {
			        	curcal.add(Calendar.SECOND, escInterval);
				        escList.add(new APLEsc(curEscName, pool, (Calendar)curcal.clone()));
			        } while (curcal.before(endcal));
				}
			} else {
				// Some type of error, Timed escalations are of two types currently
				System.out.println("Error: "+curEsc+" is not of a known types");
			}
		}

		// Format the output
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Orders by time, then pool and name (APLEsc.executionOrder).
		Collections.sort(escList, APLEsc.executionOrder);
		StringBuilder sb = new StringBuilder();
		// The JS output is an object literal named timeline_data with an iso8601 date format and
		// one event per run, each giving the start time and a title made of the name and pool.
		sb.append("var timeline_data = {"+System.lineSeparator()+"'dateTimeFormat': 'iso8601',"+System.lineSeparator()+System.lineSeparator()+"'events' : ["+System.lineSeparator());
		for (APLEsc curEsc : this.escList) {
			sb.append("{'start': '"+sdf.format(curEsc.getTime().getTime())+"',"+System.lineSeparator());
			sb.append("'title': '"+curEsc.getName()+" (Pool "+curEsc.getPool()+")',"+System.lineSeparator());
			sb.append("},"+System.lineSeparator());
		}
		// Drop the trailing comma and line separator after the last event
		String events = this.escList.isEmpty() ? sb.toString() : sb.substring(0,sb.length()-1-System.lineSeparator().length());
		String eventJS = events+System.lineSeparator()+"]"+System.lineSeparator()+"}";
		eventJS.replaceAll("\n", System.lineSeparator());
		
		sb.setLength(0);
		// The CSV has a header row, then one row per run in sorted order: name quoted, pool
		// unquoted, time quoted.
		sb.append("\"Escalation\",\"Pool\",\"Execution Time\""+System.lineSeparator());
		for (APLEsc curEsc : this.escList) {
			sb.append("\""+curEsc.getName()+"\","+curEsc.getPool()+",\""+sdf.format(curEsc.getTime().getTime())+"\""+System.lineSeparator());
		}
		String eventCSV = sb.toString();
		eventCSV.replaceAll("\n", System.lineSeparator());

		// Write out the data
		copyfile("template"+File.separator+"APLEscalationTimeline.css","output"+File.separator+this.output+".css");
		copyfile("template"+File.separator+"APLEscalationTimeline.tmpl","output"+File.separator+this.output+".html");
		writeFile(this.output+".js", eventJS);
		writeFile(this.output+".csv", eventCSV);
	}

	// Writes the value to the given file in the output directory
	private void writeFile(String fileName, String value) {
		try {
			// The name is joined onto the output directory, which must already exist, since
			// FileWriter does not create directories; an existing file of that name is replaced.
			File outFile = new File(fileName);
			FileWriter out = new FileWriter("output"+File.separator+outFile);
			out.write(value);
			out.close();
		} catch (IOException e) {
			System.out.println("Error creating output file "+fileName+": "+e.getMessage());
		}
	}

	/**
	 * Copies a text file line by line, replacing each TMPL in a line with the output prefix. Every
	 * line is written ending in \n whatever the platform, and a read or write failure logs out and
	 * exits.
	 */
	private void copyfile(String sourceFile, String destinationFile) {
		try {

			BufferedReader in = new BufferedReader(new FileReader(sourceFile));
			BufferedWriter out = new BufferedWriter(new FileWriter(destinationFile));
			String line = null;
			
			while ((line = in.readLine()) != null) {
				if (line.contains("TMPL"))
					line = line.replace("TMPL", this.output);
				out.append(line+"\n");
			}
			
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			System.out.println("Error copying "+sourceFile+" to "+destinationFile+": "+e.getMessage());
			logout();
			System.exit(1);
		} catch (IOException e) {
			System.out.println("Error copying "+sourceFile+" to "+destinationFile+": "+e.getMessage());
			logout();
			System.exit(1);
		}
	}
}
