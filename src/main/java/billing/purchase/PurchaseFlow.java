/*
 * Declares the entry points for starting a purchase or an upgrade, and for handling the redirect
 * and result intents that follow. DefaultArgs adds a static helper that fills in the optional
 * extraData argument before forwarding to the instance method.
 */
package billing.purchase;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import store.BillingComponent;
import store.PurchaseCallback;

public interface PurchaseFlow extends BillingComponent {

   void handleRedirect(Intent redirectIntent);

   void handleResult(Intent resultIntent);

   void launchPurchaseFlow(ComponentActivity activity, PurchaseCallback onSuccess, int launchResultId, String extraData);

   void launchUpgradeFlow(ComponentActivity activity, int launchResultId, String productSku, String source, String extraData);

   public abstract static class DefaultArgs {
      /**
       * Each bit of mask marks an argument the caller left out; bit 8 stands for extraData. For
       * example, mask 8 replaces the given extraData with null, while mask 0 passes it through
       * unchanged.
       */
      public static void launchPurchaseFlow(PurchaseFlow target, ComponentActivity activity, PurchaseCallback onSuccess, int launchResultId, String extraData, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: launchPurchaseFlow");
         }
         if ((mask & 8) != 0) {
            extraData = null;
         }
         target.launchPurchaseFlow(activity, onSuccess, launchResultId, extraData);
      }
   }
}
