/*
 * Obtains the device's OAID through the MSA mdid SDK. loadLibrary loads the native library;
 * initData checks the bundled certificate, sets a timeout, starts the SDK, and gets the id later
 * through an OAIDCallBack. A rejected certificate, an exception or a null supplier each send an
 * empty string to the callback. A delivered id is cached in a static field, so getAdId returns an
 * empty string until the first successful callback.
 */
package cn.com.pc.auto.x.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;

public class OAIDUtils {

    public static final String TAG = "OAID工具";

    /**
     * PEM certificate passed to InitCert; InitSdk is only attempted when InitCert accepts it.
     */
    public static final String DEF_CERT = "-----BEGIN CERTIFICATE-----\n" +
            "MIIFqDCCA5CgAwIBAgICMW0wDQYJKoZIhvcNAQELBQAwgYAxCzAJBgNVBAYTAkNO\n" +
            "MRAwDgYDVQQIDAdCZWlqaW5nMQwwCgYDVQQKDANNU0ExETAPBgNVBAsMCE9BSURf\n" +
            "U0RLMR4wHAYDVQQDDBVjb20uYnVuLm1paXRtZGlkLnNpZ24xHjAcBgkqhkiG9w0B\n" +
            "CQEWD21zYUBjYWljdC5hYy5jbjAeFw0yMjA5MjYwOTU3MzFaFw0yMzA5MjcwOTU3\n" +
            "MzFaMIGaMQswCQYDVQQGEwJDTjEQMA4GA1UECAwHQmVpamluZzEQMA4GA1UEBwwH\n" +
            "QmVpamluZzEZMBcGA1UECgwQdGFpcGluZ3lhbmdxaWNoZTEjMCEGA1UEAwwaY29t\n" +
            "LnBjYXV0by5nZWVrbmV2LmFuZHJvaWQxJzAlBgkqhkiG9w0BCQEWGGx1b3l1bmZh\n" +
            "bmdAcGNhdXRvLmNvbS5jbjCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIB\n" +
            "ALIYL1PcZbgFKy+dU2pvz4eWeMkBC9M93sfXebV/3jm5SxRhgxppm4gJiNvip59l\n" +
            "TJCDLEFRNh8E5OkTtxx1w2hmAKnTlFOeDfTO+RzimNrAkiQ14gLY0aU3tGq47gpr\n" +
            "/TotK6rk35t8vvwTQzBkCKejFKzB//I1jlHUsnZvcjsGdbutVJvspsHRDjPkqa4n\n" +
            "TiE9WXsG1J19We+dFVMENGb9wyDK6kSX4IIZbwdR6PM8d0d4dErWvHt+7BAj7mOA\n" +
            "yYNhE1dkPgCYnS8KW6tBHlq83bE67EHwdu0H6VCK2w2dAK9hjVenizsW1+ZPonMM\n" +
            "1D/+9GBfFis5pUV+hj+6Cs75J9m2p6P6Z0pHcqA5oADvm3zNwl8zpYats8mXfEdz\n" +
            "ZuEPiQbBGRMBwcntZA4itbPzkI8J8ihiHydmUGWwI1qYkmHo+XacC2ad8y0O5hkm\n" +
            "j/ZAron8oW3LCxgh6RTp+JGwlpq6cF/mwP0jFu8lxFEH4dEKzJIpgSDzPteWH3R8\n" +
            "eKZ9SBPQa3jj+j6fM+HsKr0DLp1a0zFgXHvxnV6lqk4l1Q2llYgRPzBAeuImZsnX\n" +
            "xOWJ0ZEBbzmRbaRrZyvi7oR3rwlBr6c36RtLR0N6684EY6yKqoLLlp4DSjPzwdFZ\n" +
            "YiBrTY8tNlsSzg91is3MdYIhKOeTfgqnDDFglSfpmnLXAgMBAAGjEDAOMAwGA1Ud\n" +
            "EwEB/wQCMAAwDQYJKoZIhvcNAQELBQADggIBAB9ABCFEb392VJd/ad9jCOaDryk3\n" +
            "SM3sxXyKgKJ+GJHVR4U0rZ5+RapV9rRRbOnZVRrzv5dtmkjaCpmALNKl4OMhxs4H\n" +
            "4uHUMqyJQBaDHW08fWa7rhcv+ZNRAwt4okNM3JsY8ma7LO5EmLNVLd4G3UHbrY/S\n" +
            "SKo2ddgzdY0QqqTIOoSb4xtiKvJDlmzPtGSGIkO38L3Ayu0q4K6A5kcMV8ypH9Hr\n" +
            "i+FZ0t8WL9drPfC9aNhr0heZOIsf64tlNOcqzx/6aMmFuQG8Wmw0NGYpAU4Pg6La\n" +
            "e0ZIqdkJCAV7O6fKtwsl4RUivWbLkMDbVdugZDv5KTqzyo2JRladWZkxhfUkipwZ\n" +
            "LLXZGMU53b1mxsMwltxeiMtIkyaxY2aXfN5TKjcgFuraJ7eOISidepF2q5hXOBRl\n" +
            "GKIdl+SY2vQe53qpx0AREgeAdfGBycnUV8Tz4GKOkckw2a6drqgFk8Fpz3ZfRd1c\n" +
            "j/6RVXZAkuvPG4vScEmwEmuAxznqpgJn89eJPFad00t/xAL7uEcl+6Cgns874llo\n" +
            "tRejD441/OavmXvKgdY1s0DhZNei54DQYEcDKg3uszpc6nC3abaoVpXEmy7n9yan\n" +
            "YAOYUW/YiVgZwnlcDtlx1PUzYtatX+d3H6fqzMNv+gdq/A+oJqcmWLiKqXuMxShr\n" +
            "oZyk7fiixsH3xPT1\n" +
            "-----END CERTIFICATE-----\n";
    /**
     * Last OAID delivered by the SDK; it starts empty and is overwritten on each successful
     * callback.
     */
    private static String mAdId = "";

