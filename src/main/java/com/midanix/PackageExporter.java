/*
 * Stages server objects into a package. A thread writes a definition file for one requested
 * object, attaches it to a new staged-package entry on the staging server, and then notifies a
 * recipient with a summary. run hands the request to generateDefFiles, whose result list holds
 * status text followed by an attachment; buildStagingResult turns that list into an entry plus a
 * summary line. For a packing list, generateDefFiles also handles each member whose type it can
 * map, and each such member gets its own entry and summary line. The two server helpers and the
 * def directory are passed on to every exporter created along the way.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.api.Container;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Reference;
import com.zaldetra.arsys.api.StructItemInfo;
import com.zaldetra.arsys.api.Value;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class generates def files for AR System objects and creates a
 * staged package entry for each of them.
 *
 */
public final class PackageExporter extends Thread {
  /**
   * serverContext is used to read objects, export definitions and send the notification;
   * stagingContext is only used to create the staged-package entries.
   */
  private ArServerHelper serverContext = new ArServerHelper();
  private ArServerHelper stagingContext = new ArServerHelper();
  
  private String defDirectory = "";
  private String packageName = "";
  private String packageId = "";
  private String notifyRecipient = "";
  private String objectType = "";
  private String objectName = "";
  private String subObjectName = "";
  /**
   * When true, a packing list's members are staged one by one as well as the list itself;
   * recursion never goes deeper than one level, because each member call passes false.
   */
  private boolean recursive = false;
  
  public PackageExporter() {
  }
  
  /**
   * The values are only stored here; nothing runs until start() runs run on a new thread.
   */
  public PackageExporter(final ArServerHelper stgInfo,
          final ArServerHelper srvInfo,
          final String defDir,
          final String pkgName,
          final String pkgID,
          final String recipient,
          final String objType,
          final String objName,
          final String subObjName,
          final boolean okToRecur) {
    stagingContext = stgInfo;
    serverContext = srvInfo;
    defDirectory = defDir;
    packageName = pkgName;
    packageId = pkgID;
    notifyRecipient = recipient;
    objectType = objType;
    objectName = objName;
    subObjectName = subObjName;
    recursive = okToRecur;
  }
  
