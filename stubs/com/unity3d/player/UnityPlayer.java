// Stand-in for Unity's UnityPlayer, the host that loads this plug-in; not part of the plug-in.
// It holds the activity that Unity runs in and keeps each message sent to the game, in order.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as {game object, method, message}, in the order sent. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only records the message here; Unity delivers it to the game object.
        messages.add(new String[] {gameObject, method, message});
    }
}
