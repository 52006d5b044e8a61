// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player), which no registry serves. No scene runs:
// the view keeps what Android sends the engine — the UnitySendMessage calls (static, as the engine takes
// them from any thread), the lifecycle calls and the input events — so that a run can read them. The engine
// calls the activity's @UnityCallAndroid methods on currentActivity; a run does the same.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** One UnitySendMessage call: the method named on the game object, with its argument. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String arg;

        Message(String gameObject, String method, String arg) {
            this.gameObject = gameObject;
            this.method = method;
            this.arg = arg;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + arg + ")";
        }
    }

    /** The activity the engine runs in: the one of the last UnityPlayer made. */
    public static Activity currentActivity;

    private static final List<Message> sentMessages = Collections.synchronizedList(new ArrayList<Message>());

    private final List<String> lifecycleCalls = Collections.synchronizedList(new ArrayList<String>());
    private final List<InputEvent> injectedEvents = Collections.synchronizedList(new ArrayList<InputEvent>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new Message(gameObject, methodName, message));
    }

    /** The UnitySendMessage calls so far, oldest first. */
    public static List<Message> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }

    public static void clearSentMessages() {
        sentMessages.clear();
    }

    /** The lifecycle calls this view got, oldest first: "start", "resume", "pause", "windowFocusChanged:true", ... */
    public List<String> getLifecycleCalls() {
        synchronized (lifecycleCalls) {
            return new ArrayList<>(lifecycleCalls);
        }
    }

    /** The key and motion events handed to the engine, oldest first. */
    public List<InputEvent> getInjectedEvents() {
        synchronized (injectedEvents) {
            return new ArrayList<>(injectedEvents);
        }
    }

    public void start() {
        lifecycleCalls.add("start");
    }

    public void resume() {
        lifecycleCalls.add("resume");
    }

    public void pause() {
        lifecycleCalls.add("pause");
    }

    public void stop() {
        lifecycleCalls.add("stop");
    }

    public void quit() {
        lifecycleCalls.add("quit");
    }

    public void lowMemory() {
        lifecycleCalls.add("lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        lifecycleCalls.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        lifecycleCalls.add("windowFocusChanged:" + hasFocus);
    }

    /** The engine takes every key and motion event it is given. */
    public boolean injectEvent(InputEvent event) {
        injectedEvents.add(event);
        return true;
    }
}