  /**
   * Run the thread (stage the requested object).
   */
  @Override
  public final void run() {
    // The worker copy gets the contexts, directory and package identity, while the object to stage
    // is passed as arguments to generateDefFiles.
    PackageExporter pe = new PackageExporter();
    pe.serverContext = serverContext;
    pe.stagingContext = stagingContext;
    pe.defDirectory = defDirectory;
    pe.packageName = packageName;
    pe.packageId = packageId;
    
    List resultList = pe.generateDefFiles(objectType, objectName, subObjectName, recursive);
    String stagingResult = buildStagingResult(resultList, objectType, objectName, subObjectName);
    
    // The notification is sent whether staging succeeded or not; the outcome travels only in the
    // message body, stagingResult.
    String notificationMessage = "Stage from '" + serverContext.serverUser.getServer() + "' is done";
    serverContext.sendNotification(notifyRecipient, notificationMessage, stagingResult);
  }
  
  
  /**
   * Parses specified objects and sub-objects to generate the corresponding
   * information for the .DEF files.  This is used to write an individual
   * set of .DEF files for each object in the Package Entry.
   *
   * @param objectType        String containing the type of object to be .DEF'd.
   * @param objectName        String containing the name of the object that requires a .DEF file.
   * @param subObjectName     String containing the name of the sub-object that requires a .DEF file.
   * @param recursive          boolean value to determine if we should stage the members of a packing list.
   * @return                  List containing the Def file attachments and any status information.
   */
  private List generateDefFiles(final String objectType, final String objectName, final String subObjectName, final boolean recursive) {
    // Entries are added in a fixed order that buildStagingResult relies on: for a recursive
    // packing list, the member summary first, then "Success", then the attachment; otherwise
    // "Success" then the attachment, or a single error or unknown-type message.
    List resultList = new ArrayList();
    File defFile = null;
    String myObjectType = objectType;
    String myObjectName = objectName;
    String mySubObjectName = subObjectName;
    // Null names become empty strings, so the string comparisons below and the file-name building
    // never see null.
    if (myObjectType == null) {
      myObjectType = "";
    }
    if (myObjectName == null) {
      myObjectName = "";
    }
    if (mySubObjectName == null) {
      mySubObjectName = "";
    }
    // The file name comes from the sanitized object name, for example "HPD:Help Desk" gives
    // "HPD_Help_Desk.def" inside defDirectory; objects with names that sanitize to the same text
    // share one file path.
    String fileName = defDirectory + File.separator
            + sanitizeFileName(myObjectName)
            + ".def";
    String subFileName = defDirectory + File.separator
            + sanitizeFileName(mySubObjectName)
            + ".def";
    
    // Each branch that adds an item here hands the export to the single exportDefToFile call
    // further down; a branch that adds nothing exports nothing.
    List structItemList = new ArrayList();
    
    try {
      if (myObjectType.equalsIgnoreCase("Active Link")) {
        structItemList.add(new StructItemInfo(6, myObjectName));
      } else if (myObjectType.equalsIgnoreCase("Escalation")) {
        structItemList.add(new StructItemInfo(9, myObjectName));
      } else if (myObjectType.equalsIgnoreCase("Field")) {
        // The Field branch writes nothing through the export call. Instead it finds the field
        // named mySubObjectName on the form named myObjectName and saves that Field with Java
        // object serialization. If no name matches, defFile stays null and the result list stays
        // empty, which buildStagingResult reports as "Unable to get information".
        List fieldobjects = serverContext.serverUser.getListFieldObjects(myObjectName);
        for (Iterator itr = fieldobjects.iterator(); itr.hasNext();) {
          Field field = (Field)itr.next();
          if (field.getName().equalsIgnoreCase(mySubObjectName)) {
            try (FileOutputStream fos = new FileOutputStream(subFileName);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
              oos.writeObject(field);
            }
            // The streams are closed by try-with-resources before the file is wrapped, so all
            // bytes have been flushed.
            defFile = new File(subFileName);
            break;
          }
        }
      } else if (myObjectType.equalsIgnoreCase("Filter")) {
        structItemList.add(new StructItemInfo(5, myObjectName));
      } else if (myObjectType.equalsIgnoreCase("Form")) {
        structItemList.add(new StructItemInfo(1, myObjectName));
      } else if (myObjectType.equalsIgnoreCase("Image")) {
        structItemList.add(new StructItemInfo(17, myObjectName));
      } else if (myObjectType.equalsIgnoreCase("Menu")) {
        structItemList.add(new StructItemInfo(8, myObjectName));
      } else if (myObjectType.equalsIgnoreCase("Active Link Guide")
              || myObjectType.equalsIgnoreCase("Application")
              || myObjectType.equalsIgnoreCase("Filter Guide")
              || myObjectType.equalsIgnoreCase("Web Service")
              || myObjectType.equalsIgnoreCase("Container")) {
        structItemList.add(new StructItemInfo(12, myObjectName));
      } else if (myObjectType.equalsIgnoreCase("Packing List")) {
        // If recursive then look at the packing list and stage its members.
        if (recursive) {
          Container tmp = serverContext.serverUser.getContainer(myObjectName);
          List refs = tmp.getReferences();
          String containerType = "";
          String resultBuffer = "";
          // References are read in order. One of the 327xx/328xx codes only records a container
          // type and stages nothing; a later code 6 reference is then staged under that remembered
          // type. If a code 6 comes before any such code, containerType is still empty and the
          // reference is skipped.
          for (Iterator itr = refs.iterator(); itr.hasNext();) {
            Reference ref = (Reference)itr.next();
            String refObjectName = ref.getName();
            String refObjectType = "";
            int nType = ref.getReferenceType().toInt();
            // A fresh exporter holding this one's contexts and directory handles each member, so
            // its file and entry go through the same paths as a top-level object.
            PackageExporter pe = new PackageExporter();
            pe.serverContext = serverContext;
            pe.stagingContext = stagingContext;
            pe.defDirectory = defDirectory;
            
            switch (nType) {
              case 2:
                refObjectType = "Form";
                break;
              case 3:
                refObjectType = "Filter";
                break;
              case 4:
                refObjectType = "Escalation";
                break;
              case 5:
                refObjectType = "Active Link";
                break;
              case 6:
                // container reference: use the container type remembered from an earlier reference
                refObjectType = containerType;
                break;
              case 7:
                refObjectType = "Menu";
                break;
              case 8:
                refObjectType = "Image";
                break;
              case 32783:
                containerType = "Active Link Guide";
                break;
              case 32784:
                containerType = "Application";
                break;
              case 32785:
                containerType = "Packing List";
                break;
              case 32793:
                containerType = "Filter Guide";
                break;
              case 32801:
                containerType = "Web Service";
                break;
              default:
                break;
            }
            
            if (!refObjectType.equalsIgnoreCase("")) {
              // The member is staged with no sub-object and with recursion off, and its entry is
              // created right away inside buildStagingResult; only its summary text comes back
              // into resultBuffer.
              List refResultList = pe.generateDefFiles(refObjectType, refObjectName, null, false);
              String stagingResult = buildStagingResult(refResultList, refObjectType, refObjectName, null);
              resultBuffer += stagingResult + "\r\n";
            }
          }
          // This combined member summary goes in ahead of the list's own "Success" and attachment,
          // which is why buildStagingResult checks whether the second element says "Success".
          if (!resultBuffer.equals("")) {
            resultList.add(new Value(resultBuffer));
          }
        }
        // The packing list itself is always exported, even when recursive is false or it has no
        // members.
        structItemList.add(new StructItemInfo(12, myObjectName));
      } else {
        // Returning early skips the export and attachment steps, so callers get a one-element list
        // holding only the error.
        resultList.add(new Value("Error: Unknown ObjectType: " + myObjectType));
        return resultList;
      }
      
      // Export the collected objects into a single def file.
      if (structItemList.size() > 0) {
        // The export writes a definition file at fileName on the local file system, so
        // defDirectory has to be writable.
        serverContext.serverUser.exportDefToFile(structItemList, false, fileName, true);
        defFile = new File(fileName);
      }
      
      // Attach the .DEF file to the return value.
      if (defFile != null) {
        // The file is deleted right after the attachment is built from its name and absolute path.
        resultList.add(new Value("Success"));
        AttachmentValue attachment = new AttachmentValue(defFile.getName(), defFile.getAbsolutePath());
        resultList.add(new Value(attachment));
        // Delete the generated file.
        defFile.delete();
      }
    } catch (ARException ae) {
      // Server errors become a single text value, so the caller sees a one-element list and keeps
      // the text as its result without creating an entry.
      String resultStr = "Error generating Def File for " + myObjectType + ": " + myObjectName;
      if ((mySubObjectName != null) && (!mySubObjectName.equalsIgnoreCase(""))) {
        resultStr += ": " + mySubObjectName;
      }
      resultStr += " :" + ae.getMessage();
      resultList.add(new Value(resultStr));
    } catch (IOException ie) {
      String resultStr = "Error: IOException generating Def File for " + myObjectType + ": " + myObjectName;
      if ((mySubObjectName != null) && (!mySubObjectName.equalsIgnoreCase(""))) {
        resultStr += ": " + mySubObjectName;
      }
      resultStr += ": " + ie.getMessage();
      resultList.add(new Value(resultStr));
    }
    return resultList;
  }
  
