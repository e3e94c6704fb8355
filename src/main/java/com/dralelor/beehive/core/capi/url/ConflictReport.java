package com.dralelor.beehive.core.capi.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;
import com.dralelor.beehive.core.internal.url.TooManyURLConflictsException;
import com.dralelor.beehive.core.internal.url.UpdateURLException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CharSequenceReader;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.Assert;

/**
 * Report about URL conflics that need to be fixed or stopped in order to allow the
 * URL generator, or the individual URL change, to continue.
 */
public abstract class ConflictReport {

	/**
	 * Sub directory to write storefront URL reports to.
	 */
	protected static final String REPORT_DIRNAME = "storefront-urls";

	/**
	 * Encoding used when reading/writing the report file.
	 */
	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * File extension used for report file.
	 */
	private static final String REPORT_FILE_EXTENSION_JSON = ".json";

	/**
	 * Collection of conflicts.
	 */
	private final Map<String, Map<String, Collection<ConflictingEntity>>> conflicts = new HashMap<String, Map<String, Collection<ConflictingEntity>>>();

	/**
	 * Overall amount of conflicting entities (sum of all conflict collections). Storing the value separately speeds up
	 * checking the value.
	 */
	private int conflictingEntitiesCount = 0;

	/**
	 * Formatter for writing time information to report file in the default locale and the instance time zone.
	 */
	private Format timeFormatter;

	/**
	 * Formatter for writing date information to report file in the default locale and the instance time zone.
	 */
	private Format dateFormatter;

	/**
	 * JSON encoder / decoder for creating the report file in JSON format.
	 */
	private ObjectMapper jsonMapper;

	/**
	 * Flag for tracking whether to report as failed or finished in close() method.
	 */
	private boolean failedFlag = false;

	/**
	 * Maximum amount of conflicting entities.
	 */
	private int capacity;

	/**
	 * The URL type this conflict report is for.
	 */
	private StorefrontURLType urlType;

	/**
	 * New line character to use in output file.
	 */
	private static final String NEW_LINE_CHAR = System.getProperty("line.separator");

	/**
	 * Tab character (value of 0x9) used as column separator in the report details.
	 */
	private static final char[] TAB_CHAR = {
		(char) 0x9
	};

	/**
	 * Date/time format used for the timestamp saved under the "utc" key of the output file.
	 */
	private static Format TIMESTAMP_FORMAT = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");

	/**
	 * JSON identifier for timestamp information.
	 */
	public static final String JSON_ID_TIMESTAMP = "timestamp";

	/**
	 * JSON identifier for timestamp information in UTC format.
	 */
	public static final String JSON_ID_UTC = "utc";

	/**
	 * JSON identifier for report status.
	 */
	public static final String JSON_ID_STATUS = "status";

	/**
	 * JSON identifier for number of conflicts.
	 */
	public static final String JSON_ID_CONFLICTS = "conflicts";

	/**
	 * JSON identifier for number of conflicting entities.
	 */
	public static final String JSON_ID_CONFLICTENTITIES = "conflictentities";

	/**
	 * JSON identifier for detailed conflict information.
	 */
	public static final String JSON_ID_DETAILS = "details";

	/**
	 * Status used for report in failed state.
	 */
	public static final String STATUS_FAILED = "failed";

	/**
	 * Status used for report in finished state.
	 */
	public static final String STATUS_FINISHED = "finished";

	/**
	 * Create a report to trace all URL conflicts.
	 * 
	 * @param capacity
	 *            Maximum amount of conflicting entities tracked in the report. If the persist operation exceeds the
	 *            capacity, {@link TooManyURLConflictsException} will be thrown.
	 * @param urlType
	 *            URL type to filter the conflicting entities. If <code>null</code> is given, all URL types will be
	 *            tracked.
	 */
	public ConflictReport(StorefrontURLType urlType, int capacity) {

		this.capacity = capacity;
		this.urlType = urlType;

		final LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
		final LocaleInformation locale = localeMgr.getDefaultLocale();
		this.timeFormatter = locale.getDateFormatForStyle(DateFormat.MEDIUM, TimeZone.getTimeZone(TimeZoneHelper
		    .getInstanceTimeZone()));
		this.dateFormatter = locale.getDateFormatForStyle(DateFormat.LONG, TimeZone.getTimeZone(TimeZoneHelper
		    .getInstanceTimeZone()));


		this.jsonMapper = new ObjectMapper();
	}

