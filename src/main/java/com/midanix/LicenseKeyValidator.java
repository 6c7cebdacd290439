package com.midanix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

/**
 * This class is intended for performing processing and validation of license
 * keys.  It performs functions to process (hydrate) a specified key into
 * discrete variables, then validates them against the given product values.
 *
 */
public final class LicenseKeyValidator {
  
  String productName = "";
  String hostId = "";
  String expirationDate = "";
  String betaFlag = "FALSE";
  private String versionText = "";
  float keyVersion = 0;
  private boolean beta = false;
  
  private final char[] passwordChars = "PBE_PASSWORD_PLACEHOLDER".toCharArray();
  // placeholder salt
  private final byte[] salt = {
      (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
      (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
  };
  
  /**
   * Decrypts the specified string, parses the decoded string and loads the
   * various key elements into the corresponding class variables.
   * @param key String containing the key used during hydration and validation.
   * @return "valid", or an error message if the key could not be processed.
   */
  public final String parseKey(String key) {
    String rval = "valid";
    
    try {
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
      SecretKey skey = keyFactory.generateSecret(new PBEKeySpec(passwordChars));
      Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
      PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 20);
      cipher.init(Cipher.DECRYPT_MODE, skey, pbeParamSpec);
      String cipherText = key;
      Base64 decoder = new Base64();
      String decryptedText = new String(cipher.doFinal(decoder.decodeBase64(cipherText)),"UTF-8");
      
      // break decrypted key into the pieces (they are delimited by the || sequence)
      String[] keyPieces = decryptedText.split("\\|\\|");
      
      if (keyPieces.length > 0) {
        productName = keyPieces[0];
      }
      if (keyPieces.length > 1) {
        versionText = keyPieces[1];
      }
      if (keyPieces.length > 2) {
        hostId = keyPieces[2];
      }
      if (keyPieces.length > 3) {
        expirationDate = keyPieces[3];
      }
      // optional BETA flag
      if (keyPieces.length > 4) {
        betaFlag = keyPieces[4];
      }
      
      if (betaFlag.equalsIgnoreCase("true")) {
        beta = true;
      } else {
        betaFlag = "FALSE";
      }
      
      try {
        if (versionText != null) {
          keyVersion = Float.parseFloat(versionText);
        }
      } catch (Exception nfe) {
        // if keyVersion stays 0, we haven't been given a version to validate with, so assume that's ok
      }
      
    } catch (Exception any) {
      rval = "Error Processing license key";
    }
    return rval;
  }
  /**
   * Validates the specified key information using the parseKey method and values passed in as parameters.
   * @param productName String containing the name of the product that requires validation.
   * @param productVersion float containing the version of the product that requires validation.
   * @param hostId String containing the hostId of the host that the product requires validation in.
   * @param key String containing the encrypted key to be validated.
   * @param beta_status boolean indicating if this is pre-GA or not.
   * @return String containing the results of the validation requested (Valid or a set of error messages).
   */
  public final String validate(String productName, float productVersion, String hostId, String key, boolean beta_status) {
    String rval = "";
    boolean valid = true;
    
    String parseKeyMsgs = parseKey(key);
    if (!(parseKeyMsgs.equalsIgnoreCase("valid"))) {
      valid = false;
      rval += (parseKeyMsgs + "\n");
    }
    
    if (!(productName.equalsIgnoreCase(this.productName))) {
      valid = false;
      rval += "Key provided is not for this application\n";
    }
    if (keyVersion < productVersion) {
      valid = false;
      rval += "This application is a newer version than the key allows (App Ver="
        + productVersion + ", Key Ver=" + keyVersion + "\n";
    }
    if (!(this.hostId.equalsIgnoreCase(hostId))) {
      valid = false;
      rval += "This is not valid for this Host (serverHostID="
        + hostId + ", keyHostID=" + this.hostId + "\n";
    }
    
    if ((expirationDate != null) && !expirationDate.equalsIgnoreCase("")) {
      Calendar nowDate = new GregorianCalendar();
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
      try {
        nowDate.setTime(sdf.parse(expirationDate));
        Calendar now = new GregorianCalendar();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        if (now.after(nowDate)) {
          valid = false;
          rval += "This license expired on " + nowDate.getTime() + "\n";
        }
      } catch (ParseException e) {
        valid = false;
        rval += "Problem parsing license expiration date, please contact support\n";
      }
    }
    
    if(beta && !beta_status) {
      valid = false;
      rval += "This key is for a Beta version\n";
    }
    
    if (valid) {
      rval = "valid";
    }
    return rval;
  }
  
}
