/*
 * Defines fixed string keys, each a lowercase snake_case name, grouped into MOL_-prefixed entries
 * for one payment flow and general entries for server, user, context, sandbox, channel, extra data
 * and game code. Any code that stores a value under one of these keys and later reads it must use
 * the same constant on both sides, so changing a value's text changes what every lookup by that
 * key finds.
 */
package com.alterio.sdk.activity.beens;

public class PayConstant
{
	public final static String MOL_PRICE_KEY = "mol_price_key";
	public final static String MOL_GAMECOIN_KEY = "mol_gamecoin_key";
	public final static String MOL_REFERENCEID_KEY = "mol_referenceid_key";
	public final static String MOL_APPCODE_KEY = "mol_appcode_key";
	public final static String MOL_ITEM_NAME_KEY = "mol_itme_name_key";
	public final static String MOL_URL_KEY = "mol_url_key";
	public final static String MOL_CHANNEL_NAME = "mol_channel_name";
	public final static String SERVER_ID_KEY = "server_id_key";
	public final static String USERID = "userid";
	public final static String CONTEXT_KEY = "context_key";
	public final static String CHANNELNAME_KEY = "channelname_key";// 平台名
	public final static String SANDBOX_KEY = "sandbox_key";
	public final static String CHANNEL_KEY = "channel_key";// 渠道号
	public final static String USERINFO_KEY = "userinfo_key";// 用户信息
	public static final String EXTRA_DATE_KEY = "extra_date_key";
	public static final String GAME_CODE_KEY = "game_code_key";
}
