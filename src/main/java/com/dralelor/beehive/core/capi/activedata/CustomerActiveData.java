package com.dralelor.beehive.core.capi.activedata;

import com.dralelor.component.foundation.customer.Customer;

import java.util.Date;

/**
 * Active data for one customer, linked by customer number instead of by a held Customer object.
 * Counts and values are boxed types, so an attribute that was never set can come back as null. The
 * list attributes are plain string arrays.
 */
public interface CustomerActiveData extends ActiveData
{
    /**
     * Upper bound on the number of entries in the top ordered categories list. Both the getter and
     * the setter refer to this limit, so code that fills the list must cut it down to this size.
     */
    public static final int MAX_TOP_CATEGORIES_ORDERED = 20;


    /**
     * Returns the customer number the active data is linked to.
     * <b>Note:<b>Do not use the Customer objects directly. Use
     * the customer no in combination with any CustomerMgr.
     *
     * @return the linked customer number.
     */
    public String getCustomerNo();

    /**
     * Returns the customer that is the owner of the customer active data
     * object.  Only available in admin context, otherwise <code>null</code>
     * is always returned.
     * <b>Note:</b> Do not use the Customer objects directly. Use the
     * customer number in combination with any CustomerMgr of the
     * enterprise.
     *
     * @return the customer.
     */
    public Customer getCustomer();

    /**
     * Returns the amount of visits (aka storefront sessions) of a customer
     * within the last week.
     * @return the visits within the last week.
     */
    public Integer getVisitsWeek();

    /**
     * Sets the amount of customer visits (aka storefront sessions) within the last week.
     * @param visitsWeek the new amount of customer visits.
     */
    public void setVisitsWeek(Integer visitsWeek);

    /**
     * Returns the amount of visits (aka storefront sessions) of a customer
     * within the last month.
     * @return the amount of visits within the last month.
     */
    public Integer getVisitsMonth();

    /**
     * Sets the amount of customer visits (aka storefront sessions) within the last month.
     * @param visitsMonth the new amount of customer visits.
     */
    public void setVisitsMonth(Integer visitsMonth);   

    /**
     * Returns the amount of visits (aka storefront sessions) of a customer
     * within the last year.
     * @return the amount of visits the last year.
     */
    public Integer getVisitsYear();

    /**
     * Sets the amount of customer visits (aka storefront sessions) within the last year.
     * @param visitsYear the new amount of customer visits.
     */
    public void setVisitsYear(Integer visitsYear);
    
    /**
     * Returns the total number of orders of a customer.
     * @return the total number of orders.
     */
    public Integer getOrders();

    /**
     * Sets the total number of orders of a customer.
     * @param orders new total order number.
     */
    public void setOrders(Integer orders);

    /**
     * Returns the total number of product returns from a customer.
     * @return the total number of product returns.
     */
    public Integer getReturns();

    /**
     * Sets the total number of product returns from a customer.
     * @param returns the new amount of product returns.
     */
    public void setReturns(Integer returns);

    /**
     * Returns the return value (in absolute numbers) of the returned products for a customer.
     * @return the return value.
     */
    public Double getReturnValue();

    /**
     * Sets the return value (in absolute numbers) of the returned products for a customer.
     * @param returnValue the new return value.
     */
    public void setReturnValue(Double returnValue);

    /**
     * Returns the total value (absolute numbers) of orders of a customer.
     * @return the orders value.
     */
    public Double getOrderValue();

    /**
     * Sets the total value (absolute numbers) of orders of a customer.
     * @param orderValue the new orders value.
     */
    public void setOrderValue(Double orderValue);

    /**
     * Returns the total value (absolute numbers) of orders of a customer this month.
     * @return the orders value.
     */
    public Double getOrderValueMonth();

    /**
     * Sets the total value (absolute numbers) of orders of a customer this month.
     * @param orderValueMonth the new orders value.
     */
    public void setOrderValueMonth(Double orderValueMonth);

    /**
     * Returns the average order value (absolute value) of a customer.
     * @return the average order value.
     */
    public Double getAvgOrderValue();

    /**
     * Sets the average order value (absolute value) of a customer.
     * @param avgOrderValue the new average order value.
     */
    public void setAvgOrderValue(Double avgOrderValue);

