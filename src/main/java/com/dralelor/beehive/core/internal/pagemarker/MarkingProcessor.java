package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.htmlparser.Node;
import org.htmlparser.Tag;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.lexer.Page;
import org.htmlparser.util.ParserException;

/**
 * <p>The MarkingProcessor provides access to the parsing and marker information collection
 * to the marker.</p> 
 */
public class MarkingProcessor
{
	/**
	 * Enumeration type for describing the parent tag.
	 */
	public static enum PARENT_TAG
	{
		HEAD,
		BODY,
		OTHER;
	}
	
	/**
	 * Set once here. When false, the anchor, form, outer-element and body handlers return null
	 * even if the callback supplies a marker.
	 */
	private final boolean storefrontToolkitEnabled;
	
	/**
	 * @param storefrontToolkitEnabled whether markers for the storefront toolkit are written
	 */
	public MarkingProcessor( boolean storefrontToolkitEnabled){
		this.storefrontToolkitEnabled = storefrontToolkitEnabled;
	}
		
	/**
	 * @param docIn Input Page object that needs to be processed
	 * @param callback Callback used for collecting data during file processing
	 * @param encodeBuffer buffer in which the output will be written
	 * @param javaEnc encoding to be used for encoding the output
	 */
	public void processHTML(Page docIn, MarkerCallback callback, ByteArrayOutputStream encodeBuffer, String javaEnc) {
		OutputStreamWriter writer = null;
		Lexer lexer = new Lexer(docIn);

		try {
			writer = new OutputStreamWriter(encodeBuffer, javaEnc);
			Node node;
			boolean firstTag = true;
			PARENT_TAG parentTag = PARENT_TAG.OTHER;
			int scriptTagsInParsedHead = 0;
			int scriptTagsInParsedBody = 0;
			int metaTagCount = 0;
			
			while ((node = lexer.nextNode()) != null) {
				String preContent = null;
				String postContent = null;
				
				
				if (node instanceof Tag) 
				{
					Tag tag = (Tag) node;
					
					String tagName = tag.getTagName();

					if ("!DOCTYPE".equals(tagName)) 
					{
						// Resetting the buffer drops everything already encoded, so the output
						// starts at the doctype and any text before it is lost.
						writer.flush();
						encodeBuffer.reset();
					}
					
					// End tags and self-closing tags with a single attribute entry never get
					// markers. Of these, only the end tags of HEAD and BODY update the parent and
					// counter state.
					if(tag.isEndTag() || (tag.isEmptyXmlTag() && tag.getAttributesEx().size() == 1))
					{
						if (tag.isEndTag())
						{
							if ("HEAD".equals(tagName))
							{
								// The counts are passed before they are reset, so the callback
								// sees the totals for this head. A later head then starts again
								// from zero.
								preContent = processHeadEnd(callback, scriptTagsInParsedHead, metaTagCount);
								parentTag = PARENT_TAG.OTHER;
								scriptTagsInParsedHead = 0;
								metaTagCount = 0;
							}
							else if ("BODY".equals(tagName))
							{
								parentTag = PARENT_TAG.OTHER;
								scriptTagsInParsedBody = 0;
							}
						}
					}
					else 
					{
						if ("A".equals(tagName))
						{
							postContent = processAnchor(callback, tag);
						}
						else if ("FORM".equals(tagName) )
						{
							postContent = processForm(callback, tag);
						}
						else if ("TITLE".equals(tagName))
						{
							postContent = processTitle(callback);
						}
						else if ("BODY".equals(tagName))
						{
							postContent = processBody(callback);
							parentTag = PARENT_TAG.BODY;
						}				
						else if ("SCRIPT".equals(tagName))
						{
							if (parentTag == PARENT_TAG.HEAD)
							{
								// The index is the number of scripts already seen in this parent.
								// The first script in the head gets 0, the second gets 1.
								preContent = processScriptStart(callback, parentTag, scriptTagsInParsedHead);
								scriptTagsInParsedHead++;
							}
							else if(parentTag == PARENT_TAG.BODY)
							{
								preContent = processScriptStart(callback, parentTag, scriptTagsInParsedBody);
								scriptTagsInParsedBody++;
							}
							else
							{
								// Scripts outside head and body always get index 0 and are not
								// counted.
								preContent = processScriptStart(callback, parentTag, 0);
							}
							// processScript consumes the script body, including the end script
							// tag, from the lexer. The loop's next node is therefore whatever
							// follows the script, and the body text is written as postContent
							// after the start tag.
							postContent = processScript(callback, node, lexer);
						}
						else if ("LINK".equals(tagName))
						{							
							// Only LINK tags inside HEAD are counted. A link elsewhere receives
							// the current head count without increasing it.
							preContent = processLinkStart(callback, parentTag, metaTagCount);
							if(parentTag == PARENT_TAG.HEAD)
							{
								metaTagCount++;
							}
						}
						else if (firstTag && ("DIV".equals(tagName) || "SPAN".equals(tagName) || "TABLE".equals(tagName)))
						{
							preContent = processOuterDiv(callback);
						}
						else if ("HEAD".equals(tagName))
						{
							postContent = processHeadStart(callback);
							parentTag = PARENT_TAG.HEAD;
						}
						
					}	
					// Only tags clear this flag, so text or comment nodes before the first tag do
					// not stop the outer marker.
					firstTag = false;
				}
				
				if (preContent != null) 
				{
					writer.write(preContent);
				}

				// Every node's raw source is copied unchanged between its pre and post text. The
				// output is the input with markers inserted around it.
				writer.write(docIn.getText(node.getStartPosition(), node.getEndPosition()));

				if (postContent != null) 
				{
					writer.write(postContent);
				}
			}

		} catch (ParserException exc) {
			// Parsing and writing errors are only printed. Processing stops, and the buffer keeps
			// what was written so far once the finally block flushes it.
			System.err.println(exc);
		} catch (UnsupportedEncodingException usx) {
			System.err.println(usx);
		} catch (IOException ioex) {
			System.err.println(ioex);
		} finally {
			if (writer != null) {
				try {
					// The flush pushes characters still held in the writer into encodeBuffer.
					// Without it the tail of the page would be missing.
					writer.flush();
					writer.close();
				} catch (IOException ioex) {
					// ignore
				}
			}
		}
	}
	
