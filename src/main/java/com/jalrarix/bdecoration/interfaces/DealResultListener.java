/*
 * Generic callback that hands a caller one result of type V.
 */
package com.jalrarix.bdecoration.interfaces;

public interface DealResultListener<V> {
  public void dealResult(V result );
}
