/*
 * Runs a configured SQL query through the SQL search manager and returns its rows as a pageable
 * iterator of mapped objects. init reads the configuration once and builds the result mapper, from
 * a query object when one is named and otherwise from the factory name. execute turns the sort
 * query into a parameterized statement by replacing each braced dictionary name with a
 * placeholder, runs it, applies a page size, registers the iterator with the paging manager and
 * stores it in the dictionary. The inner Tokenizer and Token classes do the brace splitting for
 * createJDBCStatement.
 */
package com.dralelor.component.foundation.pipelet.search;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCStatement;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.QueryTask;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr;
import com.dralelor.beehive.core.internal.search.sql.JDBCBeanMapper;
import com.dralelor.beehive.core.internal.search.sql.SQLMappingException;
import com.dralelor.component.foundation.internal.util.SQLSearchResultMapper;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * This pipelet executes the configured sort query and maps the results with the query object
 * or the factory.
 * <p/>
 * <h3>Pipelet Interface</h3>
 * <p/>
 * <b>PageSize:</b><br>
 * Optional.<br>
 * <br>
 * <b>SearchResult:</b><br>
 * Output.<br>
 * <br>
 * <br>
 * <b>QueryObjectName:</b><br>
 * Optional.<br>
 * <br>
 * <br>
 * <b>FactoryName:</b><br>
 * Optional.<br>
 * <br>
 * <br>
 * <b>SortQuery:</b><br>
 * Mandatory. Parts enclosed in braces name dictionary values bound as statement parameters.<br>
 * <br>
 * <br>
 * <b>DefaultPageSize:</b><br>
 * Optional.<br>
 * <br>
 */
public class SQLBeanSearch extends Pipelet
{
    public static final String DN_PAGE_SIZE = "PageSize";

    public static final String DN_QUERY_OBJECT = "QueryObject";

    public static final String DN_SEARCH_RESULT_ITERATOR = "SearchResult";

    public static final String CN_QUERY_OBJECT_NAME = "QueryObjectName";

    public static final String CN_HOME_NAME = "FactoryName";

    public static final String CN_DEFAULT_PAGE_SIZE = "DefaultPageSize";

    /**
     * Stays 0 when DefaultPageSize is absent or not an integer; 0 means no default page size is
     * applied.
     */
    private int cfg_defaultPageSize = 0;
    
    public static final String CN_SORT_QUERY = "SortQuery";

    private String cfg_sortQuery;
        
    /**
     * Built once in init and shared by every execute call; it turns each result row into an
     * object.
     */
    private ResultMapper resultMapper;

    private String cfg_queryObjectName;

    private String cfg_homeName;

