package com.alterio.common.annotations;

import java.lang.annotation.Documented;

/**
 * Marks a pay entry that opens no payment screen of the game's own.
 */
@Documented
public @interface HasNoPayFaceUI
{
}
