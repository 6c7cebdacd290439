/*
 * Holds one field to set on a record. It keeps the field name and the text value to write, plus a
 * numeric field ID and data-type code. Both numbers start at 0 and are filled in through their
 * setters once they have been looked up.
 */
package com.midanix;

public class FieldElements {
	
	   String fieldName;
	   String fieldValue;
	   
	   int fieldID;
	   int dataType;
	   
	   public FieldElements(String fieldName, String fieldValue)
	   {
		   this.fieldName = fieldName;
		   this.fieldValue = fieldValue;
	   }
	   
	   public int getDataType()
	   {
		   return dataType;
	   }
	   
	   public int getFieldID()
	   {
		   return fieldID;
	   }
	   
	   public String getFieldName()
	   {
		   return fieldName;
	   }
	   
	   public String getFieldValue()
	   {
		   return fieldValue;
	   }
	   
	   public void setDataType(int dataType)
	   {
		   this.dataType = dataType;
	   }
	   
	   public void setFieldID(int fieldID)
	   {
		   this.fieldID = fieldID;
	   }
	   
	   public void setFieldName(String fieldName)
	   {
		   this.fieldName = fieldName;
	   }
	   
	   public void setFieldValue(String fieldValue)
	   {
		   this.fieldValue = fieldValue;
	   }

}
