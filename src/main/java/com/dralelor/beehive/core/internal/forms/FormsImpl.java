package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.forms.Form;
import com.dralelor.beehive.core.capi.forms.Forms;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.security.AuthorizationException;
import com.dralelor.beehive.core.internal.forms.definition.FormDefinition;
import com.dralelor.beehive.core.internal.forms.definition.FormDefinitionMgr;
import com.dralelor.beehive.orm.capi.common.ORMObjectAttachListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Session-scoped map of forms by name. Forms are created from their form definitions on first access and updated
 * from the request parameters.
 */
public class FormsImpl extends AbstractMap<String, Form> implements Forms, ORMObjectAttachListener
{
  
  private final Map<String, Form>  forms = Collections.synchronizedMap(new HashMap<String, Form>());
  private Session                  session;
  private static DomainMgr         domainMgr;


  private static DomainMgr getDomainMgr()
  {
    if (domainMgr == null)
    {
      domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }
    return domainMgr;
  }


  public static FormsImpl getForms(Session session)
  {
    // There is one instance per session, stored under "dralelor.forms" on the first call.
    FormsImpl forms = (FormsImpl) session.getObject("dralelor.forms");
    if (forms == null)
    {
      forms = new FormsImpl(session);
      session.putObject("dralelor.forms", forms);
    }
    return forms;
  }


  /**
   * Removes all forms stored in the given session.
   */
  public static void clearForms(Session session)
  {
    FormsImpl forms = (FormsImpl) session.getObject("dralelor.forms");
    if (forms != null)
    {
      // This locks the same monitor as get, so clearing does not interleave with a lookup.
      synchronized (forms)
      {
        forms.clear();
      }
    }
  }


  private FormsImpl(Session session)
  {
    this.session = session;
  }


  @Override
  public boolean containsKey(Object name)
  {
    // This goes through get, so asking for a name that has a definition creates and caches the
    // form as a side effect.
    return get(name) != null;
  }


  /**
   * Get the form for the given name, creating it from its definition if needed.
   * 
   * @param name String.
   * @return Form - The form object, or null if there is no definition for the name.
   */
  @Override
  public synchronized Form get(Object name)
  {
    // drop the cached form if its definition has changed
    Form form = forms.get(name);
    if (form != null && ((FormImpl)form).hasDefinitionBeenModified())
    {
      // The form is cleared so that it is rebuilt from the current definition below.
      this.remove(name);
      form = null;
    }

    if (form == null)
    {
      // Otherwise create a new Form object
      form = forms.get(name);
      if (form == null)
      {
        Request request = Request.getCurrent(); 
        Domain domain = getDomainMgr().getDomainByUUID(session.getDomainID());
        // A current request is needed and the name must be a String. The session's domain and the
        // request locale pick the definition.
        FormDefinition formDef = FormDefinitionMgr.getFormDefinition(domain, request.getLocale().getLocaleID(), (String) name);
        if (formDef != null)
        {
          // create a form with the current state of the form definition it will be build from
          form = formDef.createForm(domain, request.getLocale(), session.getSiteTimeZone()); 
          // Only names with a definition are cached, so unknown names are looked up again on every
          // call.
          forms.put((String)name, form);
        }
      }
    }

    return form;
  }


  private synchronized void checkForFormDefinitionChanges()
  {
    List<String> removes = new ArrayList<String>();
    // Names are collected first because removing entries while iterating the key set would throw
    // ConcurrentModificationException.
    for (String name : forms.keySet())
    {
      Form form = forms.get(name);
      if (((FormImpl)form).hasDefinitionBeenModified())
      { 
        removes.add(name);
      }
    } 
    for (String name : removes)
    {
      forms.remove(name);
    }
  } 


  /**
   * Enumerates all form metadata in this list.
   * 
   * @return Set - The forms of the list.
   */
  @Override
  public Set<java.util.Map.Entry<String, Form>> entrySet()
  {
    return forms.entrySet();
  }


