/*
 * Wraps a billing response code with a readable message picked from MESSAGES by that code; only
 * code 0 counts as success.
 */
package ir.brirofen.iap;

/**
 * The outcome of a market operation: the billing response code (0 = OK) and its message.
 */
public class PayResult {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ERROR = 6;

    /**
     * Indexed by response code: 1 gives "User canceled" and 6 gives "Error"; codes outside 0 to 8
     * get "Unknown error".
     */
    private static final String[] MESSAGES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    private final int response;
    private final String message;

    public PayResult(int response) {
        this.response = response;
        this.message = response >= 0 && response < MESSAGES.length ? MESSAGES[response] : "Unknown error";
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For example, new PayResult(6) prints "PayResult: Error (response 6)".
        return "PayResult: " + message + " (response " + response + ")";
    }
}
