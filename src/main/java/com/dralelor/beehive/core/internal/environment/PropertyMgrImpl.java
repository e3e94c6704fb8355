package com.dralelor.beehive.core.internal.environment;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Properties live in three areas: 1 system settings, 2 share data, 3 local data. Reads prefer
 * local over share over system settings.
 */
public class PropertyMgrImpl extends PropertyMgr {
	
	private final Map<String, DWProperty> systemSettingsProperties = new ConcurrentHashMap<String, DWProperty>();
	private final Map<String, DWProperty> shareDataProperties = new ConcurrentHashMap<String, DWProperty>();

	private final Map<String, DWProperty> localDataProperties = new ConcurrentHashMap<String, DWProperty>();
	
	/**
	 * Created eagerly at class load; any read failure surfaces as a RuntimeException during class
	 * initialization.
	 */
	private static final PropertyMgrImpl instance = new PropertyMgrImpl();

	private PropertyMgrImpl() throws RuntimeException {
		super();

		try {
			readAllProperties();
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new RuntimeException("Failed to initialize the property manager: " + ex.toString());
		}
	}

	public static PropertyMgr getInstance() {
		return instance;
	}

	public void readAllProperties() throws IOException {
		// dralelor.properties is read first so its values, and the system properties it sets,
		// exist before the server-type files load.
		readDralelorProperties(); // should be the first action
		String serverName = ApplicationServerMgrImpl.getInstance().getServerName();

		if (serverName == null || serverName.length() == 0) {
			// An empty server name falls back to "dbinit".
			serverName = "dbinit";
		}
		setProperty("DW_SERVERNAME", serverName);

		// Find out the OS on which we have booted
		Properties sysProp = System.getProperties();
		String sOSName = sysProp.getProperty("os.name");
		// Stored in local data, type 3.
		setProperty("DW_OS_PLATFORM", sOSName, 3, null);

		// read all server type specific properties
		readServerTypeProperties();
	}

	public void setProperty(String sPropertyName, String sValue, int iPropertyType) {
		setProperty(sPropertyName, sValue, iPropertyType, null);
	}

	/**
	 * Any type other than 1, 2 or 3 is silently ignored.
	 */
	public void setProperty(String sPropertyName, String sValue, int iPropertyType, File propFile) {
		switch (iPropertyType) {
		case SYSTEMSETTINGS_PROP_TYPE:
			setPropertyHelper(sPropertyName, sValue, systemSettingsProperties, propFile);
			break;
		case SHAREDATA_PROP_TYPE:
			setPropertyHelper(sPropertyName, sValue, shareDataProperties, propFile);
			break;
		case LOCALDATA_PROP_TYPE:
			setPropertyHelper(sPropertyName, sValue, localDataProperties, propFile);
			break;
		}
	}

	/**
	 * Returns the type of the passed property file, based on the config directory (local data, share data or
	 * system settings) it is located in.
	 * 
	 * @param file
	 *            property file
	 * @return type of property file (3 for local data, 2 for share data, 1 for system settings, 0 otherwise)
	 */
	private int getPropertyType(File file) {
		String sFile = file.getAbsolutePath();

		String sPath = FileUtils.getDirectoryFromLocalDataAsString("CONFIG_DIR_ENTITY");
		if (sFile.startsWith(sPath)) {
			return 3;
		}

		sPath = FileUtils.getDirectoryFromShareDataAsString("CONFIG_DIR_ENTITY");
		if (sFile.startsWith(sPath)) {
			return 2;
		}

		sPath = FileUtils.getDirectoryFromSystemSettingsAsString("CONFIG_DIR_ENTITY");
		if (sFile.startsWith(sPath)) {
			return 1;
		}

		return 0;
	}

