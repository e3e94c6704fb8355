package com.dralelor.beehive.core.internal.pagemarker;

public interface MarkerCallback {
	
	/**
	 * The markup must be inserted after the closing html tag.
	 */
	Marker markerForPage();

	/**
	 * The markup must be inserted after the original text.
	 */
	Marker markerForInclude();
	
	/**
	 * The markup must be inserted before the original text (after the &lt;a tag).
	 */
	Marker markerForLink(
			final String href);

	/**
	 * The markup must be inserted before the original text (after the &lt;form tag)
	 *
	 */
	Marker markerForForm(
			final String action);

	/**
	 * The text must be inserted if no head tag was found at the very beginning.
	 */
	String textForHeadStart();
	
	/**
	 * The text must be inserted at the end of the head tag if no head tag was
	 * found.
	 */
	String textForHeadEnd(
			final int encodingCount,
			final int encodingLevel);
	
	/**
	 * The text for a meta tag.
	 */
	String textForMetaTag();
	
	/**
	 * The text must be inserted at the beginning of a title tag.
	 */
	String textForTitlePrefix();

	/**
	 * This is to mark things like &lt;link= and &lt;script in the header.
	 * @param parent
	 * 		helps to determine the parent tag, especially in nested mode.
	 * @param depth
	 * 		helps to determine the closing part in nested mode.
	 */
	String textForLinkStart(
			final MarkingProcessor.PARENT_TAG parent,
			final int depth);
	/**
	 * The script counterpart of textForLinkStart, taking the same parent and depth arguments.
	 */
	String textForScriptStart(
			final MarkingProcessor.PARENT_TAG parent,
			final int depth);
	
	/**
	 * Called after a script tag was processed.
	 */
	void scriptTagProcessed(
			final String origLinkText);
}
