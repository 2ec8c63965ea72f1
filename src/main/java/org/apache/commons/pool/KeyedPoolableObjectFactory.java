/*
 * Lets one pool manage objects grouped by key through a single factory. Each hook receives the key
 * together with the object, so one implementation can create and reset objects differently per
 * key.
 */
package org.apache.commons.pool;

public interface KeyedPoolableObjectFactory<K, V> {

    /**
     * Create a poolable object with the specified key.
     */
    V makeObject(K key) throws Exception;

    /**
     * Destroy an instance no longer needed by the pool.
     */
    void destroyObject(K key, V obj) throws Exception;

    /**
     * Returns false if this object should be destroyed.
     */
    boolean validateObject(K key, V obj);

    /** 
     * Reinitialize an instance to be returned by the pool.
     */
    void activateObject(K key, V obj) throws Exception;

    /**
     * Uninitialize an instance to be returned to the pool.
     */
    void passivateObject(K key, V obj) throws Exception;

}
