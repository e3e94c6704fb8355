/*
 * Exposes the PXI pipeline debugger as a service: most methods pass the caller's client ID and
 * arguments to the PXI instance obtained in the constructor and adapt what comes back. Breakpoint,
 * Position and DictionaryItem arrays are copied into container arrays, and a null array becomes an
 * empty one, while expression and object-member results are returned as the debugger produces
 * them. PXIRegisterException and PXIHandlingException are re-thrown as PXIBORegisterException and
 * PXIBOHandlingException carrying only the message. Any other exception goes to
 * throwServerException, which throws a SystemException holding the full stack trace as text.
 * Callers use the ID from registerClient on every later call, as the PXIService contract
 * describes.
 */
package com.dralelor.beehive.core.internal.bos.pxi;

import com.dralelor.beehive.core.bos.util.CoreServiceImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.internal.pxi.Breakpoint;
import com.dralelor.beehive.core.internal.pxi.DictionaryItem;
import com.dralelor.beehive.core.internal.pxi.DictionaryItemMember;
import com.dralelor.beehive.core.internal.pxi.PXI;
import com.dralelor.beehive.core.internal.pxi.PXIHandlingException;
import com.dralelor.beehive.core.internal.pxi.PXIRegisterException;
import com.dralelor.beehive.core.internal.pxi.Position;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

/**
 * PXIService implementation
 * 
 * 
 */
public class PXIServiceImpl extends CoreServiceImpl implements PXIService
{
    /**
     * The underlying PXI debugger instance.
     */
    private PXI pxi = null;

    /**
     * registerClient.
     * 
     * @param aClientName
     * @param aClientTimeout
     */
    public int registerClient(String aClientName, int aClientTimeout) throws PXIBORegisterException
    {
        try
        {
            // The ID comes straight from the debugger and this class keeps no record of registered
            // clients, so checking IDs on later calls is left entirely to pxi.
            return pxi.registerClient(aClientName, aClientTimeout);
        }
        catch (PXIRegisterException pre)
        {
            // Only the message survives the translation; the cause and its stack trace are
            // dropped, so the remote caller receives a typed register error without server
            // internals.
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            // Anything other than a register failure, including runtime errors inside pxi, is
            // reported as a SystemException built from the stack trace.
            throwServerException(e);
            // throwServerException always throws, so this return is never reached; it is there
            // only because the compiler cannot see that and demands a value on this path.
            return 0;
        }
    }

