package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.core.internal.search.sql.JDBCBeanMapper;
import com.dralelor.beehive.core.internal.search.sql.SQLMappingException;

import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;

/**
 * This pipelet creates a ResultMapper instance.
 * 
 * <p>
 * The returned ResultMapper instance is used by the search Pipelets CreateQueryTask and ExecuteQueryTask to detect the bean type from a result set and to
 * map the result columns to the specific bean attributes.
 * 
 * <p>
 * Supported bean types are Factory instances.
 * 
 */
public class CreateResultMapper extends Pipelet
{

    /**
     * Defines the path to the Factory Home interface. This parameter must be specified.
     */
    public static final String CN_POHOME_NAME = "FactoryName";

    /**
     * Specifies the name of the first mapping column in the result set. At least one mapping must be defined.
     */
    public static final String CN_COLUMN_NAME__1 = "ColumnName_1";

    /**
     * Specifies the name of the second mapping column in the result set.
     */
    public static final String CN_COLUMN_NAME__2 = "ColumnName_2";

    /**
     * Specifies the name of the third mapping column in the result set.
     */
    public static final String CN_COLUMN_NAME__3 = "ColumnName_3";

    /**
     * Specifies the name of the fourth column mapping in the result set.
     */
    public static final String CN_COLUMN_NAME__4 = "ColumnName_4";

    /**
     * Specifies the name of the fifth column mapping in the result set.
     */
    public static final String CN_COLUMN_NAME__5 = "ColumnName_5";

    /**
     * Specifies the name of the column mapping to the first Bean attribute. At least one mapping must be defined.
     */
    public static final String CN_ATTRIBUTE_NAME__1 = "AttributeName_1";

    /**
     * Specifies the name of the column mapping to the second Bean attribute.
     */
    public static final String CN_ATTRIBUTE_NAME__2 = "AttributeName_2";

    /**
     * Specifies the name of the column mapping to the third Bean attribute.
     */
    public static final String CN_ATTRIBUTE_NAME__3 = "AttributeName_3";

    /**
     * Specifies the name of the column mapping to the fourth Bean attribute.
     */
    public static final String CN_ATTRIBUTE_NAME__4 = "AttributeName_4";

    /**
     * Specifies the name of the column mapping to the fifth Bean attribute.
     */
    public static final String CN_ATTRIBUTE_NAME__5 = "AttributeName_5";

    /**
     * Cache for the PO Home interface name
     */
    private String cfg_eJBHomeName = StringUtils.EMPTY;

    /**
     * Cache for the column name 1
     */
    private String cfg_columnName_1 = StringUtils.EMPTY;

    /**
     * Cache for the column name 2
     */
    private String cfg_columnName_2 = StringUtils.EMPTY;

    /**
     * Cache for the column name 3
     */
    private String cfg_columnName_3 = StringUtils.EMPTY;

    /**
     * Cache for the column name 4
     */
    private String cfg_columnName_4 = StringUtils.EMPTY;

    /**
     * Cache for the column name 5
     */
    private String cfg_columnName_5 = StringUtils.EMPTY;

    /**
     * Cache for the attribute name 1
     */
    private String cfg_attributeName_1 = StringUtils.EMPTY;

    /**
     * Cache for the attribute name 2
     */
    private String cfg_attributeName_2 = StringUtils.EMPTY;

    /**
     * Cache for the attribute name 3
     */
    private String cfg_attributeName_3 = StringUtils.EMPTY;

    /**
     * Cache for the attribute name 4
     */
    private String cfg_attributeName_4 = StringUtils.EMPTY;

    /**
     * Cache for the attribute name 5
     */
    private String cfg_attributeName_5 = StringUtils.EMPTY;

    /**
     * Outputs the created mapper instance.
     */
    public static final String DN_RESULT_MAPPER = "ResultMapper";