	private void setPropertyHelper(String sPropertyName, String sValue, Map<String, DWProperty> properties, File propFile) {

		// A null name or map is a no-op rather than an error.
		if ( (sPropertyName == null) || (properties == null) ) {
			return;
		}

		// a null value removes the property
		if (sValue == null) {
			properties.remove(sPropertyName);
		} else {

			DWProperty dwAtt = properties.get(sPropertyName);
			if (dwAtt != null) {
				// The existing entry is updated in place; its source file is kept unless a new one
				// is given.
				dwAtt.setValue(sValue);
				if (propFile != null){ 
				  dwAtt.setPropFile(propFile);
				}
			} else {
				dwAtt = new DWProperty(sPropertyName, sValue, propFile);
			}
			properties.put(sPropertyName, dwAtt);
		}
	}

	/**
	 * Only the share data copy of dralelor.properties is read; its type comes from its path, and
	 * is 0 (ignored by setProperty) when it lies in no config directory.
	 */
	private void readDralelorProperties() throws IOException {
		File file = null;

		int iPropType = 0;

		// find file in shared data section
		file = FileUtils.getFileFromShareDataAsFile("dralelor.properties");
		iPropType = getPropertyType(file);

		readDralelorProperties(file, iPropType);
	}

	private void readDralelorProperties(File file, int iPropType) throws IOException {

		if (file == null) {
			return;
		}

		if (!file.exists()) {
			return;
		}

		Properties isProps = new Properties();
		// The stream is not closed if load throws.
		FileInputStream propStream = new FileInputStream(file);
		isProps.load(propStream);
		propStream.close();

		String sTarget = isProps.getProperty("IS_TARGET");
		// A key missing from the file yields null, which removes any earlier value of that name.
		setProperty("IS_TARGET", sTarget, iPropType, file);

		String sSource = isProps.getProperty("IS_SOURCE");
		setProperty("IS_SOURCE", sSource, iPropType, file);

		// report source values
		String sReportSources = isProps.getProperty("DW_REPORT_SOURCES");
		setProperty("DW_REPORT_SOURCES", sReportSources, iPropType, file);

		String sOracleHome = isProps.getProperty("ORACLE_HOME");
		setProperty("ORACLE_HOME", sOracleHome, iPropType, file);
		// Also exported as JVM system properties, but only when non-null.
		setSystemProperty("ORACLE_HOME", sOracleHome);

		String sNlsLang = isProps.getProperty("NLS_LANG");
		setProperty("NLS_LANG", sNlsLang, iPropType, file);
		setSystemProperty("NLS_LANG", sNlsLang);

		String sNlsSort = isProps.getProperty("NLS_SORT");
		setProperty("NLS_SORT", sNlsSort, iPropType, file);
		setSystemProperty("NLS_SORT", sNlsSort);
	}

	/**
	 * Return the properties as an Properties object. .
	 */
	public Properties getProperties() {

		// Areas are copied in order system settings, share data, local data, then ORM, so each
		// later source overwrites earlier ones; this matches getProperty's precedence.
		Properties properties = new Properties();
		Iterator<DWProperty> i = systemSettingsProperties.values().iterator();
		while (i.hasNext()) {
			DWProperty dwProp = i.next();
			properties.setProperty(dwProp.getName(), dwProp.getValueAsString());
		}

		i = shareDataProperties.values().iterator();
		while (i.hasNext()) {
			DWProperty dwProp = i.next();
			properties.setProperty(dwProp.getName(), dwProp.getValueAsString());
		}

		i = localDataProperties.values().iterator();
		while (i.hasNext()) {
			DWProperty dwProp = i.next();
			properties.setProperty(dwProp.getName(), dwProp.getValueAsString());
		}

		// Merge properties from ORMEngine.
		properties.putAll(ORMEngine.getInstance().getProperties());

		return properties;
	}

	/**
	 * Get the named value. ORM properties are checked first, then the local data, share data and system settings
	 * properties.
	 */
	public String getProperty(String aPropertyName) {

		// ORM engine properties override all three file-based areas.
		String ormProperty = ORMEngine.getInstance().getProperty(aPropertyName);
		if (ormProperty != null) {
			return ormProperty;
		}

		DWProperty dwProp = null;

		// look at local data properties
		dwProp = localDataProperties.get(aPropertyName);
		if (dwProp != null) {
				return dwProp.getValueAsString();
		}
		
		// look at share data properties
		dwProp = shareDataProperties.get(aPropertyName);
		if (dwProp != null) {
			return dwProp.getValueAsString();
		}

		// finally check the systemsettings properties
		dwProp = systemSettingsProperties.get(aPropertyName);
		if (dwProp != null) {
			return dwProp.getValueAsString();
		}

		// no value found for the name
		return null;
	}

