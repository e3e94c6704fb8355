/*
 * Loads a file of host names and their query parameter names into a map and answers lookups by
 * host from it. One lazily created instance holds the map, which stays empty until reset() reads
 * the file; reading only adds or overwrites entries, so hosts dropped from the file stay after a
 * later reset.
 */
package com.dralelor.beehive.core.internal.request;

import au.com.bytecode.opencsv.CSVReader;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.file.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchEnginesList extends ManagerImpl {

    public static final String REGISTRY_NAME = "SearchEnginesList";

    public static final String SEARCH_ENGINES_FILE = "search-engines.txt";

    private static final char SEPARATOR = ' ';

    private static final char KW_SEPARATOR = ',';

    /**
     * Fields may be wrapped in '#' so that a value can hold a space.
     */
    private static final char QUOTE = '#';

    private Map<String, List<String>> cache = new HashMap<String, List<String>>(7000);

    private static SearchEnginesList instance;

    private SearchEnginesList() {

    }

    public static synchronized SearchEnginesList getInstance() {
        if (instance == null) {
            instance = new SearchEnginesList();
        }
        return instance;
    }

    public List<String> getQueryParameter(final String host) {
        // Returns null for a host that the file did not list.
        return cache.get(host);
    }

    public void reset() {
        readCSVFile();
    }

    private void readCSVFile() {
        File file = new File(FileUtils.getDirectoryFromSystemAsFile("SEARCH_ENGINES_DIR_ENTITY"),
                SEARCH_ENGINES_FILE);
        // A missing or unreadable file throws, whereas an error while reading is only printed and
        // keeps the rows read so far.
        if (!file.exists() || !file.canRead()) {
            throw new RuntimeException("Couldn't find search engines list at: " + file.getAbsolutePath());
        }
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
            CSVReader csvreader = new CSVReader(new BufferedReader(isr), SEPARATOR, QUOTE);
            String[] record = null;
            while ((record = csvreader.readNext()) != null) {
                // A row such as "host q,query" maps host to [q, query]; rows without exactly two
                // non-empty fields are skipped.
                if (record.length != 2 || record[0].length() == 0 || record[1].length() == 0) {
                    continue;
                }
                // Empty tokens are dropped, so ",," yields no keywords.
                String[] keywords = StringUtils.split(record[1], KW_SEPARATOR);
                if (keywords.length == 0) {
                    continue;
                }
                cache.put(record[0], Arrays.asList(keywords));
            }
            csvreader.close();
        }
        catch (FileNotFoundException ex) {
            System.err.println("File not found: " + file);
        }
        catch (IOException ex) {
            System.err.println("Error reading csv file. " + ex);
        }
    }

}
