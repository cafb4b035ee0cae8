/*
 * A plain bean of six string fields, each with a getter and setter that do no checks, so any field
 * may be null until it is set.
 */
package com.alterio.sdk.data;

import java.io.Serializable;

/**
 * The logged-in user. Serializable, since it travels to the pay screens in a Bundle.
 */
public class UserInfo implements Serializable
{
    /**
     * Kept fixed so a serialized copy still reads back after compatible changes; changing it makes
     * older copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String UserName;
    private String UserId;
    private String Token;
    /**
     * Held as a string, like the stored login key of the same name, not as a boolean.
     */
    private String ChangedPassword;
    private String BindType;
    private String UserType;

    public String getUserName()
    {
        return UserName;
    }

    public void setUserName(String userName)
    {
        UserName = userName;
    }

    public String getUserId()
    {
        return UserId;
    }

    public void setUserId(String userId)
    {
        UserId = userId;
    }

    public String getToken()
    {
        return Token;
    }

    public void setToken(String token)
    {
        Token = token;
    }

    public String getChangedPassword()
    {
        return ChangedPassword;
    }

    public void setChangedPassword(String changedPassword)
    {
        ChangedPassword = changedPassword;
    }

    public String getBindType()
    {
        return BindType;
    }

    public void setBindType(String bindType)
    {
        BindType = bindType;
    }

    public String getUserType()
    {
        return UserType;
    }

    public void setUserType(String userType)
    {
        UserType = userType;
    }
}
