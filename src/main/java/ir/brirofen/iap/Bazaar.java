/*
 * Pay client for Bazaar, naming the market package that setup checks and billing calls target, and
 * its backend name.
 */
package ir.brirofen.iap;

import android.content.Context;

/**
 * In-app billing through Cafe Bazaar.
 */
public class Bazaar extends Pay {

    public Bazaar(Context context) {
        super(context);
    }

    @Override
    public String getMarketPackage() {
        return "com.farsitel.bazaar";
    }

    @Override
    public String getMarketName() {
        return "bazaar";
    }
}
