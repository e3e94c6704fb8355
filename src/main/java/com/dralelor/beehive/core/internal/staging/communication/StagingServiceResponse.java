/*
 * Response objects that the staging servlet marshals back, one class per request type in
 * StagingServiceRequest. StagingServiceClient.dispatch unmarshals them with XStream and throws a
 * StagingServiceException carrying message when status equals ERROR. Otherwise each client method
 * casts the response to its concrete type and reads its fields.
 */
package com.dralelor.beehive.core.internal.staging.communication;

public class StagingServiceResponse
{
    public static abstract class AbstractStagingResponse
    {
        public static int OK = 0;
        public static int ERROR = 1;

        /**
         * Starts as OK. Among these classes only ErrorResponse sets ERROR, and the client compares
         * this value against ERROR alone, so any other value counts as success.
         */
        public int status = OK;
        public String message;
    }

    public static class ErrorResponse extends AbstractStagingResponse
    {
        /**
         * An ErrorResponse makes the client's dispatch throw before any cast, so it never reaches
         * the typed client methods.
         */
        public ErrorResponse(final String message)
        {
            this.status = ERROR;
            this.message = message;
        }
    }

    public static class CopyProcessResponse extends AbstractStagingResponse
    {
        public boolean result;

        public CopyProcessResponse(final boolean result)
        {
            this.result = result;
        }
    }

    public static class DomainExistsResponse extends AbstractStagingResponse
    {
        public boolean result;

        public DomainExistsResponse(final boolean result)
        {
            this.result = result;
        }
    }

    public static class CustomerListDeletionStatusResponse extends AbstractStagingResponse
    {
        public boolean customerListExists;
        public boolean hasCustomers;

        public CustomerListDeletionStatusResponse(boolean customerListExists, boolean hasCustomers)
        {
            this.customerListExists = customerListExists;
            this.hasCustomers = hasCustomers;
        }


        /**
         * Used in the client's log line. For customerListExists true and hasCustomers false it
         * returns " exists:true has customers:false", leading space included.
         */
        public String describe()
        {
            return " exists:" + customerListExists + " has customers:" + hasCustomers;
        }
    }

    public static class CompareViewResponse extends AbstractStagingResponse
    {
        public boolean result;

        public CompareViewResponse(final boolean result)
        {
            this.result = result;
        }
    }

    public static class ProcessRunningResponse extends AbstractStagingResponse
    {
        public boolean result;

        public ProcessRunningResponse(final boolean result)
        {
            this.result = result;
        }
    }

    public static class ProcessStagingResponse extends AbstractStagingResponse
    {
        public boolean result;

        public ProcessStagingResponse(final boolean result)
        {
            this.result = result;
        }
    }

    public static class ProcessInitialStagingResponse extends AbstractStagingResponse
    {
        public boolean result;

        public ProcessInitialStagingResponse(final boolean result)
        {
            this.result = result;
        }
    }

    public static class ProcessLockingResponse extends AbstractStagingResponse
    {
        public boolean result;

        public ProcessLockingResponse(final boolean result)
        {
            this.result = result;
        }
    }
}
