/*
 * Holds one endpoint address in a public static field that any code can reassign.
 */
package com.alteto.lib.mall;

public class MallUrl {
	
	public static String MALL_INIT = "http://sdk.shop.example/ec_master/app_init.php";

}
