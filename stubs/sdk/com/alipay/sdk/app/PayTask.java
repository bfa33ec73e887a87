package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing). No Alipay exists here: pay always answers
 * unpaid ("6001", the user left the payment), in the form resultStatus={..};memo={..};result={..}.
 * The answer is kept in the private static field "answer"; nothing in the app sets it. Tests may
 * replace it by reflection to act out another answer.
 */
public class PayTask {

	private static String answer = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return answer;
	}
}
