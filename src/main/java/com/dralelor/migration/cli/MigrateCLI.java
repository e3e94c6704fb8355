/*
 * Runs migration commands from the command line. main picks a command by the first argument,
 * case-insensitively, and runs it as a Command subclass. Command.execute builds a fresh
 * application context, enters the MigrationContext, calls op, turns any throwable into a failure
 * result and always exits the context. main prints the CLIResult between asterisk banners and
 * exits with status 0, so the outcome is read from the printed payload.
 */
package com.dralelor.migration.cli;

import com.dralelor.beehive.core.capi.util.ExceptionUtil;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.kernel.logging.Log4jConfiguration;
import com.dralelor.migration.atomic.Marker;
import com.dralelor.migration.atomic.MigrationAppConfig;
import com.dralelor.migration.atomic.MigrationContext;
import com.dralelor.migration.atomic.MigrationProcess;
import com.dralelor.migration.atomic.MigrationReport;
import com.dralelor.migration.atomic.MigrationTarget;
import com.dralelor.migration.atomic.PrecheckReport;
import com.dralelor.migration.common.AtomicMigrationException;
import com.dralelor.migration.script.ConditionResult;
import com.google.common.io.Resources;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.apache.axis.utils.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.context.ApplicationContext;

/**
 * Migration CLI command-line entry point.
 */
public class MigrateCLI {
	
    public static void main(String[] args) {
        setupLogging();
        System.out.println("IS_CODE=" + System.getProperty("IS_CODE"));
        CommandLine cmd = new CommandLine(args);
        CLIResult res = null;
        if(cmd.startsWith("migrate")) {
        	// Flags may appear anywhere in the arguments; the script base is the token that
        	// follows "-f", or null when "-f" is missing or last.
        	res = migrate(cmd.contains("--dry-run"), cmd.contains("--fail-beforeDMLCommit"), cmd.contains("--force"), cmd.contains("--incremental"), cmd.getAfter("-f"));
        } else if(cmd.startsWith("version")) {
            res = version();
        } else if(cmd.startsWith("status")) {
            res = status();
        } else if(cmd.startsWith("clean")) {
            res = clean();
        } else if(cmd.startsWith("restore")) {
            res = restore();
        } else if(cmd.startsWith("precheck")) {
        	res = precheck(cmd.getAfter("-f"));
        } else if(cmd.startsWith("setversion")) {
            res = setversion(cmd.getAfter("setversion"));
        } else {
            printHelp();
            res = CLIResult.newFailure("No command specified.");
        }
        if(null != res) {
	        // print result info bounded by predefined marker text for external process monitor
	        System.out.println();
	        System.out.println("*************************************************");
	        System.out.println("*************************************************");
	        res.print(System.out);
	        System.out.println("*************************************************");
	        System.out.println("*************************************************");
        }
        // The exit status is always 0; the StatusCode line in the payload tells success from
        // failure.
        System.exit(0);
    }
    
	/**
	 * Tries the bundled log4j-migrate.xml first. If that fails, it falls back to the file named by
	 * the log4j.configuration system property. When that property is empty too, logging is left
	 * unconfigured.
	 */
	static void setupLogging() {
		try {
			System.setProperty("server.name", "migrateCLI");
			Log4jConfiguration.install(Resources.getResource("resources/log4j/log4j-migrate.xml"));
		} catch (Exception ex) {
			System.out.println("Failed loading migration log4j config. Looking for overwrite config.");
			// try load overwriting configuration
			String l4jConf = System.getProperty("log4j.configuration");
			if (!StringUtils.isEmpty(l4jConf)) {
				System.out.println("Overwrite Log4J configuration from " + l4jConf);
				DOMConfigurator.configure(l4jConf);
			}
		}
	}
    
