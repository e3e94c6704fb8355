package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.capi.upload.FileUtil;

import java.io.File;

/**
 * Checks/creates a static content directory.
 *
 */
public class CheckStaticContent extends Pipelet {
	/** Input/output name of the domain for which the directory is retrieved */
	public static final String IO_UNITDOMAIN_NAME = "UnitDomain";

	/** Input/output name of the locale according which the directory is retrieved */
	public static final String IO_LOCALE_NAME = "Locale";

	/**
	 * Overwritten method to be executed during runtime.
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
		// get domain from dict
		Domain unitDomain = (Domain) dict.get(IO_UNITDOMAIN_NAME);

		//check if domain is provided
		if (unitDomain == null) {
			throw new PipeletExecutionException(
					"Mandatory input parameter 'UnitDomain' not available in pipeline dictionary.");
		}

		// get locale from dict
		LocaleInformation locale = (LocaleInformation) dict.get(IO_LOCALE_NAME);

		// get directory
		File dir = null;
		if (locale != null) {
			// The empty last path element resolves the static content directory itself rather than
			// a file in it.
			dir = FileUtil.resolveFile(unitDomain, "staticContent",
					locale.getLocaleID(), "");
		} else {
			dir = FileUtil.resolveFile(unitDomain, "staticContent",
					"");
		}

		//check if we have to create the directory
		if (!dir.exists() || !dir.isDirectory()) {
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug",
					"creating directory: " + dir.getAbsolutePath());
			// mkdirs also creates missing parents; false here may also mean another caller created
			// it concurrently.
			if (!dir.mkdirs()) {
				Logger.log(LogScope.ERROR, "core", this, "core.Error",
						"could not create directory: " + dir.getAbsolutePath());
				return PIPELET_ERROR;
			}
		}
		return PIPELET_NEXT;
	}
}
