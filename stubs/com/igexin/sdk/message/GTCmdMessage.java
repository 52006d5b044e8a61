// Plain stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message), which no registry serves.
package com.igexin.sdk.message;

/** The result of a command sent to the push service; the app reads nothing of it. */
public class GTCmdMessage {
}
