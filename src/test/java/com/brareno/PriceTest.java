package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: local prices from the stand-in store's product details, their timeout, and the server's price cache. */
@RunWith(RobolectricTestRunner.class)
public class PriceTest extends HostTestBase {

    @Test
    public void localPricesAnswerTheStoresProductDetails() throws Exception {
        BillingClient.listProduct("price1", "$1.00", 1000000, "USD");
        BillingClient.listProduct("price2", "$2.00", 2000000, "USD");
        host.call("getPriceLocalization price1,price2");
        String prices = answer("main", "onPriceLocalization");
        assertNotNull(host.messages.toString(), prices);
        assertTrue(prices, prices.contains("\"price\":{\"price1\":\"1000000\",\"price2\":\"2000000\"}")
                && prices.contains("\"price_old\":{\"price1\":\"$1.00\",\"price2\":\"$2.00\"}") && prices.contains("\"USD\""));
        host.messages.clear();
        host.call("getPriceLocalizationSubs price2 60000");
        prices = answer("main", "onPriceLocalization");
        assertTrue(host.messages.toString(), prices != null && prices.contains("\"price\":{\"price2\":\"2000000\"}"));
        assertEquals(null, answer("main", "onPriceLocalizationFail"));
    }

    @Test
    public void priceQueryPastItsTimeoutAnswersTheTimeout() throws Exception {
        BillingClient.listProduct("price3", "$3.00", 3000000, "USD");
        host.call("getPriceLocalization price3 1");
        String fail = answer("main", "onPriceLocalizationFail");
        assertTrue(host.messages.toString(), fail != null && fail.contains("API_ERR_TIMEOUT"));
        assertEquals(null, answer("main", "onPriceLocalization"));
    }

    @Test
    public void priceCacheAnswersTheServersPrices() throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort()
                + "/product/price/localization").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"value\":{\"price_currency_code\":\"KRW\",\"price\":{\"price4\":\"1200000000\"},\"price_old\":{\"price4\":\"₩1,200\"}}}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        host.call("getPriceLocalizationCache price4,price5 KR c1");
        String cache = answer("c1", "onPriceLocalizationCache");
        assertTrue(host.messages.toString(), cache != null && cache.contains("\"price4\":{\"price\":\"1200000000\"")
                && !cache.contains("price5"));
    }
}
