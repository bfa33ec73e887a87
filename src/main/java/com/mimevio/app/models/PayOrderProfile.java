/*
 * Read-only Gson model of the amounts shown when paying an order: balance, coupon, price, freight,
 * gift amount, tax and total, each as a float.
 */
package com.mimevio.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * 填写订单信息
 * 
 */
public class PayOrderProfile{

	/**
	 * Constants equal the JSON keys of the fields below.
	 */
	final public static String AccountBalance = "AccountBalance";
	final public static String UseCouponValue = "UseCouponValue";
	final public static String OrderPrice = "OrderPrice";
	final public static String Freight = "Freight";
	final public static String UseGiftAmount = "UseGiftAmount";
	final public static String TaxValue = "TaxValue";
	final public static String TotalAmount = "TotalAmount";

	/**
	 * Amounts are held as float decimals; a missing key leaves 0.
	 */
	@SerializedName("AccountBalance")
	private float accountBalance;

	@SerializedName("UseCouponValue")
	private float useCouponValue;

	@SerializedName("OrderPrice")
	private float orderPrice;

	@SerializedName("Freight")
	private float freight;

	@SerializedName("UseGiftAmount")
	private float useGiftAmount;

	@SerializedName("TaxValue")
	private float taxValue;

	@SerializedName("TotalAmount")
	private float totalAmount;

	
	public float getAccountBalance() {
		return accountBalance;
	}

	
	public float getOrderPrice() {
		return orderPrice;
	}

	
	public float getFreight() {
		return freight;
	}

	
	public float getUseGiftAmount() {
		return useGiftAmount;
	}

	
	public float getUseCouponValue() {
		return useCouponValue;
	}

	
	public float getTaxValue() {
		return taxValue;
	}

	
	/**
	 * Returns the server's TotalAmount as given; this class never computes it from price, freight,
	 * tax or discounts.
	 */
	public float getTotalAmount() {
		return totalAmount;
	}

	
}
