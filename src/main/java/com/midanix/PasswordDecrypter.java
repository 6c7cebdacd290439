package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Value;

/**
 * Decrypts and encrypts passwords by calling the APL:EventManager service.
 */
public final class PasswordDecrypter {
  
  private static String encryptedKey = "EVENT_MANAGER_KEY_PLACEHOLDER";
  String eventManagerName = "APL:EventManager";
  private int localFieldId = 700000006;
  int requestTypeFieldId = 700000002;
  int passwordFieldId = 700000003;
  private int keyFieldId = 700000005;
  int resultFieldId = 700000004;
  
  int[] resultFieldIds = new int[]{resultFieldId};
  Entry requestEntry = new Entry();
  Entry responseEntry = new Entry();
  ArServerHelper serverContext = new ArServerHelper();
  
  public PasswordDecrypter(ArServerHelper myContext) {
    
    serverContext = myContext;
    
    // setup the call to APL:EventManager
    requestEntry.put(localFieldId, new Value("Local", DataType.CHAR));
    requestEntry.put(keyFieldId, new Value(encryptedKey, DataType.CHAR));
    
  }
  
  /**
   * Decrypt the specified encrypted string using APL:EventManager
   * @param encryptedPassword String containing the encrypted value.
   * @return The decrypted password String.
   */
  public final String decryptPassword(final String encryptedPassword) throws ARException {
    
    requestEntry.put(requestTypeFieldId, new Value("DecryptPW", DataType.CHAR));
    requestEntry.put(passwordFieldId, new Value(encryptedPassword, DataType.CHAR));
    
    responseEntry = serverContext.serverUser.executeService(eventManagerName, null, requestEntry, resultFieldIds);
    
    return (String)responseEntry.get(resultFieldId).getValue();
    
  }
  
  /**
   * Encrypt the specified plain string using APL:EventManager
   * @param plainPassword String containing the plain value.
   * @return The encrypted password String.
   */
  public final String encryptPassword(final String plainPassword) throws ARException {
    
    requestEntry.put(requestTypeFieldId, new Value("EncryptPW", DataType.CHAR));
    requestEntry.put(passwordFieldId, new Value(plainPassword, DataType.CHAR));
    
    responseEntry = serverContext.serverUser.executeService(eventManagerName, null, requestEntry, resultFieldIds);
    
    return (String)responseEntry.get(resultFieldId).getValue();
    
  }
  
}
