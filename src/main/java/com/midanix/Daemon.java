package com.midanix;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.util.ARUtilEgcp;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.PropertiesConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/*
   This service is able to monitor both an ARSystem server and a midtier Server.
   It communicates with an external load balancer using a socket connection 
   to say whether the server is online.
*/

public class Daemon {

	private static String intro = "Sample Software Works - http://monitor.example";
	private static String app = "APL Load Balancer Monitor";
	private static String version = "2.0";

	private static String monitor = "", user="", pass="", server = "";
	private static String configFileName = "config.properties";
	private static String RASValue = "", url = "";
	private static String fromEmail = null, fromEmailName = null, toEmail = null;
	private static String smtpServer = null;
	private static String authType = "none", smtpUser = null, smtpPass = null;
	static String monitorValue = "", serviceForm = "APL:LBMonitor";
	private static int tcpPort = 0, smtpPort = 2525;
	private static ARServerUser conn;

	/**
	 * SocketThread reads this once at startup, so a later reload does not move the listening port.
	 */
	private static int monitorPort = 3636;
	static int downCount = 0;
	private static int downThreshold = 3, checkOverlapCount = 0;
	private static long lastCheck = 0, checkInterval = 0;
	private static long checkIntervalWhenUp = 60;
	private static long checkIntervalWhenDown = 10;
	private static long lastConfigCheck = 0;       //holds the time when the config file was last read

	static volatile long onlineStartCheck = 0; //time server Online started to be  checked
	static volatile boolean alive = false;     //indicate if server is alive
	static volatile boolean checkStarted = false;  //indicate if a check has already started
	static volatile boolean run = true;
	private static boolean useRAS = false;
	private static Thread monitorThread = null;
	static ServerSocket serverSocket = null;

	private static Session smtpSession = null;

	//------------------------------------------------------------------------------
	//all standard logging is done using the Log4j API.
	static private Logger logger = Logger.getLogger(Daemon.class);

