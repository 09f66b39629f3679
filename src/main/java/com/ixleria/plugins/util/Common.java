/*
 * Global, writable count-server address; tests point it at a local server before posting.
 */
package com.ixleria.plugins.util;

public class Common
{
	/**
	 * 下载统计服务器的地址，调用者可改为自己的服务器
	 */
	public static String CONUT_ITEM_URL = "http://localhost:8080/count";
}
