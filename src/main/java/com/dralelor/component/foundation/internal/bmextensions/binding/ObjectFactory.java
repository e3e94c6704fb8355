package com.dralelor.component.foundation.internal.bmextensions.binding;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the objects of the Business Manager extension binding, for descriptors built in code
 * (the old style descriptor parser) and for the binding runtime.
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Create an instance of {@link Extensions}.
     *
     */
    public Extensions createExtensions()
    {
        return new Extensions();
    }

    /**
     * Create an instance of {@link JAXDialogAction}.
     *
     */
    public JAXDialogAction createJAXDialogAction()
    {
        return new JAXDialogAction();
    }

    /**
     * Create an instance of {@link JAXExecPipeline}.
     *
     */
    public JAXExecPipeline createJAXExecPipeline()
    {
        return new JAXExecPipeline();
    }

    /**
     * Create an instance of {@link JAXFormExtension}.
     *
     */
    public JAXFormExtension createJAXFormExtension()
    {
        return new JAXFormExtension();
    }

    /**
     * Create an instance of {@link JAXLocalizedString}.
     *
     */
    public JAXLocalizedString createJAXLocalizedString()
    {
        return new JAXLocalizedString();
    }

    /**
     * Create an instance of {@link JAXMenuAction}.
     *
     */
    public JAXMenuAction createJAXMenuAction()
    {
        return new JAXMenuAction();
    }

    /**
     * Create an instance of {@link JAXMenuActions}.
     *
     */
    public JAXMenuActions createJAXMenuActions()
    {
        return new JAXMenuActions();
    }

    /**
     * Create an instance of {@link JAXMenuItem}.
     *
     */
    public JAXMenuItem createJAXMenuItem()
    {
        return new JAXMenuItem();
    }

    /**
     * Create an instance of {@link JAXParameter}.
     *
     */
    public JAXParameter createJAXParameter()
    {
        return new JAXParameter();
    }

    /**
     * Create an instance of {@link JAXParameters}.
     *
     */
    public JAXParameters createJAXParameters()
    {
        return new JAXParameters();
    }

    /**
     * Create an instance of {@link JAXPipelines}.
     *
     */
    public JAXPipelines createJAXPipelines()
    {
        return new JAXPipelines();
    }

    /**
     * Create an instance of {@link JAXValueInput}.
     *
     */
    public JAXValueInput createJAXValueInput()
    {
        return new JAXValueInput();
    }
}
