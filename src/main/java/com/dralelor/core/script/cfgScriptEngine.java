package com.dralelor.core.script;

import com.dralelor.core.script.capi.Engine;
import com.dralelor.core.script.capi.ScriptActivityContext;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Spring beans of the script engine: the engine and the context that evaluates single
 * expressions.
 */
@Configuration
public class cfgScriptEngine
{
    /**
     * @return the script engine
     */
    @Bean
    public Engine scriptEngine()
    {
        // Each bean method creates a new instance; with the default singleton scope Spring calls
        // it once.
        return new Engine();
    }

    /**
     * @return the evaluator of single script expressions
     */
    @Bean
    public ScriptActivityContext scriptActivityContext()
    {
        return new ScriptActivityContext();
    }
}
