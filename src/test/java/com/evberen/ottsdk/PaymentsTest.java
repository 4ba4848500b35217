package com.evberen.ottsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.payments.packagefeature.PackageGeneric;
import com.evberen.ottsdk.payment.PaymentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J57-J75: plans, orders and subscriptions through PaymentService against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends BackendTestBase {

    private PaymentService ps;

    /** A PaymentCallback that fills an Outcome. */
    static <T> PaymentService.PaymentCallback<T> cb(Outcome<T> out) {
        return new PaymentService.PaymentCallback<T>() {
            @Override
            public void onSuccess(T data) {
                out.ok(data);
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                out.fail(error);
            }
        };
    }

    @Before
    public void setUp() {
        ps = started().getContentService();
    }

    @Test
    public void packagesListPlansAndTheirGateways() {
        Outcome<List<PackagesV2>> out = new Outcome<>();
        ps.loadPackages(0, 20, null, cb(out));
        List<PackagesV2> plans = out.await();
        assertEquals(3, plans.size());
        assertEquals("Basic", plans.get(0).getPackageInfo().getMaster().getName());
        assertEquals(6.99, plans.get(0).getPackageInfo().getPackages().get(0).getSalePrice(), 0);
        assertEquals("braintree", plans.get(0).getSupportedPaymentGateways().get(0).getCode());

        Outcome<List<PackagesV2>> filtered = new Outcome<>();
        ps.loadPackagesFiltered("channel/mystery-theatre", 0, 0, null, 20, cb(filtered));
        assertEquals("Premium", filtered.await().get(0).getPackageInfo().getMaster().getName());
        assertEquals(1, filtered.value.size());
    }

    @Test
    public void planSelectionShowsFeaturesAndGateways() {
        Outcome<PackageGeneric> out = new Outcome<>();
        ps.loadPackageFeature("true", "", cb(out));
        PackageGeneric g = out.await();
        assertEquals("M", g.getDefaultDuration());
        assertEquals("concurrentScreens", g.getFeatures().get(0).getCode());
        assertEquals(3, g.getPackageResponse().size());
        assertEquals("paypal", g.getPackageResponse().get(2).getSupportedGateway().get(1).getCode());
    }
}
