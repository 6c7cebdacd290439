/*
 * Declares the calls a transport layer must carry for the AR System API. Every method takes a user
 * context as its first argument, then call-specific arguments, and declares ARException. Most take
 * ARServerUser, and five take ApiUserContextI instead. Members come in families (forms,
 * containers, menus, fields, views, entries, workflow objects, images, support files, alerts,
 * licences, exports, checkpoints), each with create, get, set, delete and list calls. Many of
 * those calls are paired with an overload that adds two trailing Strings. The interface has no
 * fields or default methods, so any shared state or required call order belongs to the
 * implementing class.
 */
package com.zaldetra.arsys.apitransport;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ActiveLink;
import com.zaldetra.arsys.api.ActiveLinkCriteria;
import com.zaldetra.arsys.api.AlertMessageCriteria;
import com.zaldetra.arsys.api.AlertMessageInfo;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.BulkEntryReturn;
import com.zaldetra.arsys.api.ComplexSortInfo;
import com.zaldetra.arsys.api.Container;
import com.zaldetra.arsys.api.ContainerCriteria;
import com.zaldetra.arsys.api.ContainerListInfo;
import com.zaldetra.arsys.api.ContainerOwner;
import com.zaldetra.arsys.api.DataDictionaryMenu;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.EntryListFieldInfo;
import com.zaldetra.arsys.api.EntryListInfo;
import com.zaldetra.arsys.api.EntryPointInfo;
import com.zaldetra.arsys.api.EntryValueList;
import com.zaldetra.arsys.api.Escalation;
import com.zaldetra.arsys.api.EscalationCriteria;
import com.zaldetra.arsys.api.ExtFieldCandidatesInfo;
import com.zaldetra.arsys.api.ExtFormCandidatesInfo;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldCriteria;
import com.zaldetra.arsys.api.Filter;
import com.zaldetra.arsys.api.FilterCriteria;
import com.zaldetra.arsys.api.Form;
import com.zaldetra.arsys.api.FormAliasInfo;
import com.zaldetra.arsys.api.FormCriteria;
import com.zaldetra.arsys.api.GroupInfo;
import com.zaldetra.arsys.api.Image;
import com.zaldetra.arsys.api.ImageCriteria;
import com.zaldetra.arsys.api.LicenseInfo;
import com.zaldetra.arsys.api.LicenseValidInfo;
import com.zaldetra.arsys.api.LocalizedRequestInfo;
import com.zaldetra.arsys.api.LocalizedValueCriteria;
import com.zaldetra.arsys.api.LocalizedValueInfo;
import com.zaldetra.arsys.api.Menu;
import com.zaldetra.arsys.api.MenuCriteria;
import com.zaldetra.arsys.api.MenuItem;
import com.zaldetra.arsys.api.ObjectOperationTimes;
import com.zaldetra.arsys.api.ObjectPropertyMap;
import com.zaldetra.arsys.api.OutputInteger;
import com.zaldetra.arsys.api.ProcessResult;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.QuerySourceValues;
import com.zaldetra.arsys.api.RegularComplexQuery;
import com.zaldetra.arsys.api.RegularQuery;
import com.zaldetra.arsys.api.RoleInfo;
import com.zaldetra.arsys.api.SQLResult;
import com.zaldetra.arsys.api.ServerInfoMap;
import com.zaldetra.arsys.api.SignalType;
import com.zaldetra.arsys.api.SortInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.StructItemInfo;
import com.zaldetra.arsys.api.SupportFile;
import com.zaldetra.arsys.api.SupportFileKey;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.UserInfo;
import com.zaldetra.arsys.api.ValidateFormCacheInfo;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.api.View;
import com.zaldetra.arsys.api.ViewCriteria;
import com.zaldetra.arsys.api.WfdBreakpoint;
import com.zaldetra.arsys.api.WfdDebugLocation;
import com.zaldetra.arsys.api.WfdUserContext;
import com.zaldetra.arsys.api.WorkflowLockInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * With no default methods here, adding a member forces every implementing class to supply it
 * before anything compiles, and removing one breaks callers that use it.
 */
public interface ARProxyI {
    /**
     * Takes ApiUserContextI, while ARGetServerCharSet further down returns the same kind of String
     * for an ARServerUser, so the context object a caller holds decides which one it can use.
     */
    public String getServerCharSetName(ApiUserContextI arServerUser) throws ARException;

    public String ARGetClientCharSet(ARServerUser arServerUser) throws ARException;

    /**
     * Despite its name, the declared parameter is ApiUserContextI; the argument must satisfy that
     * type, not ARServerUser.
     */
    public void releaseARServerUser(ApiUserContextI arServerUser) throws ARException;

    /**
     * ARTermination is the only member that returns a bare long; a caller may ignore the value,
     * and its meaning is not fixed by this signature.
     */
    public long ARTermination(ARServerUser arServerUser) throws ARException;

    /**
     * The two-argument create returns void, while the overload taking fieldOverlaid and
     * formOverlaid returns a String. The same void/String split recurs for containers, menus,
     * active links, filters and escalations, but not for images.
     */
    public void ARCreateForm(ARServerUser arServerUser, Form form) throws ARException;

