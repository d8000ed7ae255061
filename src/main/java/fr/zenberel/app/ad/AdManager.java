package fr.zenberel.app.ad;

import org.androidannotations.annotations.EBean;

/**
 * Stand-in for the in-app ad service, which is outside the app: no ad is ever due.
 */
@EBean
public class AdManager {

    public boolean canDisplayInAppAd() {
        return false;
    }

    /**
     * Nothing to record, since canDisplayInAppAd never allows an ad.
     */
    public void onAdDisplayed() {
    }
}
