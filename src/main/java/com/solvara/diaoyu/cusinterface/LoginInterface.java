/*
 * Single no-argument hook, loginCheck, returning nothing; implementers supply the check.
 */
package com.solvara.diaoyu.cusinterface;

public interface LoginInterface {
   public void loginCheck();
}
