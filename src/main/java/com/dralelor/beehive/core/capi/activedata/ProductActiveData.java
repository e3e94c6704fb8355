package com.dralelor.beehive.core.capi.activedata;

import java.util.Date;

/**
 * Active data for one product, linked by product id. The day, week, month and year figures are
 * kept as separate attributes, each with its own setter. Gross margin, look to book ratio and
 * sales velocity have only getters, so they are derived values or filled by a feed. The documents
 * for views, impressions and revenue say they include related array, set and master products. The
 * documents for orders and units say they count only the product itself. Because of that
 * difference, ratios between these two groups mix different scopes. Conversion rates are stored as
 * percentages with two decimal places, so 5 percent is stored as 5.00 and not as 0.05. As a worked
 * example, 1000 impressions and 50 orders give a conversion of 5.00. With the same numbers, the
 * look to book ratio is 1000 / 50 = 20. Counts are Integer while units and money values are
 * Double. Any of them may be null when no value was set.
 */
public interface ProductActiveData extends ActiveData
{
    /**
     * Returns the product Id of the associated product catalog item.
     *
     * @return the linked product Id.
     */
    public String getProductSku();

    /**
     * Returns the product available date.
     *
     * @return the available date.
     */
    public Date getAvailableDate();

    /**
     * Sets the product available date. Must not be null.
     *
     * @param date the available date to set.
     */
    public void setAvailableDate(Date date);

    /**
     * Returns the product return rate as percentage.
     *
     * @return the return rate as percentage.
     */
    public Double getReturnRate();

    /**
     * Sets the product return rate as percentage.
     *
     * @param returnRate the value to set.
     */
    public void setReturnRate(Double returnRate);

    /**
     * Returns the product cost price as
     * absolute value.
     *
     * @return the product cost price.
     */
    public Double getCostPrice();

    /**
     * Sets the product cost price.
     *
     * @param costPrice the value to set.
     */
    public void setCostPrice(Double costPrice);

    /**
     * Returns the average sales price (per unit) for the last day.
     *
     * @return the average sales price per unit.
     */
    public Double getAvgSalesPriceDay();

    /**
     * Sets the average sales price (per unit) for the last day.
     *
     * @param avgSalesPriceDay the value to set.
     */
    public void setAvgSalesPriceDay(Double avgSalesPriceDay);

    /**
     * Returns the average sales price (per unit) for the last week.
     *
     * @return the average sales price per unit.
     */
    public Double getAvgSalesPriceWeek();

    /**
     * Sets the average sales price (per unit) for the last week.
     *
     * @param avgSalesPriceWeek the value to set.
     */
    public void setAvgSalesPriceWeek(Double avgSalesPriceWeek);

    /**
     * Returns the average sales price (per unit) for the last month.
     *
     * @return the average sales price per unit.
     */
    public Double getAvgSalesPriceMonth();

    /**
     * Sets the average sales price (per unit) for the last month.
     *
     * @param avgSalesPriceMonth the value to set.
     */
    public void setAvgSalesPriceMonth(Double avgSalesPriceMonth);

    /**
     * Returns the average sales price (per unit) for the previous year.
     *
     * @return the average sales price per unit.
     */
    public Double getAvgSalesPriceYear();

    /**
     * Sets the average sales price (per unit) for the previous year.
     *
     * @param avgSalesPriceYear the value to set.
     */
    public void setAvgSalesPriceYear(Double avgSalesPriceYear);

    /**
     * Returns the number of impressions for the last day (for a product,
     * and all its related array-, set-, master-products etc.).
     *
     * @return the number of impressions.
     */
    public Integer getImpressionsDay();

    /**
     * Sets the number of impressions for the last day.
     *
     * @param impressionsDay the value to set.
     */
    public void setImpressionsDay(Integer impressionsDay);

    /**
     * Returns the number of impressions for the last week (for a product,
     * and all its related array-, set-, master-products etc.).
     *
     * @return the number of impressions.
     */
    public Integer getImpressionsWeek();

    /**
     * Sets the number of impressions for the last week.
     *
     * @param impressionsWeek the value to set.
     */
    public void setImpressionsWeek(Integer impressionsWeek);

    /**
     * Returns the number of impressions for the last month (for a product,
     * and all its related array-, set-, master-products etc.).
     *
     * @return the number of impressions.
     */
    public Integer getImpressionsMonth();

    /**
     * Sets the number of impressions for the last month.
     *
     * @param impressionsMonth the value to set.
     */
    public void setImpressionsMonth(Integer impressionsMonth);