    public String ARCreateForm(ARServerUser arServerUser, Form form, String fieldOverlaid, String formOverlaid) throws ARException;

    public void ARDeleteForm(ARServerUser arServerUser, String form, int options) throws ARException;

    /**
     * Both delete overloads return void; the wider one appends fieldOverlayed and formOverlaid
     * after the int, and since both are Strings the compiler cannot catch them in the wrong order.
     */
    public void ARDeleteForm(ARServerUser arServerUser, String form, int deleteOption, String fieldOverlayed, String formOverlaid) throws ARException;

    /**
     * Overloaded with ARVerifyUser(ApiUserContextI) further down; Java picks between them at
     * compile time from the argument's static type, not its runtime class.
     */
    public void ARVerifyUser(ARServerUser arServerUser) throws ARException;

    /**
     * formNames is a single String and a single Form comes back; the FormCriteria travels with the
     * request unchanged in type.
     */
    public Form ARGetForm(ARServerUser arServerUser, String formNames, FormCriteria fc) throws ARException;

    public void ARSetForm(ARServerUser arServerUser, Form f) throws ARException;

    public void ARSetForm(ARServerUser arServerUser, Form f, String fieldOverlaid, String formOverlaid) throws ARException;

    /**
     * The three list-form calls share the leading l, vuiType, appName and formTypes arguments.
     * They differ in their last argument and result: names with an ObjectPropertyMap,
     * FormAliasInfo with an aliasUser String, or whole Form objects with a FormCriteria.
     */
    public List<String> ARGetListForm(ARServerUser arServerUser, long l, int vuiType, String appName, int[] formTypes, ObjectPropertyMap objPropMap)
            throws ARException;

    public List<FormAliasInfo> ARGetListFormWithAlias(ARServerUser arServerUser, long l, int vuiType, String appName, int[] formTypes, String aliasUser)
            throws ARException;

    public List<Form> ARGetListFormObjects(ARServerUser arServerUser, long l, int vuiType, String appName, int[] formTypes, FormCriteria fc)
            throws ARException;

    public void ARDeleteMultipleFields(ARServerUser arServerUser, String formName, int[] fieldIds, int options) throws ARException;

    /**
     * options is typed Object[], so the compiler accepts elements of any type; matching each
     * element to what the call needs is left to the implementing class.
     */
    public List<ExtFieldCandidatesInfo> ARGetMultipleExtFieldCandidates(ARServerUser arServerUser, Object[] options) throws ARException;

    public List<ExtFormCandidatesInfo> ARGetListExtFormCandidates(ARServerUser arServerUser, int options) throws ARException;

    /**
     * Unlike the form pair, container create and set take a boolean before the two overlay
     * Strings, so a form-style call copied here fails to compile for lack of it.
     */
    public void ARCreateContainer(ARServerUser arServerUser, Container container, boolean overlay) throws ARException;

    public String ARCreateContainer(ARServerUser arServerUser, Container container, boolean b, String fieldOverlaid, String formOverlaid) throws ARException;

    public void ARDeleteContainer(ARServerUser arServerUser, String containerName, int options) throws ARException;

    public void ARDeleteContainer(ARServerUser arServerUser, String containerName, int options, String fieldOverlayed, String formOverlaid)
            throws ARException;

    public Container ARGetContainer(ARServerUser arServerUser, String containerName, ContainerCriteria fc) throws ARException;

    public void ARSetContainer(ARServerUser arServerUser, Container container, boolean overlayed) throws ARException;

    public void ARSetContainer(ARServerUser arServerUser, Container container, boolean overlayed, String fieldOverlayed, String formOverlaid)
            throws ARException;

    /**
     * Both list-container calls take the same leading filters (l, containerTypes, unknown,
     * containerOwners, objPropMap); the Objects variant adds a ContainerCriteria and returns
     * Container instead of ContainerListInfo.
     */
    public List<ContainerListInfo> ARGetListContainer(ARServerUser arServerUser, long l, int[] containerTypes, boolean unknown, List<ContainerOwner> containerOwners,
            ObjectPropertyMap objPropMap) throws ARException;

    public List<Container> ARGetListContainerObjects(ARServerUser arServerUser, long l, int[] containerTypes, boolean unknown, List<ContainerOwner> containerOwners,
            ObjectPropertyMap objPropMap, ContainerCriteria fc) throws ARException;

    /**
     * Argument order differs from ARGetListContainerObjects: the names list follows l, the boolean
     * comes before containerTypes rather than after it, and an int[] replaces the
     * ObjectPropertyMap. Positional calls therefore cannot be copied between the two.
     */
    public List<Container> ARGetMultipleContainerObjects(ARServerUser arServerUser, long l, List<String> containerNames, boolean unkown, int[] containerTypes,
            List<ContainerOwner> containerOwners, int[] properites, ContainerCriteria fc) throws ARException;

    public void ARCreateMenu(ARServerUser arServerUser, Menu menu) throws ARException;

    /**
     * The menu overlay overloads name their trailing Strings fieldName and formName rather than
     * fieldOverlaid and formOverlaid; only position binds the arguments.
     */
    public String ARCreateMenu(ARServerUser arServerUser, Menu menu, String fieldName, String formName) throws ARException;

