/*
 * Serializable holder of an order ID plus a balance-use choice and tip text, all kept as strings.
 */
package com.mimevio.app.models;

import java.io.Serializable;

public class PayRequest implements Serializable{
	/**
	 * Each field starts as an empty string, so the getters return "" rather than null until a
	 * setter stores null.
	 */
	private String orderId="";
	
	private String useBalance="";
	
	private String balanceTip="";

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUseBalance() {
		return useBalance;
	}

	public void setUseBalance(String useBalance) {
		this.useBalance = useBalance;
	}
	
	public String getBalanceTip() {
		return balanceTip;
	}

	public void setBalanceTip(String balanceTip) {
		this.balanceTip = balanceTip;
	}
}
