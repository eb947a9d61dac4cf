/*
 * Maps a region number and provider ID to a display name and a display color for bus operators,
 * using hard-coded tables for each region. Both methods key on the same provider IDs within
 * regions 1 or 2, 5 and 8, so a provider added to one table needs a matching entry in the other.
 * IDs only have meaning inside their region: the same name string appears under different IDs in
 * different regions.
 */
package tw.valnolix.bus.api;

import android.graphics.Color;

import tw.valnolix.bus.app.APP;

public class BusUtil {
	/**
	 * Returns the long form when fullname is true, else the short form. Regions 1 and 2 share one
	 * table. Region 10 returns one generic string for any provider ID and ignores fullname. An
	 * unlisted region, or an unknown ID in a listed region, falls through to the empty string, so
	 * callers should read an empty result as no known name.
	 */
	public static String getProviderName(int region,int providerId,boolean fullname){
		if(region==1 || region==2){
			if(providerId==100)return fullname?"臺北客運":"北客";
			if(providerId==200)return fullname?"首都客運":"首都";
			if(providerId==300)return fullname?"新店客運":"新店";
			if(providerId==400)return fullname?"三重客運":"三重";
			if(providerId==700)return fullname?"欣欣客運":"欣欣";
			if(providerId==800)return fullname?"大都會客運":"大都會";
			if(providerId==900)return fullname?"大有巴士":"大有";
			if(providerId==1000)return fullname?"東南客運":"東南";
			if(providerId==1100)return fullname?"大南客運":"大南";
			if(providerId==5100)return fullname?"指南客運":"指南";
			if(providerId==5200)return fullname?"淡水客運":"淡水";
			if(providerId==5300)return fullname?"光華巴士":"光華";
			if(providerId==5400)return fullname?"新北客運":"新北";
			if(providerId==5500)return fullname?"中興巴士":"中興";
			if(providerId==5600)return fullname?"基隆客運":"基客";
			if(providerId==2600)return fullname?"桃園客運":"桃客";
			if(providerId==6100)return fullname?"國光客運":"國光";
			if(providerId==16123)return fullname?"皇家客運":"皇家";
		}else if(region==5){
			if(providerId==1)return fullname?"台中客運":"中客";
			if(providerId==2)return fullname?"仁友客運":"仁友";
			if(providerId==3)return fullname?"統聯客運":"統聯";
			if(providerId==4)return fullname?"巨業交通":"巨業";
			if(providerId==5)return fullname?"全航客運":"全航";
			if(providerId==6)return fullname?"豐原客運":"豐客";
			if(providerId==7)return fullname?"彰化客運":"彰客";
			if(providerId==8)return fullname?"和欣客運":"和欣";
			if(providerId==11)return fullname?"東南客運":"東南";
			if(providerId==12)return fullname?"苗栗客運":"苗客";
			if(providerId==14)return fullname?"豐榮客運":"豐榮";
			if(providerId==15)return fullname?"中台灣客運":"中台灣";
			if(providerId==16)return fullname?"南投客運":"投客";
			if(providerId==20)return fullname?"快巴公司":"快巴";
		}else if(region==8){
			if(providerId==10360)return fullname?"港都客運":"港都";
			if(providerId==10250)return fullname?"東南客運":"東南";
			if(providerId==10270)return fullname?"統聯客運":"統聯";
			if(providerId==10310)return fullname?"南台灣客運":"南台灣";
			if(providerId==10320)return fullname?"高雄客運":"高客";
			if(providerId==10350)return fullname?"漢程客運":"漢程";
			if(providerId==10330)return fullname?"義大客運":"義大";
		}else if(region==10){
			return "公路客運";
		}
		// Both branches of the ternary yield the empty string, so fullname has no effect on the
		// fallback.
		return fullname?"":"";
	}

	/**
	 * Returns an ARGB int built with android.graphics.Color; for example, region 5 with ID 3 gives
	 * rgb(75,136,32). Several providers share a color. Region 10 has no table here, so it always
	 * falls through. Unknown IDs and unlisted regions also get the value of APP.getColor2() rather
	 * than a fixed color.
	 */
	public static int getProviderColor(int region,int providerId){
		if(region==1 || region==2){
			if(providerId==100)return Color.rgb(255,103,0);
			if(providerId==200)return Color.rgb(255,103,0);
			if(providerId==300)return Color.rgb(73,97,131);
			if(providerId==400)return Color.rgb(27,86,20);
			if(providerId==700)return Color.rgb(219,151,162);
			if(providerId==800)return Color.rgb(75,136,32);
			if(providerId==900)return Color.rgb(255,140,0);
			if(providerId==1000)return Color.rgb(255,102,153);
			if(providerId==1100)return Color.rgb(225,225,0);
			if(providerId==5100)return Color.rgb(0,102,204);
			if(providerId==5200)return Color.rgb(0,102,204);
			if(providerId==5300)return Color.rgb(0,102,204);
			if(providerId==5400)return Color.rgb(0,102,204);
			if(providerId==5500)return Color.rgb(0,102,204);
			if(providerId==5600)return Color.rgb(0,102,204);
			if(providerId==2600)return Color.RED;
			if(providerId==6100)return Color.rgb(73,97,131);
			if(providerId==16123)return Color.RED;
		}else if(region==5){
			if(providerId==1)return Color.rgb(255,103,0);
			if(providerId==2)return Color.RED;
			if(providerId==3)return Color.rgb(75,136,32);
			if(providerId==4)return Color.rgb(237,159,0);
			if(providerId==5)return Color.rgb(225,225,0);
			if(providerId==6)return Color.rgb(238,194,63);
			if(providerId==7)return Color.rgb(237,159,0);
			if(providerId==8)return Color.RED;
			if(providerId==11)return Color.rgb(255,102,153);
			if(providerId==12)return Color.rgb(73,97,131);
			if(providerId==14)return Color.rgb(87,123,175);
			if(providerId==15)return Color.rgb(75,136,32);
			if(providerId==16)return Color.rgb(38,107,102);
			if(providerId==20)return Color.rgb(49,141,188);
		}else if(region==8){
			if(providerId==10360)return Color.rgb(236,88,0);
			if(providerId==10250)return Color.rgb(255,102,153);
			if(providerId==10270)return Color.rgb(75,136,32);
			if(providerId==10310)return Color.rgb(255,165,0);
			if(providerId==10320)return Color.rgb(60,88,159);
			if(providerId==10350)return Color.RED;
			if(providerId==10330)return Color.rgb(128,0,128);
		}
		return APP.getColor2();
	}
}
