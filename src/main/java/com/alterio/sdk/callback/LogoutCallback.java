/*
 * Callback with a single logout() method that takes no arguments.
 */
package com.alterio.sdk.callback;

public interface LogoutCallback
{
    public void logout();
}
