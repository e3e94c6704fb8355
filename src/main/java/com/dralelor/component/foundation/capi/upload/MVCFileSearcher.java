/*
 * Lists the files under a Directory and all its subdirectories, wraps each one as an MVCFileImpl,
 * and returns them. getFilesRecursively picks the file filter, and listFiles walks the tree and
 * works out each file's directory relative to the root.
 */
package com.dralelor.component.foundation.capi.upload;

import com.dralelor.component.foundation.internal.upload.MVCFileImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.StringUtils;

public class MVCFileSearcher
{

	// TODO: The file searchers needs to be expanded so that it can search for multiple types at the same time
	public Collection<MVCFile> getFilesRecursively(Directory dir, String filter)
	{
		// A null or empty filter matches every file.
		if (StringUtils.isEmpty(filter))
		{
			return this.listFiles(dir, FileFilterUtils.trueFileFilter());
		}

		// Wildcards match regardless of case, so "*.PDF" also matches "report.pdf".
		return this.listFiles(dir, new WildcardFileFilter(filter, IOCase.INSENSITIVE));
	}
	
	private Collection<MVCFile> listFiles(Directory dir, IOFileFilter fileFilter)
	{
		File dirFile = new File(dir.getAbsolutePath());
		// The third filter accepts every subdirectory, so the search goes down all levels.
		Collection<? extends File> files = FileUtils.listFiles(dirFile, fileFilter, FileFilterUtils.trueFileFilter());
		List<MVCFile> mvcFiles = new ArrayList<MVCFile>(files.size());

		for (File file : files)
		{
			// Removing the file name and then the root gives the directory relative to the root:
			// with root "/r", "/r/a/b.txt" becomes "/r/a/" and then "/a/".
			String path = file.getPath().replace(file.getName(), "");
			path = path.replace(dir.getRoot(), "");

			MVCFileImpl mvcfile = new MVCFileImpl(file, dir.getUnitName(), dir.getUnitDir(), dir.getRoot(),
			  dir.checkPath(path));


			mvcFiles.add(mvcfile);
		}
		return mvcFiles;
	}

}
