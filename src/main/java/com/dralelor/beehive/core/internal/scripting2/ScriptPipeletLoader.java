/*
 * Loads a script pipelet's source through ScriptLoader and keeps the parameter declarations parsed
 * from the content most recently passed to onLoad.
 */
package com.dralelor.beehive.core.internal.scripting2;

import com.dralelor.core.script.capi.EnvironmentCallBack;
import com.dralelor.core.script.capi.ScriptLoader;

import java.io.File;

public class ScriptPipeletLoader extends ScriptLoader {

	/**
	 * The script file name
	 */
	public static final String CN_SCRIPT_FILE = "ScriptFile";

	private ScriptPipeletInOutDecl inoutDecl;
	
	public ScriptPipeletLoader(String cartridgeName, String configName) {
		super(cartridgeName, configName);
	}
		
	/**
	 * Returns whatever the last onLoad stored, or null if onLoad has not run yet.
	 */
	public ScriptPipeletInOutDecl getInOutDeclaration(EnvironmentCallBack callback)
	{
		loadScript(callback);
		return this.inoutDecl;
	}

	@Override
	protected void onLoad(File file, String content)
	{
		super.onLoad(file, content);
		this.inoutDecl = new ScriptPipeletInOutDecl(content);
	}

}
