package org.telegram.membergir.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.membergir.api.AppUtils;

/**
 * Ranking entry. parse reads only phone, name and joins.
 */
public class Participant {

    public int rank = 0;
    public String phone = "";
    public String name = "";
    public int state = 0;
    public int joins = 0;
    public boolean verified = false;

    public static Participant parse(JSONObject json) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        // rank, state and verified keep 0 and false here. AwardAdapter displays rank and
        // verified, so they differ only if set after parse.
        Participant p = new Participant();
        try {
            p.phone = json.has("phone") ? json.getString("phone") : "";
            p.name = json.has("name") ? json.getString("name") : "";
            p.joins = json.has("joins") ? json.getInt("joins") : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p;
    }
}
