package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.internal.request.BackofficeSession;
import com.dralelor.beehive.core.internal.request.JobSession;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.foundation.url.HTTPUtils;

/**
 * Base class of actions that can be accessed through a URL. This class
 * implements 'toString' so that it creates a URL suitable for a web request.
 * The default implementation will create a URL with just the server group name.
 */
@SuppressWarnings("squid:S00101")
public abstract class URLAction
{
   public URLAction()
   {
   }

   /**
    * Pass in the action information so that server group can be determined.
    */
   public URLAction(String group)
   {
      if (group != null && group.length() > 0)
      {
         this.serverGroup = group;
      }    
   }

   /**
    * @return Return the domain name that this action is dependent on. Return
    *         null if the action is not domain dependent.
    */
   protected String getActionDomainName()
   {
      return null;
   }

   /**
    * Resolves the server group in this order and caches the result in the field, so later calls
    * return the first resolved value. An explicit group comes first, then the group of the
    * action's domain, then the group of the current request, and finally "WFS".
    */
   public String getServerGroup()
   {
      // determine server group
      // 1. use the explicit server group (implied constructor)
      // 2. use the domain of the action
      // 3. use the server group of the current request
      // 4. Fallback to 'WFS'
      try
      {
         // a server group of "-" is treated as if the serverGroup is null
         if ("-".equals(serverGroup))
         {
            // Clearing the "-" placeholder lets the lookups below run.
            serverGroup = null;
         }

         // check if we have a server group
         if (serverGroup == null)
         {
            // check if we have a domain name
            String domainName = getActionDomainName();
            if (domainName != null)
            {
               // determine domain
               DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");

               Domain domain = domainMgr.getDomainByName(domainName);
               if (domain != null && domain.getServerGroup() != null)
               {
                  serverGroup = LegacyUtils.safeGet(domain.getServerGroup());
                  // An empty group from the domain is treated the same as no group.
                  if (serverGroup.equals(""))
                  {
                     serverGroup = null;
                  }
               }
            }

            // still no servergroup
            // get servergroup from current request
            if (serverGroup == null)
            {
               serverGroup = (String)RequestMgrImpl.getInstance().getRequest().getObject("dralelor.serverGroup");
            }
         }
      }
      catch (Exception e)
      {
         // fall through
      }

      if (serverGroup == null)
      {
         serverGroup = "WFS";
      }

      return serverGroup;
   }

   /**
    * String representation of the action (default is "/" + server group). This
    * can be overridden if the URL is formatted differently.
    */
   @Override
   public String toString()
   {
      StringBuilder buffer = new StringBuilder(100);
      toStringBuffer(buffer);
      return buffer.toString();
   }

   /**
    * Appends "/" followed by the path-encoded server group to the buffer. Subclasses can override
    * this to change the URL format.
    */
   public StringBuilder toStringBuffer(StringBuilder buffer)
   {
      buffer.append('/');
      HTTPUtils.encodePathInfo(getServerGroup(), buffer);

      return buffer;
   }

   /**
    * Returns false when there is no session or the session manager cannot be looked up, since
    * instanceof is false for null.
    */
   public boolean isJobOrBackoffice()
   {
      Session session = null;
      try
      {
         SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
         session = sessionMgr.getCurrentSession();
      }
      catch (SystemException rex)
      {
         Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Unable to get Session Manager", rex);
      }

      boolean isJobSession = (session instanceof BackofficeSession) || (session instanceof JobSession);

      return isJobSession;
   }

   private String serverGroup;
}
