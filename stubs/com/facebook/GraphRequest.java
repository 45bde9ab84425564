// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers on the main thread from the local
// account behind the current access token ("/me" with the requested fields; edges as empty lists).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * httpMethod is ignored in this stub. The Facebook SDK sends the request with it.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !accessToken.getToken().equals(current.getToken())) {
            return new GraphResponse(null, new FacebookException("(#190) Invalid OAuth access token"));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            JSONObject json = new JSONObject();
            if (path.startsWith("me/")) {
                json.put("data", new JSONArray());
                return new GraphResponse(json, null);
            }
            String userId = accessToken.getUserId();
            JSONObject me = new JSONObject();
            me.put("id", userId);
            me.put("name", "Local Player");
            me.put("email", "player" + userId + "@example.com");
            me.put("token_for_business",
                    UUID.nameUUIDFromBytes((accessToken.getApplicationId() + ":" + userId).getBytes()).toString().replace("-", ""));
            String fields = parameters == null ? null : parameters.getString("fields");
            json.put("id", userId);
            for (String field : (fields == null ? "name" : fields).split(",")) {
                if (me.has(field.trim())) {
                    json.put(field.trim(), me.get(field.trim()));
                }
            }
            return new GraphResponse(json, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
