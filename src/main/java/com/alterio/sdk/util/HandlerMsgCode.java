/*
 * Holds integer codes: one request code and a run of message codes kept apart from it.
 */
package com.alterio.sdk.util;

public class HandlerMsgCode
{
	// 请求GP的requestCode
		public static final int MSG_GP_RC_REQUEST = 10001;

		/**
		 * The message codes count up by one from 65537 to 65545 and then jump to 65552; each must
		 * stay distinct so no two messages are mistaken for each other.
		 */
		public static final int MSG_GP_INIT_IABHELP = 65537;// 初始化google支付类

		public static final int MSG_GP_PAY = 65538;// 来去买个东西

		public static final int MSG_GP_PAY_RESULT = 65539;// 支付完成不论成功与否

		public static final int MSG_SHOWLODING = 65540;

		public static final int MSG_HIDELODING = 65541;

		public static final int MSG_CODAPAY_SHOWING = 65542;
		
		public static final int MSG_CODAPAY_HIDELODING = 65543;
		
		public static final int MSG_CODAPAY_TOWEB = 65544;
		
		public static final int MSG_CODAPAY_WEB_LOAD = 65545;
		
		public static final int MSG_UP_WEB_LOAD = 65552;
}
