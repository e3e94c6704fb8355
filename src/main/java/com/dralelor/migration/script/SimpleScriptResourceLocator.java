/*
 * File-system locator in which the script path is either one script file or a directory of
 * version-named XML files. Data files are resolved under dataDir, which the constructor derives
 * from the script path.
 */
package com.dralelor.migration.script;

import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class SimpleScriptResourceLocator extends ScriptResourceLocator {
	private final File script;
	private final File dataDir;

	SimpleScriptResourceLocator(File script) {
		this(script, null);
	}

	SimpleScriptResourceLocator(File script, File dataDir) {
		this.script = script;
		if (null == dataDir) {
			// With no data directory given, data files sit beside a script file or inside the
			// script directory.
			this.dataDir = script.isFile() ? script.getParentFile() : script;
		}
		else {
			if (dataDir.isAbsolute()) {
				this.dataDir = dataDir;
			}
			else {
				// A relative data directory is anchored at the script's folder; for example,
				// script /base/v.xml with data-scripts gives /base/data-scripts.
				this.dataDir = script.isFile() ? new File(script.getParentFile(), dataDir.getPath()) : new File(script, dataDir.getPath());
			}
		}
	}

	@Override
	public Resource locate(ExtendedVersionInformation ver) {
		// A single script file is returned for any requested version.
		if (script.isFile())
		{
			return new FileSystemResource(script);
		}
		// In a directory, the file name is the version's year-release value plus ".xml".
		return new FileSystemResource(new File(script, ver.getYearRelease()+".xml"));
	}

	@Override
	public Resource locate(String resource) {
		return new FileSystemResource(new File(dataDir, resource));
	}

	@Override
	public ExtendedVersionInformation[] list() {
		ArrayList<ExtendedVersionInformation> ret = new ArrayList<ExtendedVersionInformation>();
		// Any path that is not a directory, including a missing one, is parsed by its whole name.
		if (!script.isDirectory())
		{
			ExtendedVersionInformation v = ExtendedVersionInformation.parse(script.getName());
			if (null != v) {
				ret.add(v);
			}
		}
		else
		{
			String[] scripts = script.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.toLowerCase().endsWith(".xml")) {
						return true;
					}
					return false;
				}
			});
			for (String s : scripts) {
				// The name is lowercased, loses ".xml" and gains ".0.0" before parsing; for
				// example, "R5.XML" becomes "r5.0.0". Names that do not parse are skipped.
				s = StringUtils.removeEnd(s.toLowerCase(), ".xml") + ".0.0";
				ExtendedVersionInformation v = ExtendedVersionInformation.parse(s);
				if (null != v) {
					ret.add(v);
				}
			}
		}
		return ret.toArray(new ExtendedVersionInformation[ret.size()]);
	}
	
}
