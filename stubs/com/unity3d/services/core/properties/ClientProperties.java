// Stand-in for the Unity Ads SDK (an ad service, not served): the game ID the SDK was
// initialized with, null before that.
package com.unity3d.services.core.properties;

public class ClientProperties {
    private static String gameId;

    public static String getGameId() {
        return gameId;
    }

    public static void setGameId(String value) {
        gameId = value;
    }
}
