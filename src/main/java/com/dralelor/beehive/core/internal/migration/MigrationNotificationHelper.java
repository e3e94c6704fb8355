/*
 * Sends a plain-text mail that summarizes a migration run, and writes the same collected console
 * messages to a summary file. sendMigrationStatusMail reads the recipient, sender and SMTP host
 * from PropertyMgr and returns without sending when the recipient or host is unset. The subject is
 * built from the status plus an optional instance name, versions and duration, and the body is the
 * ConsoleMessage log. Both methods read ConsoleMessage.getMessageLog(), so they only reflect
 * messages logged before the call.
 */
package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.file.ZipUtils;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.MultiPartEmail;

public class MigrationNotificationHelper extends MigrationHelper
{
   public void sendMigrationStatusMail(MigrationStatus status, String migrationLogFileName, String fromVersion, String toVersion, String duration)
   {
      String to = PropertyMgr.getInstance().getProperty("dralelor.migration.notification.email");
      if (StringUtils.isEmpty(to)) {
         return;
      }
      String from = PropertyMgr.getInstance().getProperty("dralelor.email.notification.sender", "noreply@notifications.example");
      String mailServer = PropertyMgr.getInstance().getProperty("dralelor.SMTPServer");
      if (StringUtils.isEmpty(mailServer)) {
         return;
      }

      // Optional parts are appended only when present. For example, WARNING with no instance name,
      // "1.0", "1.1" and "5m" gives "[migration] Warning from 1.0 to 1.1 in 5m".
      StringBuilder subject = new StringBuilder("[migration] ");
      subject.append(status.getDisplayName());
      String instanceName = PropertyMgr.getInstance().getProperty("dralelor.WebServer.fqdn");
      if (! StringUtils.isEmpty(instanceName)) {
         subject.append(" on ");
         subject.append(instanceName);
      }
      if (fromVersion != null) {
         subject.append(" from ");
         subject.append(fromVersion);
      }
      if (toVersion != null) {
         subject.append(" to ");
         subject.append(toVersion);
      }
      if (duration != null) {
         subject.append(" in ");
         subject.append(duration);
      }


      StringBuilder body = new StringBuilder();
      for (String line : ConsoleMessage.getMessageLog()) {
         body.append(line);
         body.append('\n');
      }

      // The lower-cased JDBC user becomes the sender's display name, next to the configured sender
      // address.
      String schema = StringUtils.lowerCase(ORMEngine.getInstance().getProperty("dralelor.jdbc.user"));

      try {
         MultiPartEmail email = new MultiPartEmail();
         email.setHostName(mailServer);
         email.addTo(to);
         email.setFrom(from, schema);
         email.setSubject(subject.toString());
         email.setMsg(body.toString());
         // Only a FAILURE with a known log file gets an attachment; every other status sends the
         // message body alone.
         if (status == MigrationStatus.FAILURE && migrationLogFileName != null) {
            // This inner try keeps a zip or attach failure down to a warning, so the mail still
            // goes out without the attachment.
            try {
               File logFile = new File(migrationLogFileName);
               // Puts the archive next to the log by swapping a trailing "log" extension, so
               // "/tmp/migration.log" becomes "/tmp/migration.zip".
               File zipFile = new File(migrationLogFileName.replaceFirst(".log$", ".zip"));
               if (zipFile.exists() && zipFile.isFile()) {
                  zipFile.delete();
               }
               ZipUtils.zip(zipFile, logFile);
               email.attach(zipFile.toURI().toURL(), zipFile.getName(), "The migration log file");
            } catch (Exception ex) {
               warning("Unable to zip migration log file.", ex);
            }
         }
         email.send();
      } catch (Exception ex) {
         error("Failed to send migration notification mail.", ex);
      }
   }

   public void writeMigrationConsoleLog(String logDirName)
   {
      List<String> consoleMessages = ConsoleMessage.getMessageLog();
      // With no messages, no summary file is created.
      if (consoleMessages.size() == 0) {
         return;
      }
      try {
         // FileUtils.writeLines replaces any existing file in the directory and writes one message
         // per line.
         File file = new File(logDirName, "migration-summary.log");
         FileUtils.writeLines(file, consoleMessages);
      } catch (IOException e) {
         error("Failed writing migration summary log.", e);
      }
   }
}
