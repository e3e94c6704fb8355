/*
 * Passes a scenario only if Scenario.isActive holds for the date given at construction.
 */
package com.dralelor.beehive.core.capi.scenario;

import java.util.Date;

/**
 * Evaluates the scenario's date and schedule.
 */
public class ScenarioDateFilter implements ScenarioFilter
{
    private Date date;

    public ScenarioDateFilter(Date date)
    {
        this.date = date;
    }

    @Override
    public boolean evaluate(Scenario scenario)
    {
        return scenario.isActive(date);
    }
}
