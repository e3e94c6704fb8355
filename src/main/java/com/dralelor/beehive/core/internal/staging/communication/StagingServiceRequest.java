/*
 * Request objects that StagingServiceClient sends to the staging servlet of a target system, one
 * class per web service call. Each client method builds one of them, and the client's dispatch
 * marshals it to XML with XStream. Every public field becomes an element, so field names and types
 * form the wire format that the servlet reads back into these same classes. All of them carry the
 * caller's id in permissionId through the shared base class. The two staging requests also read
 * their settings from a StagingContext when they are built.
 */
package com.dralelor.beehive.core.internal.staging.communication;

import com.dralelor.beehive.core.capi.staging.process.StagingContext;

import java.util.HashMap;
import java.util.Map;

public class StagingServiceRequest
{
    public static abstract class AbstractStagingRequest
    {
        /**
         * The permission id.
         */
        public String permissionId;

        /**
         * The client passes its clientID here, so that id travels as permissionId; renaming the
         * field changes the element name the servlet expects.
         */
        public AbstractStagingRequest(final String clientId)
        {
            this.permissionId = clientId;
        }
    }

    public static class CopyProcessRequest extends AbstractStagingRequest
    {
        public String stagingProcessID;

        public CopyProcessRequest(final String clientId, final String stagingProcessID)
        {
            super(clientId);
            this.stagingProcessID = stagingProcessID;
        }
    }

    public static class DomainExistsRequest extends AbstractStagingRequest
    {
        public String domainID;

        public DomainExistsRequest(final String clientId, final String domainID)
        {
            super(clientId);
            this.domainID = domainID;
        }
    }

    public static class CustomerListDeletionStatusRequest extends AbstractStagingRequest
    {
        public String customerListUUID;

        public CustomerListDeletionStatusRequest(final String clientId, final String customerListUUID)
        {
            super(clientId);
            this.customerListUUID = customerListUUID;
        }
    }

    public static class CompareViewRequest extends AbstractStagingRequest
    {
        public String viewName;
        public String viewDescription;

        public CompareViewRequest(final String clientId, final String viewName, final String viewDescription)
        {
            super(clientId);
            this.viewName = viewName;
            this.viewDescription = viewDescription;
        }
    }

    public static class ProcessRunningRequest extends AbstractStagingRequest
    {
        public String stagingProcessId;

        /**
         * StagingServiceClient.isStagingRunning takes the process id first but passes the client
         * id first here, which matches this constructor's order.
         */
        public ProcessRunningRequest(final String clientId, final String stagingProcessId)
        {
            super(clientId);
            this.stagingProcessId = stagingProcessId;
        }
    }

    public static class ProcessStagingRequest extends AbstractStagingRequest
    {
        public String stagingProcessId;
        public String siteName;
        public String mode;
        public int catalogContent;
        public Map<String, String> invalidCatalogs;
        public int customerlistContent;
        public int siteContent;
        public Map<String, String> invalidSites;
        public Map<String, String> invalidUnits;
        public String targetSystem;
        public boolean typeDefinition;
        public String codeVersionID;
        public boolean refreshPageCache;
        public Map<String, Object> stagingContext;

        public ProcessStagingRequest(final String clientId, final String stagingProcessId,
                                     final StagingContext ctx,
                                     final String siteName, final String mode)
        {
            super(clientId);
            this.stagingProcessId = stagingProcessId;
            this.siteName = siteName;
            this.mode = mode;

            // Every setting is read from ctx once. The three invalid maps are the context's own
            // map objects, not copies, so they are marshalled as they stand when the client
            // dispatches.
            catalogContent = ctx.getCatalogContent();
            invalidCatalogs = ctx.getInvalidCatalogs();
            customerlistContent = ctx.getCustomerListContent();
            siteContent = ctx.getSiteContent();
            invalidSites = ctx.getInvalidSites();
            invalidUnits = ctx.getInvalidUnits();
            typeDefinition = ctx.getTypeDefinitionUpdateRequired();
            codeVersionID = ctx.getCodeVersionID();
            targetSystem = ctx.getTargetSystemName();
            refreshPageCache = ctx.isRefreshPageCache();

           // Copies each key and its value from ctx into a new HashMap, so only these pairs are
           // marshalled, not the StagingContext object itself. Each value must be a type the
           // servlet's XStream permits; otherwise its unmarshal fails and the servlet answers with
           // status 500.
           Map<String, Object> map = new HashMap<String, Object>();
           for(String key : ctx.keySet())
           {
              map.put(key, ctx.get(key)); 
           }
           stagingContext = map;
        }
    }

    public static class ProcessInitialStagingRequest extends AbstractStagingRequest
    {
        public String stagingProcessId;
        public String siteName;
        public String targetSystem;
        public Map<String, Object> stagingContext;

        public ProcessInitialStagingRequest(final String clientId, 
                                     final String stagingProcessId,
                                     final StagingContext ctx,
                                     final String siteName)
        {
            super(clientId);
            this.stagingProcessId = stagingProcessId;
            this.siteName = siteName;
            targetSystem = ctx.getTargetSystemName();


           // This is the same key-by-key copy as in ProcessStagingRequest. This request sends only
           // the site, the target system name and this map, without the content settings.
           Map<String, Object> map = new HashMap<String, Object>();
           for(String key : ctx.keySet())
           {
              map.put(key, ctx.get(key)); 
           }
           stagingContext = map; 
        }
    }


    public static class ProcessLockingRequest extends AbstractStagingRequest
    {
        public String stagingProcessId;
        public String siteName;
        public boolean lock;

        public ProcessLockingRequest(final String clientId, final String stagingProcessId,
                                     final String siteName, final boolean lock)
        {
            super(clientId);
            this.stagingProcessId = stagingProcessId;
            this.siteName = siteName;
            this.lock = lock;
        }
    }
}
