package cn.obvifen.sdk.pay.entity;

import java.io.Serializable;

/**
 * The order the game buys: the amount to charge and the game's own order number.
 */
public class PayOrder implements Serializable {
	public int amount;
	public String midOrder;

	public PayOrder(String productName, int amount, int totalPrice, String midOrder) {
		this.amount = amount;
		this.midOrder = midOrder;
	}
}
