package com.evberen.ott.fragments.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evberen.ott.WebViewActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Mobile money, e-mail/wallet redirect, a gift to another number and a coupon. */
@RunWith(RobolectricTestRunner.class)
public class OtherWaysToPayTest extends PaymentScreenTestBase {

    /** A payment screen opened by ordinal with the extras PaymentsSelectedPacksFragment gives it. */
    private LoadScreenActivity pay(ScreenType type, String packs, String gateway) {
        return open(type, "button", BundleKeys.purchaseIds, packs, BundleKeys.gateway, gateway,
                BundleKeys.purchaseValue, "USD 6.99", BundleKeys.purchasedPackages, "Basic", BundleKeys.purchaseDuration, "Monthly");
    }

    /**
     * A client in Kenya picks the M-Pesa plan on the packages screen; the selected packs' continue opens the
     * M-Pesa bill, which the stand-in refuses.
     */
    @Test
    public void mobileMoneyBillIsRefused() {
        backend.clientCountry = "KE"; // the stand-in lists the M-Pesa plan to Kenyan clients only
        LoadScreenActivity a = open(ScreenType.PACKAGES_MAIN, "button");
        RecyclerView plans = a.findViewById(R.id.payment_recycler_view);
        plans.scrollToPosition(plans.getAdapter().getItemCount() - 1); // the last plan lies below the fold
        settle(300);
        clickText(a, "KES Mobile Monthly");
        // as PaymentsFragment's continue opens it for more than one pack (its tab keeps one selected)
        android.os.Bundle tab = new android.os.Bundle();
        tab.putInt(BundleKeys.payTabPosition, 0);
        FragmentNavigator.showScreenFragmentByOrdinal(a, ScreenType.SELECTEDPAYMENTS, tab);
        settle(800);
        assertTrue(current(a) instanceof com.evberen.ott.fragments.PaymentsSelectedPacksFragment);
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList("Mobile", "KES Mobile Monthly")));
        click(a, R.id.continue_button);
        settle(800);
        assertTrue(current(a) instanceof com.evberen.ott.fragments.PaymentStatusFragment);
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList("Mobile-money payments are not accepted", "Okay")));
    }

    @Test
    public void emailPaymentOpensTheGatewayPage() throws Exception {
        LoadScreenActivity a = pay(ScreenType.EMAILPAYMENT, "201", "braintree");
        ((EditText) a.findViewById(R.id.userEmailEdittext)).setText("pay@example.com");
        click(a, R.id.continueButton);
        settle(800);
        Intent web = started(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.url() + "payment/checkout.html?orderId=ORD5001&Ecom_BillTo_Online_Email =pay@example.com",
                web.getStringExtra("webUrl"));
        assertTrue(page(web(web)).startsWith("Payment <html><body><h1>Pay for order ORD5001</h1>"));
    }

    @Test
    public void giftIsRefused() {
        LoadScreenActivity a = pay(ScreenType.PAYMENT_GATEWAYS_SCREEN, "201", "braintree");
        ((EditText) a.findViewById(R.id.userCountryCodeEditText)).setText("+1");
        ((EditText) a.findViewById(R.id.mobilenumberEditText)).setText("5550002222");
        click(a, R.id.submit_button);
        settle(800);
        assertEquals(texts(a) + "", "Gift payments are not accepted", toast());
    }

    @Test
    public void couponIsRefused() {
        LoadScreenActivity a = open(ScreenType.PACKAGES_MAIN, "button");
        FragmentNavigator.openPromoCode(a, new ArrayList<>(), "201", "8.99", "Classic", null, "base", false,
                "USD", "$", "", false, "", "", true);
        settle(800);
        assertTrue(current(a) instanceof CouponCodeFragment);
        click(a, R.id.coupon_apply); // an empty field goes to the server too
        assertTrue(texts(a).contains("Coupon code  is not valid"));
        ((EditText) a.findViewById(R.id.coupon_code)).setText("SAVE10");
        click(a, R.id.coupon_apply);
        settle(800);
        assertTrue(texts(a).contains("Coupon code SAVE10 is not valid"));
        assertTrue(texts(a).contains("USD $8.99"));
    }
}