	static CLIResult migrate(final boolean dryRun, final boolean failBeforeDMLCommit, final boolean force, final boolean incremental, String script) {
		// The static script base is set before the Command is constructed, and the Command's field
		// initializer builds the application context.
		MigrationAppConfig.migrationScriptBase = script;
        // trigger CLI execution
        return new Command("Migrate") {
            @Override protected CLIResult op(MigrationContext ctx) {
                log.info("Launching migration process... " + (dryRun ? "DRY_RUN=TRUE " : "") + (force ? "FORCE=TRUE " : "") + (incremental ? "INCREMENTAL=TRUE " : "") + (failBeforeDMLCommit ? "FAIL-BEFORE_DML_COMMIT=TRUE " : ""));
                // Dry-run and fail-before-DML-commit both use a test target; only when neither
                // flag is set does the real target from newTarget get used.
                MigrationTarget t = (dryRun || failBeforeDMLCommit) ? ctx.newTestTarget(dryRun, failBeforeDMLCommit) : ctx.newTarget(); // use diff. target in dry-run/fail-before-DML-commit mode
                try {
                    if(force) {
                        // override any marker
                        t.removeMarker();
                    }
                    MigrationProcess m = 
                        incremental ? ctx.newIncrementalMigration(t) : ctx.newAtomicMigration(t);
                    MigrationReport report = m.migrate();
                    log.info("Migration completed. Current schema version " + t.getSchemaVersion().getVersion());
                    ArrayList<ResultPair> res = new ArrayList<>(Arrays
                            .asList(new ResultPair[] {
                                    new ResultPair("MIGRATION-RESULT", "COMPLETED"),
                                    new ResultPair("CODE-VERSION", t.getCodeVersion().toString()),
                                    new ResultPair("INSTANCE-VERSION", t.getSchemaVersion().toString())}));
                    StringBuilder data = new StringBuilder();
                    // Warnings add a WARN property holding their count, and each warning becomes
                    // one line of the free-text data.
                    if(report.hasWarnings()) {
                        res.add(new ResultPair("WARN", Integer.toString(report.getWarnings().size())));
                        for (String s : report.getWarnings()) {
                            data.append(s).append('\n');
                        }
                    }
                    return CLIResult.newSuccess(res.toArray(new ResultPair[res.size()]), data.toString());
                } catch (AtomicMigrationException e) {
                    log.error("Migration failed", e);
                    // An AtomicMigrationException still yields status SUCCESS, with
                    // MIGRATION-RESULT=FAILED and the stack trace as data. Any other throwable
                    // reaches Command.execute and becomes a FAILURE result.
                    return CLIResult.newSuccess(
                            new ResultPair[]{
                                new ResultPair("MIGRATION-RESULT", "FAILED"),
                                new ResultPair("CODE-VERSION", t.getCodeVersion().toString()),
                                new ResultPair("INSTANCE-VERSION", t.getSchemaVersion().toString())
                            },
                            e);
                }
            }
        }.execute();
    }
    
    static CLIResult setversion(final String newVer) {
        // trigger CLI execution
        return new Command("SetVersion") {
            @Override protected CLIResult op(MigrationContext ctx) {
                ExtendedVersionInformation ver = ExtendedVersionInformation.parse(newVer);
                // An unparsable version throws, and execute turns the exception into a FAILURE
                // result, so nothing is written.
                if(null == ver) {
                    throw new IllegalArgumentException("Failed to parse version [" + newVer + "]");
                }
                MigrationTarget tgt = ctx.newTarget();
                tgt.setSchemaVersion(ver);
                tgt.commit();
                return CLIResult.newSuccess(
                        new ResultPair[]{
                            new ResultPair("CODE-VERSION", tgt.getCodeVersion().toString()),
                            new ResultPair("INSTANCE-VERSION", tgt.getSchemaVersion().toString())
                        });
            }
        }.execute();
    }

    static CLIResult version() {
        // trigger CLI execution
        return new Command("Version") {
            @Override protected CLIResult op(MigrationContext ctx) {
                MigrationTarget tgt = ctx.newTarget();
                return CLIResult.newSuccess(
                        new ResultPair[]{
                            new ResultPair("CODE-VERSION", tgt.getCodeVersion().toString()),
                            new ResultPair("INSTANCE-VERSION", tgt.getSchemaVersion().toString())
                        });
            }
        }.execute();
    }

    static CLIResult clean() {
        // remove existing marker to allow further migration
        return new Command("Clean") {
            @Override protected CLIResult op(MigrationContext ctx) {
                MigrationTarget tgt = ctx.newTarget();
                Marker m = tgt.getMarker();
                if(null == m) {
                    log.info("There is no active marker to remove.");
                } else {
                    log.info("Removing marker: " + m);
                }
                // The marker is removed and committed even when none was found; the null check
                // only changes the log message.
                tgt.removeMarker();
                // commit
                tgt.commit();
                return CLIResult.newSuccess();
            }
        }.execute();
    }
    
    static CLIResult restore() {
        return new Command("Restore") {
            @Override protected CLIResult op(MigrationContext ctx) {
                // The order matters: roll back first, then restore the backed-up tables, then
                // reset history tracking to the schema version as it now stands, then commit.
                MigrationTarget tgt = ctx.newTarget();
                // execute roll-back first
                tgt.execRollback();
                // restore tables from backup
                tgt.restoreBackupData();
                // reset tracking table
                tgt.trackHistory(tgt.getSchemaVersion());
                // commit
                tgt.commit();
                return CLIResult.newSuccess();
            }
        }.execute();
    }