    public void ARDeleteMenu(ARServerUser arServerUser, String menuName, int option) throws ARException;

    public void ARDeleteMenu(ARServerUser arServerUser, String menuName, int option, String fieldName, String formName) throws ARException;

    /**
     * Besides the returned list, the call receives an OutputInteger named matchCount; the
     * entry-query calls below pair a list result with an OutputInteger in the same way.
     */
    public List<MenuItem> ARExpandMenu(ARServerUser arServerUser, Menu menu, Entry entryCriteria, Entry matchingEntry, int menuLevel, OutputInteger matchCount)
            throws ARException;

    public List<MenuItem> ARExpandDDMenu(ARServerUser arServerUser, DataDictionaryMenu dataDictionaryMenu) throws ARException;

    public Menu ARGetMenu(ARServerUser arServerUser, String menuName, MenuCriteria fc) throws ARException;

    public void ARSetMenu(ARServerUser arServerUser, Menu menu) throws ARException;

    public void ARSetMenu(ARServerUser arServerUser, Menu menu, String fieldName, String formName) throws ARException;

    public List<String> ARGetListMenu(ARServerUser arServerUser, long l, List<String> menuNames, List<String> menuLabels, ObjectPropertyMap oPM)
            throws ARException;

    /**
     * ARGetListMenuObjects is overloaded: this form takes both menuNames and menuLabels, and the
     * next takes only menuNames. Both List<String> arguments here have the same type, so swapping
     * them still compiles.
     */
    public List<Menu> ARGetListMenuObjects(ARServerUser arServerUser, long l, List<String> menuNames, List<String> menuLabels, MenuCriteria fc)
            throws ARException;

    public List<Menu> ARGetListMenuObjects(ARServerUser arServerUser, long l, List<String> menuNames, MenuCriteria fc) throws ARException;

    /**
     * Creating one field returns an int, while ARCreateMultipleFields returns a List<Integer> for
     * a List<Field>.
     */
    public int ARCreateField(ARServerUser arServerUser, Field field, boolean b) throws ARException;

    public List<Integer> ARCreateMultipleFields(ARServerUser arServerUser, List<Field> fields) throws ARException;

    public void ARDeleteField(ARServerUser arServerUser, String form, int fieldId, int option) throws ARException;

    public Field ARGetField(ARServerUser arServerUser, String formName, int fieldId, FieldCriteria fieldCriteria) throws ARException;

    public void ARSetField(ARServerUser arServerUser, Field field) throws ARException;

    public void ARSetMultipleFields(ARServerUser arServerUser, List<Field> fieldInfoList) throws ARException;

    /**
     * Returns field IDs as List<Integer>. The Objects variant returns Field instances for the same
     * form, fieldType and l, and ARGetMultipleFields selects explicit IDs from an int[] instead of
     * filtering by type.
     */
    public List<Integer> ARGetListField(ARServerUser arServerUser, String f, int fieldType, long l, ObjectPropertyMap oPM) throws ARException;

    public List<Field> ARGetListFieldObjects(ARServerUser arServerUser, String f, int fieldType, long l, FieldCriteria fieldCriteria) throws ARException;

    public List<Field> ARGetMultipleFields(ARServerUser arServerUser, String f, int[] fieldIds, FieldCriteria fieldCriteria) throws ARException;

    public int ARCreateView(ARServerUser arServerUser, View view) throws ARException;

    public void ARDeleteView(ARServerUser arServerUser, String f, int i) throws ARException;

    public View ARGetView(ARServerUser arServerUser, String formName, int viewID, ViewCriteria fc) throws ARException;

    public void ARSetView(ARServerUser arServerUser, View view) throws ARException;

    public List<Integer> ARGetListView(ARServerUser arServerUser, String formName, long l, ObjectPropertyMap objProps) throws ARException;

    /**
     * Takes an int[] of properties where ARGetListView takes an ObjectPropertyMap, so the filter
     * arguments of the two view-list calls are not interchangeable.
     */
    public List<View> ARGetListViewObjects(ARServerUser arServerUser, String form, long l, int[] properties, ViewCriteria fc) throws ARException;

    /**
     * Returns a String, the same type every other entry call accepts as entryId together with the
     * form name.
     */
    public String ARCreateEntry(ARServerUser arServerUser, String form, Entry entry) throws ARException;

    public void ARDeleteEntry(ARServerUser arServerUser, String form, String entryId, int option) throws ARException;

    public Entry ARGetEntry(ARServerUser arServerUser, String form, String entryId, int[] fieldIds) throws ARException;

    public void ARSetEntry(ARServerUser arServerUser, String form, String entryId, Entry entry, Timestamp lastChanged, int options) throws ARException;

    /**
     * Takes every ARSetEntry argument in the same order, appends an int[] fieldIds, and returns an
     * Entry instead of void.
     */
    public Entry ARSetGetEntry(ARServerUser arServerUser, String form, String entryId, Entry entry, Timestamp lastChanged, int options, int[] fieldIds)
            throws ARException;

    public Entry ARServiceEntry(ARServerUser arServerUser, String sourceForm, String sourceEntryId, Entry entry, int[] serviceFields) throws ARException;