    /**
     * unregisterClient.
     * 
     * @param aClientID
     */
    public void unregisterClient(int aClientID) throws PXIBORegisterException
    {
        try
        {
            pxi.unregisterClient(aClientID);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * unregisterAllClients.
     */
    public void unregisterAllClients() throws PXIBORegisterException
    {
        try
        {
            pxi.unregisterAllClients();
        }
        catch (Exception e)
        {
            // There is no register-specific handler here, so a PXIRegisterException from pxi also
            // lands in this catch and reaches the caller as a SystemException, not as
            // PXIBORegisterException.
            throwServerException(e);
        }
    }

    /**
     * setBreakOnException.
     * 
     * @param aClientID
     * @param aFlag
     */
    public void setBreakOnException(int aClientID, boolean aFlag) throws PXIBORegisterException, PXIBOHandlingException
    {
        try
        {
            pxi.setBreakOnException(aClientID, aFlag);
        }
        catch (PXIRegisterException e)
        {
            throw new PXIBORegisterException(e.getMessage());
        }
        catch (PXIHandlingException e)
        {
            // Each of the two debugger exception types maps to its own service type, so callers
            // can tell a bad client ID from a failure to apply the setting.
            throw new PXIBOHandlingException(e.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * setBreakOnToplevelPipeline.
     * 
     * @param aClientID
     * @param aFlag
     */
    public void setBreakOnToplevelPipeline(int aClientID, boolean aFlag) throws PXIBORegisterException, PXIBOHandlingException
    {
        try
        {
            pxi.setBreakOnToplevelPipeline(aClientID, aFlag);
        }
        catch (PXIRegisterException e)
        {
            throw new PXIBORegisterException(e.getMessage());
        }
        catch (PXIHandlingException e)
        {
            throw new PXIBOHandlingException(e.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * getBreakOnException.
     * 
     * @param aClientID
     */
    public boolean getBreakOnException(int aClientID) throws PXIBORegisterException
    {
        try
        {
            return pxi.getBreakOnException(aClientID);
        }
        catch (Exception e)
        {
            // Register failures are not caught separately here, unlike in
            // getBreakOnToplevelPipeline, so an unknown client ID arrives as a SystemException.
            throwServerException(e);
            // Unreachable, since throwServerException always throws; false only satisfies the
            // compiler.
            return false;
        }
    }

    /**
     * getBreakOnToplevelPipeline.
     * 
     * @param aClientID
     */
    public boolean getBreakOnToplevelPipeline(int aClientID) throws PXIBORegisterException
    {
        try
        {
            return pxi.getBreakOnToplevelPipeline(aClientID);
        }
        catch (PXIRegisterException e)
        {
            throw new PXIBORegisterException(e.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
            return false;
        }
    }

    /**
     * getBreakpoints.
     * 
     * @param aClientID
     */
    public BreakpointCtnr[] getBreakpoints(int aClientID) throws PXIBORegisterException
    {
        try
        {
            // The debugger's Breakpoint objects stay on the server; each is converted into a
            // BreakpointCtnr holding its pipeline name, breakpoint name and state.
            Breakpoint[] bp = pxi.getAllBreakpoints(aClientID);
            BreakpointCtnr[] bpCtnr = null;

            // ensure to return an empty container in all cases
            if (bp == null)
            {
                // A null result from the debugger becomes an empty array, so callers can loop over
                // the result without a null check.
                return new BreakpointCtnr[0];
            }

            bpCtnr = new BreakpointCtnr[bp.length];

            // ensure to return an empty container in all cases
            if (bpCtnr.length == 0)
            {
                // With zero breakpoints a fresh empty array is returned; the result is the same as
                // returning bpCtnr, which also has length zero.
                return new BreakpointCtnr[0];
            }

            for (int i = 0; i < bp.length; i++)
            {
                // A null element in bp would throw NullPointerException here, which the generic
                // handler turns into a SystemException.
                bpCtnr[i] = new BreakpointCtnr(bp[i].getPipelineName(), bp[i].getBreakpointName(), bp[i].getBreakpointState());
            }

            return bpCtnr;
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
            return null;
        }
    }

    /**
     * setBreakpoints.
     * 
     * @param aClientID
     * @param aBreakpoints
     */
    public void setBreakpoints(int aClientID, BreakpointCtnr[] aBreakpoints) throws PXIBORegisterException, PXIBOHandlingException
    {
        try
        {
            // A null aBreakpoints array or null element fails here with NullPointerException and
            // ends as a SystemException; an empty array sets nothing.
            for (int i = 0; i < aBreakpoints.length; i++)
            {
                String pipelineName = aBreakpoints[i].getPipelineName();
                String nodeId = aBreakpoints[i].getNodeId();
                int state = aBreakpoints[i].getState();
                // Breakpoints are sent one at a time, so if the debugger rejects one, those before
                // it stay set and those after it are never sent.
                pxi.setBreakpoint(aClientID, pipelineName, nodeId, state);
            }
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (PXIHandlingException phe)
        {
            throw new PXIBOHandlingException(phe.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * clearBreakpoints.
     * 
     * @param aClientID
     * @param aBreakpoints
     */
    public void clearBreakpoints(int aClientID, BreakpointCtnr[] aBreakpoints) throws PXIBORegisterException
    {
        try
        {
            for (int i = 0; i < aBreakpoints.length; i++)
            {
                String pipelineName = aBreakpoints[i].getPipelineName();
                String nodeId = aBreakpoints[i].getNodeId();
                aBreakpoints[i].getState();
                // The breakpoint is removed by pipeline name and node ID alone; the state read
                // from the container plays no part.
                pxi.clearBreakpoint(aClientID, pipelineName, nodeId);
            }
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * clearAllBreakpoints.
     * 
     * @param aClientID
     */
    public void clearAllBreakpoints(int aClientID) throws PXIBORegisterException
    {
        try
        {
            // The enable, disable and clear-all calls act on every breakpoint of this client in
            // one debugger call, with the same exception mapping as the single-breakpoint methods.
            pxi.clearAllBreakpoints(aClientID);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * enableAllBreakpoints.
     * 
     * @param aClientID
     */
    public void enableAllBreakpoints(int aClientID) throws PXIBORegisterException
    {
        try
        {
            pxi.enableAllBreakpoints(aClientID);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * disableAllBreakpoints.
     * 
     * @param aClientID
     */
    public void disableAllBreakpoints(int aClientID) throws PXIBORegisterException
    {
        try
        {
            pxi.disableAllBreakpoints(aClientID);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * catchException.
     * 
     * @param aClientID
     * @param aPipelineName
     * @param aExceptionName
     */
    public void catchException(int aClientID, String aPipelineName, String aExceptionName) throws PXIBORegisterException
    {
        // not implemented yet
    }

    /**
     * ignoreException.
     * 
     * @param aClientID
     * @param aPipelineName
     * @param aExceptionName
     */
    public void ignoreException(int aClientID, String aPipelineName, String aExceptionName) throws PXIBORegisterException
    {
        // not implemented yet
    }

    /**
     * stepNext.
     * 
     * @param aClientID
     */
    public void stepNext(int aClientID) throws PXIBORegisterException
    {
        try
        {
            // The step and run commands return nothing; to learn where execution halted, a client
            // queries getHaltedPipelinePosition or getHaltedPipelineCallStack afterwards.
            pxi.stepNext(aClientID);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * stepInto.
     * 
     * @param aClientID
     */
    public void stepInto(int aClientID) throws PXIBORegisterException
    {
        try
        {
            pxi.stepInto(aClientID);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * stepOver.
     * 
     * @param aClientID
     */
    public void stepOver(int aClientID) throws PXIBORegisterException
    {
        try
        {
            pxi.stepOver(aClientID);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * stepNode.
     * 
     * @param aClientID
     * @param aTargetPipelineName
     * @param aTargetNodeId
     */
    public void stepNode(int aClientID, String aTargetPipelineName, String aTargetNodeId) throws PXIBORegisterException
    {
        try
        {
            // The target pipeline name and node ID are passed on unchecked; any validation of them
            // happens in pxi.
            pxi.stepNode(aClientID, aTargetPipelineName, aTargetNodeId);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * stepOut.
     * 
     * @param aClientID
     */
    public void stepOut(int aClientID) throws PXIBORegisterException
    {
        try
        {
            pxi.stepOut(aClientID);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * run.
     * 
     * @param aClientID
     */
    public void run(int aClientID) throws PXIBORegisterException
    {
        try
        {
            pxi.run(aClientID);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * stop.
     * 
     * @param aClientID
     */
    public void stop(int aClientID) throws PXIBORegisterException
    {
        try
        {
            pxi.stop(aClientID);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * getHaltedPipelinePosition.
     * 
     * @param aClientID
     */
    public PositionCtnr getHaltedPipelinePosition(int aClientID) throws PXIBORegisterException
    {
        try
        {
            Position position = pxi.getHaltedPipelinePosition(aClientID);

            // A null position is returned as null, unlike the array methods in this class, which
            // turn null into an empty array.
            if (position == null)
            {
                return null;
            }

            // Only pipeline name, current node ID and next node ID are copied into the container.
            return new PositionCtnr(position.getPipelineName(), position.getNodeId(), position.getNextNodeId());
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
            return null;
        }
    }

    /**
     * getHaltedPipelineCallStack.
     * 
     * @param aClientID
     */
    public PositionCtnr[] getHaltedPipelineCallStack(int aClientID) throws PXIBORegisterException
    {
        try
        {
            Position[] pos = pxi.getHaltedPipelineCallStack(aClientID);
            PositionCtnr[] positionCtnr = null;

            // ensure to return an empty container in all cases
            if (pos == null)
            {
                return new PositionCtnr[0];
            }

            // The container array has the same length as pos; an empty pos yields an empty array,
            // since the loop does not run.
            positionCtnr = new PositionCtnr[pos.length];

            // copy the positions in reverse order
            int size = pos.length - 1;
            for (int i = 0; i < pos.length; i++)
            {
                // The index walks down from the end while i walks up, reversing the order: for pos
                // [A, B, C], size starts at 2, so A goes to index 2, B to 1 and C to 0, giving [C,
                // B, A].
                positionCtnr[size] = new PositionCtnr(pos[i].getPipelineName(), pos[i].getNodeId(), pos[i].getNextNodeId());
                size--;
            }

            return positionCtnr;
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
            return null;
        }
    }

    /**
     * getHaltedPipelineException.
     * 
     * @param aClientID
     */
    public ExceptionCtnr getHaltedPipelineException(int aClientID) throws PXIBORegisterException
    {
        // not implemented yet
        return null;
    }

    /**
     * getDictionaryContents.
     * 
     * @param aClientID
     */
    public DictionaryItemCtnr[] getDictionaryContents(int aClientID) throws PXIBORegisterException
    {
        try
        {
            // Each dictionary item is deep-copied, with its members, into containers so that none
            // of the debugger's own objects are returned.
            DictionaryItem[] items = pxi.getDictionaryContents(aClientID);

            // ensure to return an empty container in all cases
            if (items == null)
            {
                return new DictionaryItemCtnr[0];
            }

            DictionaryItemCtnr[] ctnrs = new DictionaryItemCtnr[items.length];
            for (int i = 0; i < items.length; i++)
            {
                DictionaryItem item = items[i];
                // The container is placed in the result array before it is filled, which is
                // harmless because it is filled in place before the array is returned.
                DictionaryItemCtnr ctnr = new DictionaryItemCtnr();
                ctnrs[i] = ctnr;

                ctnr.setItemKey(item.getItemKey());
                ctnr.setItemType(item.getItemType());
                ctnr.setToStringValue(item.getToStringValue());

                DictionaryItemMember[] members = item.getItemMembers();
                // An item with a null member array gets no setItemMembers call, so its container
                // keeps whatever member value DictionaryItemCtnr starts with, rather than an empty
                // array.
                if (members != null)
                {
                    int nItems = members.length;
                    // For an item with two members, for example, two member containers are
                    // created, each copying the member's name and value, and then attached to the
                    // item container.
                    DictionaryItemMemberCtnr[] ctnrMembers = new DictionaryItemMemberCtnr[nItems];
                    for (int k = 0; k < nItems; k++)
                    {
                        ctnrMembers[k] = new DictionaryItemMemberCtnr();
                        ctnrMembers[k].setMemberName(members[k].getMemberName());
                        ctnrMembers[k].setMemberValue(members[k].getMemberValue());
                    }
                    ctnr.setItemMembers(ctnrMembers);
                }
            }
            return ctnrs;
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
            return null;
        }
    }

    /**
     * getExpressionValue.
     * 
     * @param aClientID
     * @param aExpression
     */
    public ObjectMemberCtnr getExpressionValue(int aClientID, String aExpression) throws PXIBORegisterException
    {
        try
        {
            // pxi already returns an ObjectMemberCtnr, so the value is returned without
            // conversion, and a null result stays null.
            return pxi.getExpressionValue(aClientID, aExpression);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
            return null;
        }
    }

    /**
     * getObjectMembers.
     * 
     * @param aClientID
     * @param aBoName
     * @param aLevel
     */
    public ObjectMemberCtnr[] getObjectMembers(int aClientID, String aBoName, int aLevel) throws PXIBORegisterException, PXIBOHandlingException
    {
        try
        {
            // The result is returned as produced, null included; the level limit is applied by the
            // debugger, not here.
            return pxi.getObjectMembers(aClientID, aBoName, aLevel);
        }
        catch (PXIRegisterException pre)
        {
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (PXIHandlingException phe)
        {
            throw new PXIBOHandlingException(phe.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
            return null;
        }
    }

    /**
     * setCurrentSite.
     * 
     * @param aClientID
     * @param aSiteID
     */
    public void setCurrentSite(int aClientID, String aSiteID) throws SystemException, PXIBORegisterException
    {
        try
        {
            // set the site
            pxi.setCurrentSite(aClientID, aSiteID);
        }
        catch (PXIRegisterException pre)
        {
            // setCurrentSite also lists SystemException, which the other methods do not, although
            // every method here can raise it through throwServerException.
            throw new PXIBORegisterException(pre.getMessage());
        }
        catch (Exception e)
        {
            throwServerException(e);
        }
    }

    /**
     * Wraps the stack trace of the given exception into a SystemException and throws it.
     * @param aE
     */
    private void throwServerException(Exception aE) throws PXIBORegisterException
    {
        // The stack trace is printed into an in-memory character buffer so the whole trace can
        // become the message text of the exception.
        CharArrayWriter buffer = new CharArrayWriter();
        PrintWriter pw = new PrintWriter(buffer);
        aE.printStackTrace(pw);
        // SystemException must be unchecked, since this method declares only
        // PXIBORegisterException yet throws it; the declared exception is never thrown here.
        throw new SystemException(buffer.toString());
    }

    /**
     * PXIServiceImpl public constructor.
     */
    public PXIServiceImpl()
    {
        // The PXI instance is fetched once at construction and used by every forwarding method; if
        // getInstance returned null, each of those calls would fail with NullPointerException and
        // end as a SystemException.
        pxi = PXI.getInstance();
    }
}
