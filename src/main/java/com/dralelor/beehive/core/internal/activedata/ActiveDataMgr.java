package com.dralelor.beehive.core.internal.activedata;

import com.dralelor.beehive.core.capi.activedata.CustomerActiveData;
import com.dralelor.beehive.core.capi.activedata.ProductActiveData;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

/**
 * Manager for active custom data.
 */
public interface ActiveDataMgr extends Manager
{
  /** Maximum ActiveData feed records per domain and type. */
  int MAXIMUM_FEEDS_PER_DOMAIN_AND_TYPE = 5;

  /**
   * Returns the name under which an instance of this manager will be stored in the naming map.
   * The performance of the naming map lookup is linearly depending on the length of the
   * manager name.
   */   
  public static final String REGISTRY_NAME = "ActiveDataMgr";

  /**
   * Updates an existing ProductActiveData row with new data. 
   * If there isn't an existing ProductActiveData row, a new row is created.
   * @param productID The product ID.
   * @param activeDataSite The site.
   * @return ProductActiveData with new data, or null if unsubmitted data.
   */
  ProductActiveData findProductActiveData(String productID, Domain activeDataSite);

  /**
   * Finds an existing ProductActiveData row.
   * @param productID The product ID.
   * @param activeDataSite The site.
   * @return ProductActiveData A ProductActiveData record, or null if none exists.
   */
  ProductActiveData findProductActiveDataRecord(String productID, Domain activeDataSite);

  /**
   * Updates an existing CustomerActiveData row with new data. 
   * If there isn't an existing row, a new one is created.
   * @param customerID The customer ID.
   * @param activeDataSite The site.
   * @return CustomerActiveData
   */
  CustomerActiveData findCustomerActiveData(String customerID, Domain activeDataSite);

}
