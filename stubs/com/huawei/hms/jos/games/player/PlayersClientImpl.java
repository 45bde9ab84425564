// Stand-in for HMS Core game service's com.huawei.hms.jos.games.player.PlayersClientImpl: the player is
// the one local HUAWEI ID (derived from the package name; fails with AccountAuthManager.nextStatusCode
// when that is not 0); GAMEBEGIN opens a session whose play time getPlayerExtraInfo reports in minutes.
package com.huawei.hms.jos.games.player;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayersClientImpl implements PlayersClient {
    private static final Map<String, Long> SESSIONS = new ConcurrentHashMap<>();
    private final String playerId;

    public PlayersClientImpl(Activity activity) {
        playerId = UUID.nameUUIDFromBytes(("huawei-player:" + activity.getPackageName()).getBytes()).toString().replace("-", "");
    }

    public Task<Player> getCurrentPlayer() {
        if (AccountAuthManager.nextStatusCode != 0) {
            return Task.fromException(new ApiException(new Status(AccountAuthManager.nextStatusCode, "not signed in")));
        }
        String signTs = String.valueOf(System.currentTimeMillis());
        // playerSign here is only a UUID built from playerId and signTs, not a signature from the
        // game server as in HMS Core.
        return Task.fromResult(new Player(playerId, "Local Player", 1, signTs,
                UUID.nameUUIDFromBytes((playerId + signTs).getBytes()).toString()));
    }

    @Override
    public Task<String> submitPlayerEvent(String playerId, String traceId, String eventType) {
        String transactionId = UUID.randomUUID().toString();
        if ("GAMEBEGIN".equals(eventType)) {
            SESSIONS.put(transactionId, System.currentTimeMillis());
        }
        try {
            return Task.fromResult(new JSONObject().put("transactionId", transactionId).toString());
        } catch (JSONException e) {
            return Task.fromException(e);
        }
    }

    @Override
    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        Long begin = transactionId == null ? null : SESSIONS.get(transactionId);
        int minutes = begin == null ? 0 : (int) ((System.currentTimeMillis() - begin) / 60000);
        return Task.fromResult(new PlayerExtraInfo(playerId, minutes));
    }
}
