/*
 * Pay client for IranApps, naming the market package that setup checks and billing calls target,
 * and its backend name.
 */
package ir.brirofen.iap;

import android.content.Context;

/**
 * In-app billing through IranApps.
 */
public class IranApps extends Pay {

    public IranApps(Context context) {
        super(context);
    }

    @Override
    public String getMarketPackage() {
        return "ir.tgbs.android.iranapp";
    }

    @Override
    public String getMarketName() {
        return "iranapps";
    }
}
