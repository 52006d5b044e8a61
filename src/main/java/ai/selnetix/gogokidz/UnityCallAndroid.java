package ai.selnetix.gogokidz;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that the Unity engine calls by name on the Unity screen. Kept at run time, so the
 * entry points can be found by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UnityCallAndroid {
}
