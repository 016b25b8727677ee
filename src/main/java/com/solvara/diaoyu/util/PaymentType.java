/*
 * Selects which SDK Payment hands a server order to when the order is not settled from the account
 * balance.
 */
package com.solvara.diaoyu.util;

public enum PaymentType{
	ALIPAY, WEIXIN
}
