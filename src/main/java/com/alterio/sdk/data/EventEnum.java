/*
 * Lists event name strings as constants on an interface, so any class can refer to them directly.
 * Values starting with sdk_ name SDK lifecycle, login, registration and payment events, split by
 * payment provider and by platform; the short codes further down follow a different naming
 * pattern. Any code comparing against these strings depends on the exact text, so changing a value
 * renames that event everywhere it is used.
 */
package com.alterio.sdk.data;

public interface EventEnum
{
	public static final String SDK_INIT = "sdk_init";

	public static final String SDK_LOGIN_SUCCESS = "sdk_login_success";

	public static final String SDK_LOGIN_FAILED = "sdk_login_failed";

	public static final String SDK_PAY_ANDROID = "sdk_pay_android";
	
	public static final String SDK_REGISTER = "sdk_register";
	
	public static final String SDK_MOL_PAY_ANDROID = "sdk_mol_pay_android";
	
	public static final String SDK_MOL_PAY_US = "sdk_mol_pay_android_us";
	
	public static final String SDK_BLUEPAY_ANDROID = "sdk_blue_pay_android";
	
	public static final String SDK_BLUEPAY_US = "sdk_blue_pay_us";
	
	public static final String SDK_FBLOGIN_SUCCESS = "sdk_fblogin_success";
	
	/**
	 * The value spells out google although the constant name abbreviates it to GP.
	 */
	public static final String SDK_GP_PAY_ANDROID = "sdk_google_pay_android";
	
	public static final String SDK_VISITORLOGIN_SUCCESS = "sdk_visitorlogin_success";
	//账户注册
	public static final String WJZC = "wjzc";
	public static final String WJZCALL = "wjzcall";
	//facebook账号注册
	public static final String WJFBZC = "wjfbzc";
	//游客注册
	public static final String WJYKZC = "wjykzc";
	//用户属性，用户id
	public static final String WJPUID = "wjpuid";
}