	/**
	 * Test if the given file is readable as {@link Reader} instance.
	 * 
	 * @param reportFile
	 *            File name of the report file
	 * @return Reader instance for the JSON file or the fallback Reader instance for an empty JSON file (if the report
	 *            file does not exist)
	 * @throws IOException
	 *             Thrown if the report file cannot be read from the file system
	 */
	protected static Reader openFileForReading(String reportFile) throws IOException {

		final File file = new File(reportFile);
		// A file of two bytes or less is treated as missing, since the smallest JSON object "{}"
		// carries no report data.
		if (file.exists() && file.length() > 2) {

			return new BufferedReader(new InputStreamReader(new FileInputStream(file), DEFAULT_ENCODING));
		}
		else {

			// Callers always get a parseable JSON object, so readers need no special case for an
			// absent report.
			return new CharSequenceReader("{}"); // no conflict report exists -> return empty JSON file
		}
	}

	/**
	 * Get the report file for this instance.
	 * 
	 * @return Report file instance
	 */
	protected abstract File getReportFile();

	/**
	 * Track a single URL conflict. {@link TooManyURLConflictsException} will be thrown, if the conflict report exceeds
	 * its capacity.
	 * 
	 * @param url
	 *            URL that is claimed by multiple conflicting entities.
	 * @param context
	 *            {@link LocaleInformation} context describing the locale in which the URL conflict occured, can be
	 *            <code>null</code>.
	 * @param conflictingEntity
	 *            Conflicting entity the given URL is assigned to.
	 * @throws IOException
	 *             Exception thrown in case of any I/O failure
	 * @throws UpdateURLException
	 *             If conflict report capacity is reached
	 */
	public void trackConflict(String url, LocaleInformation context, ConflictingEntity conflictingEntity)
	    throws IOException, UpdateURLException {

		// The check runs before storing, so one entity past capacity is still stored; with a
		// capacity of 10 the eleventh call succeeds and only the twelfth throws.
		if (getConflictingEntitiesCount() <= capacity) {

			storeConflict(url, context, conflictingEntity);

			// Write data to file in 10th step; add special handling for higher amount of conflicting entities
			if ((getConflictingEntitiesCount() < 100 && getConflictingEntitiesCount() % 10 == 0)
			    || (getConflictingEntitiesCount() > 100 && getConflictingEntitiesCount() % 100 == 0)) {

				// The file is rewritten at 10, 20 up to 90 entities, then at 200, 300 and so on;
				// 100 itself matches neither branch, so no flush happens there.
				flushReportToFile("running");
			}
		}
		else {

			// Marks the report so that close() writes the "failed" status instead of "finished".
			failedFlag = true;
			throw new TooManyURLConflictsException();
		}
	}

	/**
	 * Disposes the report. The default implementation writes the data in file specified for this conflict report.
	 * Override this method if other actions to be executed.
	 * 
	 * @throws IOException
	 * @see #getReportFile()
	 */
	public void close() throws IOException {

		// Writes the final state, so the status on disk reflects whether capacity was ever
		// exceeded.
		flushReportToFile(failedFlag ? STATUS_FAILED : STATUS_FINISHED);
	}