    /**
     * Method execute.
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     * 
     */
    public int execute(PipelineDictionary dict) throws SystemException
    {

        // obtain pooled bean remote interface instance
        Factory ejbHome = (Factory) NamingMgr.getInstance().lookupFactory(cfg_eJBHomeName);

        // map columns to attribute names
        Hashtable<String, String> keyMappings = new Hashtable<String, String>();
        // Column 1 and attribute 1 are always mapped, because init rejects a configuration without
        // them. A second mapping with the same column name replaces this entry, since the table
        // keeps only one attribute per column.
        keyMappings.put(cfg_columnName_1, cfg_attributeName_1);
        // Optional mappings 2 to 5 are added only when both the column and the attribute name are
        // configured. If only one of the pair is given, that pair is silently skipped. Hashtable
        // rejects null keys and values, so this check keeps put from throwing.
        if ((cfg_columnName_2 != null) && (cfg_attributeName_2 != null))
        {
            keyMappings.put(cfg_columnName_2, cfg_attributeName_2);
        }
        if ((cfg_columnName_3 != null) && (cfg_attributeName_3 != null))
        {
            keyMappings.put(cfg_columnName_3, cfg_attributeName_3);
        }
        if ((cfg_columnName_4 != null) && (cfg_attributeName_4 != null))
        {
            keyMappings.put(cfg_columnName_4, cfg_attributeName_4);
        }
        if ((cfg_columnName_5 != null) && (cfg_attributeName_5 != null))
        {
            keyMappings.put(cfg_columnName_5, cfg_attributeName_5);
        }

        // create result mapper
        ResultMapper mapper = null;

        // If SQLMappingException is thrown, it is swallowed and mapper stays null. A null is then
        // stored under the ResultMapper key. ExecuteQueryTask treats a missing mapper as the plain
        // executeQuery case.
        try
        {
            mapper = new JDBCBeanMapper(ejbHome, keyMappings);
        }
        catch (SQLMappingException ex)
        {
            // impossible
        }

        // The output is always written and the pipelet always takes the next branch, even when the
        // mapper is null.
        dict.put(DN_RESULT_MAPPER, mapper);
        return PIPELET_NEXT;
    }

    /**
     * Constructor for CreateResultMapper.
     */
    public CreateResultMapper() {}

    /**
     * Method init.
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init() throws PipelineInitializationException
    {
        // init runs once per pipelet instance, so these values are shared by every execute call. A
        // missing factory name or mapping pair 1 stops initialization. Missing pairs 2 to 5 stay
        // null.
        cfg_eJBHomeName = (String) getConfiguration().get(CN_POHOME_NAME);
        if (null == cfg_eJBHomeName)
        {
            throw new PipelineInitializationException("Mandatory attribute '" + CN_POHOME_NAME
                + "' not found in pipelet configuration.");
        }
        cfg_attributeName_1 = (String) getConfiguration().get(CN_ATTRIBUTE_NAME__1);
        if (null == cfg_attributeName_1)
        {
            throw new PipelineInitializationException("Mandatory attribute '" + CN_ATTRIBUTE_NAME__1
                + "' not found in pipelet configuration.");
        }
        cfg_columnName_1 = (String) getConfiguration().get(CN_COLUMN_NAME__1);
        if (null == cfg_columnName_1)
        {
            throw new PipelineInitializationException("Mandatory attribute '" + CN_COLUMN_NAME__1
                + "' not found in pipelet configuration.");
        }
        // These optional entries may be null. execute relies on that null to skip the pair.
        cfg_attributeName_2 = (String) getConfiguration().get(CN_ATTRIBUTE_NAME__2);
        cfg_columnName_2 = (String) getConfiguration().get(CN_COLUMN_NAME__2);
        cfg_attributeName_3 = (String) getConfiguration().get(CN_ATTRIBUTE_NAME__3);
        cfg_columnName_3 = (String) getConfiguration().get(CN_COLUMN_NAME__3);
        cfg_attributeName_4 = (String) getConfiguration().get(CN_ATTRIBUTE_NAME__4);
        cfg_columnName_4 = (String) getConfiguration().get(CN_COLUMN_NAME__4);
        cfg_attributeName_5 = (String) getConfiguration().get(CN_ATTRIBUTE_NAME__5);
        cfg_columnName_5 = (String) getConfiguration().get(CN_COLUMN_NAME__5);
    }

}
