/*
 * Collects the numeric field IDs of several forms as int constants, grouped under comments by
 * form: functions, table definitions, field definitions, cache entries and global config. Each
 * group ends with an int array listing its IDs, for code that fetches field info for a whole form
 * in one call. statusActiveQual is built once, at class load, from fidStatus with the arguments 0
 * and 1. All members are static and final, so they are read through the class name and never
 * change at run time.
 */
package com.midanix;

import com.zaldetra.arsys.api.QualifierInfo;

public class APLConstants {
//Constants that reference either action qualifier or fields with constant values
static final QualifierInfo statusActiveQual = Functions.getQualifierInfo(APLConstants.fidStatus,0,1);

//Vendor forms of field ids:
static final int fidCreateDate = 3;
/**
 * Public, unlike most IDs here, so code outside com.midanix can name it. statusActiveQual reads it
 * as APLConstants.fidStatus, and because it is a compile-time constant its value is ready before
 * that initializer runs.
 */
public static final int fidStatus = 7;
/**
 * Declared with the vendor IDs but also listed second in tableFields, right after
 * fidTableRequestID.
 */
static final int fidGuid = 179;

//APL Functions Form:
static final int fidFunctionOutput = 190000001;
/**
 * Inputs 1 to 6 take the consecutive IDs 190000002 to 190000007, and fidFunctionFunction follows
 * at 190000009.
 */
static final int fidFunctionInput1 = 190000002;
static final int fidFunctionInput2 = 190000003;
static final int fidFunctionInput3 = 190000004;
static final int fidFunctionInput4 = 190000005;
static final int fidFunctionInput5 = 190000006;
static final int fidFunctionInput6 = 190000007;
static final int fidFunctionFunction = 190000009;
static final int fidFunctionInput7 = 1900000010;
static final int fidFunctionDebug = 1900000011;

//Convenience constant for getting field info:
static final int[] functionFields = {fidFunctionOutput, fidFunctionInput1, fidFunctionInput2, fidFunctionInput3, fidFunctionInput4, fidFunctionInput5, fidFunctionInput6, fidFunctionFunction, fidFunctionInput7, fidFunctionDebug};

//APL Table Definition Form:
static final int fidTableRequestID = 1;
/**
 * Public like tableFields, yet not itself an element of tableFields, and neither are
 * fidTableBasicPass nor fidTablezFunction. Adding an ID to this form therefore also means deciding
 * whether it belongs in that array.
 */
public static final int fidTableName = 100000001;
static final int fidTableGetMethod = 100000002;
static final int fidTableURL = 100000003;
static final int fidTableURLSuffix = 100000004;
static final int fidTableRecordIndicatorElement = 100000006;
static final int fidTableBasicUser = 100000016;
static final int fidTableBasicPass = 100000017;
static final int fidTableRemedyServer = 100000018;
static final int fidTableCustomHeader = 100000019;
static final int fidTableCacheSeconds = 100000020;
static final int fidTableTimeout = 100000021;
static final int fidTableGetTemplate = 100000022;
static final int fidTableCreateMethod = 100000023;
static final int fidTableCreateTemplate = 100000024;
static final int fidTableSetMethod = 100000025;
static final int fidTableSetTemplate = 100000026;
static final int fidTableDeleteMethod = 100000027;
static final int fidTableDeleteTemplate = 100000028;
static final int fidTablezFunction = 100000033;
/**
 * The four response-code IDs run 100000035 to 100000038 in get, create, set, delete order, and all
 * four are in tableFields.
 */
static final int fidTableGetResponseCode = 100000035;
static final int fidTableCreateResponseCode = 100000036;
static final int fidTableSetResponseCode = 100000037;
static final int fidTableDeleteResponseCode = 100000038;
static final int fidTableCreateRequestIDElement = 100000040;
static final int fidTableBypassSSLChecks = 100000042;
static final int fidTableBypassProxy = 100000043;
/**
 * Declared after most table IDs, but listed in tableFields between fidTableRemedyServer and
 * fidTableCustomHeader, since the array's order is independent of the numeric order.
 */
static final int fidTableRecordIndicatorLevel = 100000044;
static final int fidTableSkipElementLevels = 100000045;
static final int fidTableAllowAllReturnCodes = 100000048;

//Convenience constant for getting field info:
public static final int[] tableFields = {fidTableRequestID, fidGuid,
		fidTableGetMethod, fidTableURL, fidTableURLSuffix,
fidTableRecordIndicatorElement, fidTableBasicUser,
fidTableRemedyServer, fidTableRecordIndicatorLevel, fidTableCustomHeader, fidTableCacheSeconds,
fidTableTimeout, fidTableGetTemplate, fidTableCreateMethod, fidTableCreateTemplate,fidTableSetMethod,
fidTableSetTemplate, fidTableDeleteMethod, fidTableDeleteTemplate, fidTableGetResponseCode,
fidTableCreateResponseCode, fidTableSetResponseCode, fidTableDeleteResponseCode, fidTableCreateRequestIDElement,
fidTableBypassSSLChecks, fidTableBypassProxy, fidTableSkipElementLevels, fidTableAllowAllReturnCodes};

//APL Field Definition Form:
static final int fidFieldName = 100000101;
/**
 * Field definition IDs cover 100000101 to 100000117 with no gaps, though they are not declared in
 * numeric order, and fieldFields lists all of them except fidFieldSort.
 */
static final int fidFieldPrefix = 100000102;
static final int fidFieldSuffix = 100000103;
static final int fidFieldSort = 100000104;
static final int fidFieldGetURLAppend = 100000105;
static final int fidFieldOptional = 100000106;
static final int fidFieldType = 100000107;
static final int fidFieldCreateURLAppend = 100000108;
static final int fidFieldSetURLAppend = 100000109;
static final int fidFieldDeleteURLAppend = 100000110;
static final int fidFieldLocalFilter = 100000111;
static final int fidFieldAttName = 100000112;
static final int fidFieldAttURL = 100000113;
static final int fidFieldAttSize = 100000114;
/**
 * 117 is declared ahead of 115 and 116, and fieldFields keeps this declaration order.
 */
static final int fidFieldAttBytes = 100000117;
static final int fidFieldBypassEncoding = 100000115;
static final int fidFieldLocalElement = 100000116;

//Convenience constant for getting field info:
static final int[] fieldFields = {fidFieldName, fidFieldType,
		fidFieldPrefix, fidFieldSuffix,	fidFieldGetURLAppend, fidFieldOptional,fidFieldCreateURLAppend,
		fidFieldSetURLAppend, fidFieldDeleteURLAppend, fidFieldLocalFilter, fidFieldAttName, fidFieldAttURL, fidFieldAttSize,
		fidFieldAttBytes, fidFieldBypassEncoding, fidFieldLocalElement
			   };

//Cache Definition Form (entries in global cache table):
static final int fidCacheTableName = 100000201;
/**
 * Cache entry IDs run 100000201 to 100000206, and cacheFields holds all six plus fidCreateDate.
 */
static final int fidCacheEntryID = 100000202;
static final int fidCacheEntryObject = 100000203;
static final int fidCacheEntryType = 100000204;
static final int fidCacheUser = 100000205;
static final int fidCacheURL = 100000206;

//Convenience constant for getting field info:
//Light holds only the table name and create date:
static final int[] cacheFieldsLight = {fidCacheTableName, fidCreateDate};
//Full includes the cached object:
static final int[] cacheFields = {fidCreateDate, fidCacheTableName, fidCacheEntryID, fidCacheEntryObject, fidCacheEntryType, fidCacheUser, fidCacheURL};

//Global config data in here:
static final int fidConfigName = 100000301;
/**
 * Config entries are name-value pairs, and configFields holds just these two IDs.
 */
static final int fidConfigValue = 100000302;

//Convenience constant for getting field info:
static final int[] configFields = {fidConfigName, fidConfigValue};

}
