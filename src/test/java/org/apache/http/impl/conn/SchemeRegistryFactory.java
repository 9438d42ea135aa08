package org.apache.http.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Test-host stand-in for httpclient's SchemeRegistryFactory. Under Robolectric the framework jar
 * (android-all) supplies the Android-era org.apache.http.conn.ssl.SSLSocketFactory, which has the
 * old LayeredSocketFactory interface only; httpclient 4.5 registers it as a SchemeSocketFactory,
 * so DefaultHttpClient could not open https. This registers it the way the Android framework's
 * own Apache client does, through the Scheme constructor that adapts the old interface.
 */
public final class SchemeRegistryFactory {

    @SuppressWarnings("deprecation")
    public static SchemeRegistry createDefault() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }

    public static SchemeRegistry createSystemDefault() {
        return createDefault();
    }
}
