// Stand-in for Unity's player (the host engine, not rebuilt here): prints each message sent to the game.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String param) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + param + ")");
    }
}
