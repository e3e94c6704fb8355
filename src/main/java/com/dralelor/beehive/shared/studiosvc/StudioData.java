package com.dralelor.beehive.shared.studiosvc;

/**
 * Type declarations that correspond to data used in the studio service
 * request/response.
 */
public class StudioData
{

    /**
     * Breakpoint type declaration.
     */
    public static class Breakpoint
    {

        /**
         * Breakpoint state.
         */
        public int state = 0;

        /**
         * (Pipeline line breakpoints only) target pipeline name.
         */
        public String pipelineName;

        /**
         * (Pipeline line breakpoints only) target pipeline node-id.
         */
        public String nodeId;
        
        /**
         * (script breakpoints only) cartridge the target script belongs to.
         */
        public String cartridgeName;
        
        /**
         * (script breakpoints only) unqualified script filename (without path).
         */
        public String scriptName;
        
        /**
         * (script breakpoints only)target line number in the target script.
         */
        public int lineNumber;
        
        
        /**
         * Constructor for pipeline line breakpoints.
         * @param pln
         *            the pipeline name
         * @param nid
         *            the node id
         * @param state
         *            breakpoint state
         */
        public Breakpoint(final String pln, final String nid, final int state)
        {
            pipelineName = pln;
            nodeId = nid;
            this.state = state;
        }

        /**
         * Constructor for script breakpoints.
         * @param cartridgeName
         *            the cartridge the target script belongs to
         * @param scriptName
         *            the script filename without path and extension
         * @param lineNumber
         *            the line number in the target script
         * @param state
         *            breakpoint state
         */
        public Breakpoint(final String cartridgeName, final String scriptName, final int lineNumber, final int state)
        {
            this.cartridgeName = cartridgeName;
            this.scriptName = scriptName;
            this.lineNumber = lineNumber;
            this.state = state;
        }

        /**
         * Compares this breakpoint with another breakpoint for equality.
         * @param bp
         *            the breakpoint to compare with.
         * @return true if both are pipeline breakpoints or both are script
         *         breakpoints and both breakpoints have the identical
         *         properties.
         */
        public boolean equals(final Breakpoint bp)
        {
            // The kind of breakpoint is taken from which name field is set on this object, not on
            // bp; a pipeline breakpoint wins if both names are set, so fields of the other kind
            // are never compared.
            if (this.pipelineName != null)
            {
                // bp must not be null or this throws NullPointerException; state is part of
                // equality, so the same location with a different state is a different breakpoint.
                return objEq(this.pipelineName, bp.pipelineName)
                    && objEq(this.nodeId, bp.nodeId)
                    && this.state == bp.state;
            }
            
            // Reached only when pipelineName is null, so a script breakpoint here can still equal
            // bp even if bp has a pipelineName set.
            if (this.scriptName != null)
            {
                return objEq(this.scriptName, bp.scriptName)
                    && objEq(this.cartridgeName, bp.cartridgeName)
                    && this.lineNumber == bp.lineNumber
                    && this.state == bp.state;
            }
            
            // false for any other breakpoint type
            return false;
        }

    }

    /**
     * Type used to capture the position within any running pipeline or script.
     */
    public static class Position
    {
        /**
         * Target pipeline name if this is a position in a pipeline.
         */
        public String pipelineName;

        /**
         * Target node id if this is a position in a pipeline.
         */
        public String nodeId;

        /**
         * Next node id if this is a position in a pipeline.
         */
        public String nextNodeId;

        /**
         * Target cartridge if this is a position in a script.
         */
        public String cartridgeName;

        /**
         * Target script name if this is a position in a script.
         */
        public String scriptName;

        /**
         * Function name if this is a position in a script.
         */
        public String functionName;

        /**
         * Line number within the target script.
         */
        public int lineNumber;

        /**
         * Constructor for pipeline positions.
         * 
         * @param pln
         *            pipeline the position is in.
         * @param nid
         *            the target node id.
         * @param nnid
         *            the next node id.
         */
        public Position(final String pln, final String nid, final String nnid)
        {
            pipelineName = pln;
            nodeId = nid;
            nextNodeId = nnid;
        }

        /**
         * Constructor for script positions.
         * 
         * @param cartridgeName
         *            cartridge name.
         * @param scriptName
         *            script name.
         * @param functionName
         *            (may be null) function name.
         * @param lineNumber
         *            line number within the script.
         */
        public Position(final String cartridgeName, final String scriptName,
                        final String functionName, final int lineNumber)
        {
            this.cartridgeName = cartridgeName;
            this.scriptName = scriptName;
            this.functionName = functionName;
            this.lineNumber = lineNumber;
        }

        /**
         * Compares this position with another position for equality.
         * @param p
         *            the position to compare with.
         * @return true if both are pipeline positions or both are script
         *         positions with identical properties.
         */
        public boolean equals(final Position p)
        {
            // Same rule as Breakpoint.equals: the kind comes from this object's name fields, a
            // pipeline name takes precedence, and p must not be null.
            if (this.pipelineName != null)
            {
                // A pipeline position is equal only if the next node id matches too, so two halts
                // on the same node with different successors differ.
                return objEq(this.pipelineName, p.pipelineName)
                    && objEq(this.nodeId, p.nodeId)
                    && objEq(this.nextNodeId, p.nextNodeId);
            }
            if (this.scriptName != null)
            {
                // functionName may be null; objEq treats two nulls as equal, so unnamed functions
                // on the same line match.
                return objEq(this.scriptName, p.scriptName)
                    && objEq(this.cartridgeName, p.cartridgeName)
                    && objEq(this.functionName, p.functionName)
                    && this.lineNumber == p.lineNumber;
            }
            
            // false for any other position
            return false;
        }
    }