    /**
     * Mapping and document pairs are passed as plain Strings and a String is returned. With six
     * consecutive String parameters, swapping any two compiles silently, so argument order must
     * follow the declaration exactly.
     */
    public String ARXMLServiceEntry(ARServerUser arServerUser, String queryMapping, String queryDoc, String inputMapping, String inputDoc, String outputMapping,
            String optionDoc) throws ARException;

    /**
     * mergeOption and options are both ints on either side of the QualifierInfo, so the compiler
     * cannot catch them being swapped.
     */
    public String ARMergeEntry(ARServerUser arServerUser, String form, Entry entry, int mergeOption, QualifierInfo qualifier, int options)
            throws ARException;

    /**
     * firstRetrieve and maxRetrieve bound the retrieval. The boolean i followed by an
     * OutputInteger closes this call, ARGetListEntryWithFields and ARGetOneEntryWithFields alike.
     */
    public List<EntryListInfo> ARGetListEntry(ARServerUser arServerUser, String form, QualifierInfo qualifier, int firstRetrieve, int maxRetrieve,
            List<EntryListFieldInfo> fieldList, List<SortInfo> sortList, boolean i, OutputInteger outputInteger) throws ARException;

    /**
     * Here sortList comes before fieldList, the reverse of ARGetListEntry; the differing types
     * (List<SortInfo> and int[]) make the compiler reject a call written in the other order.
     */
    public List<Entry> ARGetListEntryWithFields(ARServerUser arServerUser, String form, QualifierInfo qualifier, int firstRetrieve, int maxRetrieve,
            List<SortInfo> sortList, int[] fieldList, boolean i, OutputInteger outputInteger) throws ARException;

    public Entry ARGetOneEntryWithFields(ARServerUser arServerUser, String sourceForm, QualifierInfo qualifier, List<SortInfo> sortList, int[] getFields,
            boolean i, OutputInteger outputInteger) throws ARException;

    public List<Entry> ARGetMultipleEntries(ARServerUser arServerUser, String form, List<String> entryIds, int[] fieldIds) throws ARException;

    /**
     * Takes a blockSize beyond the usual window and three OutputIntegers, and returns an int.
     * ARGetEntryBlock below accepts an int requestId and blockNumber, but this interface does not
     * tie its arguments to this result.
     */
    public int ARGetListEntryBlocks(ARServerUser arServerUser, String form, QualifierInfo qualifier, int firstRetrieve, int maxRetrieve, int blockSize,
            List<SortInfo> sortList, int[] fieldList, boolean i, OutputInteger outputInteger0, OutputInteger outputInteger1, OutputInteger outputInteger2)
            throws ARException;

    public List<Entry> ARGetEntryBlock(ARServerUser arServerUser, int requestId, int blockNumber) throws ARException;

    /**
     * A RegularQuery replaces the form and qualifier, and the rows come back as QuerySourceValues
     * rather than Entry; the boolean i and trailing OutputInteger keep the positions used by the
     * other entry queries.
     */
    public List<QuerySourceValues> ARGetListEntryWithMultiSchemaFields(ARServerUser arServerUser, RegularQuery query, int firstRetrieve, int maxRetrieve,
            boolean i, OutputInteger outputInteger) throws ARException;

    /**
     * Blob overloads: this one takes a location String and returns nothing, while the next returns
     * the content as a byte[] in the caller's memory.
     */
    public void ARGetEntryBlob(ARServerUser arServerUser, String form, String entryId, int fieldId, String location) throws ARException;

    public byte[] ARGetEntryBlob(ARServerUser arServerUser, String form, String entryId, int fieldId) throws ARException;

    public ProcessResult ARExecuteProcess(ARServerUser arServerUser, String sql, boolean i) throws ARException;

    /**
     * activeLinkIfActionIndex, objectPropMap and connectStructItem are all int, and
     * operationProperty and infoValue are both List<Value>. Neighbours of the same type can be
     * swapped without a compile error.
     */
    public ProcessResult ARExecuteProcessForActiveLink(ARServerUser arServerUser, String sql, int activeLinkIfActionIndex, int objectPropMap, int connectStructItem,
            Timestamp timeStamp, List<Value> operationProperty, List<Value> infoValue, boolean i) throws ARException;

    /**
     * connectTimeOutRetryCount is declared boolean and cachePolicy int; callers must pass them by
     * the declared types.
     */
    public SQLResult ARGetListSQLForActiveLink(ARServerUser arServerUser, String sql, int maxRetrieve, int objectPropMap, Timestamp timeStamp,
            List<Value> operationProperty, List<Value> structCntrl, int cachePolicy, boolean connectTimeOutRetryCount) throws ARException;

    /**
     * Takes an ActiveLink alongside the name and criteria and also returns one. The signature does
     * not say whether the returned object is the one passed in, so callers should use the return
     * value; ARGetFilter and ARGetEscalation follow the same shape.
     */
    public ActiveLink ARGetActiveLink(ARServerUser arServerUser, String activeLinkName, ActiveLinkCriteria fc, ActiveLink activeLink) throws ARException;

