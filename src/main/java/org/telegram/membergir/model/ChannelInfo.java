/*
 * Holds a channel's identifiers, username, title, description and picture location, and parse
 * fills them from a flat JSON object. The class implements Serializable, so a whole instance can
 * be passed between components as a serialized extra.
 */
package org.telegram.membergir.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.membergir.api.AppUtils;

public class ChannelInfo implements Serializable {

    public int id = 0;
    public int channelId = 0;
    public String accessHash = "";
    public String username = "";
    public String title = "";
    public String description = "";
    public int picDcId = 0;
    public long picVolumeId = 0;
    public int picLocalId = 0;
    public long picSecret = 0;
    public int currentCount = 0;

    public static ChannelInfo parse(JSONObject json){
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        // Fields are read in order. A JSONException stops at the failing key, and the later fields
        // keep their initial values. currentCount is not in the JSON.
        ChannelInfo info = new ChannelInfo();
        try {
            // A missing key gives 0 for the numeric fields but null for the four string fields,
            // replacing their "" defaults. For example, JSON with only id and title leaves
            // username null, not "".
            info.id = json.has("id") ? json.getInt("id") : 0;
            info.channelId = json.has("ch_id") ? json.getInt("ch_id") : 0;
            info.accessHash = json.has("access_hash") ? json.getString("access_hash") : null;
            info.username = json.has("username") ? json.getString("username") : null;
            info.title = json.has("title") ? json.getString("title") : null;
            info.description = json.has("description") ? json.getString("description") : null;
            info.picDcId = json.has("pic_dc_id") ? json.getInt("pic_dc_id") : 0;
            info.picVolumeId = json.has("pic_volume_id") ? json.getLong("pic_volume_id") : 0;
            info.picLocalId = json.has("pic_local_id") ? json.getInt("pic_local_id") : 0;
            info.picSecret = json.has("pic_secret") ? json.getLong("pic_secret") : 0;
        } catch (JSONException e) {
            // The partly filled info is still returned, so callers cannot tell a failed parse from
            // missing keys.
            e.printStackTrace();
        }
        return info;
    }
}
