package com.alterio.sdk.activity.beens;

/**
 * One entry of the server's pay channel list: its id, its channel key (e.g. "first_google",
 * "second_bp12call") and whether it is switched on.
 */
public class PayChannelInfo
{
	private String payChannelId;
	private String payChannelName;
	private boolean payChannelEnable;

	public void setPayChannelId(String payChannelId)
	{
		this.payChannelId = payChannelId;
	}

	public String getPayChannelName()
	{
		return payChannelName;
	}

	public void setPayChannelName(String payChannelName)
	{
		this.payChannelName = payChannelName;
	}

	public boolean isPayChannelEnable()
	{
		return payChannelEnable;
	}

	public void setPayChannelEnable(boolean payChannelEnable)
	{
		this.payChannelEnable = payChannelEnable;
	}
}
