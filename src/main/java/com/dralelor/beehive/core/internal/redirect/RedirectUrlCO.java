/*
 * Makes a detached copy of any RedirectUrlBase so that redirect data can move between servers as
 * plain fields. The constructor reads each property through the source's getters and stores it
 * through this class's own setters, and every accessor below only reads or writes one field.
 * Redirects of the URI type carry their URI, while all other types carry the source ID and source
 * type instead.
 */
package com.dralelor.beehive.core.internal.redirect;

import com.dralelor.beehive.core.capi.redirect.RedirectUrlBase;

/**
 * This class is a plain simple Java object (POJO) for redirect URLs designed to move redirect URLs across server boundary.
 */
public class RedirectUrlCO implements RedirectUrlBase {

    /**
     * Creates an instance based on the given URL.
     * @param url the redirect URL
     */
    public RedirectUrlCO(RedirectUrlBase url) {
        // The redirect type is set first because the branch below reads it back through
        // getRedirectType() to choose which fields to copy.
        setRedirectType(url.getRedirectType());
        setDestinationId(url.getDestinationId());
        setDestinationType(url.getDestinationType());
        setDestinationUrl(url.getDestinationUrl());
        // This overwrites the 301 default, so a copy always keeps the source's status code.
        setStatusCode(url.getStatusCode());
        
        // URI is not declared here, so it comes through the implemented interface. For a URI
        // redirect, the source ID and type stay null and 0, and for any other type mUri stays
        // null.
        if (getRedirectType() == URI) {
            setUri(url.getUri());
        } else {
            setSourceId(url.getSourceId());
            setSourceType(url.getSourceType());
        }
        setEnabled(url.isEnabled());
        setPriority(url.getPriority());
        // These two strings are copied as they are, with no check or parsing.
        setProductCategoryId(url.getProductCategoryId());
        setAdditionalParams(url.getAdditionalParams());
    }
    
    private int mRedirectType;
    
    @Override
    public int getRedirectType(){
        return mRedirectType;
    }
    
    @Override
    public void setRedirectType(int pRedirectType){
        mRedirectType = pRedirectType;
    }
    

    private String mDestinationId;

    @Override
    public String getDestinationId() {
        return mDestinationId;
    }

    @Override
    public void setDestinationId(String aValue) {
        mDestinationId = aValue;
    }
    
    private int mDestinationType;

    @Override
    public int getDestinationType() {
        return mDestinationType;
    }

    @Override
    public void setDestinationType(int aValue) {
        mDestinationType = aValue;
    }
    
    private String mDestinationUrl;

    @Override
    public String getDestinationUrl() {
        return mDestinationUrl;
    }

    @Override
    public void setDestinationUrl(String pUrl) {
        mDestinationUrl = pUrl;
    }
    
    /**
     * The only constructor always replaces this value, so 301 holds only if a subclass or future
     * constructor skips setStatusCode.
     */
    private int mStatusCode = 301;

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void setStatusCode(int pStatusCode) {
        mStatusCode = pStatusCode;
    }

    
    
    
    
    /**
     * The object ID of the source object of this redirect URL.
     */
    private String mSourceId;

    @Override
    public String getSourceId() {
        return mSourceId;
    }

    @Override
    public void setSourceId(String aValue) {
        mSourceId = aValue;
    }
    
    
    /**
     * The type of the source object of this redirect URL.
     */
    private int mSourceType;

    @Override
    public int getSourceType() {
        return mSourceType;
    }

    @Override
    public void setSourceType(int aValue) {
        mSourceType = aValue;
    }
    
    
    
    
    private String mUri;

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    public void setUri(String aValue) {
        mUri = aValue;
    }
    
    
    
    private boolean mEnabled;

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void setEnabled(boolean aValue) {
        mEnabled = aValue;
    }
    
    
    /**
     * The value is stored as it is. RedirectUrlPO reports a missing priority as -1, so a copy of
     * one without a priority holds -1.
     */
    private int mPriority;

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public void setPriority(int pPriority) {
        mPriority = pPriority;
    }
    
    private String mProductCategoryId;

    @Override
    public String getProductCategoryId() {
        return mProductCategoryId;
    }

    @Override
    public void setProductCategoryId(String aValue) {
        mProductCategoryId = aValue;
    }

    /**
     * This is free text, and any structure inside it is left to the caller.
     */
    private String mAdditionalParams;

    @Override
    public String getAdditionalParams() {
        return mAdditionalParams;
    }

    @Override
    public void setAdditionalParams(String pAdditionalParams) {
        mAdditionalParams = pAdditionalParams;
    }

}
