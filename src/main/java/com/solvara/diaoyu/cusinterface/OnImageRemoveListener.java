/*
 * One click method receiving an untyped Object, cast by the implementer as needed.
 */
package com.solvara.diaoyu.cusinterface;

public interface OnImageRemoveListener {
  public void click(Object v);
}