    static CLIResult status() {
        // trigger CLI execution
        return new Command("Status") {
            @Override protected CLIResult op(MigrationContext ctx) {
                MigrationTarget tgt = ctx.newTarget();
                Marker m = tgt.getMarker();
                // MIGRATION-MARKER prints "EMPTY" when no marker exists.
                return CLIResult.newSuccess(
                        new ResultPair[]{
                            new ResultPair("CODE-VERSION", tgt.getCodeVersion().toString()),
                            new ResultPair("INSTANCE-VERSION", tgt.getSchemaVersion().toString()),
                            new ResultPair("MIGRATION-MARKER", null == m ? "EMPTY" : m.toString())
                        });
            }
        }.execute();
    }
    
    static CLIResult precheck(final String script) {
    	MigrationAppConfig.migrationScriptBase = script;
    	
        // trigger CLI execution for precheck
        return new Command("Precheck") {
            @Override protected CLIResult op(MigrationContext ctx) {
                log.info("Starting migration precheck process... ");
                // The precheck always uses the atomic migration against a real target.
                PrecheckReport report = ctx.newAtomicMigration(ctx.newTarget()).precheck();
                log.info("Migration precheck completed. Result " + report.getResult());
                CLIResult ret = CLIResult.newSuccess(new ResultPair("PRECHECK-RESULT", report.getResult().toString()));
                // fill with condition results as we'd like to visually observe whether there were any failures
                StringWriter data = new StringWriter();
                if(null != report.getConditions()) {
                    for (ConditionResult r : report.getConditions()) {
                        data.append(r.toString()).append('\n');
                    }
                }
                if(null != report.getError()) {
                    data.append(ExceptionUtil.getStacktrace(report.getError()));
                }
                ret.setData(data.toString());
                
                return ret;
            }
        }.execute();
    }

    
    static void printHelp() {
        StringBuilder helpMsg = new StringBuilder();
        helpMsg.append("usage: MigrateCLI <command> [options] [args]\n");
        helpMsg.append("Available commands:\n");
        helpMsg.append("migrate\n");
        helpMsg.append("version\n");
        helpMsg.append("status\n");
        helpMsg.append("precheck\n");
        helpMsg.append("clean\n");
        helpMsg.append("restore\n");
        System.out.println(helpMsg.toString());
    }
    
    /**
     * Each command instance runs op inside enter and exit on a MigrationContext taken from its own
     * application context.
     */
    abstract static class Command {
        protected final Logger log = KernelLogger.getMigrationLog();
        protected final String name;
        // each command creates its own application context
        protected final ApplicationContext appCtx = MigrationAppConfig.createAppContext();   
        Command(String name) {
            this.name = name;
        }
        CLIResult execute() {
            log.info("Initializing migration environment...");
            MigrationContext ctx = appCtx.getBean(MigrationContext.class);
            ctx.enter();
            try {
                return op(ctx);
            } catch (Throwable e1) {
                // log error
                log.error(name + " failed", e1);
                
                // Any throwable from op, including errors, becomes a FAILURE result carrying its
                // stack trace instead of propagating.
                return CLIResult.newFailure(e1);
            } finally {
                // exit runs whether op returns or throws, matching the enter call above.
                ctx.exit();
            }
        }
        protected abstract CLIResult op(MigrationContext ctx);
    }
    
    static class CommandLine {
        String[] line;
        /**
         * Tokens are stored lowercased, so contains ignores case and position. A flag name passed
         * as the value after "-f" also counts as present.
         */
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        CommandLine(String[] line) {
            this.line = line;
            for (String s : line) {
                set.add(s.toLowerCase());
            }
        }
        boolean contains(String s) {
            return set.contains(s.toLowerCase());
        }
        boolean startsWith(String s) {
            // Only the first token is checked, so a command word later in the arguments is not
            // recognised.
            return line.length > 0 && line[0].equalsIgnoreCase(s);
        }
        /**
         * Returns the token after the first case-insensitive match, so "migrate -f scripts" gives
         * "scripts" for "-f", and a match in the last position gives null.
         */
        String getAfter(String v) {
            for (int i = 0; i < line.length; i++) {
                if(line[i].equalsIgnoreCase(v)) {
                    return i + 1 < line.length ? line[i + 1] : null;
                }
            }
            return null;
        }
    }
    
}