    /**
     * Returns the distributable (absolute) value for a customer that has
     * been used from orders without any coupon code.
     * @return the distributable value for orders without any coupons.
     */
    public Double getDiscountValueWithoutCoupon();

    /**
     * Sets the distributable (absolute) value for a customer that has
     * been used from orders without any coupon code.
     *
     * @param discountValueWithoutCoupon the new distributable value of orders without coupon.
     */
    public void setDiscountValueWithoutCoupon(Double discountValueWithoutCoupon);

    /**
     * Returns the distributable (absolute) value for a customer that has
     * been used from orders with any coupon code.
     * @return the distributable value for orders with any coupons.
     */
    public Double getDiscountValueWithCoupon();

    /**
     * Sets the distributable (absolute) value for a customer that has
     * been used from orders with any coupon code.
     * @param discountValueWithCoupon the new distributable value for orders with coupon.
     */
    public void setDiscountValueWithCoupon(Double discountValueWithCoupon);

    /**
     * Returns the total number of orders of a customer which use any
     * source code provided with product variation attributes.
     * @return the number of source code orders.
     */
    public Integer getSourceCodeOrders();

    /**
     * Sets the total number of orders of a customer which use any
     * source code provided with product variation attributes.
     * @param sourceCodeOrders the new number of orders using source coupons.
     */
    public void setSourceCodeOrders(Integer sourceCodeOrders);

    /**
     * Returns the total number of product units that have been order as gifts
     * with a purchase.
     * @return the number of units ordered as a gift.
     */
    public Double getGiftUnits();

    /**
     * Sets the total number of product units that have been order as gifts
     * with a purchase.
     * @param giftUnits the new number of units ordered as a gift.
     */
    public void setGiftUnits(Double giftUnits);

    /**
     * Returns the total number of orders of a customer that contain
     * gift products.
     * @return the number of orders with gifts.
     */
    public Integer getGiftOrders();

    /**
     * Sets the total number of orders of a customer that contain
     * gift products.
     * @param giftOrders the new number of orders with gifts.
     */
    public void setGiftOrders(Integer giftOrders);

    /**
     * Returns a list of category IDs from categories where the customer
     * orders most products (may also be sub categories). The list is sorted
     * descending by number of orders and may be empty.
     * The number of entries is restricted to
     * {@link CustomerActiveData#MAX_TOP_CATEGORIES_ORDERED}.
     * @return a list of top ordered categories.
     */
    public String[] getTopCategoriesOrdered();

    /**
     * Sets a list of category IDs from categories where the customer
     * orders most products (may also be sub categories). The list is sorted
     * descending by number of orders and may be empty.
     * The number of entries is restricted to
     * {@link CustomerActiveData#MAX_TOP_CATEGORIES_ORDERED}.
     *
     * @param orderedCategories the top categories ordered.
     */
    public void setTopCategoriesOrdered(String[] orderedCategories);

    /**
     * Returns a list of all products ordered by the customer during his lifetime.
     * @return a list of ordered products.
     */
    public String[] getProductsOrdered();

    /**
     * Sets products ordered by the customer during his lifetime.
     * @param productsOrdered the products ordered of this customer.
     */
    public void setProductsOrdered(String[] productsOrdered);

    /**
     * Returns a list of product masters ordered (without any variations) by
     * a customer. The data is not persistently stored, but built from
     * {@link CustomerActiveData#getProductsOrdered()}.
     *
     * @return a list of product master pids.
     */
    public String[] getProductMastersOrdered();

    /**
     * Returns a list of the last visited product masters in the storefront.
     * @return the list of product master pids viewed in the last month.
     */
    public String[] getProductsViewedMonth();

    /**
     * Sets a list of the last visited product masters in the storefront.
     * @param productsViewedMonth a list of product master pids.
     */
    public void setProductsViewedMonth(String[] productsViewedMonth);

    /**
     * Returns a list of the last visited (but not purchased) product masters
     * in the storefront.
     * @return the list product master pids viewed in the last month.
     */
    public String[] getProductsAbandonedMonth();

    /**
     * Sets a list of the last visited (but not purchased) products masters
     * in the storefront.
     * @param productsAbandonedMonth a list of product master pids.
     */
    public void setProductsAbandonedMonth(String[] productsAbandonedMonth);

    /**
     * Returns the last ordered date of a customer.
     * @return the last ordered date.
     */
    public Date getLastOrderDate();

}