    public void init()
        throws PipelineInitializationException, SystemException
    {
        this.cfg_queryObjectName = (String)getConfiguration().get("QueryObjectName");
        this.cfg_homeName = (String)getConfiguration().get("FactoryName");
        // At least one of the two names must be non-blank; when both are set, the query object
        // name wins below.
        if (StringUtils.isBlank(this.cfg_queryObjectName) && StringUtils.isBlank(this.cfg_homeName)) {
            throw new PipelineInitializationException("None of the attributes 'QueryObjectName' and 'FactoryName' found in pipelet configuration.");
        }
        this.cfg_sortQuery = (String)getConfiguration().get(CN_SORT_QUERY);
        // Only null is rejected; an empty query passes this check.
        if (null == this.cfg_sortQuery) {
        	throw new PipelineInitializationException("Mandatory attribute 'SortQuery' not found in pipelet configuration.");
        }
        // Integer.valueOf throws for a missing or non-numeric value, and both catches swallow
        // that, so the field keeps 0.
        try {
            this.cfg_defaultPageSize = Integer.valueOf((String)getConfiguration().get(CN_DEFAULT_PAGE_SIZE)).intValue();
        }
        catch (NullPointerException e) {
        }
        catch (NumberFormatException e) {
        }

        if (StringUtils.isNotBlank(this.cfg_queryObjectName)) {
            try {
                QueryTask t = new QueryTask();
                // The query object is created here, so a bad name fails pipelet initialization
                // rather than each execution.
                this.resultMapper = new JDBCBeanMapper(t.createQueryObject(this.cfg_queryObjectName));
            }
            catch (SQLMappingException ex) {
                throw new PipelineInitializationException("Invalid QueryObject : " + ex.getMessage());
            }
        }
        else {
            this.resultMapper = new SQLSearchResultMapper(this.cfg_homeName);
        }
    }

    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {
        // The cast requires an Integer in the dictionary; a String under PageSize would throw
        // ClassCastException.
        Integer pageSize = (Integer)dict.get(DN_PAGE_SIZE);

        JDBCStatement sortStmt = createJDBCStatement(dict, this.cfg_sortQuery);
        try
        {
        	SQLSearchMgr sqlmgr = (SQLSearchMgr)NamingMgr.getInstance().lookupManager("SQLSearchMgr");
            PageableIterator r = sqlmgr.executeQuery(sortStmt.getStatement(), sortStmt.getParameters(), this.resultMapper);
            // A dictionary page size overrides the default even when it is zero or negative, so
            // PageSize 0 leaves the iterator unpaged and ignores the default. The default applies
            // only when PageSize is absent: absent with DefaultPageSize 20 gives pages of 20.
            if (pageSize != null)
            {
                if (pageSize.intValue() > 0)
                    r.setPageSize(pageSize.intValue());
            }
            else if (this.cfg_defaultPageSize > 0) {
                r.setPageSize(this.cfg_defaultPageSize);
            }
            PagingMgr m = (PagingMgr)NamingMgr.getInstance().lookupManager("PagingMgr");
            // The iterator is registered under its own ID so the paging manager can look it up by
            // that ID.
            m.registerPageable(r.getID(), r);

            dict.put("SearchResult", r);
            return PIPELET_NEXT;
        }
        catch (QueryException ex) {
            throw new PipeletExecutionException("Search failed", ex);
        }
    }

    /**
     * Builds the statement text and the parameter list in matching order: each PARAM token becomes
     * a ' ? ' marker plus the dictionary value of that name, read with uncheckedGet. Example:
     * 'SELECT * FROM t WHERE a={X} ORDER BY b' gives 'SELECT * FROM t WHERE a= ? ORDER BY b' with
     * the value of X as the only parameter.
     */
    private JDBCStatement createJDBCStatement(PipelineDictionary dict, String query)
    {
        StringBuilder buf = new StringBuilder(1024);
        List params = new LinkedList();
        Tokenizer tokenizer = new Tokenizer(query);
        while (tokenizer.hasMoreTokens()) {
            Token token = tokenizer.next();
            switch (token.type) {
            case 1:
                buf.append(" ? ");
                params.add(dict.uncheckedGet(token.text));
                break;
            case 2:
                buf.append(token.text);
                break;
            }
        }

        return new JDBCStatement(buf.toString(), params);
    }

    // Splits the query at braces, alternating between query text and parameter names
    private class Tokenizer
    {
        private boolean mode;
        private final StringTokenizer query;
        private SQLBeanSearch.Token next;

        /**
         * Reads one token ahead so hasMoreTokens can answer from next; each read flips mode, so
         * types alternate QUERY, PARAM, QUERY.
         */
        private void parseNext()
        {
            if (this.query.hasMoreTokens()) {
                this.next = new SQLBeanSearch.Token(this.query.nextToken(), this.mode ? 2 : 1);

                this.mode = (!this.mode);
            }
            else {
                this.next = null;
            }
        }

        public Tokenizer(String query)
        {
            // Braces are delimiters and are not returned, and StringTokenizer skips empty pieces,
            // so the alternation lines up with the braces only when non-empty text comes before
            // every placeholder and between adjacent ones.
            this.query = new StringTokenizer(query, "{}", false);
            // true makes the first token query text (type 2).
            this.mode = true;

            parseNext();
        }

        public boolean hasMoreTokens() {
            return this.next != null;
        }

        /**
         * Returns the buffered token and reads the following one; hasMoreTokens turns false once
         * the buffer holds null.
         */
        public SQLBeanSearch.Token next() {
            SQLBeanSearch.Token r = this.next;
            parseNext();
            return r;
        }
    }

    private class Token
    {
        /**
         * These values match the case labels of the switch in createJDBCStatement.
         */
        public static final int PARAM = 1;
        public static final int QUERY = 2;
        public String text;
        public int type;

        public Token(String text, int type)
        {
            this.text = text;
            this.type = type;
        }
    }
}
