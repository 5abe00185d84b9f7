package message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the JS bridge, held as its JSON object. A page posts
 * {"action": ..., "type": ..., "params": {...}}; the answer echoes the request and adds
 * "code" (0 ok, -1 error), "msg" and "data". Native events carry "method" instead of an action.
 */
public class DownloadRequest {

    public final JSONObject json;

    public DownloadRequest(JSONObject json) {
        this.json = json;
    }

    public static DownloadRequest create(String method, JSONObject data) {
        return create(0, null, null, method, "", null, data);
    }

    public static DownloadRequest create(int code, String action, String type, String method, String msg,
                                         JSONObject params, JSONObject data) {
        DownloadRequest request = new DownloadRequest(new JSONObject());
        request.put("action", action);
        request.put("type", type);
        request.put("method", method);
        request.put("params", params);
        request.put("data", data);
        return request.setCode(code).setMsg(msg);
    }

    /**
     * The answer to a request: a copy of it with code 0 and the given data.
     */
    public static DownloadRequest replyTo(DownloadRequest request, Object data) {
        DownloadRequest reply;
        try {
            reply = new DownloadRequest(new JSONObject(request.json.toString()));
        } catch (JSONException e) {
            reply = new DownloadRequest(new JSONObject());
        }
        reply.put("data", data);
        return reply.setCode(0).setMsg("");
    }

    public static DownloadRequest error(DownloadRequest request, String msg) {
        return replyTo(request, null).withError(msg);
    }

    public DownloadRequest withError(String msg) {
        return setCode(-1).setMsg(msg);
    }

    public String getAction() {
        return json.isNull("action") ? null : json.optString("action");
    }

    public void setAction(String action) {
        put("action", action);
    }

    public String getType() {
        return json.optString("type");
    }

    public JSONObject getParams() {
        JSONObject params = json.optJSONObject("params");
        return params == null ? new JSONObject() : params;
    }

    public void setSource(int source) {
        put("source", source);
    }

    public void setMethod(String method) {
        put("method", method);
    }

    public DownloadRequest setCode(int code) {
        put("code", code);
        return this;
    }

    private DownloadRequest setMsg(String msg) {
        put("msg", msg);
        return this;
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