    /**
     * Active links, filters and escalations share a layout. Names are listed by form and a long,
     * objects are listed with criteria, many are fetched by names after a leading long, and each
     * has create, delete and set with an overlay overload.
     */
    public List<String> ARGetListActiveLink(ARServerUser arServerUser, String form, long l, ObjectPropertyMap oPM) throws ARException;

    public List<ActiveLink> ARGetListActiveLinkObjects(ARServerUser arServerUser, String form, long l, ActiveLinkCriteria fc) throws ARException;

    public List<ActiveLink> ARGetMultipleActiveLinks(ARServerUser arServerUser, long l, List<String> names, ActiveLinkCriteria fc) throws ARException;

    public void ARCreateActiveLink(ARServerUser arServerUser, ActiveLink activeLink) throws ARException;

    public String ARCreateActiveLink(ARServerUser arServerUser, ActiveLink activeLink, String fieldOverlaid, String formOverlaid) throws ARException;

    public void ARDeleteActiveLink(ARServerUser arServerUser, String activeLinkName, int deleteOption) throws ARException;

    public void ARDeleteActiveLink(ARServerUser arServerUser, String activeLinkName, int deleteOption, String fieldOverlayed, String formOverlaid)
            throws ARException;

    public void ARSetActiveLink(ARServerUser arServerUser, ActiveLink activeLink) throws ARException;

    public void ARSetActiveLink(ARServerUser arServerUser, ActiveLink activeLink, String fieldOverlayed, String formOverlaid) throws ARException;

    public Filter ARGetFilter(ARServerUser arServerUser, String filterName, FilterCriteria fc, Filter filter) throws ARException;

    /**
     * The long here is named lastChanged, while the matching active-link and escalation list calls
     * name it l; the type and position are the same.
     */
    public List<String> ARGetListFilter(ARServerUser arServerUser, String form, long lastChanged, ObjectPropertyMap oPM) throws ARException;

    public List<Filter> ARGetListFilterObjects(ARServerUser arServerUser, String form, long l, FilterCriteria fc) throws ARException;

    public List<Filter> ARGetMultipleFilters(ARServerUser arServerUser, long l, List<String> names, FilterCriteria fc) throws ARException;

    public void ARCreateFilter(ARServerUser arServerUser, Filter filter) throws ARException;

    public String ARCreateFilter(ARServerUser arServerUser, Filter filter, String fieldOverlaid, String formOverlaid) throws ARException;

    public void ARDeleteFilter(ARServerUser arServerUser, String filterName, int options) throws ARException;

    public void ARDeleteFilter(ARServerUser arServerUser, String filterName, int options, String fieldOverlaid, String formOverlaid) throws ARException;

    public void ARSetFilter(ARServerUser arServerUser, Filter filter) throws ARException;

    public void ARSetFilter(ARServerUser arServerUser, Filter filter, String fieldOverlaid, String formOverlaid) throws ARException;

    public List<String> ARGetListEscalation(ARServerUser arServerUser, String form, long l, ObjectPropertyMap oPM) throws ARException;

    public List<Escalation> ARGetListEscalationObjects(ARServerUser arServerUser, String form, long l, EscalationCriteria fc) throws ARException;

    public List<Escalation> ARGetMultipleEscalations(ARServerUser arServerUser, long l, List<String> names, EscalationCriteria fc) throws ARException;

    public void ARCreateEscalation(ARServerUser arServerUser, Escalation escalation) throws ARException;

    public String ARCreateEscalation(ARServerUser arServerUser, Escalation escalation, String fieldOverlaid, String formOverlaid) throws ARException;

    public void ARDeleteEscalation(ARServerUser arServerUser, String escalationName, int option) throws ARException;

    public void ARDeleteEscalation(ARServerUser arServerUser, String escalationName, int option, String fieldOverlaid, String formOverlaid) throws ARException;

    public void ARSetEscalation(ARServerUser arServerUser, Escalation escalation) throws ARException;

    public void ARSetEscalation(ARServerUser arServerUser, Escalation escalation, String fieldOverlaid, String formOverlaid) throws ARException;

    public Escalation ARGetEscalation(ARServerUser arServerUser, String pointName, EscalationCriteria fc, Escalation escalation) throws ARException;

    public List<EntryPointInfo> ARGetMultipleEntryPoints(ARServerUser arServerUser, long l, List<String> strings, int[] propertyTags, int maxRetrieve, String s,
            boolean pushed) throws ARException;

    /**
     * ARGetServerInfo and ARGetServerStatistics take int[] properties and return ServerInfoMap,
     * which is the type ARSetServerInfo accepts.
     */
    public ServerInfoMap ARGetServerInfo(ARServerUser arServerUser, int[] properties) throws ARException;

    public void ARSetServerInfo(ARServerUser arServerUser, ServerInfoMap serverInfoMap) throws ARException;

    public ServerInfoMap ARGetServerStatistics(ARServerUser arServerUser, int[] properties) throws ARException;

    /**
     * ARCreateSupportFile returns an int. Reading a support file identifies it by form, fieldId,
     * index, requestId and fileName, while deletion alone uses a SupportFileKey.
     */
    public int ARCreateSupportFile(ARServerUser arServerUser, SupportFile supportFile) throws ARException;

