/*
 * Lists every file under a directory recursively, optionally keeping only the file names that
 * match a case-insensitive wildcard, and returns the list as one page of a PageableIterator. The
 * overloads without paging arguments pass page 0 and size 10. createPageable turns the loosely
 * typed page arguments into numbers before the iterator is built.
 */
package com.dralelor.beehive.core.capi.file;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.internal.paging.PageableIteratorImpl;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang3.StringUtils;

public class FileSearcher
{

	private static final int DEFAULT_PAGE_SIZE = 10;
	private static final int DEFAULT_PAGE_NUMBER = 0;
	private static final int MAX_PAGE_SIZE = 1000;

	public PageableIterator getFilesRecursively(File dir)
	{
		return getFilesRecursively(dir, DEFAULT_PAGE_NUMBER, DEFAULT_PAGE_SIZE);
	}

	public PageableIterator getFilesRecursively(File dir, Object pageNumber, Object pageSize)
	{
		Collection fileList = listFiles(dir, FileFilterUtils.trueFileFilter(), FileFilterUtils.trueFileFilter());
		return createPageable(fileList, pageNumber, pageSize);
	}

	public PageableIterator getFilesRecursively(File dir, String filter)
	{
		return getFilesRecursively(dir, filter, DEFAULT_PAGE_NUMBER, DEFAULT_PAGE_SIZE);
	}

	@SuppressWarnings("unchecked")
	public PageableIterator getFilesRecursively(File dir, String filter, Object pageNumber, Object pageSize)
	{
		// An empty or null filter means no filtering; the call goes to the unfiltered overload.
		if (StringUtils.isEmpty(filter))
			return getFilesRecursively(dir, pageNumber, pageSize);

		// The wildcard applies to file names only; the second filter accepts all subdirectories,
		// so the whole tree is walked.
		Collection fileList = listFiles(dir, new WildcardFileFilter(filter, IOCase.INSENSITIVE),
				FileFilterUtils.trueFileFilter());
		return createPageable(fileList, pageNumber, pageSize);
	}

	private Collection listFiles(File dir, IOFileFilter fileFilter, IOFileFilter dirFilter)
	{
		return org.apache.commons.io.FileUtils.listFiles(dir, fileFilter, dirFilter);
	}

	/**
	 * The whole file list is collected before paging, so its size can be passed to the iterator.
	 */
	private PageableIterator createPageable(Collection fileList, Object pageNumber, Object pageSize)
	{
		int pageIndex = DEFAULT_PAGE_NUMBER;
		try
		{
			// Any value that does not parse, including null, falls back to page 0.
			pageIndex = Integer.valueOf(pageNumber.toString());
		}
		catch (Exception ex)
		{
		}

		// An unparsable size yields 25, not DEFAULT_PAGE_SIZE. "All" yields the list size, with a
		// minimum of 25.
		int size = 25;
		if ("All".equals(pageSize.toString()))
		{
			if (fileList.size() > size)
				size = fileList.size();
		}
		else
		{
			try
			{
				size = Integer.valueOf(pageSize.toString());
			}
			catch (Exception ex)
			{
			}
		}
		// The cap also applies to "All": 3000 files give pages of 1000.
		if (size > MAX_PAGE_SIZE)
		{
			size = MAX_PAGE_SIZE;
		}

		PageableIterator pageable = new PageableIteratorImpl(fileList.iterator(), fileList.size(), size);
		pageable.setPage(pageIndex);
		return pageable;
	}
}
