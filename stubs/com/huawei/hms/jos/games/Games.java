// Stand-in for HMS Core game service's com.huawei.hms.jos.games.Games.
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.jos.games.player.PlayersClientImpl;

public final class Games {
    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClientImpl(activity);
    }
}