    public void ARDeleteSupportFile(ARServerUser arServerUser, SupportFileKey supportFileKey) throws ARException;

    /**
     * Begin returns a String and end takes only an int options, not that String, so the interface
     * links the two calls only through the shared ARServerUser.
     */
    public String ARBeginClientManagedTransaction(ARServerUser arServerUser) throws ARException;

    public void AREndClientManagedTransaction(ARServerUser arServerUser, int options) throws ARException;

    public SupportFile ARGetSupportFile(ARServerUser arServerUser, String form, int fieldId, int index, int requestId, String fileName) throws ARException;

    public void ARSetSupportFile(ARServerUser arServerUser, SupportFile supportFile) throws ARException;

    public List<Integer> ARGetListSupportFile(ARServerUser arServerUser, int type, String form, int fieldId, long timestamp) throws ARException;

    public List<SupportFile> ARGetListSupportFileObjects(ARServerUser arServerUser, int type, String form, int fieldID, long l) throws ARException;

    /**
     * Takes a List<Timestamp> and returns a List<String>.
     */
    public List<String> ARGetMultipleCurrencyRatioSets(ARServerUser arServerUser, List<Timestamp> timestamps) throws ARException;

    public List<GroupInfo> ARGetListGroup(ARServerUser arServerUser, String groupLongName, String groupCategory) throws ARException;

    public List<RoleInfo> ARGetListRole(ARServerUser arServerUser, String appName, String appRoleLongName, String roleCategory) throws ARException;

    /**
     * The result is a List<UserInfo>; numRequested is an int and the second argument a long.
     */
    public List<UserInfo> ARGetListUser(ARServerUser arServerUser, int numRequested, long UnknownLong1) throws ARException;

    public List<String> ARGetListApplicationState(ARServerUser arServerUser) throws ARException;

    /**
     * Application state is read and written as plain Strings keyed by the application name;
     * ARGetListApplicationState takes no argument besides the user.
     */
    public String ARGetApplicationState(ARServerUser arServerUser, String application) throws ARException;

    public void ARSetApplicationState(ARServerUser arServerUser, String application, String state) throws ARException;

    /**
     * The declared return type is HashMap, not Map, so an implementation must return a HashMap or
     * a subclass of it.
     */
    public HashMap<Integer, ObjectOperationTimes> ARGetObjectChangeTimes(ARServerUser arServerUser) throws ARException;

    public Image ARGetImage(ARServerUser arServerUser, String imageName, ImageCriteria fc) throws ARException;

    /**
     * ARGetMultipleImages takes the long before the names, while ARGetListImage takes the names
     * list first; the differing types make the compiler catch a mix-up.
     */
    public List<Image> ARGetMultipleImages(ARServerUser arServerUser, long l, List<String> names, ImageCriteria fc) throws ARException;

    public List<Image> ARGetListImageObjects(ARServerUser arServerUser, String imageName, long l, ImageCriteria fc) throws ARException;

    public List<String> ARGetListImage(ARServerUser arServerUser, List<String> names, long l, String type, ObjectPropertyMap oPM) throws ARException;

    public void ARSetImage(ARServerUser arServerUser, Image image) throws ARException;

    public void ARSetImage(ARServerUser arServerUser, Image image, String fieldOverlaid, String formOverlaid) throws ARException;

    /**
     * Both ARCreateImage overloads return void, unlike the other create pairs whose overlay
     * overload returns a String.
     */
    public void ARCreateImage(ARServerUser arServerUser, Image image) throws ARException;

    public void ARCreateImage(ARServerUser arServerUser, Image image, String fieldOverlaid, String formOverlaid) throws ARException;

    /**
     * Image deletion takes a boolean removeReference where the other delete calls take an int
     * option.
     */
    public void ARDeleteImage(ARServerUser arServerUser, String imageName, boolean removeReference) throws ARException;

    public void ARDeleteImage(ARServerUser arServerUser, String imageName, boolean removeReference, String fieldOverlaid, String formOverlaid)
            throws ARException;

    public List<LicenseInfo> ARGetListLicense(ARServerUser arServerUser, String licenseInfo) throws ARException;

    public List<String> ARGetListAlertUser(ARServerUser arServerUser) throws ARException;

    public String ARGetTextForErrorMessage(ARServerUser arServerUser, int messageNumber) throws ARException;

    public String ARGetServerCharSet(ARServerUser arServerUser) throws ARException;

    public void ARSetImpersonatedUser(ARServerUser arServerUser, String impersonatedUser) throws ARException;

    public void ARReleaseCurrentUser(ApiUserContextI apiUserContext, String userName, long time) throws ARException;

    /**
     * With getServerCharSetName, releaseARServerUser and the members on either side, this is one
     * of five members that accept ApiUserContextI; ARGetSessionConfiguration is the only one that
     * returns ApiValueBase.
     */
    public void ARVerifyUser(ApiUserContextI apiUserContext) throws ARException;

    public ApiValueBase ARGetSessionConfiguration(ApiUserContextI apiUserContext, int variableId) throws ARException;