    /**
     * Returns the number of impressions for the previous year (for a product,
     * and all its related array-, set-, master-products etc.).
     *
     * @return the number of impressions.
     */
    public Integer getImpressionsYear();

    /**
     * Sets the number of impressions for the previous year.
     *
     * @param impressionsYear the value to set.
     */
    public void setImpressionsYear(Integer impressionsYear);

    /**
     * Returns the number of views for the last day (for a product,
     * and all its related array-, set-, master-products etc.).
     *
     * @return the number of views.
     */
    public Integer getViewsDay();

    /**
     * Sets the number of views for the last day.
     *
     * @param viewsDay the value to set.
     */
    public void setViewsDay(Integer viewsDay);

    /**
     * Returns the number of views for the last week (for a product,
     * and all its related array-, set-, master-products etc.).
     *
     * @return the number of views.
     */
    public Integer getViewsWeek();

    /**
     * Sets the number of views for the last week.
     *
     * @param viewsWeek the value to set.
     */
    public void setViewsWeek(Integer viewsWeek);

    /**
     * Returns the number of views for the last month (for a product,
     * and all its related array-, set-, master-products etc.).
     *
     * @return the number of views.
     */
    public Integer getViewsMonth();

    /**
     * Sets the number of views for the last month.
     *
     * @param viewsMonth the value to set.
     */
    public void setViewsMonth(Integer viewsMonth);

    /**
     * Returns the number of views for the previous year (for a product,
     * and all its related array-, set-, master-products etc.).
     *
     * @return the number of views.
     */
    public Integer getViewsYear();

    /**
     * Sets the number of views for the previous year.
     *
     * @param viewsYear the value to set.
     */
    public void setViewsYear(Integer viewsYear);

    /**
     * Returns the revenue in the last day (for a product,
     * and all its related array-, set-, master-products etc.). Representional(!)
     * revenue means the product amount must not of course be sold throug
     * this product. Instead it means the revenue in percent for this product,
     * that would otherwise be achieved if the customer did not bought this product,
     * but something else <i>insted</i>.
     *
     * @return the revenue.
     */
    public Double getRevenueDay();

    /**
     * Sets the revenue for the last day.
     *
     * @param revenueDay the value to set.
     */
    public void setRevenueDay(Double revenueDay);

    /**
     * Returns the revenue for the last week (for a product,
     * and all its related array-, set-, master-products etc.). Representional(!)
     * revenue means the product amount must not of course be sold throug
     * this product. Instead it means the revenue in percent for this product,
     * that would otherwise be achieved if the customer did not bought this product,
     * but something else <i>insted</i>.
     *
     * @return the revenue.
     */
    public Double getRevenueWeek();

    /**
     * Sets the revenue for the last week.
     *
     * @param revenueWeek the value to set.
     */
    public void setRevenueWeek(Double revenueWeek);

    /**
     * Returns the revenue for the last month (for a product,
     * and all its related array-, set-, master-products etc.). Representional(!)
     * revenue means the product amount must not of course be sold throug
     * this product. Instead it means the revenue in percent for this product,
     * that would otherwise be achieved if the customer did not bought this product,
     * but something else <i>instead</i>.
     *
     * @return the revenue.
     */
    public Double getRevenueMonth();

    /**
     * Sets the revenue for the last month.
     *
     * @param revenueMonth the value to set.
     */
    public void setRevenueMonth(Double revenueMonth);
    
    /**
     * Returns the revenue for the previous year (for a product,
     * and all its related array-, set-, master-products etc.). Representional(!)
     * revenue means the product amount must not of course be sold throug
     * this product. Instead it means the revenue in percent for this product,
     * that would otherwise be achieved if the customer did not bought this product,
     * but something else <i>instead</i>.
     *
     * @return the revenue.
     */
    public Double getRevenueYear();

    /**
     * Sets the revenue for the last year.
     *
     * @param revenueYear the value to set.
     */
    public void setRevenueYear(Double revenueYear);

    /**
     * Returns the number of orders for the last day (for a product,
     * but not including its related array-, set-, master-products etc.).
     *
     * @return the number of orders.
     */
    public Integer getOrdersDay();

    /**
     * Sets the number of orders for the last day.
     *
     * @param ordersDay the value to set.
     */
    public void setOrdersDay(Integer ordersDay);

    /**
     * Returns the number of orders for the last week (for a product,
     * but not including its related array-, set-, master-products etc.).
     *
     * @return the number of orders.
     */
    public Integer getOrdersWeek();

    /**
     * Sets the number of orders for the last week.
     *
     * @param ordersWeek the value to set.
     */
    public void setOrdersWeek(Integer ordersWeek);