    /**
     * Thread type declaration for script processes.
     */
    public static class ScriptThread
    {

        /**
         * The script thread id.
         */
        public int threadId;

        /**
         * True if this thread is halted.
         */
        public boolean isHalted = false;

        /**
         * Current script position of this thread.
         * 
         * @link com.dralelor.beehive.shared.studiosvc.StudioData.Position
         * @supplierCardinality 1
         */
        public Position position;

        /**
         * Constructor for a script thread with its id, halted flag and current position.
         */
        public ScriptThread(final int threadId, final boolean isHalted,
                final Position p)
        {
            this.threadId = threadId;
            this.isHalted = isHalted;
            position = p;
        }
    }

    /**
     * Exception info structure.
     */
    public static class ExceptionInfo
    {

        /**
         * Exception message.
         */
        public String exceptionMessage = null;

        /**
         * Exception class-name.
         */
        public String exceptionClassName = null;

        /**
         * Stack trace for the exception.
         */
        public String stackTrace = null;

        /**
         * Conctructor for the exception info.
         * @param clname
         *            the class name.
         * @param msg
         *            the message string
         * @param st
         *            the stack trace.
         */
        public ExceptionInfo(final String clname, final String msg,
                             final String st)
        {
            exceptionClassName = clname;
            exceptionMessage = msg;
            stackTrace = st;
        }
    }

    /**
     * Object member type declaration.
     */
    public static class ObjectMember
    {
        
        /**
         * Mode constant for mode that will not lead to any evaluation of object
         * member values.
         */
        public static final int OM_VALUES_NONE = 1;

        /**
         * Mode constant for mode that will cause basic members only to be
         * evaluated.
         */
        public static final int OM_VALUES_PRIMITIVE_ONLY = 2;

        /**
         * Mode constant for mode that will cause all members to be evaluated.
         */
        public static final int OM_VALUES_ALL = 4;

        /**
         * The key (object property, etc) used to access the object member.
         */
        public String key;

        /**
         * The toString() representation of this member.
         */
        public String toStringValue;

        /**
         * The javascript-type type name.
         */
        public String type;

        /**
         * Constructor for an object member with its access key, toString() text and type name.
         */
        public ObjectMember(final String key, final String toStringValue,
                final String type)
        {

            this.key = key;
            this.toStringValue = toStringValue;
            this.type = type;
        }

    }

    /**
     * Item member type declaration for dictionary items.
     */
    public static class DictionaryItemMember
    {

        /**
         * Member name in the item member.
         */
        public String memberName;

        /**
         * Member value in the item.
         */
        public String memberValue;

        /**
         * Conctructor for the dictionary item member.
         * 
         * @param memName
         *            the member name.
         * @param memValue
         *            the member value.
         */
        public DictionaryItemMember(final String memName, final String memValue)
        {
            memberName = memName;
            memberValue = memValue;
        }
    }

    /**
     * Dictionary item type declaration.
     */
    public static class DictionaryItem
    {
        /**
         * Name of the item within the dictionary.
         */
        public String itemKey;

        /**
         * The data type of the item within the dictionary.
         */
        public String itemType;

        /**
         * Item to-string value.
         */
        public String toStringValue;

        /**
         * Item members if the object is a composition.
         * 
         * @link com.dralelor.beehive.shared.studiosvc.StudioData.DictionaryItemMember
         * @supplierCardinality 0..*
         */
        public DictionaryItemMember[] itemMembers = null;

        /**
         * The members array is stored as given, so later changes to the caller's array are seen
         * here; it may be null when the item is not a composition.
         */
        public DictionaryItem(final String itemKey, final String itemType, final String toStringValue, final DictionaryItemMember[] itemMembers) {
            this.itemKey = itemKey;
            this.itemType = itemType;
            this.toStringValue = toStringValue;
            this.itemMembers = itemMembers;
        }
    }

    /**
     * API version type declaration.
     */
    public static class APIVersion
    {

        /**
         * The name of the code version directory.
         */
        public String codeDirectory = null;

        /**
         * The version currently running.
         */
        public String currentVersion = null;

        /**
         * True if the version is currently active.
         */
        public boolean isActive = false;

        /**
         * Constructor for an API version.
         * 
         * @param codeDir
         *            the code version directory.
         * @param curVersion
         *            the currently running version.
         * @param active
         *            true if active.
         */
        public APIVersion(final String codeDir, final String curVersion,
                final boolean active)
        {
            this.codeDirectory = codeDir;
            this.currentVersion = curVersion;
            this.isActive = active;
        }
    }
    
    /**
     * Null-tolerant equality: true when both are null or o1.equals(o2); never calls equals on a
     * null reference.
     */
    public static boolean objEq(final Object o1, final Object o2)
    {
        return (o1 == null && o2 == null)
            || (o1 != null && o2 != null && o1.equals(o2));
    }

}
