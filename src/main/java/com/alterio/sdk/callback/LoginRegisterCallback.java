/*
 * Reports registration results: a plain account by name, or a Facebook flow with its flag and user
 * data.
 */
package com.alterio.sdk.callback;

import com.alterio.sdk.data.UserInfo;

public interface LoginRegisterCallback
{
    public void normalRegisterSuccess( String accountName );
    public void facebookRegisterSuccess( boolean IsRegister, UserInfo userInfo );

}
