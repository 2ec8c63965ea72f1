/*
 * Unkeyed counterpart of the keyed factory, with the same five lifecycle callbacks, for a pool
 * that holds interchangeable objects of one type. Every hook except validateObject may throw a
 * checked Exception, so implementations can report creation, activation, passivation or
 * destruction failures back to the pool.
 */
package org.apache.commons.pool;

public interface PoolableObjectFactory<T> {

    /**
     * Create an instance that can be served by the pool.
     */
    T makeObject() throws Exception;

    /** 
     * Destroy an instance no longer needed by the pool.
     *
     * @param obj the instance to be destroyed
     */
    void destroyObject(T obj) throws Exception;

    /**
     * Returns <code>false</code> if this <code>obj</code> should be destroyed.
     *
     * @param obj the instance to be validated
     */
    boolean validateObject(T obj);

    /** 
     * Reinitialize an instance to be returned by the pool.
     * 
     * @param obj the instance to be activated
     */
    void activateObject(T obj) throws Exception;

    /**
     * Uninitialize an instance to be returned to the pool.
     * 
     * @param obj the instance to be passivated
     */
    void passivateObject(T obj) throws Exception;

}
