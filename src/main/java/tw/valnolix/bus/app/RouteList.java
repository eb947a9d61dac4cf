/*
 * Shows a searchable list of bus routes for one region, chosen by the REGION argument that each
 * static factory stores. onAttach saves the host activity, and onCreate then loads every route of
 * the region into routeList and builds the adapter over that same list. onCreateView inflates a
 * region-specific keypad whose buttons build the shared enter buffer and call search, which
 * refills routeList in place. Tapping a row opens a route-query fragment in the host's container.
 * Preference flags make the event and promotion dialogs appear once or at most every few days.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.lib.mall.HodoMAll;
import com.alteto.lib.mall.HodoMallListener;

import java.util.ArrayList;
import java.util.Calendar;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusDatabase;
import tw.valnolix.bus.api.Route;

public class RouteList extends Fragment {
	/**
	 * Set in onAttach, which runs before onCreate, so every later callback can use it for database
	 * access, dialogs and the action bar.
	 */
	protected ActionBarActivity context;
	protected Cursor c = null;

	protected RouteListAdapter adapter;
	/**
	 * The adapter is built over this exact list object, so search must clear and refill it rather
	 * than replace it, or the list view would keep showing the old rows.
	 */
	protected ArrayList<Route> routeList = new ArrayList<Route>();
	/**
	 * Keypad input buffer: digit buttons append to it, while category buttons reset or seed it. An
	 * example is enter "E" followed by digit 6, which searches "E6".
	 */
	protected String enter = "";

    HodoMAll hodoMall;

	/**
	 * Region code read from the arguments; the factories use 1, 3, 5, 7, 8 and 10, and the
	 * switches below branch on exactly these values.
	 */
	int region;

	/**
	 * Each factory differs only in the region code it stores. The code survives fragment
	 * re-creation because it travels in the arguments bundle rather than in a field.
	 */
	public static RouteList showTaipeiRoutes() {
		RouteList fragment = new RouteList();
		Bundle args = new Bundle(1);
		args.putInt("REGION", 1);
		fragment.setArguments(args);
		return fragment;
	}

	public static RouteList showTaoyuanRoutes() {
		RouteList fragment = new RouteList();
		Bundle args = new Bundle(1);
		args.putInt("REGION", 3);
		fragment.setArguments(args);
		return fragment;
	}

	public static RouteList showTaichungRoutes() {
		RouteList fragment = new RouteList();
		Bundle args = new Bundle(1);
		args.putInt("REGION", 5);
		fragment.setArguments(args);
		return fragment;
	}

	public static RouteList showTainanRoutes() {
		RouteList fragment = new RouteList();
		Bundle args = new Bundle(1);
		args.putInt("REGION", 7);
		fragment.setArguments(args);
		return fragment;
	}

	public static RouteList showKaohsiungRoutes() {
		RouteList fragment = new RouteList();
		Bundle args = new Bundle(1);
		args.putInt("REGION", 8);
		fragment.setArguments(args);
		return fragment;
	}

	public static RouteList showHighwayRoutes() {
		RouteList fragment = new RouteList();
		Bundle args = new Bundle(1);
		args.putInt("REGION", 10);
		fragment.setArguments(args);
		return fragment;
	}

	public RouteList() {
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		context = (ActionBarActivity) act;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Throws if the fragment was created without the arguments bundle, so instances should
		// come from the static factories.
		region = getArguments().getInt("REGION");

		enter = "";
		BusDatabase db = new BusDatabase(context);
		// A null query asks for the region's full, unfiltered route list.
		ArrayList<Route> result = db.getRoutes(region, null);
		db.close();
		if (result != null) {
			routeList.clear();
			routeList.addAll(result);
		} else {
			// With no result the list stays empty; the reset preference only takes effect on the
			// next launch, which is why the toast asks the user to restart.
			Toast.makeText(context,
					"無法取得路線列表\n已為您重設資料庫，請重新啟動程式", Toast.LENGTH_LONG)
					.show();
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("currentRouteDB", 0); // 強制重抓資料庫
			editor.commit();
		}

		// Must be created after routeList is filled and before onCreateView, which attaches it to
		// the ListView.
		adapter = new RouteListAdapter(context, routeList, region);

        try {
            // If the constructor throws, hodoMall stays null; the menu handlers check for that
            // before opening the list or the order page.
            hodoMall = new HodoMAll(getActivity());
            hodoMall.setListener(new HodoMallListener() {
                @Override
                public void onPrepare() {
                }

                @Override
                public void onPrepareFailed(String error) {
                    System.out.println("Hodo Mall Failed : " + error);
                }

                @Override
                public void onNoProduct(String error) {
                    System.out.println("Hodo Mall No Product : " + error);
                }
            });
            hodoMall.setBarColor(APP.getColor1(getActivity()));
            hodoMall.prepare(getString(R.string.hodo_mall_key));
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Shown only on one fixed calendar day, and only once: the flag is cleared after the
		// attempt even if building or showing the dialog throws.
		if (region == 8) {
			Calendar calander = Calendar.getInstance();
			int day = calander.get(Calendar.DAY_OF_MONTH);
			int month = calander.get(Calendar.MONTH) + 1;

			if ((calander.get(Calendar.YEAR) == 2016 && month == 4 && day == 22)) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				if (pref.getBoolean("ShowEarthDay", true) == true) {
					try {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								context);
						dialog.setCancelable(true);
						ImageView iv = new ImageView(getActivity());
						iv.setImageResource(R.drawable.kh_earth_day);
						dialog.setView(iv);
						dialog.setNegativeButton("關閉", null);
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					pref.edit().putBoolean("ShowEarthDay", false).commit();
				}
			}
		}
		if (region == 8) { // 另一個高雄活動
			Calendar calander = Calendar.getInstance();
			int day = calander.get(Calendar.DAY_OF_MONTH);
			int month = calander.get(Calendar.MONTH) + 1;
			// Within the event window, the day of month on which the dialog was last shown is
			// stored. The dialog reappears only when that stored day is not today or any of the
			// previous four days. For example, a dialog shown on day 6 is suppressed on days 7 to
			// 10 and shown again on day 11. Only day numbers are compared, so a stored 30 does not
			// suppress day 2.
			if (calander.get(Calendar.YEAR) == 2016
					&& ((month == 4 && day >= 6) || (month == 5 && day <= 15))) {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				int lastShown = preferences.getInt("tbkcActivity3", -1);
				if (lastShown == -1 || (lastShown != day && lastShown != (day - 1)
						&& lastShown != (day - 2) && lastShown != (day - 3) && lastShown != (day - 4))) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle("親子搭公車拍照上傳，抽妖怪手錶");
					dialog.setCancelable(true);
					dialog.setMessage("4/2~5/15，小朋友與家長一起在公車上合照，上傳至交通局「轉動高雄青春夢」專頁，並留言註明搭乘的公車路線及去哪裡玩，即可參加抽獎活動，詳情請見「轉動高雄青春夢」粉絲專頁");
					dialog.setPositiveButton("查看詳情", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/tbkcdream/posts/475723499293119")));
						}
					});
					dialog.setNegativeButton("關閉", null);
					dialog.show();
					preferences.edit().putInt("tbkcActivity3", day).commit();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inside MainActivity, the title is left to onSectionAttached; in any other host, the
		// fragment titles the action bar from the region itself.
		if (!(context instanceof MainActivity)) {
			switch (region) {
			case 1:
				context.getSupportActionBar().setTitle("台北/新北");
				break;
			case 3:
				context.getSupportActionBar().setTitle("桃園市");
				break;
			case 5:
				context.getSupportActionBar().setTitle("台中市");
				break;
			case 7:
				context.getSupportActionBar().setTitle("台南市");
				break;
			case 8:
				context.getSupportActionBar().setTitle("高雄市");
				break;
            case 10:
                context.getSupportActionBar().setTitle("公路客運");
                break;
			}
		} else {
			((MainActivity) context).onSectionAttached(1);
		}

		int layout;
		switch (region) {
		case 1:
			layout = R.layout.fragment_route_list_tp;
			break;
		case 3:
			layout = R.layout.fragment_route_list_ty;
			break;
		case 5:
			layout = R.layout.fragment_route_list_tc;
			break;
		case 7:
			layout = R.layout.fragment_route_list_tn;
			break;
		case 8:
			layout = R.layout.fragment_route_list_kh;
			break;
        case 10:
            layout = R.layout.fragment_route_list;
            break;
		// Any unexpected region code falls back to the first region's layout.
		default:
			layout = R.layout.fragment_route_list_tp;
			break;
		}

		final View rootView = inflater.inflate(layout, container, false);
		// Every layout must contain these ten digit buttons plus btnClear, or findViewById returns
		// null and setting the listener throws.
		rootView.findViewById(R.id.btn1).setOnClickListener(numClick);
		rootView.findViewById(R.id.btn2).setOnClickListener(numClick);
		rootView.findViewById(R.id.btn3).setOnClickListener(numClick);
		rootView.findViewById(R.id.btn4).setOnClickListener(numClick);
		rootView.findViewById(R.id.btn5).setOnClickListener(numClick);
		rootView.findViewById(R.id.btn6).setOnClickListener(numClick);
		rootView.findViewById(R.id.btn7).setOnClickListener(numClick);
		rootView.findViewById(R.id.btn8).setOnClickListener(numClick);
		rootView.findViewById(R.id.btn9).setOnClickListener(numClick);
		rootView.findViewById(R.id.btn0).setOnClickListener(numClick);
		// btnClear goes through charClick, which recognises it by id and clears both the search
		// and the title.
		rootView.findViewById(R.id.btnClear).setOnClickListener(charClick);
		// Region 10 gets no extra category buttons; its layout offers only digits and clear.
		if (region == 1)
			setTaipeiButtons(rootView);
		else if (region == 3)
			setTaoyuanButtons(rootView);
		else if (region == 5)
			setTaichungButtons(rootView);
		else if (region == 7)
			setTainanButtons(rootView);
		else if (region == 8)
			setKaohsiungButtons(rootView);

		final Button btnShowKeyboard = (Button) rootView
				.findViewById(R.id.btnShowKeyboard);
		// Reveals the keypad and hides this button; listRoutes_Scroll does the reverse, so exactly
		// one of the two is visible.
		btnShowKeyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout keyboard = (LinearLayout) rootView
						.findViewById(R.id.keyboard);
				keyboard.setVisibility(View.VISIBLE);
				btnShowKeyboard.setVisibility(View.GONE);
			}
		});

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// With coloured keys turned off, the keypad is restyled to the app colour instead. The
		// cast to MarginLayoutParams assumes each button sits in a layout that supplies margin
		// params. setMargins takes raw pixels, so 7 and 4 do not scale with screen density.
		if (pref.getBoolean("ColorKeyboard", true) == false) {
			LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.keyboard);
			ll.setBackgroundColor(APP.getColor1());
			// For a group, the walk also returns the group itself next to each child; these
			// entries are skipped by the Button check below.
			ArrayList<View> allV = getAllChildren(ll);
			for (View v : allV) {
				if (v instanceof Button) {
					Button btn = (Button) v;
					btn.setBackgroundResource(R.drawable.search_button);
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btn
							.getLayoutParams();
					params.setMargins(7, 4, 7, 4);
					btn.setLayoutParams(params);
					// Only white-labelled keys are recoloured, so keys with their own text colour
					// keep it against the new background.
					if (btn.getCurrentTextColor() == Color.parseColor("#FFFFFF"))
						btn.setTextColor(APP.getColor1());
				}
			}
		}

		ListView listRoutes = (ListView) rootView.findViewById(R.id.listRoutes);
		listRoutes.setAdapter(adapter);
		listRoutes.setOnItemClickListener(listRoutes_Click);
		listRoutes.setOnScrollListener(listRoutes_Scroll);

		// Only this app build, and only the three regions below, offer a promotion dialog, so key,
		// msg and url are always set when read.
		if (APP.appAbbr.equals("TWBUS")
				&& (region == 1 || region == 5 || region == 8)) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			String key = "";
			String msg = "";
			String url = "";

			if (region == 1) {
				key = "tpbusTip";
				msg = "我們另外有「台北公車通」提供常用路線、常用站牌、附近站牌、Google Map公車路線圖、YouBike租賃站資訊、車號追蹤在內的多種功能，是否立即前往App Store免費下載？";
				url = "https://play.google.com/store/apps/details?id=com.example.taipeibus";
			} else if (region == 5) {
				key = "tcbusTip";
				msg = "我們另外有「台中公車通」提供常用路線、常用站牌、附近站牌、Google Map公車路線圖、iBike租賃站資訊、車號追蹤在內的多種功能，是否立即前往App Store免費下載？";
				url = "https://play.google.com/store/apps/details?id=com.example.taichungbus";
			} else if (region == 8) {
				key = "khbusTip";
				msg = "我們另外有「高雄公車通」提供常用路線、常用站牌、附近站牌、Google Map公車路線圖、高雄捷運動態、公共腳踏車租賃站資訊、車號追蹤在內的多種功能，是否立即前往App Store免費下載？";
				url = "https://play.google.com/store/apps/details?id=com.example.kaohsiungbus";
			}
			if (preferences.getBoolean(key, true) == true) {
				final Uri uri = Uri.parse(url);
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				// Not cancelable, so the user has to pick one of the two buttons. The flag is
				// cleared right after show, so the dialog appears once whatever the choice.
				dialog.setCancelable(false);
				dialog.setMessage(msg);
				dialog.setPositiveButton("立即下載",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						});
				dialog.setNegativeButton("不，謝了", null);
				dialog.show();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(key, false);
				editor.commit();
			}
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Get tracker.
		Tracker tracker = ((MyApplication) getActivity().getApplication())
				.getTracker();

		// When appRegion is 0 the screen name reports the selected region; otherwise one generic
		// main-screen name is used for every region.
		if (APP.appRegion == 0) {
			if (region == 1)
				tracker.setScreenName("台北路線列表");
			else if (region == 3)
				tracker.setScreenName("桃園路線列表");
			else if (region == 5)
				tracker.setScreenName("台中路線列表");
			else if (region == 7)
				tracker.setScreenName("台南路線列表");
			else if (region == 8)
				tracker.setScreenName("高雄路線列表");
            else if (region == 10)
                tracker.setScreenName("客運路線列表");
		} else {
			tracker.setScreenName("主畫面(路線列表)");
		}
		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Re-registered on every start, so MainActivity refers to whichever RouteList became
		// visible last.
		if (context instanceof MainActivity)
			((MainActivity) context).fragment = this;
	}

	void setTaipeiButtons(View rootView) {
		rootView.findViewById(R.id.btnRed).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnOrange).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnBlue).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnBrown).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnGreen).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnSmall).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnF).setOnClickListener(charClick);

		// The More dialog lists the TaipeiMore array, and the chosen text picks one of three
		// searches.
		Button btnMore = (Button) rootView.findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setTitle("更多");
				final CharSequence[] more = getResources().getStringArray(
						R.array.TaipeiMore);
				b.setItems(more, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The "other" entry passes a fixed query fragment, and enter is cleared so
						// later digits start a fresh number.
						if (more[which].equals("其他")) {
							enter = "";
							search("%' AND searchKey LIKE '%O");
							context.getSupportActionBar().setTitle("搜尋：其他");
						} else if (more[which].equals("F")) {
							enter = "F";
							search(enter);
							context.getSupportActionBar().setTitle("搜尋：F");
						} else {
							enter = "";
							// Any other entry searches its text with a leading wildcard, and the
							// buffer is cleared.
							search("%" + more[which]);
							context.getSupportActionBar().setTitle(
									"搜尋：" + more[which]);
						}
					}
				});
				b.show();
			}
		});
	}

	void setTaoyuanButtons(View rootView) {
		Button btnL = (Button) rootView.findViewById(R.id.btnL);
		btnL.setOnClickListener(charClick);
	}

	void setTaichungButtons(View rootView) {
		Button btnBusLane = (Button) rootView.findViewById(R.id.btnBusLane);
		btnBusLane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter = "";
				// A fixed fragment rather than the buffer is searched, so enter is emptied first
				// and the next digit starts from scratch.
				search("%專用道%' OR name <> '30' AND name LIKE'30%");
				context.getSupportActionBar().setTitle("搜尋：台灣大道專用道");
			}
		});
	}

	void setTainanButtons(View rootView) {
		rootView.findViewById(R.id.btnRed).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnOrange).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnBlue).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnBrown).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnGreen).setOnClickListener(charClick);
		rootView.findViewById(R.id.btnYellow).setOnClickListener(charClick);

		rootView.findViewById(R.id.btnHSR).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Seeding enter with "H" lets following digits refine the search, so
						// pressing 2 afterwards searches "H2".
						enter = "H";
						search(enter);
						context.getSupportActionBar().setTitle("搜尋：高鐵");
					}
				});
	}

	void setKaohsiungButtons(View rootView) {
		View.OnClickListener otherClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared first so the fixed searches below start a fresh buffer; only Express
				// then puts a prefix into it.
				enter = "";
				int sender = v.getId();
				if (sender == R.id.btnMain) {
					search("%幹線");
					context.getSupportActionBar().setTitle("搜尋：幹線");
				} else if (sender == R.id.btnOther) {
					search("%' AND searchKey LIKE '%O");
					context.getSupportActionBar().setTitle("搜尋：其他");
				} else if (sender == R.id.btnExpress) {
					// Express seeds enter with "E", so digits typed afterwards are appended to it.
					enter = "E";
					search(enter);
					context.getSupportActionBar().setTitle("搜尋：快線");
				} else {
					Button btn = (Button) v;
					enter = btn.getText().toString();
					search(enter);
					context.getSupportActionBar().setTitle(
							"搜尋：" + enter);
				}
			}
		};

		Button btnMain = (Button) rootView.findViewById(R.id.btnMain);
		Button btnOther = (Button) rootView.findViewById(R.id.btnOther);
		Button btnExpress = (Button) rootView.findViewById(R.id.btnExpress);

		Button btnRed = (Button) rootView.findViewById(R.id.btnRed);
		Button btnOrange = (Button) rootView.findViewById(R.id.btnOrange);
		// Colour buttons go through charClick, which replaces the buffer with the button's text.
		btnRed.setOnClickListener(charClick);
		btnOrange.setOnClickListener(charClick);

		btnMain.setOnClickListener(otherClick);
		btnOther.setOnClickListener(otherClick);
		btnExpress.setOnClickListener(otherClick);
	}

	/**
	 * Appends the pressed digit to whatever is already in the buffer, so "3" then "0" searches "3"
	 * and then "30", refreshing the list after each press.
	 */
	protected View.OnClickListener numClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			enter = enter + btn.getText().toString();
			search(enter);
			context.getSupportActionBar().setTitle("搜尋：" + enter);
		}
	};

	/**
	 * Replaces the buffer instead of appending to it. Clear searches the empty string and restores
	 * the app name as the title; any other button starts a new search with its own label.
	 */
	protected View.OnClickListener charClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			enter = "";
			if (v.getId() == R.id.btnClear) {
				search("");
				context.getSupportActionBar().setTitle(
						getResources().getString(R.string.app_name));
			} else {
				Button btn = (Button) v;
				enter = btn.getText().toString();
				search(enter);
				context.getSupportActionBar().setTitle("搜尋：" + enter);
			}
		}
	};

	/**
	 * For a non-group view, returns a list holding just that view. For a group, the group is
	 * appended once before each child's flattened list, so a group with two plain buttons yields
	 * [group, button1, group, button2], and a group with no children yields an empty list.
	 */
	private ArrayList<View> getAllChildren(View v) {
		if (!(v instanceof ViewGroup)) {
			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(v);
			return viewArrayList;
		}

		ArrayList<View> result = new ArrayList<View>();

		ViewGroup vg = (ViewGroup) v;
		for (int i = 0; i < vg.getChildCount(); i++) {

			View child = vg.getChildAt(i);

			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(v);
			viewArrayList.addAll(getAllChildren(child));

			result.addAll(viewArrayList);
		}
		return result;
	}

	AbsListView.OnScrollListener listRoutes_Scroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A value of 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL: when a finger starts dragging
			// the list, the keypad is hidden to make room and the show-keyboard button takes its
			// place.
			if (scrollState == 1) {
				LinearLayout keyboard = (LinearLayout) getView()
						.findViewById(R.id.keyboard);
				keyboard.setVisibility(View.GONE);
				((Button) getView().findViewById(R.id.btnShowKeyboard))
						.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Opens and closes a database for each call. When the result is null, the previous rows are
	 * kept, yet the adapter is still notified so the list redraws.
	 */
	protected void search(String query) {
		BusDatabase db = new BusDatabase(context);
		ArrayList<Route> result = db.getRoutes(region, query);
		db.close();
		if (result != null) {
			routeList.clear();
			routeList.addAll(result);
		}
		adapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener listRoutes_Click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			FragmentManager fragmentManager = context
					.getSupportFragmentManager();
			// position indexes routeList directly, which holds because the adapter is backed by
			// that same list.
			Route r = routeList.get(position);
			// Routes in region 10 open the highway query screen, and every other route opens the
			// standard one. The back stack entry lets Back return to this list with its current
			// filter.
			if (r.region == 10) {
				fragmentManager
						.beginTransaction()
						.replace(R.id.container, RouteQueryHW.queryFromRoute(r))
						.addToBackStack(null).commit();
			} else {
				fragmentManager
						.beginTransaction()
						.replace(R.id.container, RouteQuery.queryFromRoute(r))
						.addToBackStack(null).commit();
			}
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// When appRegion is 0, only regions 1, 5 and 8 get a menu, and the other regions show no
		// fragment items; otherwise the generic menu is used for every region.
		if (APP.appRegion == 0) {
			if (region == 1) { // 台北市
				inflater.inflate(R.menu.menu_route_list_tp, menu);
			} else if (region == 5) { // 台中市
				inflater.inflate(R.menu.menu_route_list_tc, menu);
			} else if (region == 8) { // 高雄市
                inflater.inflate(R.menu.menu_route_list_kh, menu);
            }
		} else {
			inflater.inflate(R.menu.menu_route_list, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.openFbPage) {
			Tracker tracker = ((MyApplication) context.getApplication())
					.getTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory("行銷")
					.setAction("開啟FB專頁").setLabel("從主畫面").build());
			// The catch also covers the case where starting the page intent fails; either way the
			// web page opens in a browser instead.
			try {
				// Throws if the Facebook app is not installed
				context.getPackageManager()
						.getPackageInfo("com.facebook.katana", 0);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("fb://page/000000000000000"));
				startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://www.facebook.com/ExampleBusFans"));
				startActivity(intent);
			}
		} else if (id == R.id.openHodoMall) {
			if (hodoMall != null) hodoMall.openList();
		} else if (id == R.id.openHodoMallOrder) {
			if (hodoMall != null) hodoMall.openOrder();
		}
		// The superclass is called whichever item was chosen, so the host activity can still
		// handle items this fragment does not.
		return super.onOptionsItemSelected(item);
	}

}