	/**
	 * Consumes the script content up to and including the end script tag.
	 * 
	 * @param callback callback notified about the script source
	 * @param startTag the script start tag
	 * @param lexer lexer positioned after the script start tag
	 * @return the raw text following the start tag up to the end script tag
	 * @throws ParserException
	 */
	private String processScript(MarkerCallback callback, Node startTag, Lexer lexer) throws ParserException {

		if (startTag instanceof Tag) {
			Tag tag = (Tag) startTag;
			callback.scriptTagProcessed(tag.getAttribute("src"));
		}

		// The script body starts right after the start tag.
		int startPos = startTag.getEndPosition();
		Node node = null;
		/*
		 * consume all nodes from the lexer until we reach the end script tag
		 */
		while ((node = lexer.nextNode()) != null) {
			if (!(node instanceof Tag))
				continue;

			Tag tag = (Tag) node;

			if (tag.getTagName().equals("SCRIPT") && tag.isEndTag()) {
				break;
			}
		}

		// an unterminated script runs to the end of the document
		int endPos = node != null ? node.getEndPosition() : lexer.getPosition();

		StringBuffer sb = new StringBuffer();
		// The returned text runs up to and including the end script tag, because endPos is that
		// tag's end position.
		lexer.getPage().getText(sb, startPos, endPos);
		return sb.toString();
	}
	
	
	/**
	 * @param callback callback providing the title prefix
	 * @return returns the title prepend string
	 * @throws ParserException
	 */
	public String processTitle(MarkerCallback callback) throws ParserException {
		String titlePrefix = callback.textForTitlePrefix();
		if (titlePrefix != null) {
			return titlePrefix;
		}
		return null;
	}
	
	public String processHeadStart(MarkerCallback callback)
	{
		return callback.textForHeadStart();
	}
	
	/**
	 * @param callback callback providing the text inserted before the end head tag
	 * @param scriptTagCount number of script tags in the head
	 * @param metadataTagCount number of link tags in the head
	 * @return the text to insert before the end head tag
	 */
	public String processHeadEnd(MarkerCallback callback,int scriptTagCount, int metadataTagCount) {
		// The meta tag text comes first, followed by the head end text. Both go before the end
		// head tag.
		return callback.textForMetaTag() + callback.textForHeadEnd(scriptTagCount,metadataTagCount);
	}
	
