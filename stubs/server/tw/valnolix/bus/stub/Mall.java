/*
 * The shop servers' stand-in (see StubServer): init, start, goods list (with a front cover),
 * single product and cart count, in the XML the mall's parsers read, computed from the posted
 * parameters and stubs/data/mall.properties, goods.csv and carts.csv; and a product image per
 * goods id.
 */
package tw.valnolix.bus.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

class Mall {
	static final String SDK = "http://sdk.shop.example/ec_master/", WEB = "http://www.shop.example/";

	static StubServer.Answer answer(String path, Map<String, String> p) throws IOException {
		if (path.startsWith("/img/")) return image(path.substring(5, path.lastIndexOf('.')));
		String[] store = store(p.get("appid"));
		String page = path.substring(path.lastIndexOf('/') + 1);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		switch (page) {
			case "app_init.php":
				if (store == null || empty(p.get("aduid")))
					return xml(xml.append(result("app_init", "101", "unknown app or device")).append("</app_init>"));
				return xml(xml.append(result("app_init", "000", "")).append(attributes("init_info", "prefix_url", SDK + "app_start.php"))
						.append("</app_init>"));
			case "app_start.php":
				if (store == null)
					return xml(xml.append(result("app_start", "101", "unknown app")).append("</app_start>"));
				xml.append(result("app_start", goods(store[0]) == 0 ? "201" : "000", goods(store[0]) == 0 ? "no product" : ""));
				xml.append(attributes("start_info", "app_init", "0", "store_id", store[0], "store_name", store[1],
						"applist_url", SDK + "goods_list.php", "product_url", SDK + "product.php",
						"cart_list_url", WEB + "cart.php", "order_url", WEB + "order.php?store_id=" + store[0],
						"cart_num_url", SDK + "cart_num.php"));
				return xml(xml.append("</app_start>"));
			case "goods_list.php": {
				String storeId = p.get("store_id");
				xml.append(result("request_merchandise_list", goods(storeId) == 0 ? "201" : "000", ""));
				for (String[] g : BusData.csv("goods.csv")) {
					if (!g[0].equals(storeId)) continue;
					String img = "http://sdk.shop.example/img/" + g[1] + ".png";
					xml.append(attributes("merchandise_data", "store_id", g[0], "mdse_id", g[1], "mdse_title", g[2],
							"mdse_price", g[3], "original_mdse_price", g[4], "mdse_img", img));
					if (g[5].equals("1"))
						xml.append(attributes("front_cover", "store_id", g[0], "mdse_id", g[1], "title", g[2], "img_url", img,
								"display_time", "3000"));
				}
				return xml(xml.append("</request_merchandise_list>"));
			}
			case "product.php":
				for (String[] g : BusData.csv("goods.csv"))
					if (g[1].equals(p.get("mdse_id")) && (empty(p.get("store_id")) || g[0].equals(p.get("store_id"))))
						return xml(xml.append(result("request_single_merchandise", "000", ""))
								.append(attributes("product_url", "url", WEB + "product.php?store_id=" + g[0] + "&mdse_id=" + g[1]))
								.append("</request_single_merchandise>"));
				return xml(xml.append(result("request_single_merchandise", "301", "no such goods")).append("</request_single_merchandise>"));
			case "cart_num.php": {
				int n = 0;
				for (String[] c : BusData.csv("carts.csv"))
					if (c[0].equals(p.get("market_id")) && c[1].equals(p.containsKey("aduid") ? p.get("aduid") : "")) n++;
				return xml(xml.append(result("request_customer_cart", "000", "")).append(attributes("customer_cart", "buy_products", "" + n))
						.append("</request_customer_cart>"));
			}
		}
		return StubServer.Answer.NOT_FOUND;
	}

	/** The store of an app id: id and name; null for an unknown app. */
	static String[] store(String appid) throws IOException {
		Properties stores = StubServer.properties("mall.properties");
		return appid == null || stores.getProperty(appid) == null ? null : stores.getProperty(appid).split(",");
	}

	static int goods(String storeId) throws IOException {
		int n = 0;
		for (String[] g : BusData.csv("goods.csv"))
			if (g[0].equals(storeId)) n++;
		return n;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String result(String tag, String code, String message) {
		return "<" + tag + " error_code=\"" + code + "\" error_msg=\"" + message + "\">";
	}

	static String attributes(String tag, String... pairs) {
		StringBuilder s = new StringBuilder("<" + tag);
		for (int i = 0; i < pairs.length; i += 2)
			s.append(' ').append(pairs[i]).append("=\"").append(pairs[i + 1].replace("&", "&amp;")).append('"');
		return s.append("/>").toString();
	}

	static StubServer.Answer xml(StringBuilder xml) {
		return new StubServer.Answer(200, "text/xml; charset=UTF-8", xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** A product's picture: a square of a colour drawn from its goods id. */
	static StubServer.Answer image(String id) throws IOException {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
		g.fillRect(0, 0, 120, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new StubServer.Answer(200, "image/png", out.toByteArray());
	}
}
