// Stand-in for the player SDK's @Default: marks a listener's processEvent as default handling, which
// runs after the other listeners and is skipped when one of them calls preventDefault().
package com.brightcove.player.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Default {
}