    /**
     * groupByFields is an int[], while target is a single ArithmeticOrRelationalOperand; the
     * statistic to compute is chosen by a plain int.
     */
    public List<StatisticsResultInfo> ARGetEntryStatistics(ARServerUser arServerUser, String form, QualifierInfo qualifier, ArithmeticOrRelationalOperand target,
            int statistic, int[] groupByFields) throws ARException;

    /**
     * maxRetrieve bounds the rows of the SQLResult, and the trailing boolean i matches the
     * position used by the entry queries.
     */
    public SQLResult ARGetListSQL(ARServerUser arServerUser, String sql, int maxRetrieve, boolean i) throws ARException;

    /**
     * Registration takes clientPort and registrationFlags, and deregistration takes only the
     * clientPort, so the port is the value both calls share.
     */
    public void ARRegisterForAlerts(ARServerUser arServerUser, int clientPort, int registrationFlags) throws ARException;

    public void ARDeregisterForAlerts(ARServerUser arServerUser, int clientPort) throws ARException;

    /**
     * Two Strings, an int priority, then four more Strings; a swap among the String arguments
     * compiles, so their order must match the declaration.
     */
    public String ARCreateAlertEvent(ARServerUser arServerUser, String user, String alertText, int priority, String sourceTag, String serverName, String formName,
            String objectId) throws ARException;

    public void ARDeleteAlert(ARServerUser arServerUser, String entryId) throws ARException;

    public int ARGetAlertCount(ARServerUser arServerUser, QualifierInfo qualifier) throws ARException;

    /**
     * message is typed Object with a separate int length, so the compiler accepts any object here;
     * checking its kind and length falls to the implementing class.
     */
    public AlertMessageInfo ARDecodeAlertMessage(ARServerUser arServerUser, AlertMessageCriteria criteria, Object message, int messageLength) throws ARException;

    public void ARRunEscalation(ARServerUser arServerUser, String escalationName) throws ARException;

    /**
     * ARXMLCreateEntry omits the query pair, ARXMLGetEntry omits the input pair, and ARXMLSetEntry
     * takes both, always with outputMapping and optionDoc last.
     */
    public String ARXMLCreateEntry(ARServerUser arServerUser, String inputMapping, String inputDoc, String outputMapping, String optionDoc) throws ARException;

    public String ARXMLSetEntry(ARServerUser arServerUser, String queryMapping, String queryDoc, String inputMapping, String inputDoc, String outputMapping,
            String optionDoc) throws ARException;

    public String ARXMLGetEntry(ARServerUser arServerUser, String queryMapping, String queryDoc, String outputMapping, String optionDoc) throws ARException;

    public void ARBeginBulkEntryTransaction(ARServerUser arServerUser) throws ARException;

    /**
     * Begin returns nothing; end takes an int actionType and returns a List<BulkEntryReturn>. As
     * with the client-managed transaction, the two calls are tied only by the ARServerUser.
     */
    public List<BulkEntryReturn> AREndBulkEntryTransaction(ARServerUser arServerUser, int actionType) throws ARException;

    public LocalizedValueInfo ARGetLocalizedValue(ARServerUser arServerUser, LocalizedValueCriteria criteria, LocalizedRequestInfo request) throws ARException;

    /**
     * One criteria object covers the whole list of requests, and a list of LocalizedValueInfo
     * comes back.
     */
    public List<LocalizedValueInfo> ARGetMultipleLocalizedValues(ARServerUser arServerUser, LocalizedValueCriteria criteria, List<LocalizedRequestInfo> requests)
            throws ARException;

    /**
     * The first two exports return a String to the caller. The outFile variant and
     * ARExportInChuncks return void and also declare IOException, which their callers must catch
     * or rethrow.
     */
    public String ARExport(ARServerUser arserverUser, List<StructItemInfo> structItems, String useLocaleInfoIndex, int deprecFlag, WorkflowLockInfo allItems)
            throws ARException;

    /**
     * Differs from the five-argument export only by the trailing int exportOption.
     */
    public String ARExport(ARServerUser arserverUser, List<StructItemInfo> structItems, String useLocaleInfoIndex, int deprecFlag, WorkflowLockInfo allItems,
            int exportOption) throws ARException;

    public void ARExport(ARServerUser arserverUser, List<StructItemInfo> structItems, String useLocaleInfoIndex, int deprecFlag, WorkflowLockInfo allItems,
            String outFile, boolean b2, int b3) throws ARException, IOException;

    /**
     * Its parameter list is identical to the outFile ARExport, so the two differ only by method
     * name.
     */
    public void ARExportInChuncks(ARServerUser arserverUser, List<StructItemInfo> structItems, String useLocaleInfoIndex, int deprecFlag, WorkflowLockInfo allItems,
            String outFile, boolean b2, int b3) throws ARException, IOException;

    public String ARExportFile(ARServerUser arServerUser, String fileName) throws ARException;

    public void ARImport(ARServerUser arServerUser, List<StructItemInfo> structItems, String importBuf, int importOption, String label, String location)
            throws ARException;

    /**
     * Shares its parameters with the six-argument ARImport but alone among the imports declares
     * IOException. The four-argument ARImport drops label and location.
     */
    public void ARImportInChunks(ARServerUser arServerUser, List<StructItemInfo> structItems, String importBuf, int importOption, String label, String location)
            throws ARException, IOException;

