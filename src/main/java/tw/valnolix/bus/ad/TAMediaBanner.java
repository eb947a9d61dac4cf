/*
 * Adapts a Taiwan Mobile TWMAdView banner to the Google Ads custom-event banner interface so
 * mediation can load it through this class. requestBannerAd converts the requested size and
 * targeting into the TWM types and stores the new view in adView. It then attaches a listener that
 * forwards each TWM event to the mediation listener and starts loading. destroy later releases
 * that same stored view.
 */
package tw.valnolix.bus.ad;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;

public class TAMediaBanner implements CustomEventBanner {
    private final static String TAG = "TAMediaBanner";
    /**
     * Holds the view from the latest requestBannerAd; it is null until the first request, which is
     * why destroy checks it.
     */
    private TWMAdView adView = null;

    @Override
    public void destroy() {
        if (adView != null){
            adView.destroy();
        }

    }

    /**
     * Copies only the targeting fields the mediation request actually set, leaving the rest at
     * TWMAdRequest defaults; any gender other than FEMALE or MALE becomes UNKNOWN.
     */
    private TWMAdRequest convertAdRequest(
        MediationAdRequest request) {
        TWMAdRequest adRequest = new TWMAdRequest();

        if (request.getBirthday() != null){
            adRequest.setBirthday(request.getBirthday());
        }
        if (request.getAgeInYears() != null){
            adRequest.setAge(request.getAgeInYears());
        }
        if (request.getGender() != null){
            if (request.getGender().equals(AdRequest.Gender.FEMALE)){
                adRequest.setGender(TWMAdRequest.Gender.FEMALE);
            }else if (request.getGender().equals(AdRequest.Gender.MALE)){
                adRequest.setGender(TWMAdRequest.Gender.MALE);
            }else{
                adRequest.setGender(TWMAdRequest.Gender.UNKNOWN);
            }
        }
        return adRequest;
    }
    private TWMAdSize convertAdSize(AdSize adSize){

        // Maps each of the five listed sizes to its TWM counterpart; any other size falls back to
        // a standard BANNER instead of failing.
        return (adSize.equals(AdSize.SMART_BANNER)) ? TWMAdSize.SMART_BANNER:
            (adSize.equals(AdSize.BANNER)) ? TWMAdSize.BANNER:
                (adSize.equals(AdSize.IAB_BANNER)) ? TWMAdSize.IAB_BANNER:
                    (adSize.equals(AdSize.IAB_MRECT)) ? TWMAdSize.IAB_MRECT:
                        (adSize.equals(AdSize.IAB_LEADERBOARD)) ? TWMAdSize.IAB_LEADERBOARD:
                            TWMAdSize.BANNER;
    }
    @Override
    public void requestBannerAd(final CustomEventBannerListener customListener, Activity activity,
        String serverParameter, String label, AdSize adSize, MediationAdRequest request,
        Object extras) {
        Log.d(TAG, "Request TAMedia AD");
        Log.d(TAG, "requestBannerAd(" + label + "/" + serverParameter + ") invoked!!");
        // The label, not serverParameter, is given as the third constructor argument. The view is
        // stored in the field before the listener is attached because the callbacks read adView.
        adView = new TWMAdView(activity, convertAdSize(adSize), label);
        adView.setAdListener(new TWMAdViewListener() {
            @Override
            public void onReceiveAd(TWMAd ad) {
                // Mediation receives the TWM view itself as the banner to display, so this
                // callback must run after adView is assigned.
                customListener.onReceivedAd(adView);
            }

            @Override
            public void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode errorCode) {
                customListener.onFailedToReceiveAd();
            }

            @Override
            public void onPresentScreen(TWMAd ad) {
                customListener.onPresentScreen();
            }

            @Override
            public void onDismissScreen(TWMAd ad) {
                customListener.onDismissScreen();
            }

            @Override
            public void onLeaveApplication(TWMAd ad) {
                customListener.onLeaveApplication();
            }
        });
        adView.loadAd(convertAdRequest(request));
    }

}