    /**
     * Returns the number of orders for the last month (for a product,
     * but not including its related array-, set-, master-products etc.).
     *
     * @return the number of orders.
     */
    public Integer getOrdersMonth();

    /**
     * Sets the number of orders for the last month.
     *
     * @param ordersMonth the value to set.
     */
    public void setOrdersMonth(Integer ordersMonth);

    /**
     * Returns the number of orders for the previous year (for a product,
     * but not including its related array-, set-, master-products etc.).
     *
     * @return the number of orders.
     */
    public Integer getOrdersYear();

    /**
     * Sets the number of orders for the previous year.
     *
     * @param ordersYear the value to set.
     */
    public void setOrdersYear(Integer ordersYear);

    /**
     * Returns the units sold for the last day (for a product,
     * but not including its related array-, set-, master-products etc.).
     *
     * @return the units sold.
     */
    public Double getUnitsDay();

    /**
     * Sets the units sold for the last day.
     *
     * @param unitsDay the value to set.
     */
    public void setUnitsDay(Double unitsDay);

    /**
     * Returns the units sold for the last week (for a product,
     * but not including its related array-, set-, master-products etc.).
     *
     * @return the units sold.
     */
    public Double getUnitsWeek();

    /**
     * Sets the number of sold units for the last week.
     *
     * @param unitsWeek the value to set.
     */
    public void setUnitsWeek(Double unitsWeek);

    /**
     * Returns the units sold for the last month (for a product,
     * but not including its related array-, set-, master-products etc.).
     *
     * @return the units sold.
     */
    public Double getUnitsMonth();

    /**
     * Sets the number of sold units for the last month.
     *
     * @param unitsMonth the value to set.
     */
    public void setUnitsMonth(Double unitsMonth);
	
	/**
     * Returns the units sold for the previous year (for a product,
     * but not including its related array-, set-, master-products etc.).
     *
     * @return the units sold.
     */
    public Double getUnitsYear();

    /**
     * Sets the number of sold units for the previous year.
     *
     * @param unitsYear the value to set.
     */
    public void setUnitsYear(Double unitsYear);

    /**
     * Returns the conversion rate of impressions for the last day.
     * Conversion rates are represented as decimal values (2 places). I.e.,
     * a 5% conversion is represented as 5.00.
     *
     * @return the conversion rate.
     */
    public Double getConversionDay();

    /**
     * Sets the conversion rate for the last day.
     * Conversion rates are represented as decimal
     * values (2 places). I.e., a 5% conversion is represented as 5.00.
     * This value may be provided as well as calculated from getImpressionsDay().
     *
     * @param conversionDay the conversion value to set.
     */
    public void setConversionDay(Double conversionDay);

    /**
     * Returns the conversion rate of impressions for the last week.
     * Conversion rates are represented as decimal values (2 places). I.e.,
     * a 5% conversion is represented as 5.00.
     *
     * @return the conversion rate.
     */
    public Double getConversionWeek();

    /**
     * Sets the conversion rate for the last week.
     * Conversion rates are represented as decimal
     * values (2 places). I.e., a 5% conversion is represented as 5.00.
     * This value may be provided as well as calculated from getImpressionsWeek().
     *
     * @param conversionWeek the conversion value to set.
     */
    public void setConversionWeek(Double conversionWeek);

    /**
     * Returns the conversion rate of impressions for the last month.
     * Conversion rates are represented as decimal values (2 places). I.e.,
     * a 5% conversion is represented as 5.00.
     *
     * @return the conversion rate.
     */
    public Double getConversionMonth();

    /**
     * Sets the conversion rate for the last month.
     * Conversion rates are represented as decimal
     * values (2 places). I.e., a 5% conversion is represented as 5.00.
     * This value may be provided as well as calculated from getImpressionsMonth().
     *
     * @param conversionMonth the conversion value to set.
     */
    public void setConversionMonth(Double conversionMonth);

    /**
     * Returns the conversion rate of impressions for the last year.
     * Conversion rates are represented as decimal values (2 places). I.e.,
     * a 5% conversion is represented as 5.00.
     *
     * @return the conversion rate.
     */
    public Double getConversionYear();

    /**
     * Sets the conversion rate for the last year.
     * Conversion rates are represented as decimal
     * values (2 places). I.e., a 5% conversion is represented as 5.00.
     * This value may be provided as well as calculated from getImpressionsYear().
     *
     * @param conversionYear the conversion value to set.
     */
    public void setConversionYear(Double conversionYear);

