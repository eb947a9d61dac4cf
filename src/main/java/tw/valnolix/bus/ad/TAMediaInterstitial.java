/*
 * Adapts a Taiwan Mobile TWMInterstitialAd to the Google Ads custom-event interstitial interface.
 * requestInterstitialAd builds the ad and wires a listener that forwards each TWM event to
 * mediation, then starts loading with the converted targeting. showInterstitial only works after
 * such a request, since until then the field is null and the call does nothing.
 */
package tw.valnolix.bus.ad;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;
import com.taiwanmobile.pt.adp.view.TWMInterstitialAd;

public class TAMediaInterstitial implements CustomEventInterstitial{
	private TWMInterstitialAd interstitialAd = null;
	/**
	 * Same conversion as the banner adapter: only non-null targeting fields are copied, and an
	 * unrecognised gender maps to UNKNOWN.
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
	

	@Override
	public void destroy() {
	}

	@Override
	public void requestInterstitialAd(
			final CustomEventInterstitialListener customListener, Activity activity,
			String label, String serverParameter, MediationAdRequest request,
			Object extra) {
		// Here serverParameter, not label, is given to the TWM constructor, and each new request
		// replaces the previously stored ad.
		interstitialAd = new TWMInterstitialAd(activity, serverParameter);
        interstitialAd.setAdListener(new TWMAdViewListener() {
        	
            @Override
            public void onReceiveAd(TWMAd ad) {
            	// Unlike the banner, no view is handed back here; the ad is only displayed later,
            	// when mediation calls showInterstitial.
            	customListener.onReceivedAd();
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
        interstitialAd.loadAd(convertAdRequest(request));
	}


	@Override
	public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
		
	}

}
