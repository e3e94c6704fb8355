package com.dralelor.beehive.core.pipelet.localization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This pipelet puts an iterator of the available locales into the dictionary, sorted by
 * their display names unless sorting is configured as "NoSorting". If no display locale
 * is given, the locale of the current request is used.
 */
public class DetermineLocales extends Pipelet {
	/**
	 * The Locales output iterator.
	 */
	public static final String DN_LOCALE_ITERATOR = "Locales";
	/**
	 * The configured mode ("All" queries all locales).
	 */
	private String cfg_Mode;
	
	/**
	 * The configuration attribute to configure the selected sorting.
	 */
	private String cfg_sorting = "";
	
	/**
	 * The configuration attribute name of the sorting method.
	 */
	public static final String CN_SORTING = "Sorting";
	/**
	 * The configuration attribute name of the mode.
	 */
	public static final String CN_MODE = "Mode";
	/**
	 * The dictionary name of the locale to display the locales with
	 * (if omitted, current user locale will be used).
	 */
	public static final String DN_DISPLAY_LOCALE = "DisplayLocale";
	
	/**
	 * Query all locales or only enabled and visible (default)?
	 */
	private boolean queryAll;
	
	@Override
	public void init() throws PipelineInitializationException, SystemException {
		this.cfg_sorting = (String) getConfiguration().get(CN_SORTING);
		this.cfg_Mode = (String) getConfiguration().get(CN_MODE);
		// Only the exact value "All" after trimming enables the complete locale list; null, blank
		// or any other value keeps the default of enabled and visible locales.
		if (cfg_Mode != null && 0 < cfg_Mode.trim().length() && cfg_Mode.trim().equals("All")) { 
			queryAll = true;
		}
	}
	

	@Override
	public int execute(PipelineDictionary pipelineDictionary) throws SystemException {
    	LocaleMgr localeMgr = (LocaleMgr)NamingMgr.getInstance().lookupManager("LocaleMgr");
     	Iterator<LocaleInformation> locales = (queryAll ? localeMgr.createCompleteLocaleIterator() : localeMgr.createLocaleIterator());
		LocaleInformation displayLocale = (LocaleInformation) pipelineDictionary.get(DN_DISPLAY_LOCALE);
		if (displayLocale == null) {
			Request request = Request.getCurrent();
			if (request != null) {
				displayLocale = request.getLocale();
			}
		}
		// Sorting needs a display locale for the names, so with neither a dictionary value nor a
		// current request the iterator is passed on in manager order. Any "Sorting" value other
		// than "NoSorting", including null, sorts.
		if ((displayLocale != null) && !"NoSorting".equals(cfg_sorting )) {
			// The source iterator is drained into a list because Collections.sort needs random
			// access; afterwards the output iterator runs over this list, not the manager's
			// iterator.
			List<LocaleInformation> sorted = new ArrayList<LocaleInformation>();
			while(locales.hasNext()) {
				sorted.add(locales.next());
			}
			Collections.sort(sorted, new LocaleComparator(displayLocale));
			locales = sorted.iterator();
		}
		// put in dictionary
		pipelineDictionary.put(DN_LOCALE_ITERATOR, locales);
		return PIPELET_NEXT;
	}
	
	/** 
	 * Comparator class for locales. Compares regarding the
	 * display names of the two given locales.
	 */
	private class LocaleComparator implements Comparator<LocaleInformation> {
	
		/**
		 * Display locale for appropriate display names.
		 */
		private LocaleInformation displayLocale = null;
		
		/**
		 * Create a new LocaleComparator.
		 * @param displayLocale desired display locale.
		 */
		private LocaleComparator(LocaleInformation displayLocale) {
			this.displayLocale = displayLocale;
		}

		@Override
		public int compare(LocaleInformation l1, LocaleInformation l2) {
			// A null element compares equal to everything, so nulls stay wherever the sort leaves
			// them.
			if (l1 != null && l2 != null) {
				// always make default the first
				if (l1.getLocaleID().equals("default")) {return -1;} 
				// Checked only after l1, so two "default" entries compare as -1 both ways; the
				// sort still places a single "default" first.
				if (l2.getLocaleID().equals("default")) {return 1;}
				// otherwise compare display names
				String displayName1 = l1.getDisplayName(this.displayLocale);
				String displayName2 = l2.getDisplayName(this.displayLocale);
				// Case-insensitive, so "english" and "English" compare equal and keep their
				// relative order, because Collections.sort is stable.
				return displayName1.compareToIgnoreCase(displayName2);
			}
			else {
				return 0;
			}
		}
	
	}
}
