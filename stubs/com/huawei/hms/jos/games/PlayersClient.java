// Stand-in for HMS Core game service's com.huawei.hms.jos.games.PlayersClient.
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

public interface PlayersClient {
    Task<String> submitPlayerEvent(String playerId, String traceId, String eventType);

    Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId);
}
