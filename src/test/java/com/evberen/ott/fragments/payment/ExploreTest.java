package com.evberen.ott.fragments.payment;

import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest extends PaymentScreenTestBase {
    @Test
    public void packagesMain() {
        LoadScreenActivity a = open(ScreenType.PACKAGES_MAIN, "button");
        System.out.println("FRAG " + current(a) + " TEXTS " + texts(a));
    }

    @Test
    public void plans() {
        LoadScreenActivity a = open(ScreenType.PAYMENTS, "account_payments", "paymentType", "");
        System.out.println("FRAG " + current(a) + " TEXTS " + texts(a));
    }
}
