package com.dralelor.beehive.core.capi.scenario;

/**
 * Filters are combined with AND by ScenarioFilterEvaluator, so each filter should test one
 * criterion.
 */
public interface ScenarioFilter
{
    /**
     * Evaluates the scenario by this filter. Returns true, if the scenario qualifies for this evaluation.
     *
     * @param scenario
     * @return
     */
    public boolean evaluate(Scenario scenario);
}