	public String getProperty(String aPropertyName, String aDefaultValue) {
		String sValue = getProperty(aPropertyName);
		if (sValue == null) {
			sValue = aDefaultValue;
		}
		return sValue;
	}

	private Map<String, DWProperty> getProperties(int iPropType) {

		switch (iPropType) {
		case SYSTEMSETTINGS_PROP_TYPE:

			return systemSettingsProperties;

		case SHAREDATA_PROP_TYPE:

			return shareDataProperties;

		case LOCALDATA_PROP_TYPE:

			return localDataProperties;

		default:

			// An unknown type yields an empty read-only map, so lookups return null.
			return Collections.emptyMap();

		}

	}

	/**
	 * Get the named value for a specific property type. ORM properties are not considered here.
	 */
	public String getProperty(String aPropertyName, int iPropType) {

		String sValue = null;

		Map<String, DWProperty> properties = getProperties(iPropType);

		DWProperty dwProp = properties.get(aPropertyName);
		if (dwProp != null) {
			sValue = dwProp.getValueAsString();
		}

		return sValue;
	}

	public String getProperty(String aPropertyName, String aDefaultValue, int iPropType) {

		String sValue = getProperty(aPropertyName, iPropType);
		if (sValue == null) {
			sValue = aDefaultValue;
		}
		return sValue;
	}

