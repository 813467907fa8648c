/*
 * Four constants: None plus three named markets, in declaration order.
 */
package ir.brirofen.iap.Enum;

public enum  Market {
    None,
    CafeBazaar,
    Mykey,
    IranApps
}
