package com.alterio.sdk.callback;

public interface UserBindCallback
{
    /**
     * A guest account was bound to a real account of the given user type.
     */
    public void visitorBindSuccess(String type);
}