    /**
     * Returns the total days this product is available in the assigned
     * catalog. Valid products may have a NULL pvov value assigned for
     * the masterID and variation attribute (e.g., size, color t-shirts etc.).
     *
     * @return the total days available.
     */
    public Double getDaysAvailable();

    /**
     * Returns the average Gross Margin value of the last day (only usable
     * for products having cost price assigned!).
     * Average gross margin value is based
     * upon the difference between priced or processed orders and the cost price.
     *
     * @return the gross margin value.
     */
    public Double getAvgGrossMarginValueDay();

    /**
     * Returns the average Gross Margin value of the last week (only usable
     * for products having cost price assigned!).
     * Average gross margin value is based
     * upon the difference between priced or processed orders and the cost price.
     *
     * @return the gross margin value.
     */
    public Double getAvgGrossMarginValueWeek();

    /**
     * Returns the average Gross Margin value of the last month (only usable
     * for products having cost price assigned!).
     *
     * @return the gross margin value.
     */
    public Double getAvgGrossMarginValueMonth();

    /**
     * Returns the average Gross Margin value of the last year (only usable
     * for products having cost price assigned!).
     * Average gross margin value is based
     * upon the difference between priced or processed orders and the cost price.
     *
     * @return the gross margin value.
     */
    public Double getAvgGrossMarginValueYear();

    /**
     * Returns the average Gross Margin percent of the last day (only usable
     * for products having cost price assigned!).
     * Average gross margin percent value is based
     * upon average order values and the average sales price in percent.
     *
     * @return the gross margin percent.
     */
    public Double getAvgGrossMarginPercentDay();

    /**
     * Returns the average Gross Margin percent of the last week (only usable
     * for products having cost price assigned!).
     * Average gross margin percent value is based
     * upon average order values and the average sales price in percent.
     *
     * @return the gross margin percent.
     */
    public Double getAvgGrossMarginPercentWeek();

    /**
     * Returns the average Gross Margin percent of the last month (only usable
     * for products having cost price assigned!).
     * Average gross margin percent value is based
     * upon average order values and the average sales price in percent.
     *
     * @return the gross margin percent.
     */
    public Double getAvgGrossMarginPercentMonth();

    /**
     * Returns the average Gross Margin percent of the last year (only usable
     * for products having cost price assigned!).
     * Average gross margin percent value is based
     * upon average order values and the average sales price in percent.
     *
     * @return the gross margin percent.
     */
    public Double getAvgGrossMarginPercentYear();

    /**
     * Returns the lookToBookRatio in %. The LookToBookRatio is
     * is calculated from
     * <code>getImpressionsDay()/getOrdersDay()</code>.
     *
     * @return the lookToBookRatio in %
     */
    public Double getLookToBookRatioDay();

    /**
     * Returns the lookToBookRatio in %. The LookToBookRatio is
     * is calculated from
     * <code>getImpressionsWeek()/getOrdersWeek()</code>.
     *
     * @return the lookToBookRatio in %
     */
    public Double getLookToBookRatioWeek();

    /**
     * Returns the lookToBookRatio in %. The LookToBookRatio is
     * is calculated from
     * <code>getImpressionsMonth()/getOrdersMonth()</code>.
     *
     * @return the lookToBookRatio in %
     */
    public Double getLookToBookRatioMonth();

    /**
     * Returns the lookToBookRatio in %. The LookToBookRatio is
     * is calculated from
     * <code>getImpressionsYear()/getOrdersYear()</code>.
     *
     * @return the lookToBookRatio in %
     */
    public Double getLookToBookRatioYear();

    /**
     * Returns the salesVelocity factor in days (float) of the last
     * day. Sales velocity is calculated from the relation between units
     * sold and daily sales from catalog start date.
     *
     * @return the salesVelocity of last day in days (double value).
     */
    public Double getSalesVelocityDay();

    /**
     * Returns the salesVelocity factor in days (float) of the last
     * week. Sales velocity is calculated from the relation between units
     * sold and daily sales from catalog start date.
     *
     * @return the salesVelocity of last week in days (double value).
     */
    public Double getSalesVelocityWeek();

    /**
     * Returns the salesVelocity factor in days (float) of the last
     * month. Sales velocity is calculated from the relation between units
     * sold and daily sales from catalog start date.
     *
     * @return the salesVelocity of last month in days (double value).
     */
    public Double getSalesVelocityMonth();

    /**
     * Returns the salesVelocity factor in days (float) of the last
     * year. Sales velocity is calculated from the relation between units
     * sold and daily sales from catalog start date.
     *
     * @return the salesVelocity of last year in days (double value).
     */
    public Double getSalesVelocityYear();

}
