package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.core.rapi.common.NoSuchDomainException;
import com.dralelor.beehive.core.rapi.common.NoSuchLocaleException;
import com.dralelor.beehive.core.rapi.common.Service;

import java.rmi.RemoteException;

/**
 * This Service handles Templates.
 */
public interface TemplateService extends Service {
    String SERVICE_NAME = "TemplateService";


    // <p>Returns all available template sets that belong to the specified Domain.
    // The result array is not sorted.</p>
    DTemplateSetInfo[] getTemplateSets (String domainName) throws RemoteException, NoSuchDomainException;

    /**
     * Same as getLocalizedTemplateSet without a locale, but returns null instead of throwing on a
     * locale problem.
     */
    DTemplateSet getTemplateSet(DTemplateSetIdentifier templateSetId) throws RemoteException, NoSuchDomainException;

    DTemplateSet getLocalizedTemplateSet(DTemplateSetIdentifier templateSetId, String localeId)
            throws RemoteException, NoSuchDomainException, NoSuchLocaleException;

    // <p>Returns information about a template. The template is looked up in the domain and locale specific
    // template set.</p>

    DTemplateInfo lookupTemplate(String name, String[] path, String domainName, String locale)
            throws RemoteException, NoSuchDomainException;
}