  /**
   * Use a regular expression to clean up any non alphanumeric characters.
   * @param fileName String containing the original file name.
   * @return String with all non alphanumeric characters replaced with an
   * underscore.
   */
  private static String sanitizeFileName(final String fileName) {
    // Every character outside ASCII letters and digits, including spaces, dots and separators,
    // becomes an underscore, so a name cannot climb out of defDirectory.
    return fileName.replaceAll("[^A-Za-z0-9]", "_");
  }
  
  /**
   * Given one element, the method returns its text as is, with no entry created. Given more, it
   * creates one staged-package entry and returns the first element's text with the package message
   * appended. Given a null or empty list, it returns an "Unable to get information" message.
   */
  private String buildStagingResult(final List stagingInput, final String objectType, final String objectName, final String subObjectName) {
    String stagingResult = "";
    if ((stagingInput != null) && (stagingInput.size() > 0)) {
      if (stagingInput.size() < 2) {
        stagingResult = ((Value)stagingInput.get(0)).toString();
      } else if (stagingInput.size() > 1) {
        stagingResult = ((Value)stagingInput.get(0)).toString();
        Value attachment = (Value)stagingInput.get(1);
        // "Success" is seven characters, so a leading "Success" is removed; a plain "Success"
        // leaves an empty prefix before the added-to-package message, while a packing-list member
        // summary is kept in front of it.
        if (stagingResult.startsWith("Success")) {
          stagingResult = stagingResult.substring(7);
        }
        // In the recursive packing-list layout, index 1 is "Success" and the attachment moves to
        // index 2.
        if (attachment.toString().startsWith("Success")) {
          attachment = (Value)stagingInput.get(2);
        }
        Entry packageEntry = new Entry();
        packageEntry.put(700000301, new Value(packageId));
        packageEntry.put(700000302, new Value(packageName));
        packageEntry.put(700000701, new Value(objectType));
        packageEntry.put(700000706, new Value(objectName));
        packageEntry.put(700010001, new Value("Success"));
        packageEntry.put(700000802, attachment);
        // The sub-object field is only set when a sub-object name was passed; packing-list members
        // pass null, so they never get it.
        if (subObjectName != null) {
          packageEntry.put(700000708, new Value(subObjectName));
        }
        try {
          // A failure here is reported in the returned text rather than thrown, so the
          // notification still goes out.
          stagingContext.serverUser.createEntry("APL:Package:Staged", packageEntry);
          if (subObjectName == null) {
            stagingResult += objectType + ": '" + objectName + "' added to the package";
          } else {
            stagingResult += objectType + ": '" + objectName + "\\" + subObjectName + "' added to the package";
          }
        } catch (ARException ae) {
          stagingResult += "Error creating APL:Package:Staged entry for " + objectType + " - " + objectName + ": " + ae.getMessage();
        }
      }
    } else {
      stagingResult = "Unable to get information for '" + objectType + "': '" + objectName + "'";
    }
    return stagingResult;
  }
}
