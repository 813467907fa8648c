/*
 * Pay client for Myket, naming the market package that setup checks and billing calls target, and
 * its backend name.
 */
package ir.brirofen.iap;

import android.content.Context;

/**
 * In-app billing through Myket.
 */
public class Myket extends Pay {

    public Myket(Context context) {
        super(context);
    }

    @Override
    public String getMarketPackage() {
        return "ir.mservices.market";
    }

    @Override
    public String getMarketName() {
        return "myket";
    }
}
