// Replacement for the MSA OAID SDK (not served). InitCert checks the app's certificate for real;
// InitSdk stands for the phone maker's id service, a device that is not here.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MdidSdkHelper {
    private static final Pattern COMMON_NAME = Pattern.compile("(?:^|,)CN=([^,]*)");

    /** True only for a well-formed X.509 certificate, valid now, whose subject CN is the app's package. */
    public static boolean InitCert(Context context, String pem) {
        try {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
            certificate.checkValidity();
            Matcher matcher = COMMON_NAME.matcher(certificate.getSubjectX500Principal().getName());
            return matcher.find() && matcher.group(1).equals(context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    public static void setGlobalTimeout(long timeoutMillis) {
        // No id service here to wait on.
    }

    /** No id service on this device: the listener gets no supplier, and the code is not 0. */
    public static int InitSdk(Context context, boolean isSdkLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        listener.onSupport(null);
        return -1;
    }
}
