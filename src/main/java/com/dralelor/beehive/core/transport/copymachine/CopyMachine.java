package com.dralelor.beehive.core.transport.copymachine;

import java.util.List;

/**
 * Base interface for all copy machines able to convert instances of service type
 * to client type and vice versa.
 * <p>
 * For an example implementation see {@link AbstractServiceCopyMachine}.
 * 
 * @param <C> client type
 * @param <S> service type to copy to the client-visible type
 */
public interface CopyMachine<C, S> {

  /**
   * Creates a new client instance from the specified service object. 
   * @param s Instance of service-side business object type S that will be copied
   *        to client type C.
   * @return Client transfer object instance
   */
  public C toClientObject(S s);
        
  /**
   * Creates a new service instance from the specified client object. 
   * @param c Instance of client-side transfer object that will be copied
   *        to service type S.
   * @return Service object instance
   */
  public S toServiceObject(C c); 
    
  /**
   * Creates new client instances from given list of service objects. 
   * @param serviceObjects List of service-side business instances of type S that
   *        will be copied to client type C.
   * @return Client transfer object instances.
   */
  public List<C> toClientObjects(List<S> serviceObjects); 
  
  /**
   * Creates new service instances from given list of client objects. 
   * @param clientObjects List of client-side transfer object instances of type C that
   *        will be copied to service type S.
   * @return Service object instances.
   */
  public List<S> toServiceObjects(List<C> clientObjects); 
}
