/*
 * Names under which YmtApplication.onAddCases registers each case class; each value must stay
 * distinct to select one case.
 */
package com.mimevio.app;

/**
 * case名称变量名
 */
public class CaseNames {

	public static final String CASE_HOME = "HomeCase";
	public static final String CASE_REGISTER = "RegisterCase";       //  注册的case
	public static final String CASE_RESET_PASSWORD = "ResetCase";    //重置密码的case
}
