package com.alterio.autoupdate;

/**
 * 热更新自定义事件参数
 * 
 */
public interface EventCountEnum
{
	String	QD	= "qd";		//启动
	String	QDYX	= "qdyx";	//启动游戏
	String	SBXZ	= "sbxz";	//下载失败
	String	KSXZ	= "ksxz"; 	//开始下载
	String	WCXZ	= "wcxz";	//下载完成
	
	String	XZJD	= "xzjd";		// 下载进度
	String	XZJDSAMLL	= "xzjd_small";		// 下载进度（small）
	String	XZJDALL		= "xzjd_all";		// 下载进度（all）
	String	XZJDASSET	= "xzjd_assets";	// 下载进度（assets）
	String	AJYWC	= "ajywc";	// 安静模式解压成功
	String	AJYKS	= "ajyks";	// 安静模式解压开始
	String	AJYSB	= "ajysb";	// 安静模式解压失败
	String	AJYJD	= "ajyjd";	// 安静模式解压进度
	String	JYWC	= "jywc";	// 解压成功
	String	JYKS	= "jyks";	// 解压开始
	String	JYSB	= "jysb";	// 解压失败
	String	JYJD	= "jyjd";	// 解压进度
	String	GXWC	= "gxwc";	// 更新完成
	String	GXKS	= "gxks";	// 更新开始
	String	SCAZ	= "scaz";
	String	JYSBKJBZ	= "jysbkjbz";	// 解压失败空间不足
	String	AJYSBKJBZ	= "ajysbkjbz";	// 安静模式解压失败空间不足
}
