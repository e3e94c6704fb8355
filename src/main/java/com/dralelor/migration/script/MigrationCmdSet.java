/*
 * Runs its commands in array order against one context, so an exception from one command stops the
 * rest. The array is kept as passed, not copied.
 */
package com.dralelor.migration.script;

public class MigrationCmdSet<Cmd extends MigrationCmd, Ctx extends DMLExecCtx>
{
    final Cmd []commands;

    public MigrationCmdSet(Cmd []cmd)
    {
        commands = cmd;
    }

    public void exec( Ctx ctx )
    {
        for(Cmd s : commands)
        {
        	s.exec( ctx );
        }
    }

	public boolean isEmpty()
	{
		return 0 == commands.length;
	}
}
