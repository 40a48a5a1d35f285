/*
 * Stand-in for the "alipay" payment channel (its client and its servers), which is not served
 * here. A payment answers unpaid unless a test, playing the user, has paid that order for that
 * amount with userPays(); each such payment answers one pay() call only.
 */
package com.alipay;

public class AlipayChannel {
	private static String paidOrderId = null;
	private static int paidAmount = 0;

	/** Called by a test only: the user pays the given order for the given amount. */
	public static synchronized void userPays(String orderId, int amount) {
		paidOrderId = orderId;
		paidAmount = amount;
	}

	/** Pays the order; true once the user has paid it in full. */
	public static synchronized boolean pay(String orderId, int amount) {
		boolean paid = orderId.equals(paidOrderId) && amount == paidAmount;
		paidOrderId = null;
		return paid;
	}
}
