/*
 * Checks an attachment given to a filter API call by saving its bytes in a set directory,
 * optionally running an external scanner on the saved file, and then deleting the file. initialize
 * loads plugin config items into instance fields, and onEvent loads them again, so filterAPICall
 * uses the last settings read. filterAPICall checks the input type, the directory and the file
 * name, then writes the file, then scans it and sorts the output into error, warning or pass. Each
 * failure goes through throwError, which logs it and throws an ARException carrying errorNumber.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.StatusInfo;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.pluginsvr.plugins.ARFilterAPIPlugin;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttachmentValidation extends ARFilterAPIPlugin {
	
	

	private static final String app = "APL Attachment Validation";
	private static final String ver = "1.3";
	
	/**
	 * Set only when the virusCheck item equals "true" ignoring case, so "TRUE" turns scanning on
	 * and "yes" leaves it off.
	 */
	private boolean virusCheck = false;
	private String virusProgram;
	private String virusParams;
	private String outputDir;
	private String warningText;
	private String errorText;
	/**
	 * Message number put on every thrown ARException; stays 525 unless the errorNumber item is
	 * set.
	 */
	private int errorNumber = 525;
	
	public void initialize(ARPluginContext context)
	{
		context.logMessage(context.getPluginInfo(), 0, "Initalizing " + app + " v" + ver);
		
		String configValue = null;
		// A re-read starts from the defaults, so a removed or changed item no longer applies.
		this.virusCheck = false;
		this.virusProgram = null;
		this.virusParams = null;
		this.outputDir = null;
		this.warningText = null;
		this.errorText = null;
		this.errorNumber = 525;
		
		configValue = context.getConfigItem("virusCheck");
		if ((configValue != null) && (!configValue.isEmpty()))
		{
			if (configValue.equalsIgnoreCase("true"))
			{
				this.virusCheck = true;
			}
		}
		
		configValue = context.getConfigItem("virusProgram");
		if ((configValue != null) && (!configValue.isEmpty()))
		{
			this.virusProgram = configValue;
		}

		configValue = context.getConfigItem("virusParams");
		if ((configValue != null) && (!configValue.isEmpty()))
		{
			this.virusParams = configValue;
		}
		
		configValue = context.getConfigItem("outputDir");
		if ((configValue != null) && (!configValue.isEmpty()))
		{
			this.outputDir = configValue;
		}
		
		configValue = context.getConfigItem("warningText");
		if ((configValue != null) && (!configValue.isEmpty()))
		{
			this.warningText = configValue;
		}
		
		configValue = context.getConfigItem("errorText");
		if ((configValue != null) && (!configValue.isEmpty()))
		{
			this.errorText = configValue;
		}
		
		configValue = context.getConfigItem("errorNumber");
		if ((configValue != null) && (!configValue.isEmpty()))
		{
			// A value that is not a whole number, such as "52a", makes parseInt throw, and
			// errorNumber keeps the 525 set above.
			this.errorNumber = Integer.parseInt(configValue);
		}
	}

	@Override
	public void onEvent(ARPluginContext context, int eventId) throws ARException
	{
		super.onEvent(context, eventId);
		// Reloads the settings after the superclass has handled the event.
		initialize(context);
	}
	
	@Override
	public List<Value> filterAPICall(ARPluginContext context, List<Value> inValueList) throws ARException
	{
		context.logMessage(context.getPluginInfo(), 0, "filterapiCall()");
		List<Value> outValueList = new ArrayList<Value>();
		Value inValue = null;
		
		// Get Input Value
		try
		{
			// Only the first value is used; an empty list makes get throw, and that becomes an
			// ARException through throwError.
			inValue = inValueList.get(0);
		}
		catch(Exception e)
		{
			throwError(context, "Error getting attachment: " + e.getMessage());
		}
		
		// Validate Data Type
		if ((inValue != null) && (inValue.getDataType() == DataType.ATTACHMENT))
		{
			AttachmentValue attValue = (AttachmentValue) inValue.getValue();
			byte[] byteArray = attValue.getContent();
			
			// Start File Processing
			File outputDirFile = new File(this.outputDir);
			File outputFile = null;

			// Validate output directory
			if (!outputDirFile.exists())
			{
				// throwError never returns normally, so each failed directory check ends the call
				// before anything is written.
				throwError(context, "Specified directory " + this.outputDir + " does not exist");
			}
			else if (!outputDirFile.isDirectory())
			{
				throwError(context, "Specified directory " + this.outputDir + " is not a directory");
			}
			else if (!outputDirFile.canWrite())
			{
				throwError(context, "Specified directory " + this.outputDir + " is not writable");
			}
			
			// Get base file name
			String fileName = null;
			fileName = attValue.getValueFileName();
			// Strip path components
			int separatorIndex = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
			if (separatorIndex >= 0)
			{
				fileName = fileName.substring(separatorIndex + 1);
			}
			
			// Create output file
			outputFile = new File(outputDirFile.getAbsoluteFile() + File.separator + fileName);
			
			// Validate output file stays in output directory
			try
			{
				// A stripped name such as ".." resolves to the parent of outputDir, and the parent
				// of that is not outputDir, so the name is rejected.
				File canonicalParent = outputFile.getCanonicalFile().getParentFile();
				if ((canonicalParent == null) || (!canonicalParent.equals(outputDirFile.getCanonicalFile())))
				{
					throwError(context, "Invalid attachment file name " + fileName);
				}
			}
			catch (IOException e)
			{
				throwError(context, "IOException: " + e.getMessage());
			}
			
			// Write attachment to filesystem
			context.logMessage(context.getPluginInfo(), 0, "Saving to " + outputFile.getAbsolutePath());
			// An existing file of the same name in outputDir is overwritten.
			try (FileOutputStream fos = new FileOutputStream(outputFile))
			{
				fos.write(byteArray);
			}
			catch (FileNotFoundException e)
			{
				throwError(context, "FileNotFoundException: " + e.getMessage());
			}
			catch (IOException e)
			{
				throwError(context, "IOException: " + e.getMessage());
			}
			
			// The saved attachment is removed however the scan ends, an error included
			try
			{
			// Process Virus Scanner
			if (this.virusCheck == true)
			{
				// One argument per space-separated parameter, so the saved file's path stays one argument
				String[] curVirusParams = this.virusParams.trim().split("\\s+");
				
				// Validate Virus Program executable
				File virusScanFile = new File(this.virusProgram);
				if (!virusScanFile.exists())
				{
					throwError(context, "Specified file " + this.virusProgram + " does not exist");
				}
				else if (!virusScanFile.isFile())
				{
					throwError(context, "Specified file " + this.virusProgram + " is not a file");
				}
				else if (!virusScanFile.canExecute())
				{
					throwError(context, "Specified file " + this.virusProgram + " is not executable");
				}
				else
				{
					for (int i = 0; i < curVirusParams.length; i++)
					{
						// The replacement also works inside a token, e.g. "--file=$FILENAME$"
						// becomes "--file=/out/a.txt".
						curVirusParams[i] = curVirusParams[i].replace("$FILENAME$", outputFile.getAbsolutePath());
					}
				}
				
				// Execute Virus Scan
				Process process = null;
				try
				{
					List<String> commandList = new ArrayList<String>();
					
					// virus program
					commandList.add(this.virusProgram);
					// parameters
					commandList.addAll(Arrays.asList(curVirusParams));
					
					ProcessBuilder processBuilder = new ProcessBuilder(commandList);
					// Standard error is merged into standard output, so the one reader below
					// collects both streams and errorText or warningText can match text from
					// either.
					processBuilder.redirectErrorStream(true);
					process = processBuilder.start();
				}
				catch (IOException e)
				{
					throwError(context, "IOException starting process: " + e.getMessage());
				}
				
				// Retrieve output
				StringBuilder sb = new StringBuilder();
				int processExitCode = 0;
				if (process != null)
				{
					BufferedReader stdOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line = null;
					// readLine blocks until a line or end of stream, so this loop reads output as
					// it arrives while the scanner runs.
					while (process.isAlive())
					{
						try
						{
							line = stdOut.readLine();
							if (line != null)
							{
								sb.append(line + "\n");
							}
						}
						catch (IOException e)
						{
							process.destroy();
							throwError(context, "IOException getting output line: " + e.getMessage());
						}
					}
					// Collect output still buffered after the process ended
					try
					{
						// Lines still buffered when the process exits are drained here until end
						// of stream.
						while ((line = stdOut.readLine()) != null)
						{
							sb.append(line + "\n");
						}
						stdOut.close();
					}
					catch (IOException e)
					{
						process.destroy();
						throwError(context, "IOException getting output line: " + e.getMessage());
					}
					// exitValue is safe to call here because the loop above ran until isAlive
					// turned false.
					processExitCode = process.exitValue();
				}
				
				String outputText = sb.toString();
				
				context.logMessage(context.getPluginInfo(), 0, "Command Exit Code: " + processExitCode);
				context.logMessage(context.getPluginInfo(), 0, "Command Output: " + outputText);

				// Error matching
				if ( (processExitCode > 0) ||
						((outputText != null) && (!outputText.isEmpty()) && (this.errorText != null) && (!this.errorText.isEmpty()) && (outputText.contains(this.errorText)))
					)
				{
					// Virus found
					throwError(context, outputText);
				}
				else if ( (outputText != null) && (!outputText.isEmpty()) && (this.warningText != null) && (!this.warningText.isEmpty()) && (outputText.contains(this.warningText)) )
				{
					// Virus found or some other action item , but no failure
					Value warningValue = new Value(outputFile.getAbsolutePath());
					// The saved file's absolute path becomes the only output value; when nothing
					// matches, the returned list stays empty.
					outValueList.add(warningValue);
					
					// Log the output as a warning message
					context.logMessage(context.getPluginInfo(), 1, "Warning: " + outputText);
				}
			}
			}
			finally
			{
			// Remove the saved attachment
			if ( (outputFile != null) && (outputFile.exists()) )
			{
				// This runs from the finally block, so the file is deleted even after throwError
				// or a failure while scanning. A failed delete is only logged.
				boolean success = outputFile.delete();
				if (!success)
				{
					context.logMessage(context.getPluginInfo(), 2, "Error removing attachment " + outputFile.getAbsolutePath());
				}
			}
			}
		}
		else
		{
			// Reached for a null value or any data type other than an attachment.
			throwError(context, "Error: Input DataType was not attachment");
		}
		
		// Empty unless the warning text matched; errors never get here, since they leave by
		// throwing.
		return outValueList;
	}
	
	/**
	 * Logs the message at level 2, then throws an ARException that holds one StatusInfo with the
	 * message text, type 2 and errorNumber. It never returns, so any code after a call to it runs
	 * only when no error was thrown.
	 */
	private void throwError(ARPluginContext context, String errorMessage) throws ARException
	{
		// Log message as error
		context.logMessage(context.getPluginInfo(), 2, "Error: " + errorMessage);
		
    	StatusInfo si = new StatusInfo();
    	si.setMessageText(errorMessage);
    	si.setMessageType(2);
    	si.setMessageNum(this.errorNumber);
    	List<StatusInfo> siList = new ArrayList<StatusInfo>();
    	siList.add(si);
    	throw new ARException(siList);
	}
}
