/*
 * Holder for one parsed merchandise item; url, name and prices start as empty strings.
 */
package com.alteto.lib.mall.goods;

public class GoodsData {

	public String url = "";
	public String goods_id;
	public String store_id;
	public String goodsName = "";
	public String goodsInfo;
	public String mdse_price = "";
	public String original_mdse_price = "";

}