	/**
	 * Each entry goes through setProperty(name, value), so it updates an existing area or lands in
	 * local data.
	 */
	public void setProperties(Properties someProperties) {

		String key, value;
		Enumeration<?> keys = someProperties.keys();

		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			value = someProperties.getProperty(key);
			setProperty(key, value);
		}
	}

	/**
	 * Sets the named value. A null value removes the property from all property types. An existing property is
	 * updated in the first area it is found in (local data, share data, system settings); otherwise it is added to
	 * the local data properties.
	 */
	public void setProperty(String sPropertyName, String sValue) {

		// A null value removes the name from all three areas.
		if (sValue == null) {

			// remove property of all property types
			systemSettingsProperties.remove(sPropertyName);
			shareDataProperties.remove(sPropertyName);
			localDataProperties.remove(sPropertyName);
		}

		else {
			DWProperty dwAttr = null;

			// Test for an Add/Update
			dwAttr = localDataProperties.get(sPropertyName);
			if (dwAttr != null) {
				dwAttr.setValue(sValue);
				// The put re-stores the same object; the value is already changed in place.
				localDataProperties.put(sPropertyName, dwAttr);
				return;
			}

			dwAttr = shareDataProperties.get(sPropertyName);
			if (dwAttr != null) {
				dwAttr.setValue(sValue);
				shareDataProperties.put(sPropertyName, dwAttr);
				return;
			}

			dwAttr = systemSettingsProperties.get(sPropertyName);
			if (dwAttr != null) {
				dwAttr.setValue(sValue);
				systemSettingsProperties.put(sPropertyName, dwAttr);
				return;
			}

			// If not there already then Add
			dwAttr = new DWProperty(sPropertyName, sValue);
			localDataProperties.put(sPropertyName, dwAttr);

		}
	}

	/**
	 * Print the properties for view.
	 */
	public void printProperties() {
		StringBuilder buffer = getString(1);
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
				"Printing server properties from systemsettings area ...\n\n" + buffer);

		buffer = getString(2);
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
				"Printing server properties from sharedata area ...\n\n" + buffer);

		buffer = getString(3);
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
				"Printing server properties from localdata area ...\n\n" + buffer);
	}

	private StringBuilder getString(int iPropType) {
		StringBuilder retBuffer = new StringBuilder(100);
		Map<String, DWProperty> properties = getProperties(iPropType);

		// sort the properties for printing
		TreeMap<String, DWProperty> sortedProperties = new TreeMap<String, DWProperty>(properties);

		Iterator<String> keys = sortedProperties.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			DWProperty value = sortedProperties.get(key);
			File file = value.getPropFileAsFile();
			retBuffer.append(key).append(": ").append(value.getValueAsString()).append("\t\t").append(file).append('\n');
		}
		return retBuffer;
	}

	/**
	 * Load properties from the cluster paths of systemsettings, sharedata and local data.
	 */
	private void readServerTypeProperties() throws IOException {
		// read cluster specific properties in the systemsettings part,
		// ignore dralelor.properties since read/loaded elsewhere
		ArrayList<String> files2Exclude = new ArrayList<String>();
		// Exclusion is an exact, case-sensitive match on the file name.
		files2Exclude.add("dralelor.properties");

		// get the cluster path
		File clusterDirOnSystemSettings = FileUtils.getDirectoryFromSystemSettingsAsFile("CLUSTER_DIR_ENTITY");

		// listFiles returns null when the directory is missing or unreadable, which readProperties
		// turns into FileNotFoundException and so fails startup.
		File[] filesOnSystemSettings = clusterDirOnSystemSettings.listFiles(new PropertyFileNameFilter(files2Exclude));
		// Areas are loaded system settings, share data, local data; reads prefer local data
		// regardless of this order.
		readProperties(filesOnSystemSettings, SYSTEMSETTINGS_PROP_TYPE);

		// read the cluster specific properties for sharedata
		File clusterDirOnShareData = FileUtils.getDirectoryFromShareDataAsFile("CLUSTER_DIR_ENTITY");

		File[] filesOnShareData = clusterDirOnShareData.listFiles(new PropertyFileNameFilter());
		readProperties(filesOnShareData, SHAREDATA_PROP_TYPE);

		// get cluster config path on local data area
		File configDirOnLocalData = FileUtils.getDirectoryFromLocalDataAsFile("CLUSTER_DIR_ENTITY");
		File[] filesOnLocalData = configDirOnLocalData.listFiles(new PropertyFileNameFilter());
		readProperties(filesOnLocalData, LOCALDATA_PROP_TYPE);
	}

	private void readProperties(File[] fileArr, int iPropertyType) throws IOException {

		if (fileArr == null) {
			throw new FileNotFoundException("Cannot read property file, encountered a null.");
		}

		for (int i = 0; i < fileArr.length; i++) {
			readPropertiesFromFile(fileArr[i], iPropertyType);
		}
	}

	private void readPropertiesFromFile(File file, int iPropertyType) throws IOException {

		Properties someProps = new Properties();
		// The stream is not closed if load throws.
		FileInputStream propStream = new FileInputStream(file);

		someProps.load(propStream);
		propStream.close();

		String name;
		String value;

		Enumeration<?> enm = someProps.keys();
		while (enm.hasMoreElements()) {
			name = (String) enm.nextElement();
			// Values are trimmed; names are kept as written.
			value = someProps.getProperty(name).trim();
			setProperty(name, value, iPropertyType, file);
		}
	}

	private void setSystemProperty(String aName, String aValue) {
		if (aValue != null) {
			System.setProperty(aName, aValue);
		}
	}

	/**
	 * A file name filter accepting all .properties files except the excluded file names.
	 */
	class PropertyFileNameFilter implements FilenameFilter {
		private final Set<String> files2ExcludeHash = new HashSet<String>();

		public PropertyFileNameFilter() {
			super();
		}

		public PropertyFileNameFilter(Collection<String> files2Exclude) {
			super();
			files2ExcludeHash.addAll(files2Exclude); // used for settings which
			// are handled seperately
		}

		public boolean accept(File aDirectory, String aFileName) {
			// The suffix match ignores case, so ".PROPERTIES" files are read as well.
			if (aFileName.toLowerCase().endsWith(".properties")) {

				if (files2ExcludeHash.contains(aFileName)) {
					return false;
				}

				return true;
			}
			return false;
		}
	}
}
