/*
 * Connects to a workflow server named on the command line, loads every active link, filter and
 * escalation, and reports each one whose assignments call any of seven string functions (SUBSTR,
 * LENGTH, LEFT, RIGHT, LPAD, RPAD, STRSTR). main parses flags, requires server version 8.1 or
 * later, then walks each item's action and else lists. The list walkers route each action by type
 * code to the action handlers, which pass every assignment to processAssignment. processAssignment
 * recurses through nested expressions and records hits in the two static collections, which main
 * prints only after all three kinds of workflow are scanned, as lines like "AL: X (SUBSTR, LEFT)".
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Action;
import com.zaldetra.arsys.api.ActiveLink;
import com.zaldetra.arsys.api.ActiveLinkAction;
import com.zaldetra.arsys.api.ActiveLinkCriteria;
import com.zaldetra.arsys.api.ArithOpAssignInfo;
import com.zaldetra.arsys.api.AssignFilterApiInfo;
import com.zaldetra.arsys.api.AssignInfo;
import com.zaldetra.arsys.api.CallGuideAction;
import com.zaldetra.arsys.api.Escalation;
import com.zaldetra.arsys.api.EscalationCriteria;
import com.zaldetra.arsys.api.FieldAssignInfo;
import com.zaldetra.arsys.api.Filter;
import com.zaldetra.arsys.api.FilterAction;
import com.zaldetra.arsys.api.FilterCriteria;
import com.zaldetra.arsys.api.FunctionAssignInfo;
import com.zaldetra.arsys.api.OpenWindowAction;
import com.zaldetra.arsys.api.PushFieldsAction;
import com.zaldetra.arsys.api.PushFieldsInfo;
import com.zaldetra.arsys.api.ServiceAction;
import com.zaldetra.arsys.api.SetFieldsAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FindDeprecatedCode
{
    /**
     * Holds the labels of workflow items in the order they were first found to use a listed
     * function, and the report follows this order. It is shared with the map below, and both only
     * grow during a run.
     */
    static List<String> workflow = new ArrayList<String>();
    /**
     * Maps each reported label to a comma-separated list of function names in the order found. A
     * function used twice in one item appears twice. An item's action and else lists use the same
     * label, so they share one key.
     */
    static HashMap<String, String> workflowFunctionMap = new HashMap<String, String>();
    
    public static void main(String[] args)
    {
        String intro = "Example Toolworks - http://toolworks.example";
        String app = "APLFindDeprecatedCode";
        String version = "1.0";
        ARServerUser conn;
        int serverVersionMajor, serverVersionMinor, i;
        String server = "";
        String user = "";
        String pass = "";
        String tcpPortS = "";
        int tcpPort = 0;
        i = 0;

        // Flags are read until the first argument that doesn't start with "-", and anything after
        // it is ignored. A dash argument other than the four known ones is consumed on its own and
        // skipped, so "-z -x srv" still reads srv as the server.
        while(i < args.length && args[i].startsWith("-"))
        {
            String arg = args[i++];
            if(arg.equals("-x"))
            {
                // Each flag needs a following value; if the flag is the last argument, usage is
                // printed and the process exits with status 1.
                if(i < args.length)
                {
                    server = args[i++];
                }
                else
                {
                    giveSyntax();
                    System.exit(1);
                }
            }
            else if(arg.equals("-u"))
            {
                if(i < args.length)
                {
                    user = args[i++];
                }
                else
                {
                    giveSyntax();
                    System.exit(1);
                }
            }
            else if(arg.equals("-p"))
            {
                if(i < args.length)
                {
                    pass = args[i++];
                }
                else
                {
                    giveSyntax();
                    System.exit(1);
                }
            }
            else if(arg.equals("-t"))
            {
                if(i < args.length)
                {
                    tcpPortS = args[i++];
                }
                else
                {
                    giveSyntax();
                    System.exit(1);
                }
            }
        }
        
        // Server and user are mandatory, while password and port may stay empty.
        if(server.equalsIgnoreCase("") || user.equalsIgnoreCase(""))
        {
            giveSyntax();
            System.exit(1);
        }
        
        try
        {
            // An empty port string leaves tcpPort at 0. A non-numeric one such as "abc" throws,
            // the message is printed and tcpPort also stays 0.
            if(!tcpPortS.equalsIgnoreCase(""))
            {
                tcpPort = Integer.parseInt(tcpPortS);
            }
        }
        catch(Exception e)
        {
            System.out.println("Error processing TCP Port, using Port Mapper\n");
        }
        
        System.out.println(intro);
        System.out.println(app + " " + version + "\n");
        
        conn = new ARServerUser(user, pass, null, server, tcpPort);
        serverVersionMajor = conn.getServerVersionMajor();
        serverVersionMinor = conn.getServerVersionMinor();
        
        // Rejects anything below 8.1: 7.6 fails here, 8.0 fails in the nested check, and 8.1 and
        // 9.0 pass. Rejection logs out and exits with status 0, not an error code.
        if(serverVersionMajor < 8)
        {
            System.out.println("Server must be 8.1 or greater to run this tool.  You are currently running " + serverVersionMajor + "." + serverVersionMinor);
            conn.logout();
            System.exit(0);
        }
        else if(serverVersionMajor == 8)
        {
            if(serverVersionMinor < 1)
            {
                System.out.println("Server must be 8.1 or greater to run this tool.  You are currently running " + serverVersionMajor + "." + serverVersionMinor);
                conn.logout();
                System.exit(0);
            }
        }
        
        try
        {
            List<String> activeLinkNames = conn.getListActiveLink();
            ActiveLinkCriteria alc = new ActiveLinkCriteria();
            // Only the action list, else list and name are requested, as nothing else is read
            // below.
            alc.setPropertiesToRetrieve(ActiveLinkCriteria.ACTION_LIST | ActiveLinkCriteria.ELSE_LIST | ActiveLinkCriteria.NAME);
            List<ActiveLink> activeLinkList = conn.getListActiveLinkObjects(activeLinkNames, alc);
            Iterator<ActiveLink> i1 = activeLinkList.iterator();
            while(i1.hasNext())
            {
                ActiveLink activeLink = i1.next();
                String activeLinkName = activeLink.getName();
                // Both lists are filed under the same label, so hits in either merge into one
                // report line.
                processALActionList("AL: " + activeLinkName, activeLink.getActionList());
                processALActionList("AL: " + activeLinkName, activeLink.getElseList());
            }
    
            List<String> filterNames = conn.getListFilter();
            FilterCriteria fc = new FilterCriteria();
            fc.setPropertiesToRetrieve(FilterCriteria.ACTION_LIST | FilterCriteria.ELSE_LIST | FilterCriteria.NAME);
            List<Filter> filterList = conn.getListFilterObjects(filterNames, fc);
            Iterator<Filter> i2 = filterList.iterator();
            while(i2.hasNext())
            {
                Filter filter=i2.next();
                String filterName = filter.getName();
                processFilterActionList("Filter: " + filterName, filter.getActionList());
                processFilterActionList("Filter: " + filterName, filter.getElseList());
            }
            
            List<String> escalationNames = conn.getListEscalation();
            EscalationCriteria ec = new EscalationCriteria();
            ec.setPropertiesToRetrieve(EscalationCriteria.ACTION_LIST | EscalationCriteria.ELSE_LIST | EscalationCriteria.NAME);
            // Escalations go through the filter handlers, since their lists are passed to
            // processFilterActionList.
            List<Escalation> escalationList = conn.getListEscalationObjects(escalationNames, 0L, ec);
            Iterator<Escalation> i3 = escalationList.iterator();
            while(i3.hasNext())
            {
                Escalation escalation = i3.next();
                String escName = escalation.getName();
                processFilterActionList("Escalation: " + escName, escalation.getActionList());
                processFilterActionList("Escalation: " + escName, escalation.getElseList());
            }          
        }
        catch(ARException e)
        {
            // Any server error while listing stops the run with status 1, and nothing gathered so
            // far is printed.
            System.out.println("Error getting workflow: " + e.getMessage());
            conn.logout();
            System.exit(1);
        }
        
        // Prints in discovery order: active links first, then filters, then escalations, each as
        // "label (functions)".
        Iterator<String> i5 = workflow.iterator();
        String name;
        while(i5.hasNext())
        {
            name = i5.next();
            // Every listed label was put in the map when it was added to the list, so this lookup
            // always finds a value.
            System.out.println(name + " (" + workflowFunctionMap.get(name) + ")");
        }
        conn.logout();
    }
    
    /**
     * Sends each active-link action to processALAction with its type code computed with the flag
     * true, which gives the numbering the cases in that switch expect.
     */
    static void processALActionList(String name, List<ActiveLinkAction> actionList)
    {
        Iterator<ActiveLinkAction> i = actionList.iterator();
        while(i.hasNext())
        {
            // The cast fails at run time if an element is not an Action.
            Action action = (Action)i.next();
            int actionType = Action.getActionType(action, true);
            processALAction(name, actionType, action);
        }
    }
    
    /**
     * Filter counterpart of processALActionList, also used for escalations. Codes are computed
     * with the flag false, matching the different numbering in processFilterAction: set fields is
     * 4 there but 2 for active links.
     */
    static void processFilterActionList(String name, List<FilterAction> actionList)
    {
        Iterator<FilterAction> i = actionList.iterator();
        while(i.hasNext())
        {
            Action action = (Action)i.next();
            int actionType = Action.getActionType(action, false);
            processFilterAction(name, actionType, action);
        }
    }
    
    /**
     * Pulls every assignment out of the action kinds that carry them and passes each to
     * processAssignment. Types without a case fall through the switch and are ignored.
     */
    static void processALAction(String name, int actionType, Action action)
    {
        switch(actionType)
        {
            case 2: // set fields
                SetFieldsAction sfa = (SetFieldsAction)action;
                List<FieldAssignInfo> faiList = sfa.getSetFieldsList();
                Iterator<FieldAssignInfo> i1 = faiList.iterator();
                while(i1.hasNext())
                {
                    FieldAssignInfo fai = i1.next();
                    processAssignment(name, fai.getAssignment());
                }
                break;
            case 7: // push fields
                PushFieldsAction pfa = (PushFieldsAction)action;
                List<PushFieldsInfo> pfiList = pfa.getPushFieldsList();
                Iterator<PushFieldsInfo> i2 = pfiList.iterator();
                while(i2.hasNext())
                {
                    PushFieldsInfo pfi = i2.next();
                    processAssignment(name, pfi.getAssignment());
                }
                break;
            // Input pairs are scanned before output pairs, and both may hold expressions.
            case 10: // open window
                OpenWindowAction owa = (OpenWindowAction)action;
                List<FieldAssignInfo> ivfpList = owa.getInputValueFieldPairs();
                List<FieldAssignInfo> ovfpList = owa.getOutputValueFieldPairs();
                Iterator<FieldAssignInfo> i3 = ivfpList.iterator();
                while(i3.hasNext())
                {
                    FieldAssignInfo fai = i3.next();
                    processAssignment(name, fai.getAssignment());
                }
                Iterator<FieldAssignInfo> i4 = ovfpList.iterator();
                while(i4.hasNext())
                {
                    FieldAssignInfo fai = i4.next();
                    processAssignment(name, fai.getAssignment());
                }
                break;
            case 13: // call guide
                CallGuideAction cga = (CallGuideAction)action;
                List<FieldAssignInfo> ivfpList1 = cga.getInputValueFieldPairs();
                List<FieldAssignInfo> ovfpList1 = cga.getOutputValueFieldPairs();
                Iterator<FieldAssignInfo> i5 = ivfpList1.iterator();
                while(i5.hasNext())
                {
                    FieldAssignInfo fai = i5.next();
                    processAssignment(name, fai.getAssignment());
                }
                Iterator<FieldAssignInfo> i6 = ovfpList1.iterator();
                while(i6.hasNext())
                {
                    FieldAssignInfo fai = i6.next();
                    processAssignment(name, fai.getAssignment());
                }
                break;
            case 18: // service
                ServiceAction sa = (ServiceAction)action;
                List<FieldAssignInfo> ifmList = sa.getInputFieldMapping();
                List<FieldAssignInfo> ofmList = sa.getOutputFieldMapping();
                Iterator<FieldAssignInfo> i7 = ifmList.iterator();
                while(i7.hasNext())
                {
                    FieldAssignInfo fai = i7.next();
                    processAssignment(name, fai.getAssignment());
                }
                Iterator<FieldAssignInfo> i8 = ofmList.iterator();
                while(i8.hasNext())
                {
                    FieldAssignInfo fai = i8.next();
                    processAssignment(name, fai.getAssignment());
                }
                break;
        }
    }
    
    /**
     * Same extraction as processALAction, but with filter type codes and no open-window case.
     */
    static void processFilterAction(String name, int actionType, Action action)
    {
        switch(actionType)
        {
            case 4: // set fields
                SetFieldsAction sfa = (SetFieldsAction)action;
                List<FieldAssignInfo> faiList = sfa.getSetFieldsList();
                Iterator<FieldAssignInfo> i1 = faiList.iterator();
                while(i1.hasNext())
                {
                    FieldAssignInfo fai = i1.next();
                    processAssignment(name, fai.getAssignment());
                }
                break;
            case 6: // push fields
                PushFieldsAction pfa = (PushFieldsAction)action;
                List<PushFieldsInfo> pfiList = pfa.getPushFieldsList();
                Iterator<PushFieldsInfo> i2 = pfiList.iterator();
                while(i2.hasNext())
                {
                    PushFieldsInfo pfi = i2.next();
                    processAssignment(name, pfi.getAssignment());
                }
                break;
            case 9: // call guide
                CallGuideAction cga = (CallGuideAction)action;
                List<FieldAssignInfo> ivfpList = cga.getInputValueFieldPairs();
                List<FieldAssignInfo> ovfpList = cga.getOutputValueFieldPairs();
                Iterator<FieldAssignInfo> i3 = ivfpList.iterator();
                while(i3.hasNext())
                {
                    FieldAssignInfo fai = i3.next();
                    processAssignment(name, fai.getAssignment());
                }
                Iterator<FieldAssignInfo> i4 = ovfpList.iterator();
                while(i4.hasNext())
                {
                    FieldAssignInfo fai = i4.next();
                    processAssignment(name, fai.getAssignment());
                }
                break;
            case 12: // service
                ServiceAction sa = (ServiceAction)action;
                List<FieldAssignInfo> ifmList = sa.getInputFieldMapping();
                List<FieldAssignInfo> ofmList = sa.getOutputFieldMapping();
                Iterator<FieldAssignInfo> i5 = ifmList.iterator();
                while(i5.hasNext())
                {
                    FieldAssignInfo fai = i5.next();
                    processAssignment(name, fai.getAssignment());
                }
                Iterator<FieldAssignInfo> i6 = ofmList.iterator();
                while(i6.hasNext())
                {
                    FieldAssignInfo fai = i6.next();
                    processAssignment(name, fai.getAssignment());
                }
                break;
        }
    }
    
    /**
     * Walks an assignment expression tree depth first and records the label when a function node
     * has one of the listed codes. Assignment types without a case add nothing, and recursion
     * depth follows the nesting of the expression.
     */
    static void processAssignment(String name, AssignInfo ai)
    {
        int assignType = ai.getAssignType();
        switch(assignType)
        {
            case 5: // function call
                FunctionAssignInfo funcai = ai.getFunction();
                List<AssignInfo> parameterList = funcai.getParameterList();
                // Parameters are visited before the function itself, so LEFT(SUBSTR(...)) records
                // SUBSTR first and the entry reads "SUBSTR, LEFT".
                Iterator<AssignInfo> assignInfoIterator = parameterList.iterator();
                while(assignInfoIterator.hasNext())
                {
                    AssignInfo parameter = assignInfoIterator.next();
                    processAssignment(name, parameter);
                }
                
                int funcCode = funcai.getFunctionCode();
                String workflowFunction = "";
                switch(funcCode)
                {
                    case 16:
                        workflowFunction = "SUBSTR";
                        break;
                    case 13:
                        workflowFunction = "LENGTH";
                        break;
                    case 17:
                        workflowFunction = "LEFT";
                        break;
                    case 18:
                        workflowFunction = "RIGHT";
                        break;
                    case 21:
                        workflowFunction = "LPAD";
                        break;
                    case 22:
                        workflowFunction = "RPAD";
                        break;
                    case 24:
                        workflowFunction = "STRSTR";
                        break;
                }
                // Function codes outside the seven cases leave the string empty and record
                // nothing.
                if(!workflowFunction.equals(""))
                {
                    String existingWorkflowFunction = "";
                    // Trace for label "Filter: F": the first hit, SUBSTR, finds no key, so the
                    // block below adds the label to the list and maps it to "SUBSTR". A later LPAD
                    // finds the key and stores "SUBSTR, LPAD" here, and the list check then skips
                    // the add.
                    if(workflowFunctionMap.containsKey(name))
                    {
                        existingWorkflowFunction = workflowFunctionMap.get(name);
                        existingWorkflowFunction += ", " + workflowFunction;
                        workflowFunctionMap.put(name,existingWorkflowFunction);
                    }
                    else
                    {
                        existingWorkflowFunction = workflowFunction;
                    }
                    
                    // The put inside this block only runs on a label's first hit; later hits are
                    // stored by the put above.
                    if(!workflow.contains(name))
                    {
                        workflow.add(name);
                        workflowFunctionMap.put(name,existingWorkflowFunction);
                    }
                }
                break;
            // Both operands are scanned, since either may contain a function call.
            case 4: // arithmetic operation
                ArithOpAssignInfo aoai = ai.getArithOp();
                processAssignment(name,aoai.getOperandLeft());
                processAssignment(name,aoai.getOperandRight());
                break;
            // Input values of a filter API call can nest further expressions, so each one is
            // scanned recursively.
            case 8: // filter API
                AssignFilterApiInfo afai = ai.getFilterApi();
                List<AssignInfo> inputValueList = afai.getInputValues();
                Iterator<AssignInfo> it = inputValueList.iterator();
                while(it.hasNext())
                {
                    AssignInfo inputAssignInfo = it.next();
                    processAssignment(name, inputAssignInfo);
                }
                break;
        }
    }
    
    /**
     * Prints usage text only; the callers exit afterwards.
     */
    static void giveSyntax()
    {
        System.out.println("java -jar APLFindDeprecatedCode -x <server> -u <user> [-p <password> -t <TCPPort>]");
        System.out.println("Required");
        System.out.println("-x:\tThis is the server to connect to");
        System.out.println("-u:\tUser used to connect to the servers");
        System.out.println("Optional");
        System.out.println("-p:\tPassword of the user being used to connect");
        System.out.println("-t:\tTCPPort to connect to server, uses port mapper if undefined");
    }
}
