/*
 * Mutable holder of the details written into a page marker: a type label, pipeline and template
 * titles and URLs, a page cache expiry text and a processing time. The HTML markers treat a null
 * URL or a null expiry as absent.
 */
package com.dralelor.beehive.core.internal.pagemarker;

public class Marker {
	
	/**
	 * Type labels that can be set on a marker; HTMLBodyPageMarker writes the type into its
	 * microformat object.
	 */
	public static final String TYPE_LINK = "link"; //$NON-NLS-1$
	public static final String TYPE_FORM = "form"; //$NON-NLS-1$
	public static final String TYPE_PAGE = "page"; //$NON-NLS-1$
	public static final String TYPE_RINCLUDE = "rinclude"; //$NON-NLS-1$
	
	private String type;
	private String pipelineTitle;
	private String pipelineURL;
	private String templateTitle;
	private String templateURL;
	private String pagecacheExpires;
	/**
	 * Defaults to zero. HTMLBodyPageMarker writes the time whenever it is zero or more, so a
	 * negative value is needed to leave it out.
	 */
	private long processingTime;

	public String getPipelineTitle() {
		return pipelineTitle;
	}

	public void setPipelineTitle(
			final String pipelineTitle) {
		
		this.pipelineTitle = pipelineTitle;
	}

	public String getPipelineURL() {
		return pipelineURL;
	}

	public void setPipelineURL(
			final String pipelineURL) {
		
		this.pipelineURL = pipelineURL;
	}

	public String getTemplateTitle() {
		return templateTitle;
	}

	public void setTemplateTitle(
			final String templateTitle) {
		
		this.templateTitle = templateTitle;
	}

	public String getTemplateURL() {
		return templateURL;
	}

	public void setTemplateURL(
			final String templateURL) {
		
		this.templateURL = templateURL;
	}

	public String getType() {
		return type;
	}

	public void setType(
			final String type) {
		
		this.type = type;
	}

	public String getPagecacheExpires() {
		return pagecacheExpires;
	}

	public void setPagecacheExpires(
			final String pagecacheExpires) {
		
		this.pagecacheExpires = pagecacheExpires;
	}

	public long getProcessingTime() {
		return processingTime;
	}

	public void setProcessingTime(
			final long processingTime) {
		
		this.processingTime = processingTime;
	}
}
