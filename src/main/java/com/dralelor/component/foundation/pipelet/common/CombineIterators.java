package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.foundation.util.ConcatenationIterator;
import com.dralelor.component.foundation.capi.paging.PagingHelper;
import com.dralelor.component.foundation.internal.util.ConcatenatingIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This pipelet combine two iterators according to the specified combination type.
 * 
 * <p>
 * Input:
 * <ul>
 * <li>Iterator1: iterator containing the first set of entries.</li>
 * <li>Iterator2: iterator containing the second set of entries.</li>
 * </ul>
 * </p>
 * <p>
 * Output:
 * <ul>
 * <li>Iterator: iterator containing the entries of the first and second iterator, using the specified combination type.</li>
 * </ul>
 * </p>
 * 
 * <p>Configuration</p>
 * <table border="1">
 * <tr><td>ProcessMethod</td><td>'Concatenate Iterators', 'Concatenate Iterators and Remove Duplicates', 'Subtract Iterators', 'Subtract Iterators and Remove Duplicates', or 'Concatenate Pageables'. </td></tr>
 * </table>
 * 
 */
public class CombineIterators extends Pipelet {
	/**
	 * Input: FirstIterator
	 */
	public static final String IO_ITERATOR1_NAME = "Iterator1";
	/**
	 * Input: LastIterator
	 */
	public static final String IO_ITERATOR2_NAME = "Iterator2";
	/**
	 * Output: ConcatenatedIterator
	 */
	public static final String IO_ITERATOR_NAME = "Iterator";

	private String cfg_processMethod;
	private final int CONCATENATE = 1;
	private final int CONCATENATE_AND_REMOVE_DUPLICATES = 2;
	private final int SUBTRACT = 3;
	private final int SUBTRACT_AND_REMOVE_DUPLICATES = 4;
	private final int CONCATENATE_PAGEABLES = 5;

	private int combiningType;

	/**
	 * Maps the configured text to a combining type once, so execute only switches on an int. The
	 * names must match exactly, including case, and anything else fails initialisation.
	 */
	@SuppressWarnings("unchecked")
	public void init() throws PipelineInitializationException, SystemException {
		cfg_processMethod = (String) getConfiguration().get("ProcessMethod");

		if (cfg_processMethod == null || cfg_processMethod.trim().length() == 0) {
			throw new PipelineInitializationException("Mandatory attribute 'ProcessMethod' was not found in pipelet configuration.");
		}

		if (cfg_processMethod.equals("Concatenate Iterators")) {
			combiningType = CONCATENATE;
		}
		else if (cfg_processMethod.equals("Concatenate Iterators and Remove Duplicates")) {
			combiningType = CONCATENATE_AND_REMOVE_DUPLICATES;
		}
		else if (cfg_processMethod.equals("Subtract Iterators")) {
			combiningType = SUBTRACT;
		}
		else if (cfg_processMethod.equals("Subtract Iterators and Remove Duplicates")) {
			combiningType = SUBTRACT_AND_REMOVE_DUPLICATES;
		}
		else if (cfg_processMethod.equals("Concatenate Pageables")) {
			combiningType = CONCATENATE_PAGEABLES;
		}
		else {
			throw new PipelineInitializationException("Usupported value for attribute 'ProcessMethod' was found in pipelet configuration.");
		}
	}

	@SuppressWarnings("unchecked")
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
		Iterator iterator1 = (Iterator) dict.get(IO_ITERATOR1_NAME);

		if (iterator1 == null) {
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_ITERATOR1_NAME + "' not available in pipeline dictionary.");
		}

		Iterator iterator2 = (Iterator) dict.get(IO_ITERATOR2_NAME);

		if (iterator2 == null) {
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_ITERATOR2_NAME + "' not available in pipeline dictionary.");
		}

		Iterator result = null;

		// Every path either assigns result or throws, because init only allows these five values.
		switch (combiningType) {
			case CONCATENATE:
				// The flag passed to ConcatenatingIterator is the only difference between the two
				// concatenate modes.
				result = new ConcatenatingIterator(iterator1, iterator2, false);
				break;

			case CONCATENATE_AND_REMOVE_DUPLICATES:
				result = new ConcatenatingIterator(iterator1, iterator2, true);
				break;

			case SUBTRACT:
				result = subtract(iterator1, iterator2);
				break;

			case SUBTRACT_AND_REMOVE_DUPLICATES:
				result = subtractNoDuplicates(iterator1, iterator2);
				break;

			case CONCATENATE_PAGEABLES:
				// Both inputs must be pageable. A plain iterator here fails the call and is never
				// silently concatenated.
				if (iterator1 instanceof PageableIterator && iterator2 instanceof PageableIterator) {
					PageableIterator pIter1 = (PageableIterator) iterator1;
					PageableIterator pIter2 = (PageableIterator) iterator2;

					ConcatenationIterator conIter = new ConcatenationIterator();
					conIter.addIterator(pIter1.toSequence());
					conIter.addIterator(pIter2.toSequence());

					// The element count is the sum of both counts, and the page size is taken from
					// the first pageable only. For example, 30 and 12 elements with a page size of
					// 10 give 42 elements in pages of 10.
					result = PagingHelper.createPageable(conIter, pIter1.getElementCount() + pIter2.getElementCount(), pIter1.getPageSize());
				}
				else {
					throw new PipeletExecutionException("Process method 'Concatenate Pageables' requires PageableIterator as " + IO_ITERATOR1_NAME + ", " + IO_ITERATOR2_NAME + ".");
				}

				break;
		}

		// store result in pipeline dictionary
		dict.put(IO_ITERATOR_NAME, result);

		// There is only one exit, number 1.
		return PIPELET_NEXT;
	}
	
	/**
	 * Removes one matching element per entry of toRemove, using equals, so duplicates survive in
	 * part. For example, source [a, a, b] minus [a] gives [a, b]. Both iterators are drained
	 * completely, and an unmatched entry is ignored.
	 */
	public static Iterator subtract(Iterator source, Iterator toRemove) {
		List<Object> result = new ArrayList();
		
		// copy source into result list
		while (source.hasNext()) {
			result.add(source.next());
		}
		
		// iterate over objects from toRemove list and remove objects from resultList
		while (toRemove.hasNext()) {
			result.remove(toRemove.next());
		}
		
		return result.iterator();
	}
	
	/**
	 * Like subtract, but the source is first reduced to its first occurrences, keeping their
	 * order. A single match in toRemove then removes the element entirely. For example, [a, a, b]
	 * minus [a] gives [b].
	 */
	public static Iterator subtractNoDuplicates(Iterator source, Iterator toRemove) {
		List<Object> result = new ArrayList();
		
		// copy source into result list
		while (source.hasNext()) {
			Object item = source.next();
			// The contains check makes the copy quadratic in the size of the source.
			if (!result.contains(item)) {
				result.add(item);
			}
		}
		
		// iterate over objects from toRemove list and remove objects from resultList
		while (toRemove.hasNext()) {
			result.remove(toRemove.next());
		}
		
		return result.iterator();
	}

}
