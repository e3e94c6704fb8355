package com.dralelor.beehive.core.capi.redirect;

/**
 * @orm.interface
 * 
 */
public interface RedirectUrlBase {
	/**
	 * Destination and source type codes; their values overlap with the redirect type codes below,
	 * so each int must be read against the property it belongs to.
	 */
	public static final int CATEGORY = 0;
	public static final int PRODUCT = 1;
	public static final int CONTENT = 2;

	/**
	 * Redirect type codes returned by getRedirectType.
	 */
	public static final int URI = 0;
	public static final int SOURCE_OBJECT = 1;

	/**
	 * Status codes are held as the literal HTTP values, so getStatusCode can be sent as the
	 * response status directly.
	 */
	public static final int STATUS_CODE_301 = 301;
	public static final int STATUS_CODE_302 = 302;

	public static final int STATUS_CODE_307 = 307;

	/**
	 * @return The redirect type. One of {@link #URI} or {@link #SOURCE_OBJECT}.
	 * @orm.property name="C_REDIRECT_TYPE"
	 * 
	 */
	public int getRedirectType();

	/**
	 * Expected to be URI or SOURCE_OBJECT.
	 */
	public void setRedirectType(int redirectType);

	/**
	 * @return The unique ID of the destination object.
	 * @orm.property name="C_DESTINATION_ID" size="255"
	 * 
	 */
	public String getDestinationId();

	public void setDestinationId(String destinationId);

	/**
	 * @return The type of the destination object.
	 * @orm.property name="C_DESTINATION_TYPE"
	 * 
	 */
	public int getDestinationType();

	/**
	 * Expected to be CATEGORY, PRODUCT or CONTENT.
	 */
	public void setDestinationType(int destinationType);
	
	
	/**
	 * @return The destination URL.
	 * @orm.property name="C_DESTINATION_URL" size="3072"
	 * 
	 */
	public String getDestinationUrl();

	/**
	 * Column size is 3072 characters, per the property tag on the getter.
	 */
	public void setDestinationUrl(String destinationUrl);

	/**
	 * @return The status code that is returned on redirect.
	 * @orm.property name="C_STATUS_CODE" default="301"
	 * 
	 */
	public int getStatusCode();

	public void setStatusCode(int statusCode);

	/**
	 * @return The unique ID of the source object.
	 * @orm.property name="C_SOURCE_ID" size="255"
	 * 
	 */
	public String getSourceId();

	public void setSourceId(String sourceId);

	/**
	 * @return The type of the source object.
	 * @orm.property name="C_SOURCE_TYPE"
	 * 
	 */
	public int getSourceType();

	/**
	 * Uses the same codes as the destination type.
	 */
	public void setSourceType(int sourceType);

	/**
	 * @return The URI.
	 * @orm.property name="C_URI" size="255"
	 * 
	 */
	public String getUri();

	/**
	 * Column size is 255 characters, per the property tag on the getter.
	 */
	public void setUri(String uri);

	/**
	 * @return The enabled status.
	 * @orm.property name="C_ENABLED" default="true"
	 * 
	 */
	public boolean isEnabled();

	public void setEnabled(boolean enabled);

	/**
	 * @return The unique ID of the product category
	 * @orm.property name="C_PRODUCT_CATEGORY_ID" size="255"
	 * 
	 */
	public String getProductCategoryId();

	public void setProductCategoryId(String productCategoryId);

	/**
	 * @orm.property name="C_PRIORITY" default="10"
	 * @return The priority.
	 */
	public int getPriority();

	/**
	 * Column default is 10, per the property tag on the getter.
	 */
	public void setPriority(int priority);

	/**
	 * @orm.property name="C_ADDITIONAL_PARAMS" size="3072"
	 * @return The additional URL parameters.
	 */
	public String getAdditionalParams();

	/**
	 * Stored raw; RedirectURLUtils encodes and normalizes it only when the redirect URL is built.
	 */
	public void setAdditionalParams(String pAdditionalParams);
}
