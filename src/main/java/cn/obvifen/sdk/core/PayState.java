package cn.obvifen.sdk.core;

/**
 * Whether a payment is under way.
 */
public class PayState {
	public static boolean paying = false;
}
