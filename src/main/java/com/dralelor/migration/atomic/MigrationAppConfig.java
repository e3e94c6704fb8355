/*
 * Spring configuration that wires the migration components: a JDBC data source built from ORM
 * engine properties, schema metadata, a script locator and factory, and the migration XSD and
 * package files. createAppContext builds the context from this class. The migration context bean
 * gets the data source and a target factory, and the factory turns each connection it is given
 * into a new prototype target. Because Spring proxies this class, calls between bean methods
 * return the shared singleton rather than building a new one, except for the two prototype beans.
 */
package com.dralelor.migration.atomic;

import com.dralelor.beehive.core.capi.file.FileDirectoryPaths;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.staging.StagingConfigMgr;
import com.dralelor.beehive.core.capi.staging.XMLStagingConfig;
import com.dralelor.beehive.core.internal.migration.DatabaseIndexHelper;
import com.dralelor.beehive.core.internal.migration.MigrationException;
import com.dralelor.beehive.core.internal.migration.XMLDBIndexFileHelper;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.migration.script.MigrationScriptFactory;
import com.dralelor.migration.script.SchemaMetadata;
import com.dralelor.migration.script.SchemaMetadataImpl;
import com.dralelor.migration.script.ScriptResourceLocator;

import java.io.File;
import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

@Configuration
public class MigrationAppConfig {

    /**
     * Singleton beans are created eagerly while this constructor runs, so migrationScriptBase must
     * be set before calling it for the setting to take effect.
     */
    public static ApplicationContext createAppContext()  {
        return new AnnotationConfigApplicationContext(MigrationAppConfig.class);
    }

    /**
     * File system path of the script base, where null selects the default locator; it is read only
     * once, when the singleton locator bean is built.
     */
    public static String migrationScriptBase = null;

    /**
     * Prototype, so each lookup gives a new context with its own connection state while sharing
     * the singleton data source and target factory.
     */
    @Bean
    @Scope("prototype")
    public MigrationContext migrationCtx() {
        return new MigrationContextImpl(dataSource(), targetFactory());
    }

    /**
     * Prototype, so each target holds its own connection, which targetFactory sets right after
     * creation.
     */
    @Bean
    @Scope("prototype")
    MigrationTargetImpl migrationTarget() {
        return new MigrationTargetImpl(scriptResourceLocator(), scriptFactory(), migrationPackage(),
                schemaMetadata());
    }

    @Bean
    Resource migrationXSD() {
        File xsdDir = FileUtils.getXMLSchemaDirectoryAsFile();
        // When the configured schema directory is absent, the code falls back to a path relative
        // to the working directory and does not check that migration.xsd exists there.
        if (!xsdDir.exists()) {
            System.out.println("Default schema dir " + xsdDir
                    + " does not exist. Must be running inside of test case. Fallback to source folder.");
            xsdDir = new File("appserverinstance/system/resources/impex/schema");
        }
        return new FileSystemResource(new File(xsdDir, "migration.xsd"));
    }

    @Bean
    Resource migrationPackage() {

        // The package script is resolved as pkg_migration.sql under the db_sources folder of the
        // entity resources directory.
        File dbSourceDir = new File(FileDirectoryPaths.getDirectoryFromSystemAsFile("RESOURCES_DIR_ENTITY"), "db_sources");
        return new FileSystemResource(new File(dbSourceDir,"pkg_migration.sql"));
    }
    
    @Bean
    protected ScriptResourceLocator scriptResourceLocator() {
        return  null == migrationScriptBase
                ? ScriptResourceLocator.asScriptResourceLocator()
                : ScriptResourceLocator.forResource(new FileSystemResource(migrationScriptBase));
    }

    @Bean
    MigrationScriptFactory scriptFactory() {
        return new MigrationScriptFactory(scriptResourceLocator(), migrationXSD(), schemaMetadata());
    }

    @Bean
    MigrationTargetFactory targetFactory() {
        return new MigrationTargetFactory() {
            @Override
            public MigrationTarget newTarget(Connection con) {
                // This call goes through the proxied configuration, so every newTarget returns a
                // fresh prototype target, which is then bound to the given connection.
                MigrationTargetImpl t = migrationTarget();
                t.setConnection(con);
                return t;
            }
        };
    }

    @Bean
    protected XMLStagingConfig stagingConfig() {
        return StagingConfigMgr.getInstance().getStagingConfig();
    }

    @Bean
    protected SchemaMetadata schemaMetadata() {
        try {
            // A user ending in _STG marks a staging setup: APP_STG gives base APP, the schema
            // names APP_STG, APP_PRD and APP_DEV, and the staging flag true. Any other user gets
            // the flag false and null schema names, and index definitions are read in both cases.
            String user =(ORMEngine.getInstance().getProperty("dralelor.jdbc.user")).toUpperCase();
            if (StringUtils.endsWith(user, "_STG")){
                String base = StringUtils.substringBefore(user.toUpperCase(), "_STG");
                return new SchemaMetadataImpl(
                    new XMLDBIndexFileHelper().getIndexDefinitions(new DatabaseIndexHelper()), 
                    true, base+"_STG", base+"_PRD", base+"_DEV", stagingConfig());
            }   
            return new SchemaMetadataImpl(
                    new XMLDBIndexFileHelper().getIndexDefinitions(new DatabaseIndexHelper()), 
                    false, null, null, null , stagingConfig());

        } catch (MigrationException me){
            // The checked exception is wrapped so that bean creation fails and the context does
            // not start.
            throw new RuntimeException(me);
        }

    }

    @Bean
    DataSource dataSource() {
        // The driver-manager source opens a new Oracle connection on each getConnection, without
        // pooling, using the url, user and password properties of the ORM engine.
        DriverManagerDataSource dataSource = new DriverManagerDataSource();
        dataSource.setDriverClassName("oracle.jdbc.OracleDriver");
        dataSource.setUrl(ORMEngine.getInstance().getProperty("dralelor.jdbc.url"));
        dataSource.setUsername(ORMEngine.getInstance().getProperty("dralelor.jdbc.user"));
        dataSource.setPassword(ORMEngine.getInstance().getProperty("dralelor.jdbc.password"));

        return dataSource;
    }
}