	//------------------------------------------------------------------------------
	public static void main(String args[]) throws Exception {

		// Only leading options are read and parsing stops at the first argument without a dash. A
		// trailing "-c" with no name is ignored.
		int i = 0;
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];
			if (arg.equals("-c")) {
				if (i < args.length)
					configFileName = args[i++];
			}
		}
		
		//configure log4j from the config file
		PropertyConfigurator.configure(configFileName);

        logger.info(intro);
        logger.info(app + " " + version);

		//read config and do setup
		processCfg(args);
		
		//setup the OnlineSocketThread socket listener
		monitorThread = new SocketThread(monitorPort);
        monitorThread.start();

		while (run) {
			checkServer(args);

			//let this thread sleep so you don't max out on the CPU
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		logger.info("Service Stopping");
		// SocketThread loops forever and is not a daemon thread, so the JVM only ends through this
		// exit.
		System.exit(0);
	}

	//------------------------------------------------------------------------------
	//this function determines how this thread will start the checkServer to check 
	//if the Ar System Server is online or not
	static void checkServer(String[] args) {

		//set the checkInterval code depending if the server is alive or not
		if (alive && downCount == 0 && checkOverlapCount == 0) {
			// The long interval is used only when alive with no pending failures and no
			// overlapping check; any of these switches to the short one.
			checkInterval = checkIntervalWhenUp;
		} else {
			checkInterval = checkIntervalWhenDown;
		}

		// Seconds since the epoch. lastCheck starts at 0, so the first call always checks; with
		// lastCheck 1000 and interval 60, the next check runs at 1060 or later.
		long currentCheck = System.currentTimeMillis()/1000;
		long nextCheck = lastCheck + checkInterval;
		if (currentCheck >= nextCheck) {
			lastCheck = currentCheck;

			//reload config file
			File configFile = new File(configFileName);
			// lastModified and lastConfigCheck are both milliseconds. A missing file gives 0, so
			// no reload is attempted.
			long configFileModify = configFile.lastModified();
			if (configFileModify > lastConfigCheck)
				processCfg(args);
			
			// While a previous check is still marked as started, no new one is launched and the
			// tick counts as an overlap.
			if (checkStarted == true){
				checkOverlapCount++;
			} else {
				checkOverlapCount = 0;
				checkStarted = true;
				if (monitor.equalsIgnoreCase("remedy")) {
					//perform an ARS login to test if the AR System Server is Online or down
					conn = new ARServerUser(user, pass, null, server, tcpPort);
					new ServerCheckThread(conn).start();
				} else if (monitor.equalsIgnoreCase("midtier")) {
					//performs this check against the midtier url
					new ServerCheckThread(url, user, pass).start();
				}
			}

			//check for a long ARS server hang
			if (checkOverlapCount == downThreshold) {
				// A check still running after downThreshold ticks counts as one failure.
				// onlineStartCheck holds seconds, like currentCheck.
				fail("Server Check has not reported back in "+ (System.currentTimeMillis() / 1000 - onlineStartCheck) + " seconds", currentCheck);
				// Resetting means another downThreshold stalled ticks are needed before the next
				// failure is recorded.
				checkOverlapCount = 0;
			}
		}
	}

	//------------------------------------------------------------------------------
	//this function goes out and processes the configuration file
	//it gets called at the very start of the service and then it gets recalled 
	//everytime the configuration file changes
	static void processCfg(String[] args) {
		// Parsed again here so every reload uses the same file as startup.
		int i = 0;
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];
			if (arg.equals("-c")) {
				if (i < args.length)
					configFileName = args[i++];
			}
		}

		//read the configuration file
		logger.info("Reading config file: " + configFileName);

		PropertiesConfiguration config = null;
		
		try {
			// A file that cannot be read ends the process, even on a reload.
			config = new PropertiesConfiguration(configFileName);
		} catch (ConfigurationException e) {
			logger.error("Error Reading config file: " + configFileName +" please correct all config file errors to ensure config file is being fully read");
			logger.error(e.getMessage());
			System.exit(1);
		}
		
		// A missing or empty key keeps the previous value, so deleting a key before a reload does
		// not reset it.
		if (config.getString("monitor") != null && !config.getString("monitor").isEmpty())
			monitor = config.getString("monitor");
		if (config.getString("serviceForm") != null && !config.getString("serviceForm").isEmpty())
			serviceForm = config.getString("serviceForm");
		if (config.getString("server") != null && !config.getString("server").isEmpty())
			server = config.getString("server");
		
		//parse AR System logins
		if (config.getString("user") != null && !config.getString("user").isEmpty())
			user = config.getString("user");
		if (config.getString("pass") != null && !config.getString("pass").isEmpty())
			pass = config.getString("pass");
		if (config.getString("useRAS") != null && !config.getString("useRAS").isEmpty())
			useRAS = config.getBoolean("useRAS");
		if (config.getString("RASValue") != null && !config.getString("RASValue").isEmpty())
			RASValue = config.getString("RASValue");
		
		if (config.getString("url") != null && !config.getString("url").isEmpty())
			url = config.getString("url");
		
		// An absent key or an unparseable value keeps the previous or default value.
		try { tcpPort = config.getInt("tcpPort", tcpPort); } catch (ConversionException e) {
			logger.error("Error Reading tcpPort config parameter, using default value for Port Mapper");
			logger.error(e.getMessage());
		}
		
		try { monitorPort = config.getInt("monitorPort", monitorPort); } catch (ConversionException e) {
			logger.error("Error Reading monitorPort config parameter, using default value of " + monitorPort);
			logger.error(e.getMessage());
		}
		
		// Both intervals are in seconds because checkServer compares them with seconds.
		try { checkIntervalWhenUp = config.getLong("checkIntervalWhenUp", checkIntervalWhenUp); } catch (ConversionException e) {
			logger.error("Error Reading checkIntervalWhenUp config parameter, using default value of " + checkIntervalWhenUp);
			logger.error(e.getMessage());
		}
		
		try { checkIntervalWhenDown = config.getLong("checkIntervalWhenDown", checkIntervalWhenDown); } catch (ConversionException e) {
			logger.error("Error Reading checkIntervalWhenDown config parameter, using default value of " + checkIntervalWhenDown);
			logger.error(e.getMessage());
		}
		
		// The same threshold limits consecutive failures and overlapping checks.
		try { downThreshold = config.getInt("downThreshold", downThreshold); } catch (ConversionException e) {
			logger.error("Error Reading downThreshold config parameter, using default value of " + downThreshold);
			logger.error(e.getMessage());
		}

        // The lookup runs only while RASValue is blank. Once it succeeds, the value is saved and
        // the login is cleared from the file, so later reloads skip it.
        if (useRAS && RASValue.isEmpty()){
        	RASValue = new GetRASPassword(server,user,pass,tcpPort).run();
        	//every error message from GetRASPassword starts with "ERROR"
        	if (RASValue == null || RASValue.startsWith("ERROR")){
        		logger.error(RASValue);
        		RASValue = "";
        	} else {
        		config.setProperty("user", "");
        		config.setProperty("pass", "");
        		config.setProperty("RASValue", RASValue);
        		try {
					config.save();
				} catch (ConfigurationException e) {
					logger.error("Error updating config file with RAS Value: "+e.getMessage()+"\r\n");
				}
        	}
        }

		// Matching is case-insensitive. monitorValue names the target in logs and email subjects.
		if (monitor.equalsIgnoreCase("remedy")){
			monitorValue = server;
		} else if (monitor.equalsIgnoreCase("midtier")){
			monitorValue = url;
		} else {
			logger.error("You must either monitor 'remedy' or 'midtier'");
			System.exit(2);
		}

		if (server.isEmpty() && monitor.equalsIgnoreCase("remedy")){
			logger.error("Cannot run with a blank server name if monitoring remedy, exiting");
			System.exit(3);
		}
		
		//------------------------------
		if (useRAS && ! RASValue.isEmpty()){
			logger.info("Using RAS Value to connect");
			user = "Remedy Application Service";
			pass = new ARUtilEgcp().GCEUtilApp(RASValue);
		}

		// Exit codes 1 to 4 tell the startup failures apart.
		if (user.isEmpty()) {
			logger.error("ERROR: Cannot run with a blank user name, exiting");
			System.exit(4);
		}

        //------------------------------
		//mail settings
		Properties props = System.getProperties();
		
		// These are the JVM-wide system properties, so a key set on an earlier read stays set
		// after a reload that no longer needs it. Without smtpServer no mail is sent.
		try { smtpServer = config.getString("smtpServer"); if (smtpServer != null) props.put("mail.smtp.host", smtpServer);    } catch (ConversionException e) {
			logger.error("Error Reading smtpServer config parameter, unable to send out alert emails");
			logger.error(e.getMessage());
		}

		try { smtpPort = config.getInt("smtpPort", smtpPort);    props.put("mail.smtp.port", smtpPort);    } catch (ConversionException e) {
			logger.error("Error Reading smtpPort config parameter, unable to send out alert emails");
			logger.error(e.getMessage());
		}
		
		try { fromEmail = config.getString("fromEmail");   } catch (ConversionException e) {
			logger.error("Error Reading fromEmail config parameter, unable to send out alert emails");
			logger.error(e.getMessage());
		}
		
		try { fromEmailName = config.getString("fromEmailName");   } catch (ConversionException e) {
			logger.error("Error Reading fromEmailName config parameter");
			logger.error(e.getMessage());
		}
		
		try { toEmail = config.getString("toEmail");       } catch (ConversionException e) {
			logger.error("Error Reading toEmail config parameter, unable to send out alert emails");
			logger.error(e.getMessage());
		}
		
		try { authType = config.getString("authType", "none");   } catch (ConversionException e) {
			logger.error("Error Reading authType config parameter, using default value of " + authType);
			logger.error(e.getMessage());
		}
		
		if (! authType.equals("none")) {
			props.put("mail.smtp.auth", "true");

			// The credentials are read when the session asks for them, not here, so assigning
			// smtpUser and smtpPass after the session is built still takes effect.
			Authenticator auth = new javax.mail.Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(smtpUser, smtpPass);
				}
			};

			// tls upgrades the connection with STARTTLS and ssl connects through an SSL socket
			// factory. Any other value only turns on authentication.
			if (authType.equals("tls"))
				props.put( "mail.smtp.starttls.enable", "true");
			else if (authType.equals("ssl"))
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");

			smtpSession = Session.getInstance(props, auth);
			
			try { smtpUser = config.getString("smtpUser");   } catch (ConversionException e) {
				logger.error("Error Reading smtpUser config parameter, unable to send out alert emails");
				logger.error(e.getMessage());
			}
			
			try { smtpPass = config.getString("smtpPass");   } catch (ConversionException e) {
				logger.error("Error Reading smtpPass config parameter, unable to send out alert emails");
				logger.error(e.getMessage());
			}
		} else {
			smtpSession = Session.getInstance(props, null);
		}

		//save the current time so you know if/when you need to reload the config file
		lastConfigCheck = System.currentTimeMillis();
	}

	//----------------------------------------------------------------------------
	//records a failed check and takes the monitoring port down once the
	//down threshold is reached while the server is marked alive
	static void fail(String s, long startTime) {
		long totalTime = System.currentTimeMillis() / 1000 - startTime;

		logger.error("Server Down (" + monitorValue + "): " + totalTime + " second(s) to check: " + s);
		downCount++;

		// The count must equal the threshold, not exceed it, so the port closes and the email goes
		// out once per run of failures, and only while marked alive.
		if (downCount == downThreshold && alive) {
			//indicate that we are going into a down count lock down
			String message = "Taking monitoring port down because the threshold has been exceeded";
			logger.error(message);

			// Status flips to offline before the socket is closed, so SocketThread cannot reopen
			// the port in between.
			changeStatus(false, message);

			//shutdown the ServerSocket for Load Balancer
			try {
				// Closing the listener makes the blocked accept in SocketThread throw, and since
				// alive is already false that thread sleeps instead of reopening the port.
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Only real transitions send email; calling this again with the current state does nothing.
	 */
	static void changeStatus(boolean changeTo, String message){
		if (alive && !changeTo){
			alive = false;
			sendEmail(monitorValue + " going offline", message);
		} else if (!alive && changeTo){
			alive = true;
			sendEmail(monitorValue + " coming online", message);
		}
	}
	
	static String encodeURL(String urlS){
		String encodedUrl = null; 

		try {
			URL url = new URL(urlS);

			String urlProtocol = url.getProtocol(); 
			String urlUserInfo = url.getUserInfo(); 
			String urlHost = url.getHost(); 
			int urlPort = url.getPort(); 
			String urlPath = url.getPath(); 
			String urlQuery = url.getQuery(); 
			String urlRef = url.getRef();
			//merge the url reference into the query
			if (urlQuery != null && urlRef != null && ! urlRef.isEmpty()){
				urlQuery += "#" + urlRef;
				urlRef= null;
			}

			//build a URI so that non-ASCII characters get encoded
			URI uri = new URI(urlProtocol, urlUserInfo, urlHost, urlPort, urlPath, urlQuery, urlRef); 
			encodedUrl = uri.toASCIIString();
		} catch (MalformedURLException e) {
			encodedUrl = "IOException formatting URL: " + e.getMessage();
		} catch (URISyntaxException e) {
			encodedUrl = "URISyntaxException formatting URL: " + e.getMessage();
		}

		return encodedUrl;
	}

	private static void sendEmail(String subject, String body){
		// Sending is skipped silently when mail is not configured.
		if (smtpServer == null || smtpPort <= 0 || fromEmail == null || toEmail == null )
			return;

		try {
			MimeMessage msg = new MimeMessage(smtpSession);
			msg.addHeader("Content-type", "text/HTML; charset=UTF-8");
			msg.addHeader("format", "flowed");
			msg.addHeader("Content-Transfer-Encoding", "8bit");

			if (fromEmailName != null && ! fromEmailName.isEmpty()) {
				msg.setFrom(new InternetAddress(fromEmail, fromEmailName));
			} else {
				msg.setFrom(new InternetAddress(fromEmail));
			}

			msg.setReplyTo(InternetAddress.parse(fromEmail, false));
			msg.setSubject(subject, "UTF-8");
			msg.setText(body, "UTF-8");
			msg.setSentDate(new Date());
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail, false));

			Transport.send(msg);  
			logger.info("Email successfully sent to '" + toEmail+"'");
		} catch (Exception e) {
			logger.info("Error sending email to '" + toEmail+"': " +e.getMessage());
		}	
	}

	//called when service is stopped
	public static void stop(String[] args){
		// Only a first argument of "stop" ends the main loop; run is volatile so that loop sees
		// the change.
		if (args != null && args.length > 0 && args[0].equals("stop"))
			run = false;
	}	
}