	/**
	 * Store a single URL conflict to memory.
	 * 
	 * @param url
	 *            URL that is claimed by all given conflicting entities.
	 * @param context
	 *            Locale context describing the locale in which the URL conflict occured, can be <code>null</code>.
	 * @param conflictingEntity
	 *            Conflicting entity the given URL is assigned to.
	 */
	private void storeConflict(String url, LocaleInformation context, ConflictingEntity conflictingEntity) {

		// Create URL group
		Map<String, Collection<ConflictingEntity>> conflictsForURL = conflicts.get(url);
		// Conflicts are grouped first by URL, then by locale context ID, with a null key standing
		// for the neutral context.
		if (conflictsForURL == null) {

			conflictsForURL = new HashMap<String, Collection<ConflictingEntity>>();
			conflicts.put(url, conflictsForURL);
		}

		// Create context group
		final String contextId = context != null ? context.getContextID() : null;
		Collection<ConflictingEntity> conflictingEntities = conflictsForURL.get(contextId);
		if (conflictingEntities == null) {

			// Use HashSet for features no sorting while adding elements
			conflictingEntities = new HashSet<ConflictingEntity>();
			// HashMap accepts the null key, which is how a neutral context is stored.
			conflictsForURL.put(contextId, conflictingEntities);
		}

		// Add conflict
		conflictingEntities.add(conflictingEntity);
		// The counter goes up even when the set already held an equal entity, so it can be higher
		// than the number of distinct stored entities.
		conflictingEntitiesCount++;
	}

	/**
	 * Check if a URL is conflicting with an entity in a given context.
	 * 
	 * @param url
	 *            URL to be checked.
	 * @param context
	 *            Context of the entity to check. Can be <code>null</code> for neutral contexts.
	 * @return <code>true</code> if the given URL is conflicting for the given context, otherwise <code>false</code>.
	 */
	public boolean contains(String url, LocaleInformation context) {

		// Quick return if no entry is present
		if (!conflicts.containsKey(url)) {

			return false;
		}
		// Check for neutral context in any case; if non-neutral context is given, check for entry in conflict map of
		// given context
		if (conflicts.get(url).containsKey(null)
		    || !(context == null || !conflicts.get(url).containsKey(context.getContextID()))) {

			// A conflict in the neutral context counts for every locale; otherwise the given
			// locale's own context ID must be present.
			return true;
		}
		return false;
	}

	/**
	 * Returns the amount of contained conflicts for the current instance. The result equals the amount of all conflicts
	 * for all contained URLs.
	 */
	public int getConflictCount() {
		// Counts distinct URLs, not URL and context pairs.
		return conflicts.size();
	}

	/**
	 * Returns the amount of contained conflicting entities for the current instance.
	 * 
	 * @see #trackConflict(String, LocaleInformation, ConflictingEntity)
	 */
	public int getConflictingEntitiesCount() {
		return conflictingEntitiesCount;
	}

	/**
	 * Returns all conflicting URLs for this report instance ignoring the contexts.
	 * 
	 * @return Set of URLs.
	 */
	public Set<String> getConflictURLs() {

		// Returns the live key set of the internal map, so changes to it reach the report itself.
		return conflicts.keySet();
	}

	/**
	 * Get the URL type this conflict report is for.
	 * 
	 * @return URL type of this conflict report or <code>null</code> if the report captures all URL types.
	 */
	public StorefrontURLType getURLType() {

		return urlType;
	}

	/**
	 * Get the contexts the given URL conflicts in.
	 * 
	 * @return List of contexts the given URL conflicts in. <code>null</code> entries stand for neutral contexts
	 *         (contexts unbound to any locale).
	 */
	public Set<LocaleInformation> getLocalesForConflictURL(String url) {

		final LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");

		final Set<LocaleInformation> locales = new HashSet<LocaleInformation>();
		// Throws NullPointerException for a URL that has no conflicts; callers should check
		// contains() or getConflictURLs() first.
		for (String contextId : conflicts.get(url).keySet()) {

			// Include neutral context
			if (contextId != null) {

				// Context IDs are turned back into LocaleInformation through the LocaleMgr, so the
				// result depends on what the manager returns for each ID.
				locales.add(localeMgr.getLocaleByID(contextId));
			}
			else {

				locales.add(null);
			}
		}

		return locales;
	}

	/**
	 * Get conflicting entities for the given URL in the given locale context.
	 * 
	 * @param url
	 *            URL to get the conflicts for.
	 * @param context
	 *            Locale context to gets the conflicts for.
	 * @return List of {@link ConflictingEntity} objects the URL is claimed by, or <code>null</code> if the URL does
	 *         not appear as conflict in the given locale context.
	 */
	public Collection<ConflictingEntity> getConflictingEntities(String url, LocaleInformation context) {

		// Also throws NullPointerException when the URL has no conflicts at all; null only comes
		// back when the URL exists but not in this context.
		return conflicts.get(url).get(context != null ? context.getContextID() : null);
	}