    public void ARImport(ARServerUser arServerUser, List<StructItemInfo> structItems, String importBuf, int importOption) throws ARException;

    public LicenseValidInfo ARValidateLicense(ARServerUser arServerUser, String licenseType) throws ARException;

    /**
     * The multiple form takes a List<String> and returns one LicenseValidInfo per call in a list,
     * while the single form takes one licenseType String.
     */
    public List<LicenseValidInfo> ARValidateMultipleLicenses(ARServerUser arServerUser, List<String> strings) throws ARException;

    /**
     * A Map holds one value per key, so a single call carries at most one String for each
     * SignalType; two values for the same type need two calls.
     */
    public void ARSignal(ARServerUser arServerUser, Map<SignalType, String> signals) throws ARException;

    public List<Integer> ARGetCacheEvent(ARServerUser arServerUser, int[] eventIds, int returnOption, OutputInteger cacheCount) throws ARException;

    /**
     * The three Timestamps share a type, so passing them out of order compiles.
     */
    public ValidateFormCacheInfo ARValidateFormCache(ARServerUser arServerUser, String form, Timestamp mostRecentActiveLink, Timestamp mostRecentMenu,
            Timestamp mostRecentGuide) throws ARException;

    public int[] ARWfdExecute(ARServerUser arServerUser, int mode) throws ARException;

    /**
     * ARWfdGetDebugLocation and ARWfdGetFieldValues both take an int depth. ARWfdSetFieldValues
     * takes a List<Entry> with no depth, the same type ARWfdGetFieldValues returns.
     */
    public WfdDebugLocation ARWfdGetDebugLocation(ARServerUser arServerUser, int depth) throws ARException;

    public int ARWfdGetDebugMode(ARServerUser arServerUser) throws ARException;

    public void ARWfdSetDebugMode(ARServerUser arServerUser, int mode) throws ARException;

    public List<Entry> ARWfdGetFieldValues(ARServerUser arServerUser, int depth) throws ARException;

    public void ARWfdSetFieldValues(ARServerUser arServerUser, List<Entry> fieldValues) throws ARException;

    public QualifierInfo ARWfdGetFilterQual(ARServerUser arServerUser) throws ARException;

    public void ARWfdSetQualifierResult(ARServerUser arServerUser, boolean qualifyResult) throws ARException;

    public void ARWfdTerminateAPI(ARServerUser arServerUser, int errorCode) throws ARException;

    public Value ARWfdGetKeywordValue(ARServerUser arServerUser, int keywordId) throws ARException;

    public WfdUserContext ARWfdGetUserContext(ARServerUser arServerUser, int mask) throws ARException;

    /**
     * Breakpoints are set as WfdBreakpoint objects but cleared by an int breakpointId.
     * ARWfdListBreakpoints returns the objects, and ARWfdClearAllBreakpoints takes no identifier.
     */
    public void ARWfdSetBreakpoint(ARServerUser arServerUser, WfdBreakpoint breakpoint) throws ARException;

    public void ARWfdClearBreakpoint(ARServerUser arServerUser, int breakpointId) throws ARException;

    public List<WfdBreakpoint> ARWfdListBreakpoints(ARServerUser arServerUser) throws ARException;

    public void ARWfdClearAllBreakpoints(ARServerUser arServerUser) throws ARException;

    /**
     * Checkpoints are addressed by form plus checkpointName; create and rollback also take a label
     * String, delete does not, and only create takes an ObjectPropertyMap.
     */
    public void ARCreateCheckpoint(ARServerUser arServerUser, String form, String checkpointName, String label, ObjectPropertyMap oPM) throws ARException;

    public void ARDeleteCheckpoint(ARServerUser arServerUser, String form, String checkpointName) throws ARException;

    public void ARRollbackToCheckpoint(ARServerUser arServerUser, String form, String checkpointName, String label) throws ARException;

    /**
     * groupByList and valueList share the type List<ArithmeticOrRelationalOperand>, and qualifier
     * and havingQualifier share QualifierInfo, so swapping either pair compiles. Two booleans, i
     * and k, precede the OutputInteger.
     */
    public List<EntryValueList> ARGetListValuesFromEntries(ARServerUser arServerUser, String form, QualifierInfo qualifier, int firstRetrieve,
                                                           int maxRetrieve, List<ComplexSortInfo> sortList, List<ArithmeticOrRelationalOperand> groupByList,
                                                           List<ArithmeticOrRelationalOperand> valueList, QualifierInfo havingQualifier, boolean i,
                                                           boolean k, OutputInteger outputInteger) throws ARException;

    /**
     * A RegularComplexQuery replaces the form, qualifiers, sort and grouping lists of the
     * single-form call, while the window, the i and k booleans and the trailing OutputInteger stay
     * in place.
     */
    public List<EntryValueList> ARGetListValuesFromMultiSchemaEntries(ARServerUser arServerUser, RegularComplexQuery query, int firstRetrieve, int maxRetrieve,
                                                                      boolean i, boolean k, OutputInteger outputInteger) throws ARException;

}