	/**
	 * @param callback callback providing the text inserted before the link tag
	 * @param parent the parent tag of the link tag
	 * @param linkTagCount number of link tags processed so far in the head
	 * @return the text to insert before the link tag
	 * @throws IOException
	 */
	public String processLinkStart(MarkerCallback callback, PARENT_TAG parent, int linkTagCount) throws IOException
	{
		return callback.textForLinkStart(parent,linkTagCount);
	}
	
	public String processScriptStart(MarkerCallback callback,PARENT_TAG parent, int scriptTagCount) throws IOException
	{
		return callback.textForScriptStart(parent,scriptTagCount);
	}
	
	/**
	 * <p>Process the anchor tag and add all necessary markers for the marker content that needs to be added for the anchor tag.</p> 
	 * 
	 * @param anchorTag
	 * @throws IOException
	 */
	public String processAnchor(MarkerCallback callback, Tag anchorTag) throws IOException {
		// Anchors without an href get no marker.
		String href = anchorTag.getAttribute("href");
		if (href != null){
			Marker staticMarker = callback.markerForLink(href);
			if (staticMarker != null && storefrontToolkitEnabled) {
				StringWriter result = new StringWriter(250);
				
				// The manager is looked up on every marked anchor.
				PageMarkerMgr pageMarkerMgr = (PageMarkerMgr) NamingMgr.getInstance().lookupManager("PageMarkerMgr");				
				MarkerPageMarkerEvent markerEvent = new MarkerPageMarkerEvent(ISMLPageMarkerContext.Type.LINK, staticMarker);
				pageMarkerMgr.mark(markerEvent, result);
				
				return result.toString();
			}
		}
		return null;
	}

	/**
	 * <p>Process the form tag and add all necessary markers for the marker content that needs to be added for the form.</p> 
	 * 
	 * @param form
	 * @throws IOException
	 */
	public String processForm(MarkerCallback callback, Tag form) throws IOException {
		// Forms are marked from their action attribute with the same link lookup that anchors use,
		// but the event type is FORM.
		String href = form.getAttribute("action");
		if (href != null){
			Marker staticMarker = callback.markerForLink(href);
			if (staticMarker != null && storefrontToolkitEnabled) {
				StringWriter result = new StringWriter(250);
				
				PageMarkerMgr pageMarkerMgr = (PageMarkerMgr) NamingMgr.getInstance().lookupManager("PageMarkerMgr");				
				MarkerPageMarkerEvent markerEvent = new MarkerPageMarkerEvent(ISMLPageMarkerContext.Type.FORM, staticMarker);
				pageMarkerMgr.mark(markerEvent, result);
				
				return result.toString();
			}
		}
		return null;
	}

	/**
	 * @param callback callback providing the include marker
	 * @return the marker text for the outermost element, or null
	 * @throws ParserException
	 * @throws IOException
	 */
	public String processOuterDiv(MarkerCallback callback) throws ParserException, IOException 
	{
		// This is called only for the first tag of the document, so at most one include marker is
		// written per page.
		Marker staticMarker = callback.markerForInclude();
		if (staticMarker != null && storefrontToolkitEnabled) 
		{
			StringWriter result = new StringWriter(250);
			
			PageMarkerMgr pageMarkerMgr = (PageMarkerMgr) NamingMgr.getInstance().lookupManager("PageMarkerMgr");				
			MarkerPageMarkerEvent markerEvent = new MarkerPageMarkerEvent(ISMLPageMarkerContext.Type.REMOTE_INCLUDE, staticMarker);
			pageMarkerMgr.mark(markerEvent, result);
			
			return result.toString();
		}

		return null;
	}
	
	/**
	 * @param callback callback providing the page marker
	 * @return the marker text for the body, or null
	 * @throws ParserException
	 * @throws IOException
	 */
	public String processBody(MarkerCallback callback) throws ParserException, IOException 
	{
		// The page marker goes after the body start tag, so it comes before all body content.
		Marker staticMarker = callback.markerForPage();
		if (staticMarker != null && storefrontToolkitEnabled) 
		{
			StringWriter result = new StringWriter(250);
			PageMarkerMgr pageMarkerMgr = (PageMarkerMgr) NamingMgr.getInstance().lookupManager("PageMarkerMgr");				
			MarkerPageMarkerEvent markerEvent = new MarkerPageMarkerEvent(ISMLPageMarkerContext.Type.PAGE, staticMarker);
			pageMarkerMgr.mark(markerEvent, result);
			return result.toString();
		}
		return null;
	}
	
}
