/*
 * Checks InAppBillingInterface through a Launcher against the store helper, whose owned items are
 * static and cleared before each test. The tests cover details reported only for items in the
 * catalog, a cancelled purchase, a paid consumable and a paid non-consumable, a second purchase of
 * an owned non-consumable answered without the store screen, and a restore that reports the items
 * still owned.
 */
package it.ralletix.sbk15.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import it.ralletix.sbk15.Launcher;
import it.ralletix.sbk15.NativeLibrary;
import it.ralletix.sbk15.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingInterfaceTest
{
    private Launcher launcher;
    private InAppBillingInterface billing;

    @Before
    public void setUp()
    {
        // The owned set is static, so purchases from earlier tests would otherwise show as owned
        // here.
        IabHelper.sOwnedSkus.clear();
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        billing = launcher.inAppBilling;
        NativeLibrary.calls.clear();
    }

    // Buys an item, the store's purchase screen answering with resultCode.
    private void buy(String id, boolean consumable, int resultCode)
    {
        billing.purchaseItem(id, consumable);
        // The store screen must be started with RC_REQUEST, since the helper only answers results
        // carrying the code it was given.
        ShadowActivity.IntentForResult purchaseScreen = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(InAppBillingInterface.RC_REQUEST, purchaseScreen.requestCode);
        // The result travels through Launcher.onActivityResult to the billing interface.
        shadowOf(launcher).receiveResult(purchaseScreen.intent, resultCode, null);
    }

    @Test
    public void itemInfoForListedItemsOnly()
    {
        billing.addItem("gold_pack", true);
        billing.addItem("full_game", false);
        // unknown_item is not in the catalog, so only two setInfo calls are expected.
        billing.addItem("unknown_item", false);
        billing.getItemsInfo();
        assertEquals(new HashSet<String>(Arrays.asList(
                "setInfo(gold_pack, Gold pack, 500 gold coins, EUR, 990000)",
                "setInfo(full_game, Full game, Unlocks the whole game, EUR, 4990000)")),
                new HashSet<String>(NativeLibrary.calls));
        assertEquals(2, NativeLibrary.calls.size());
    }

    @Test
    public void cancelledPurchase()
    {
        buy("gold_pack", true, Activity.RESULT_CANCELED);
        assertEquals(Collections.singletonList("purchaseCancelled(gold_pack)"), NativeLibrary.calls);
    }

    @Test
    public void paidPurchases()
    {
        buy("gold_pack", true, Activity.RESULT_OK);
        // The consumable is reported as purchased once.
        assertEquals(Collections.singletonList("notifyPurchase(gold_pack)"), NativeLibrary.calls);

        NativeLibrary.calls.clear();
        buy("full_game", false, Activity.RESULT_OK);
        // Buying the owned full_game again opens no screen: the helper answers already owned, and
        // the interface reports the check and the purchase a second time.
        billing.purchaseItem("full_game", false);
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("nonConsumableItemPurchaseChecked(full_game)", "notifyPurchase(full_game)",
                "nonConsumableItemPurchaseChecked(full_game)", "notifyPurchase(full_game)"), NativeLibrary.calls);
    }

    @Test
    public void restoreReportsOwnedItems()
    {
        billing.addItem("gold_pack", true);
        billing.checkItemsPurchased(true);
        // Nothing owned yet, so the check reports nothing.
        assertTrue(NativeLibrary.calls.isEmpty());

        // Both paid earlier, the consumable not consumed then.
        IabHelper.sOwnedSkus.addAll(Arrays.asList("gold_pack", "full_game"));
        billing.addItem("gold_pack", true);
        billing.addItem("full_game", false);
        // Both owned: the consumable is reported as a purchase and the non-consumable as checked,
        // one call each.
        billing.checkItemsPurchased(false);
        assertEquals(new HashSet<String>(Arrays.asList("notifyPurchase(gold_pack)", "nonConsumableItemPurchaseChecked(full_game)")),
                new HashSet<String>(NativeLibrary.calls));
        assertEquals(2, NativeLibrary.calls.size());
    }
}
