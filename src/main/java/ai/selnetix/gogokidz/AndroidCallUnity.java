package ai.selnetix.gogokidz;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method through which Android tells the Unity engine something (most forward to the
 * "ApplicationManager" object with UnityPlayer.UnitySendMessage).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AndroidCallUnity {
}
