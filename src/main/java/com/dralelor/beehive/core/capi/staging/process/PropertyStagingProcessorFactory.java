package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.staging.StagingConstants;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class PropertyStagingProcessorFactory represents a classic lookup over the local properties that resolves the right class names for a
 * property string.
 */
public class PropertyStagingProcessorFactory implements StagingProcessorFactory
{
    /** The Constant PREFIX. */
    private static final String PREFIX = "staging.processor.";

    /**
     * Reads staging.processor.<name>.className and optional decorators numbered .decorator.0,
     * .decorator.1 and so on.
     */
    @Override
    public BasicStagingProcessor createStagingProcessor(String name)
        throws InitializationException
    {
        PropertyMgr propertyMgr = PropertyMgr.getInstance();
        // lookup the staging processor class for the given name
        String clazzName = propertyMgr.getProperty(PREFIX + name + ".className");
        if (clazzName == null)
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2124", name);
            // An unconfigured name is logged and gives null, not an exception.
            return null;
        }

        List<String> decoratorClassNames = new ArrayList<String>();
        int i = 0;
        while (true)
        {
            // Reading stops at the first missing index, so a gap in numbering hides all decorators
            // after it.
            String currentDecoratorClassName = propertyMgr.getProperty(PREFIX + name + ".decorator." + i++);
            if (currentDecoratorClassName == null) break;
            decoratorClassNames.add(currentDecoratorClassName);
        }

        BasicStagingProcessor processor = instantiateStagingProcessor(clazzName);

        // Each decorator wraps the result of the previous one, so the last configured is the
        // outermost.
        processor = addStagingProcessorDecorators(processor, decoratorClassNames);
        // set the name
        processor.setName(name);

        return processor;
    }

    /**
     * Adds a decorator structure around the staging processor.
     * 
     * @param processor the processor
     * @param decorators the decorators
     * @return the basic staging processor
     * @throws InitializationException the initialization exception
     */
    private BasicStagingProcessor addStagingProcessorDecorators(BasicStagingProcessor processor, List<String> decorators)
        throws InitializationException
    {
        try
        {
            // iterate over the list and decorate the processor
            for (String clazzName : decorators)
            {
                Class<?> clazz = Class.forName(clazzName);
                // A decorator must have a public constructor taking BasicStagingProcessor and must
                // be a StagingProcessorDecorator.
                Constructor<?> constructor = clazz.getConstructor(BasicStagingProcessor.class);
                processor = (StagingProcessorDecorator) constructor.newInstance(processor);
            }
            return processor;
        }
        catch (Exception ex)
        {
            // Any load, constructor or cast failure aborts creation of the whole processor.
            throw new InitializationException("ISH-CORE-2121", ex);
        }
    }

    /**
     * Instantiates a new staging processor.
     * 
     * @param className the class name
     * @return the basic staging processor
     * @throws InitializationException the initialization exception
     */
    private BasicStagingProcessor instantiateStagingProcessor(String className)
        throws InitializationException
    {
        try
        {
            Logger.log(LogScope.DEBUG, "staging", this, "ISH-CORE-2123", className);
            Class clazz = Class.forName(className);
            // The class needs a public no-argument constructor and must extend
            // BasicStagingProcessor.
            return (BasicStagingProcessor) clazz.newInstance();
        }
        catch (Exception ex)
        {
            throw new InitializationException("ISH-CORE-2122", ex);
        }
    }
}
