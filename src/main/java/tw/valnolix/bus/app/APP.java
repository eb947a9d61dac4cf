/*
 * Holds process-wide settings as static fields; init must run first, reading names, region and
 * version values from string resources and keeping the Context for later calls. The color getters
 * map the stored "theme" preference to a pair of color resources. getStickyRoutes merges the
 * current sticky-route preference with older stored formats into one set of "region,route"
 * strings. The overloads taking a Context ignore it and use the stored one.
 */
package tw.valnolix.bus.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;

import tw.valnolix.bus.R;

public class APP {
	public static Context context;
	public static String appName;
	public static String appAbbr;
	public static String regionName;
	public static String packageName;
	public static String dbFileName;
	public static int appRegion;
	public static int includeRouteDB;
	public static int currentVersionCode;
	public static String currentVersionName;
	
	public static void init(Context context) {
		APP.context = context;
		Resources r = APP.context.getResources();
		appName = r.getString(R.string.app_name);
		appAbbr = r.getString(R.string.app_abbr);
		// parseInt throws NumberFormatException unless the resource text is a plain integer.
		appRegion = Integer.parseInt(r.getString(R.string.app_region));
		regionName = r.getString(R.string.app_region_name);
		packageName = r.getString(R.string.app_package_name);
		dbFileName = r.getString(R.string.db_file_name);
		includeRouteDB = Integer.parseInt(r.getString(R.string.includedRouteDB));
		currentVersionCode = Integer.parseInt(r.getString(R.string.currentVersionCode));
		currentVersionName = r.getString(R.string.currentVersionName);
	}
	
	public static int getColor1(Context context) {
		return APP.getColor1();
	}
	
	public static int getColor1() {
		// Theme values 0 to 5 pick red, orange, green, cyan, blue and purple; the unset default of
		// -1 and any other value fall back to blue.
		int theme = PreferenceManager.getDefaultSharedPreferences(APP.context).getInt("theme", -1);
		int color1;
		switch (theme) {
			case 0:
				color1 = APP.context.getResources().getColor(R.color.red);
				break;
			case 1:
				color1 = APP.context.getResources().getColor(R.color.orange);
				break;
			case 2:
				color1 = APP.context.getResources().getColor(R.color.green);
				break;
			case 3:
				color1 = APP.context.getResources().getColor(R.color.cyan);
				break;
			case 4:
				color1 = APP.context.getResources().getColor(R.color.blue);
				break;
			case 5:
				color1 = APP.context.getResources().getColor(R.color.purple);
				break;
			default:
				color1 = APP.context.getResources().getColor(R.color.blue);
		}		
		return color1;
	}
	
	public static int getColor2(Context context) {
		return APP.getColor2();
	}
	
	public static int getColor2() {
		// Reads the same "theme" key as getColor1, so both colors come from one palette.
		int theme = PreferenceManager.getDefaultSharedPreferences(APP.context).getInt("theme", -1);
		int color2;
		switch (theme) {
			case 0:
				color2 = APP.context.getResources().getColor(R.color.red_color2);
				break;
			case 1:
				color2 = APP.context.getResources().getColor(R.color.orange_color2);
				break;
			case 2:
				color2 = APP.context.getResources().getColor(R.color.green_color2);
				break;
			case 3:
				color2 = APP.context.getResources().getColor(R.color.cyan_color2);
				break;
			case 4:
				color2 = APP.context.getResources().getColor(R.color.blue_color2);
				break;
			case 5:
				color2 = APP.context.getResources().getColor(R.color.purple_color2);
				break;
			default:
				color2 = APP.context.getResources().getColor(R.color.blue_color2);
		}		
		return color2;
	}
	
	public static HashSet<String> getStickyRoutes(Context context, int region) {
		return APP.getStickyRoutes(region);
	}
	
	public static HashSet<String> getStickyRoutes(int region) {
		String[] array;
		String oldData;
		String[] oldDataArray;
		HashSet<String> stickyRoutes;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(APP.context);
			// The default "|" splits to an empty array, so nothing is added when the key is unset.
			array = pref.getString("stickyRoutes", "|").split("\\|");		
			stickyRoutes = new HashSet<String>();
			stickyRoutes.addAll(Arrays.asList(array));
			if (APP.appRegion == 0) {
				// Region 0 builds keep old data under a key per region; the others use one shared
				// key.
				oldData = pref.getString("stickedRoutesRegion" + region, "_|");
			} else {
				oldData = pref.getString("stickedRoutes", "_|");
			}
			// Old entries are joined by "_|", so "12_|10034_|" splits to ["12", "10034"]; the
			// default "_|" yields an empty array and the loop is skipped.
			oldDataArray = oldData.split("_\\|");
			for (int i = 0; i < oldDataArray.length; i++) {
				// Older entries lack a region prefix, so one is added here
				if (region == 1) {
					// In region 1 the route number picks the prefix: 10034 becomes "1,10034" and
					// 12 becomes "2,12". A non-numeric entry throws, and the catch returns an
					// empty set, dropping the new-format routes as well.
					if (Integer.parseInt(oldDataArray[i]) >= 10000) {
						oldDataArray[i] = "1," + oldDataArray[i];
					} else {
						oldDataArray[i] = "2," + oldDataArray[i];
					}
				} else {
					oldDataArray[i] = region + "," + oldDataArray[i];
				}
			}
			stickyRoutes.addAll(Arrays.asList(oldDataArray));
		} catch (Exception e) {
			e.printStackTrace();
			stickyRoutes = new HashSet<String>();
		}
		return stickyRoutes;
	}
}