  /**
   * Updates the forms from the parameters of the given request. The request counts as secure if the
   * "x-is-server_port_secure" header is "1".
   * 
   * @param request the HTTP request
   * @param parameters parameter map from which the form parameters are removed, may be null
   * @return the updated form with a triggered action, or null
   */
  public Form updateFromRequest(HttpServletRequest request, Map<String, Object> parameters) throws AuthorizationException
  {
 
    // Only the exact header value "1" marks the request as secure.
    boolean isRequestSecure = ("1".equals(request.getHeader("x-is-server_port_secure")));
    String method = request.getMethod();
    return updateFromMap(request.getParameterMap(),parameters,method,isRequestSecure); 

  } 

  
  /**
   * Updates the forms from the given request parameters. Forms with the secure flag require a secure POST request
   * carrying a valid secure key.
   * 
   * @param reqParameter request parameters, each value a String array
   * @param parameters parameter map from which the form parameters are removed, may be null
   * @param method HTTP method of the request
   * @param isRequestSecure whether the request came over a secure connection
   * @return the updated form with a triggered action and the lexically smallest form id, or null
   */
  public Form updateFromMap(Map reqParameter, Map<String, Object> parameters, String method, boolean isRequestSecure) throws AuthorizationException
  {
    Set<Form> updated = new HashSet<Form>();
      
    // drop forms with changed definitions and prepare the others for the update
    checkForFormDefinitionChanges();
    // All cached forms are prepared, not only those named in this request.
    for (Form form : forms.values()) {
      ((FormGroupImpl)form).prepareActionsForUpdate();
      ((FormGroupImpl)form).updateLocale(Request.getCurrent().getLocale());
    }
  

    // Parameters beginning with "dwfrm_" belong to forms. After decoding, the form name
    // runs up to the first TAB character, the rest is the path inside the form.
    for (Object entry : reqParameter.entrySet())
    {
      String param = (String) ((Map.Entry) entry).getKey();
      
      // Every prefixed parameter is removed from the parameters map, even if it names no form or
      // has an empty path.
      if (param.startsWith("dwfrm_"))
      {
        if (parameters != null)
        {
          parameters.remove(param);
        }
      
        param = decodeFormPath(param);

        // Decoding also turns the '_' of the prefix into a TAB, so the search starts after it. For
        // example, "dwfrm_login_user__name" decodes to "dwfrm\tlogin\tuser_name", which gives sep
        // 11, the form name "login" and the path "user_name".
        int sep = param.indexOf('\t', "dwfrm_".length());
        if (sep > 0)
        {
          // separate form name from params inside its scope and namespace
          String formName = param.substring("dwfrm_".length(), sep);
          String path = param.substring(sep + 1);
          
          if (path.length() > 0)
          { 
            // retrieve the form from the list for this form name or create it
            Form form = get(formName);
            if (form != null)
            {              
              // if not done already, check the secureKey is valid for the form               
              if (!updated.contains(form) && ((FormImpl) form).isSecureFlag())
              {
                String [] values = (String[]) reqParameter.get(form.getSecureKeyHtmlName());
                // A form with the secure flag fails without its key parameter, even on a secure
                // connection.
                if (values == null || values.length == 0)
                {
                  // doesn't matter this was secure or not, if this form requires a secureKey then it must be present
                  throw new AuthorizationException("SecureKey not present for Form: " + form.getFormId());
                }
                // Only the first value of the key parameter is used.
                String secureKey = values[0];
                checkRequest(form, secureKey, isRequestSecure, method); 
              } 
           
              String [] values = (String[]) ((Map.Entry) entry).getValue(); 
              // update the form data from the request param and its value
              ((FormGroupImpl) form).updateFromRequest(path, values);
    
              if (!updated.contains(form)) 
              {
                updated.add(form);
              }
            }      
          }
        }
      }
    } 
  
    // This rebinds every cached form, including those the request did not touch.
    rebind();
    
    // among the updated forms with a triggered action, pick the one with the smallest form id
    Form triggered = null;
    // A HashSet has no order, so choosing the smallest form id keeps the result the same however
    // the set iterates.
    for (Form form : updated) 
    {
      if  (form.getTriggeredAction() != null)
      {
        if (triggered == null)
        { 
          triggered = form;
        }
        else
        {
          if (form.getFormId().compareTo(triggered.getFormId()) < 0)
          {
            triggered = form;
          } 
        }
      } 
    }
   
    return triggered; 
  }

 
  public void rebind()
  {
    for (Form form : forms.values())
    {
      ((FormImpl)form).rebind();
    } 
  }
  


  /**
   * Decodes a form parameter name: "__" stands for a literal '_', a single '_' for a TAB character separating the
   * parts of the path.
   * 
   * @param path encoded request parameter name
   * @return decoded request parameter name
   */
  public static String decodeFormPath(String path)
  {
    // For example, "a__b_c" decodes to "a_b\tc", and a trailing single '_' becomes a trailing TAB.
    StringBuilder result = new StringBuilder(100);
    
    int i = 0;
    while (i < path.length())
    {
      if (path.charAt(i) == '_')
      {
        i++;
        if (i < path.length() && path.charAt(i) == '_')
        {
          // escaped '_'
          i++;
          result.append('_');
          continue;
        }
        // single '_' is a separator
        result.append('\t');
        continue;
      }
      result.append(path.charAt(i));
      i++;
    }
    
    return result.toString();
  }


  /**
   * @return Object - this forms object.
   */
  public Object attachObject()
  {
    return this;
  }
  
  
  /**
   * The checks run in this order and each failure throws. The method is compared ignoring case,
   * and the result is only ever true.
   */
  private boolean checkRequest(Form form, String secureKey, boolean isRequestSecure, String method) throws AuthorizationException
  {
    // secure connection check
    if (!isRequestSecure)
    {
      throw new AuthorizationException("SecureKey must use secure connection (Form: " + form.getFormId() + ")");
    }
    
    // POST check
    if (!method.equalsIgnoreCase("post"))
    {
      throw new AuthorizationException("SecureKey must use post for form submission (Form: " + form.getFormId() + ")");
    }
    
    // SecureKey is valid check
    if (secureKey == null || "".equals(secureKey))
    {
      throw new AuthorizationException("SecureKey not present for Form: " + form.getFormId());
    }

    boolean validRequest = ((FormImpl) form).validateRequest(form.getFormId(), secureKey);
    if (!validRequest)
    {
      throw new AuthorizationException("SecureKey not authenticated for Form: " + form.getFormId());
    }

    return validRequest;
  }  
  
 
  
}
