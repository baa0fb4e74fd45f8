/*
 * On creation the activity publishes its asset manager through a static field and builds a billing
 * interface bound to itself. Results of started activities go to that interface first and reach
 * the base class only when it does not claim them. On destroy the billing service is stopped
 * before the base class tears the activity down.
 */
package it.ralletix.sbk15;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import it.ralletix.sbk15.services.InAppBillingInterface;

/**
 * The app's main activity. The game's native library reaches the assets through getAssetManager()
 * and the billing calls through inAppBilling.
 */
public class Launcher extends Activity {

    public enum EDT_AssetsType { DT_INTERNAL_ASSETS, DT_EXTERNAL_ASSETS }

    /**
     * Static and never cleared: it is null until the first onCreate, and afterwards it holds the
     * assets of the most recently created Launcher.
     */
    protected static AssetManager aManager = null;
    public InAppBillingInterface inAppBilling;

    public static native boolean nativeCppTargetIsDistribution();

    public static AssetManager getAssetManager()
    {
        return aManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("FatCat", "Launcher onCreate");
        super.onCreate(savedInstanceState);
        aManager = getAssets();
        inAppBilling = new InAppBillingInterface(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (!inAppBilling.HandleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy()
    {
        inAppBilling.destroyService();
        super.onDestroy();
    }
}
