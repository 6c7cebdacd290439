// Stand-in for the AR plug-in server API (this is not the vendor library): what the plug-in server
// hands a plug-in. Config items come from a properties file the host names (setConfigItem writes back
// to it), AR configuration entries from a second properties file, and log lines go to the console.
package com.zaldetra.arsys.pluginsvr.plugins;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ARPluginContext {
	private static final String[] LEVELS = { "INFO", "WARNING", "ERROR" };
	private final ARPluginInfo pluginInfo;
	private final File configFile;
	private final Properties config = new Properties();
	private final Properties arConfig = new Properties();
	private final String user;

	public ARPluginContext(String pluginName, File configFile, File arConfigFile, String user) throws IOException {
		this.pluginInfo = new ARPluginInfo(pluginName);
		this.configFile = configFile;
		this.user = user;
		load(config, configFile);
		load(arConfig, arConfigFile);
	}

	private static void load(Properties properties, File file) throws IOException {
		if (file != null && file.isFile())
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
	}

	public String getConfigItem(String name) {
		return config.getProperty(name);
	}

	public synchronized void setConfigItem(String name, String value) {
		config.setProperty(name, value == null ? "" : value);
		try (OutputStream out = new FileOutputStream(configFile)) {
			config.store(out, pluginInfo.getName() + " configuration");
		} catch (IOException e) {
			logMessage(2, "Unable to save config item " + name + ": " + e.getMessage());
		}
	}

	public String getARConfigEntry(String name) {
		return arConfig.getProperty(name);
	}

	public String getUser() {
		return user;
	}

	public ARPluginInfo getPluginInfo() {
		return pluginInfo;
	}

	public void logMessage(int level, String text) {
		logMessage(pluginInfo, level, text);
	}

	public void logMessage(ARPluginInfo info, int level, String text) {
		String label = level >= 0 && level < LEVELS.length ? LEVELS[level] : Integer.toString(level);
		System.out.println("[" + info.getName() + "] " + label + ": " + text);
	}
}
