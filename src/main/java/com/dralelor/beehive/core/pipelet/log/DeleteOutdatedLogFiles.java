/*
 * Prunes log-related directories by age, with retention chosen by the server instance type. On
 * production and staging, top-level files in the common log directory and migrate* directories
 * older than seven days are moved into an archive subdirectory, and archived files older than
 * thirty days are deleted. On other instance types common logs are simply deleted after seven
 * days. Security and Sites impex logs follow the same thirty- or seven-day rule, and archived keys
 * below the sharedata directory are kept three days. Each pass ends by removing empty direct
 * subdirectories, except ones named archive.
 */
package com.dralelor.beehive.core.pipelet.log;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.EmptyFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;

public class DeleteOutdatedLogFiles extends Pipelet
{
    /**
     * Because every name ends with the empty suffix, this filter matches any file name, so age
     * alone decides what is moved or deleted.
     */
    private static final IOFileFilter LOG_FILTER = FileFilterUtils.orFileFilter
    ( FileFilterUtils.suffixFileFilter(".log")
    , FileFilterUtils.suffixFileFilter("")
    );

    private static final IOFileFilter MIGRATE_FILTER = FileFilterUtils.prefixFileFilter("migrate");

    private static final IOFileFilter ARCHIVE_FILTER = FileFilterUtils.nameFileFilter(DeleteOutdatedLogFiles.ARCHIVE_DIR_NAME);

    /**
     * Serves as the directory filter for recursive listing: deletion descends only into
     * subdirectories whose name starts with "migrate" or equals "archive".
     */
    private static final IOFileFilter DELETE_DIRECTORY_FILTER = FileFilterUtils.orFileFilter
    ( MIGRATE_FILTER
    , ARCHIVE_FILTER
    );

    /**
     * Combined with AND in deleteEmptyDirectories, an entry qualifies only if it is a directory,
     * has no entries and is not named archive, so an empty archive directory survives.
     */
    private static final List<IOFileFilter> EMPTY_DIR_FILTER = Arrays.asList
    ( DirectoryFileFilter.INSTANCE
    , EmptyFileFilter.EMPTY
    , new NotFileFilter(ARCHIVE_FILTER)
    );
    /**
     * A directory with this name will not be removed, if empty.
     */
    public static final String ARCHIVE_DIR_NAME = "archive";

    @Override
    public int execute(PipelineDictionary dict)
    {
        File commonLogFileDir = FileUtils.getDirectoryFromShareDataAsFile( "LOG_DIR_ENTITY" );
        File securityLogFileDir = FileUtils.getDirectoryFromShareDataAsFile( "SECURITYLOG_DIR_ENTITY" );
        File sitesImpexLogDir = new File(FileUtils.getUnitImpexDirectory("Sites"), "log");
        //archived keys below the sharedata directory
        File keyArchiveDir = new File(FileUtils.getSharedataDirectoryAsFile(), ".epoc"+File.separatorChar+"archive");

        // The archive directories are created up front so that the move target exists and later
        // listings of them find a directory.
        File commonArchiveDir = new File(commonLogFileDir, ARCHIVE_DIR_NAME);
        if (!commonArchiveDir.exists())
        {
            commonArchiveDir.mkdirs();
        }
        if (!keyArchiveDir.exists())
        {
            keyArchiveDir.mkdirs();
        }
        
        // Cutoffs are measured back from the current time: a run at noon on the 10th puts
        // sevenDaysBefore at noon on the 3rd.
        Calendar threeDaysBefore = Calendar.getInstance();
        threeDaysBefore.add(Calendar.DAY_OF_MONTH, -3);

        Calendar sevenDaysBefore = Calendar.getInstance();
        sevenDaysBefore.add(Calendar.DAY_OF_MONTH, -7);

        Calendar thirtyDaysBefore = Calendar.getInstance();
        thirtyDaysBefore.add(Calendar.DAY_OF_MONTH, -30);

        //apply times based on instance type - in prod and staging we archive the logs
        //and keep them for a longer period
        switch( ServerEnvironment.getInstance().getInstanceType() )
        {
            case PRODUCTION:
            case STAGING:
                // Moving runs before the archive is pruned, and moved files keep their
                // modification time, so a log already thirty days old is archived and removed in
                // the same run.
                findAndMoveLogFiles(commonLogFileDir, commonArchiveDir, sevenDaysBefore.getTime() );

                findAndDeleteLogFiles(commonArchiveDir, thirtyDaysBefore.getTime() );

                findAndDeleteLogFiles(securityLogFileDir, thirtyDaysBefore.getTime() );
                // Removes empty direct subdirectories of the archive, such as migrate* directories
                // emptied by the pruning above, while keeping any named archive.
                deleteEmptyDirectories(commonArchiveDir);
                findAndDeleteLogFiles(sitesImpexLogDir, thirtyDaysBefore.getTime());

                findAndDeleteLogFiles(keyArchiveDir, threeDaysBefore.getTime() );

                break;
            // Other instance types keep no archive and delete common, security and Sites logs
            // after seven days.
            default:
                findAndDeleteLogFiles(commonLogFileDir, sevenDaysBefore.getTime() );

                findAndDeleteLogFiles(securityLogFileDir, sevenDaysBefore.getTime() );
                
                findAndDeleteLogFiles(sitesImpexLogDir, sevenDaysBefore.getTime());

                findAndDeleteLogFiles(keyArchiveDir, threeDaysBefore.getTime() );

                break;
        }
        return PIPELET_NEXT;
    }

