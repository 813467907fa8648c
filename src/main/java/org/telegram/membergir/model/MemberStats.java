/*
 * Parses one member order's requested, joined and left counts and its status from JSON, then reads
 * the channel details from that same object through ChannelInfo.parse.
 */
package org.telegram.membergir.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.membergir.api.AppUtils;

public class MemberStats {

    public int count = 0;
    public int joinedCount = 0;
    public int leftCount = 0;
    public int status = 0;
    public ChannelInfo channel;

    public static MemberStats parse(JSONObject json) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        MemberStats m = new MemberStats();
        try {
            m.count = json.has("count") ? json.getInt("count") : 0;
            m.joinedCount = json.has("joined") ? json.getInt("joined") : 0;
            m.leftCount = json.has("left") ? json.getInt("left") : 0;
            m.status = json.has("status") ? json.getInt("status") : 0;
            // Passes the whole object, so the channel keys sit beside the count keys.
            // ChannelInfo.parse catches its own JSONException, so channel is null only when an
            // earlier getInt here throws.
            m.channel = ChannelInfo.parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m;
    }
}