	/**
	 * Write the report to disk in JSON format to the report file.
	 * 
	 * @param status
	 *            Report status to be put in report header.
	 * @throws IOException
	 * @see #getReportFile()
	 */
	private void flushReportToFile(String status) throws IOException {

		// Create Map for entries in JSON file
		final Map<String, CharSequence> reportData = new LinkedHashMap<String, CharSequence>();

		// Header part with additional meta data for the report
		final Date now = new Date();
		// Local time text uses the instance time zone; the "utc" field below uses the JVM default
		// zone of TIMESTAMP_FORMAT.
		reportData.put(JSON_ID_TIMESTAMP, "" + dateFormatter.format(now) + " " + timeFormatter.format(now));
		// getReportDate parses this field back with the same pattern, so the two must keep the
		// same format.
		reportData.put(JSON_ID_UTC, TIMESTAMP_FORMAT.format(now));
		reportData.put(JSON_ID_STATUS, status);
		reportData.put(JSON_ID_CONFLICTS, "" + getConflictCount());
		reportData.put(JSON_ID_CONFLICTENTITIES, "" + getConflictingEntitiesCount());

		// Body part with list of conflicts
		final StringBuilder conflictsDump = new StringBuilder();
		// The builder goes in before it is filled; the map holds a reference, so the appended rows
		// are still serialized.
		reportData.put(JSON_ID_DETAILS, conflictsDump);

		for (final String conflictURL : getConflictURLs()) {
			for (final LocaleInformation context : getLocalesForConflictURL(conflictURL)) {
				// Use TreeSet to sort conflict list
				for (final ConflictingEntity conflictingEntity : new TreeSet<ConflictingEntity>(
				    getConflictingEntities(conflictURL, context))) {

					// Any type other than pipeline alias or category URL is written as "Folder".
					final String urlType = conflictingEntity.urlType() == StorefrontURLType.PIPELINE_ALIAS
					    ? "Pipeline" : conflictingEntity.urlType() == StorefrontURLType.CATEGORY_URL ? "Category"
					        : "Folder";
					conflictsDump.append(urlType);
					conflictsDump.append(TAB_CHAR);

					conflictsDump.append(conflictingEntity.getSortKey());
					conflictsDump.append(TAB_CHAR);

					conflictsDump.append(context != null ? context.getContextID() : "");
					conflictsDump.append(TAB_CHAR);

					conflictsDump.append(conflictURL);
					conflictsDump.append(TAB_CHAR);

					conflictsDump.append(conflictingEntity.getSolution() != null ? conflictingEntity.getSolution() : "");
					conflictsDump.append(NEW_LINE_CHAR);
				}
			}

			// An empty line separates the block of each URL from the next.
			conflictsDump.append(NEW_LINE_CHAR);
		}

		// Create missing parent directories
		final File reportFile = getReportFile();
		final File directory = reportFile.getParentFile();
		if (!directory.exists()) {

			// The mkdirs result is not checked; a failure only shows when the stream below is
			// opened.
			directory.mkdirs();
		}

		// Write collected data to disk
		final Writer fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reportFile), "UTF-8"));
		// The whole file is rewritten on each flush, not appended to.
		jsonMapper.writeValue(fileWriter, reportData);
		IOUtils.closeQuietly(fileWriter);
	}

	/**
	 * Generator reports store data between generator calls. The file location of the report is different from other
	 * types.
	 */
	public static class GeneratorReport extends ConflictReport {

		/**
		 * File name of the report output.
		 */
		private static final String REPORT_FILENAME = "conflict-report";

		/**
		 * Domain object the generator is running for.
		 */
		private Domain domain;

		/**
		 * Reference to the file resource created by the {@link GeneratorReport}.
		 */
		private File reportFile;

		/**
		 * Get the file name for the generator report, stored to a domain specific file.
		 * 
		 * @param Domain
		 *            instance to get the report path for. This value must not be <code>null</code>.
		 * @return path to the generator report for the given domain.
		 */
		private static String getReportFileName(Domain domain, StorefrontURLType urlType) {

			// Report name example: with type name "X" it ends in
			// "storefront-urls/X-conflict-report.json", and without a type in
			// "storefront-urls/conflict-report.json".
			Assert.notNull(domain, "Domain must not be empty");

			return new StringBuilder()
			    + FileUtils.getUnitBaseDirectory(domain.getSite().getDomainName()) + File.separator + REPORT_DIRNAME
			    + File.separator + (urlType != null ? urlType.getName() + '-' : "") + REPORT_FILENAME
			    + REPORT_FILE_EXTENSION_JSON;
		}

		/**
		 * Opens the file containing the report data for the given domain instance.
		 * 
		 * @param Domain
		 *            instance to get the report path for. This value must not be <code>null</code>.
		 * @return {@link Reader} instance of the report file. The report will return a valid (empty) JSON file even if
		 *         the report does not exist.
		 * @throws IOException
		 *             Thrown if the report file cannot be read from the file system
		 */
		public static Reader getReportReader(Domain domain, StorefrontURLType urlType) throws IOException {

			return openFileForReading(getReportFileName(domain, urlType));
		}

		/**
		 * Read conflict report JSON file from disk and return the parsed data as {@link TreeMap} instance. The ordering
		 * inside the {@link TreeMap} is necessary for processing the values in the proper order.
		 * 
		 * @param Domain
		 *            instance to get the report for. This value must not be <code>null</code>.
		 * @return {@link TreeMap} instance with parsed data. The value is never <code>null</code> but is empty if the
		 *         file is corrupt.
		 * @throws IOException
		 *             Thrown if the report file cannot be read from the file system
		 */
		private static TreeMap loadReportFile(Domain domain, StorefrontURLType urlType) throws IOException {

			final ObjectMapper jsonMapper = new ObjectMapper();
			try {

				// The TreeMap orders the JSON keys alphabetically on read.
				return jsonMapper.readValue(getReportReader(domain, urlType), TreeMap.class);
			}
			catch (Exception anyException) {

				// Return empty report if anything went wrong
				return new TreeMap();
			}
		}

		/**
		 * Get the date when the URL-generator was last executed for a given domain instance.
		 * 
		 * @param domain
		 *            Domain instance to get the report for. This value must not be <code>null</code>.
		 * @return Date when generator was last executed or <code>null</code> if the report does not exist.
		 * @throws IOException
		 * @throws ParseException
		 */
		public static Date getReportDate(Domain domain, StorefrontURLType urlType) throws IOException, ParseException {

			final TreeMap reportJSON = loadReportFile(domain, urlType);
			final String utcReportTime = (String) reportJSON.get(JSON_ID_UTC);
			return utcReportTime != null ? (Date) TIMESTAMP_FORMAT.parseObject(utcReportTime) : null;
		}

		/**
		 * Create a generator report writing to a temporary file until it is closed.
		 * 
		 * @param domain
		 *            Domain object to create report for. This value must not be <code>null</code>.
		 * @param capacity
		 *            Maximum amount of conflicting entities tracked in the report. If the persist operation exceeds the
		 *            capacity, {@link TooManyURLConflictsException} will be thrown.
		 * @param urlType
		 *            URL type to filter the conflicting entities. If <code>null</code> is given, all URL types will be
		 *            tracked.
		 */
		public GeneratorReport(Domain domain, StorefrontURLType urlType, int capacity) {

			super(urlType, capacity);

			Assert.notNull(domain, "Domain must not be empty");
			this.domain = domain;

			// The report is written under the temp directory, one subfolder per site, and only
			// moved to the unit directory on close.
			this.reportFile = new File(new StringBuilder()
			    + FileUtils.getDirectoryFromLocalDataAsString("TEMP_DIR_ENTITY")
			    + File.separator + REPORT_DIRNAME + File.separator + this.domain.getSite().getDomainName()
			    + File.separator + (urlType != null ? urlType.getName() + '-' : "") + REPORT_FILENAME
			    + REPORT_FILE_EXTENSION_JSON);
		}

		/**
		 * @see com.dralelor.beehive.core.capi.url.ConflictReport#getReportFile()
		 */
		@Override
		protected File getReportFile() {

			return reportFile;
		}

		/**
		 * Overrides superclass implementation to remove report file from temp dir and move it to the domain related
		 * folder.
		 * 
		 * @throws IOException
		 *             Thrown if an exception occurs while moving or persisting the report file
		 * @see ConflictReport#close()
		 */
		@Override
		public void close() throws IOException {

			// The final flush must run first so the temp file holds the finished status before it
			// is moved.
			super.close();

			// Make sure the report is deleted, if the file already existed
			final File targetFile = new File(getReportFileName(domain, getURLType()));
			if (targetFile.exists()) {

				// moveFileToDirectory fails when the target file already exists, so the older
				// report is removed first.
				org.apache.commons.io.FileUtils.forceDelete(targetFile);
			}

			// Try to move the file to the target location
			org.apache.commons.io.FileUtils.moveFileToDirectory(reportFile, targetFile.getParentFile(), true);
		}
	}

	/**
	 * DryRun reports are created to check if generator runs produces conflicts, but do not store the report data for
	 * long term. Therefore the file is marked for automatic deletion after JVM shutdown.
	 */
	public static class DryRunReport extends ConflictReport {

		/**
		 * Name of the dryrun report.
		 */
		private static final String DRYRUN_FILENAME = "conflict-report-dryrun";

		/**
		 * Reference to the file resource created by the {@link DryRunReport}.
		 */
		private File reportFile;

		/**
		 * Get the file name for the DryRun report.
		 * 
		 * @param domain
		 *            Domain object to create report for. This value must not be <code>null</code>.
		 * @return full path to the dry run report instance.
		 */
		private static String getReportFileName(Domain domain, StorefrontURLType urlType, String dryrunId) {

			Assert.notNull(domain, "Domain must not be null");
			Assert.hasText(dryrunId, "Dry run ID must not be null or empty");

			return new StringBuilder()
			    + FileUtils.getUnitBaseDirectory(domain.getSite().getDomainName()) + File.separator + REPORT_DIRNAME
			    + File.separator + (urlType != null ? urlType.getName() + '-' : "") + DRYRUN_FILENAME + '-' + dryrunId
			    + REPORT_FILE_EXTENSION_JSON;
		}

		/**
		 * Opens the file containing the report data for the given domain instance.
		 * 
		 * @param domain
		 *            Domain object to create report for. This value must not be <code>null</code>.
		 * @return Reader instance to read from the report file identified by the given domain and conflict report ID.
		 *         The report will return a valid (empty) JSON file even if the report does not exist.
		 * @throws IOException
		 *             Thrown if the report file cannot be read from the file system
		 */
		public static Reader getReportReader(Domain domain, StorefrontURLType urlType, String dryrunId)
		    throws IOException {

			return openFileForReading(getReportFileName(domain, urlType, dryrunId));
		}

		/**
		 * Create a instance of the DryRun report.
		 * 
		 * @param Domain
		 *            Domain object to create report for. This value must not be <code>null</code>.
		 * @param dryRunId
		 *            ID to distinct multiple DryRun instances. The ID must not be <code>null</code> or empty.
		 * @param capacity
		 *            Maximum amount of conflicting entities tracked in the report. If the persist operation exceeds the
		 *            capacity, {@link TooManyURLConflictsException} will be thrown.
		 */
		public DryRunReport(Domain domain, StorefrontURLType urlType, String dryRunId, int capacity) {

			super(urlType, capacity);

			Assert.notNull(domain, "Domain must not be null");
			Assert.hasText(dryRunId, "Dry run ID must not be null or empty");

			// Unlike GeneratorReport, the dry run writes straight to its final location, without a
			// temp file.
			this.reportFile = new File(getReportFileName(domain, urlType, dryRunId));

			// Tell JVM to delete the report file when application is shut down
			reportFile.deleteOnExit();
		}

		/**
		 * @see com.dralelor.beehive.core.capi.url.ConflictReport#getReportFile()
		 */
		@Override
		protected File getReportFile() {

			return reportFile;
		}
	}
}
