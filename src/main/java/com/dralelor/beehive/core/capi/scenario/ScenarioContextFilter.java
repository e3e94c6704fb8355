/*
 * Passes a scenario only if its appliesTo accepts the context given at construction.
 */
package com.dralelor.beehive.core.capi.scenario;

/**
 * Evaluates the scenario context.
 */
public class ScenarioContextFilter implements ScenarioFilter
{
    private Context context;

    public ScenarioContextFilter(Context context)
    {
        this.context = context;
    }

    @Override
    public boolean evaluate(Scenario scenario)
    {
        return scenario.appliesTo(context);
    }

}
