/*
 * Declares the single call a channel SDK handles when the game is entered.
 */
package com.alterio.common.inface;

public interface SDKEnterGameInterface
{
    public void enterGame();
}
