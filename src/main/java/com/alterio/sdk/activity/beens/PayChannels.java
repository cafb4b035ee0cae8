package com.alterio.sdk.activity.beens;

/**
 * Payment channel identifiers. The "first_" constants form one group and the "second_" constants
 * another. The string value, not the constant name, is the identifier: a constant can be renamed
 * freely, but editing a value changes the identifier itself.
 */
public class PayChannels
{
	//--------FIRST------------------------------------------------------
	public static final String CHANNEL_FIRST_BLUEPAY = "first_bluepay";	// bluepay
	public static final String CHANNEL_FIRST_MOLPREPAIDCAED = "first_molprepaidcard";	//mol prepaid card  
	public static final String CHANNEL_FIRST_MOLEWALLET = "first_molewallet";	//mol e wallet
	
	public static final String CHANNEL_FIRST_GOOGLE = "first_google";
	
	//--------SECOND------------------------------------------------------
	public static final String CHANNEL_SECOND_BPMOGPLAY = "second_bpmogplay";	// bluepay MogPlay方式
	
	public static final String CHANNEL_SECOND_MOLEASY2PAY = "second_moleasy2pay";	// mol EasyPay
	public static final String CHANNEL_SECOND_MOL12CALL = "second_mol12call";	// mol 12call
	public static final String CHANNEL_SECOND_MOLPOINTS = "second_molpoints";	// mol Points2Pay
	public static final String CHANNEL_SECOND_MOLTRUEMONEY = "second_moltruemoney";	// mol TrueMoney
	public static final String CHANNEL_SECOND_MOLPOINTSCARD = "second_molpointscard";	// mol pointcard
	public static final String CHANNEL_SECOND_MOLPAYBAL = "second_molpaybal";	// mol paybal
	public static final String CHANNEL_SECOND_MOLNGANLUONG = "second_molnganluong";	// mol Ngan Luong

	public static final String CHANNEL_SECOND_BP12CALL = "second_bp12call";	// bluepay 12call方式
	public static final String CHANNEL_SECOND_BPBLUECOINS = "second_bpbluecoins";	// bluepay bluecoins方式
	/**
	 * The value spells "dtac" while the constant name spells "DRAC"; the value string is what
	 * identifies the channel.
	 */
	public static final String CHANNEL_SECOND_BPDRACHAPPY = "second_bpdtachappy";	// bluepay dtacHappy方式
	public static final String CHANNEL_SECOND_BPGAMEON = "second_bpgameon";	// bluepay gameOn方式
	public static final String CHANNEL_SECOND_BPMOBIFONE = "second_bpmobifone";	// bluepay mobifone方式
	public static final String CHANNEL_SECOND_BPTRUEMONEY = "second_bptruemoney";	// bluepay truemoney方式
	public static final String CHANNEL_SECOND_BPVIETTEL = "second_bpviettel";	// bluepay viettel方式
	public static final String CHANNEL_SECOND_BPVINAPHONE = "second_bpvinaphone";	// bluepay vinaphone方式
	public static final String CHANNEL_SECOND_BPVTC = "second_bpvtc";	// bluepay vtc方式

	//google play
	public static final String CHANNEL_SECOND_GOOGLE = "second_google";

}