    /**
     * Lists logFileDir recursively, descending only into migrate* and archive subdirectories, and
     * deletes each regular file last modified before expirationDate. It logs a warning for any
     * file it cannot delete, then removes empty direct subdirectories.
     */
    private void findAndDeleteLogFiles(File logFileDir, final Date expirationDate)
    {
        Collection fileList = org.apache.commons.io.FileUtils.listFiles(logFileDir, LOG_FILTER, DELETE_DIRECTORY_FILTER);

        for ( Object item : fileList )
        {
            File logFile = (File)item;
            // The exists and isFile checks skip entries gone since the listing; short-circuit
            // evaluation means deletion, and any warning, happens only for files older than the
            // cutoff.
            if( logFile.exists() &&
                logFile.isFile() &&
                org.apache.commons.io.FileUtils.isFileOlder(logFile, expirationDate) &&
                !org.apache.commons.io.FileUtils.deleteQuietly(logFile) )
            {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Unable to delete logfile " + logFile.getName());
            }
        }
        deleteEmptyDirectories(logFileDir);
    }

    private void findAndMoveLogFiles(File sourceLogFileDir, File destLogFileDir, final Date expirationDate)
    {
        // With a date, this filter accepts entries whose modification time is not after it; it is
        // reused below to select migrate directories.
        IOFileFilter ageFileFilter = FileFilterUtils.ageFileFilter(expirationDate);
        // The null directory filter keeps the listing to the top level of the source directory, so
        // subdirectories such as archive are not scanned.
        Collection fileList = org.apache.commons.io.FileUtils.listFiles(sourceLogFileDir, FileFilterUtils.andFileFilter(LOG_FILTER, ageFileFilter), null);

        for ( Object item : fileList )
        {
            File sourcelogFile = (File)item;
            if (!sourcelogFile.exists() || !sourcelogFile.isFile())
            {
                continue; //no dir or no file?   The dir may have been deleted by someone. 
            }
            try
            {
                // Empty files are deleted rather than archived.
                if (sourcelogFile.length()==0)
                {
                    org.apache.commons.io.FileUtils.deleteQuietly(sourcelogFile);
                    continue;
                }
                String sourceFileName = sourcelogFile.getName();
                File targetFile = new File(destLogFileDir, sourceFileName);
                // An archived file of the same name is first renamed aside with the current
                // millisecond time appended, so app.log becomes app.log.<millis> and the move does
                // not collide with it.
                if (targetFile.exists())
                {
                    //file exists.  Rename the existing file.
                    String tmpFileName = sourceFileName+"."+System.currentTimeMillis();
                    File newFile = new File(destLogFileDir, tmpFileName);
                    targetFile.renameTo(newFile);
                }
                // The true flag creates the destination directory if needed. An IOException is
                // logged and the loop carries on with the next file.
                org.apache.commons.io.FileUtils.moveFileToDirectory
                (
                        sourcelogFile,
                        destLogFileDir,
                        true
                );
            }
            catch (IOException ex)
            {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Unable to move logfile " + sourcelogFile.getName());
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            }
        }
        // Migrate entries are matched as directories older than the cutoff whose name starts with
        // "migrate", and each is moved whole.
        ArrayList<IOFileFilter> migrateDirFilter = new ArrayList<IOFileFilter>();
        migrateDirFilter.add(DirectoryFileFilter.DIRECTORY);
        migrateDirFilter.add(MIGRATE_FILTER);
        migrateDirFilter.add(ageFileFilter);
        //handle migration files separately as they are not log files.
        File[] migrateDirs = sourceLogFileDir.listFiles((java.io.FileFilter) new AndFileFilter(migrateDirFilter));
        for ( File migrationDir : migrateDirs )
        {
            if (!migrationDir.exists() || !migrationDir.isDirectory())
            {
                continue; //no dir or no file?   The dir may have been deleted by someone. 
            }
            try
            {
                String sourceDirName = migrationDir.getName();
                File targetDir = new File(destLogFileDir, sourceDirName);
                // Same collision handling as for files: an existing archived directory of that
                // name is renamed aside with a millisecond suffix.
                if (targetDir.exists())
                {
                    //dir exists.  Rename the existing dir.
                    String tmpDirName = sourceDirName+"."+System.currentTimeMillis();
                    File newFile = new File(destLogFileDir, tmpDirName);
                    targetDir.renameTo(newFile);
                }
                org.apache.commons.io.FileUtils.moveDirectoryToDirectory
                (
                        migrationDir,
                        destLogFileDir,
                        true
                );
            }
            catch (IOException ex)
            {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Unable to move migration dir " + migrationDir.getName());
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            }
        }
        // Runs after both loops, so directories emptied by the moves are removed too, except one
        // named archive.
        deleteEmptyDirectories(sourceLogFileDir);
    }
    
    /**
     * Looks only at direct children of dir. A directory that becomes empty only once its own empty
     * child is removed is left for a later run.
     */
    private void deleteEmptyDirectories(File dir)
    {
        File[] dirList = dir.listFiles((java.io.FileFilter) new AndFileFilter(EMPTY_DIR_FILTER));
        if (dirList == null)
        {
            return; //directory does not exist or cannot be read
        }
        for (File emptyDir : dirList)
        {
            if (!org.apache.commons.io.FileUtils.deleteQuietly(emptyDir))
            {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Unable to delete logdir " + emptyDir.getName());
            }
        }
    }
}
