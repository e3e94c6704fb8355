package com.dralelor.beehive.core.internal.template;

public class TemplatePageConfig
{
	/**
	 * Mime type of this page.
	 */
	private String encodingType = "text/plain";

	/**
	 * Optimized index for encoding type
	 */
	private int idxEncodingType = 0;

	/**
	 * By default error messages are displayed.
	 */
	private boolean showErrorMessage = true;

	private String templateName = null;

	private boolean analyticsInjection = true;

	/// <summary>
	/// Creates a new default instance.
	/// </summary>
	public TemplatePageConfig()
	{
	}

	/// <summary>
	/// Creates a new instance with the specified values.
	/// </summary>
	/// <param name="encodingType">The encoding type of the page.</param>
	/// <param name="showErrorMessage"><c>true</c> show error messages,
	/// <c>false</c> do not show error messages.</param>
	public TemplatePageConfig( String encodingType,
	                           boolean showErrorMessage )
	{
		setEncodingType( encodingType );
		this.showErrorMessage = showErrorMessage;
	}

	/// <summary>
	/// Sets the encoding type of the page.
	/// </summary>
	/// <param name="type">The encoding type of the page.</param>
	public void setEncodingType( String type )
	{
		encodingType = type == null ? "text/plain" : type;
		if ( "text/html".equalsIgnoreCase( encodingType ) )
		{
			idxEncodingType = 0;
		}
		else	if ( "text/xml".equalsIgnoreCase( encodingType ) )
		{
			idxEncodingType = 1;
		}
		else if ( encodingType.toLowerCase().indexOf( "wml" ) != -1 )
		{
			idxEncodingType = 2;
		}
		else if ( "application/json".equalsIgnoreCase( encodingType ) )
		{
			idxEncodingType = 3;
		}
		else // all other is treated as none
		{
			idxEncodingType = -1;
		}
	}

	/// <summary>
	/// Returns the index computed on encoding type.
	/// </summary>
	/// <returns>the EncodingTypeIndex according to registered types</returns>
	public int getEncodingTypeIndex()
	{
		return idxEncodingType;
	}

	/// <summary>
	/// Sets if error messages are shown in the generated template.
	/// </summary>
	/// <param name="showErrorMessage"><c>true</c> show error messages,
	/// <c>false</c> do not show error messages.</param>
	public void setShowErrorMessage( boolean showErrorMessage )
	{
		this.showErrorMessage = showErrorMessage;
	}

	/// <summary>
	/// Returns if error messages are shown in the generated template.
	/// </summary>
	/// <returns><c>true</c> show error messages,
	/// <c>false</c> do not show error messages.</returns>
	public boolean getShowErrorMessage()
	{
		return showErrorMessage;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setTemplateName( String aTemplateName )
	{
		this.templateName = aTemplateName;
	}

	public boolean doAnalyticsInjection()
	{
		return analyticsInjection;
	}

	public void setAnalyticsInjectionOff()
	{
		analyticsInjection = false;
	}
}
