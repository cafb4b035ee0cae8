/*
 * Login result callback; implementers must also provide the methods of LogoutCallback and
 * UserBindCallback.
 */
package com.alterio.sdk.callback;

import com.alterio.sdk.data.UserInfo;

public interface LoginCallback extends LogoutCallback,UserBindCallback
{
    public void loginSuccess( UserInfo userInfo );

    public void loginFailed();
}
