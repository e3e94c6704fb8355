/*
 * Keeps those scenarios from a collection that pass every added filter. It returns a new list in
 * the input's iteration order and leaves the input collection unchanged.
 */
package com.dralelor.beehive.core.capi.scenario;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Evaluates the provided scenario filters {@link ScenarioFilter}.
 */
public class ScenarioFilterEvaluator
{
    private Collection<ScenarioFilter> filters = new ArrayList<ScenarioFilter>();

    public ScenarioFilterEvaluator()
    {
    }

    public void addFilter(ScenarioFilter filter)
    {
        filters.add(filter);
    }

    public Collection<Scenario> filterScenarios(Collection<Scenario> scenarios)
    {
        ArrayList<Scenario> filtered = new ArrayList<Scenario>();

        for (Scenario scenario : scenarios)
        {
            if (evaluateFilters(scenario))
            {
                filtered.add(scenario);
            }
        }

        return filtered;
    }

    /**
     * Stops at the first filter that rejects, so later filters are not called. With no filters,
     * every scenario passes.
     */
    private boolean evaluateFilters(Scenario scenario)
    {
        for (ScenarioFilter filter : filters)
        {
            if (!filter.evaluate(scenario))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * When this is true, filterScenarios returns all input scenarios.
     */
    public boolean isEmpty()
    {
        return filters.isEmpty();
    }

}