    /**
     * 加载so库
     */
    public static void loadLibrary() {
        // Loads libmsaoaidsec from the app's native libraries. If it is absent this throws
        // UnsatisfiedLinkError, which is not caught here.
        System.loadLibrary("msaoaidsec");
    }

    /**
     * 初始化
     *
     * @param context  应用上下文
     * @param callBack 回调
     */
    public static void initData(Context context, OAIDCallBack callBack) {
        // Any exception from certificate or SDK setup is caught and reported to the callback as an
        // empty string.
        try {
            //初始化证书
            boolean isCertInit = MdidSdkHelper.InitCert(context,  DEF_CERT);
            Log.d(TAG, "init-22 证书是否可用 isCertInit:" + isCertInit);
            if (isCertInit) { //初始化成功，可以调用InitSdk方法
                //设置超时
                MdidSdkHelper.setGlobalTimeout(5000);
                // InitSdk returns a status code at once, and the code is only logged. The id comes
                // later through the lambda, so with a failing code the callback may not be called
                // from here.
                int code = MdidSdkHelper.InitSdk(context, true, true, false, false, supplier -> {
                    // A null supplier gives the callback an empty string and leaves the cached id
                    // unchanged.
                    if (supplier == null) {
                        Log.e(TAG, " 回调 onSupport: supplier is null");
                        if (callBack != null) {
                            callBack.onResult("");
                        }
                        return;
                    }
                    // The value from getOAID is cached and passed on as it is, with no check for
                    // null or empty.
                    String strOaid = supplier.getOAID();
                    mAdId = strOaid;
                    if (callBack != null) {
                        callBack.onResult(strOaid);
                    }
                });
                Log.d(TAG, "init: ---> code:" + code);
            } else if (callBack != null) {
                callBack.onResult("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: ---> e:" + e);
            if (callBack != null) {
                callBack.onResult("");
            }
        }
    }

    /**
     * Returns the cached id, which stays empty until a successful callback has run.
     */
    public static String getAdId() {
        return mAdId;
    }

    /**
     * Receives the OAID, or an empty string on the failure paths above. callBack may be null, in
     * which case results are dropped.
     */
    public interface OAIDCallBack {
        /**
         * @param oaid 获取的oaid
         */
        void onResult(String oaid);
    }
}
