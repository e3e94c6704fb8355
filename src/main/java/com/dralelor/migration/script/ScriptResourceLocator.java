/*
 * Defines where migration scripts and the data files they reference are found: list() reports the
 * available versions, locate(version) gives a version's script, and locate(String) resolves a data
 * file. Two factories give a directory-based locator or one bound to a single resource.
 */
package com.dralelor.migration.script;

import com.dralelor.beehive.core.capi.file.FileDirectoryPaths;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;

import java.io.File;
import java.io.IOException;

import org.springframework.core.io.Resource;

public abstract class ScriptResourceLocator {
	public abstract ExtendedVersionInformation[] list();
	public abstract Resource locate(ExtendedVersionInformation ver);
	public abstract Resource locate(String resource);
	
	public static ScriptResourceLocator asScriptResourceLocator() {
		// The base directory comes from the MIGRATION_BASE_DIR system setting, and data files live
		// in "data-scripts" relative to it.
		return new SimpleScriptResourceLocator(FileDirectoryPaths.getDirectoryFromSystemAsFile("MIGRATION_BASE_DIR"), new File("data-scripts"));
	}
	
	public static ScriptResourceLocator forResource(final Resource file) {
		return new ScriptResourceLocator() {
			@Override
			public ExtendedVersionInformation[] list() {
				// The version is parsed from the file name; an unparsable name means no versions
				// are listed.
				ExtendedVersionInformation v = ExtendedVersionInformation.parse(file.getFilename());
				if (null == v) {
					return new ExtendedVersionInformation[0];
				} else {
					return new ExtendedVersionInformation[] {v};
				}
			}
			
			@Override
			public Resource locate(ExtendedVersionInformation ver) {
				// Every version maps to the same single resource.
				return file;
			}

			@Override
			public Resource locate(String resource) {
				try {
					// Data files are resolved relative to the script resource.
					return file.createRelative(resource);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}
}
