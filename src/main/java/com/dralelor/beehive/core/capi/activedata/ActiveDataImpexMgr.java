package com.dralelor.beehive.core.capi.activedata;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

import java.io.File;

/**
 * Manager for active data import and export files and the jobs built from them. Each method
 * reports failure by returning false rather than by throwing an exception.
 */
public interface ActiveDataImpexMgr extends Manager {

    /**
     * Key under which this manager is registered. Lookups by name depend on this exact string, so
     * changing it breaks them.
     */
    String REGISTRY_NAME = "ActiveDataImpexMgr";

    /**
     * Attempt to validate a given filename as a possible active data feed mapping import or export file.
     *
     * @param filename The filename to validate.
     * @param domain - if not null, message context is set in domain.
     *
     * @return true if the import or export file is valid, otherwise false.
     */
    boolean validateFile(String filename, Domain domain);

    /**
     * Attempt to validate the given import file and create an import job
     * if it is a valid import.
     *
     * @param _file - import file to process.
     * @param _domain
     * @param _sourceDomain
     * @param _targetDomain
     * @param _backup     indicates if a backup copy should be made.
     *
     * @return true on success, otherwise false.
     */
    boolean createImportFileJob(File _file, Domain _domain, Domain _sourceDomain, Domain _targetDomain, boolean _backup);

    /**
     * Creates an Active Data import job using the <source>_auto/refresh/product.txt and
     * <source_locale>_auto/refresh/language.csv export files as source.
     *
     * @param _sourceDomain - the source domain to import active data.
     * @param _targetDomain - the domain to import active data.
     * @return true on success, otherwise false.
     */
    boolean createReindexJob(Domain _sourceDomain, Domain _targetDomain);

}
