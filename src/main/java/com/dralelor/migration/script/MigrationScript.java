/*
 * Groups a migration's precheck, DDL, DML and post-DDL scripts with the base version they apply
 * to. The emptiness checks report which phases have work. buildIncrementFor derives a script
 * holding only the commands from builds after a given one, keeping the precheck and base version
 * unchanged.
 */
package com.dralelor.migration.script;

import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;

import java.util.ArrayList;

public class MigrationScript
{
	final PrecheckScript precheck;
	final DDLScript ddl;
	final DMLScript dml;
	final DDLScript postScript;
	final ExtendedVersionInformation baseVersion;

	public static final MigrationScript EMPTY = new MigrationScript(
			ExtendedVersionInformation.parse("0.0.0.0.0"),
			PrecheckScript.EMPTY,
			DDLScript.EMPTY,
			DMLScript.EMPTY,
			DDLScript.EMPTY)
		;

	MigrationScript(ExtendedVersionInformation baseVersion, PrecheckScript precheck, DDLScript ddl, DMLScript dml, DDLScript post )
	{
		this.precheck = precheck;
		this.ddl = ddl;
		this.dml = dml;
		this.postScript = post;
		this.baseVersion = baseVersion;
	}

	public ExtendedVersionInformation getBaseVersion()
	{
		return baseVersion;
	}

	public PrecheckScript getPreconditionCheck()
    {
	    return precheck;
    }

	public DDLScript getDDLScript()
    {
        return ddl;
    }

	public DMLScript getDMLScript()
	{
        return dml;
	}

    public boolean isCodeOnly()
    {
        // The precheck is not considered, so a script that has only prechecks still counts as
        // code-only.
        return !hasDDL() && !hasDML() && !hasPostScript();
    }

    public boolean hasDDL()
    {
        return !ddl.isEmpty();
    }

	public boolean hasDML()
    {
        return !dml.isEmpty();
    }

	public boolean hasPostScript()
    {
        return !postScript.isEmpty();
    }

	// keeps only the commands belonging to a build newer than the given one
	<T extends MigrationCmd> T [] filterByBuild( T[] commands, int build, T []ret )
	{
		final ArrayList<T> cmdInc = new ArrayList<T>();
		for ( final T c : commands )
		{
			// The build must be non-null and strictly greater; e.g. with builds 5, 7 and null and
			// a given build of 5, only the command from build 7 is kept.
			if (null != c.getBuild() && c.getBuild() > build )
			{
				cmdInc.add( c );
			}
		}
		// The zero-length array only fixes the element type; toArray allocates a correctly sized
		// one.
		return cmdInc.toArray(ret);
	}

	public MigrationScript buildIncrementFor( int buildNumber )
	{
		return new MigrationScript(
			baseVersion,
			precheck,
			new DDLScript(filterByBuild(ddl.commands, buildNumber, new DDLCmd[0])),
			new DMLScript(filterByBuild(dml.commands, buildNumber, new DMLCmd[0])),
            new DDLScript(filterByBuild(postScript.commands, buildNumber, new DDLCmd[0])));
	}

    public DDLScript getPostScript() {
        return postScript;
    }
}
