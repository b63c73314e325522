/*
 * Stand-in for AndroidEventBus' org.simple.eventbus.Subscriber (not served by any registry).
 * The app marks one-parameter methods with @Subscriber(tag = "...") to receive the events that
 * EventBus.post(event, tag) sends under that tag.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Has no default tag and no mode() member. AndroidEventBus' Subscriber defaults the tag to
 * EventType.DEFAULT_TAG and the mode to ThreadMode.MAIN.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {

	/** The tag whose events the method receives. */
	String tag();
}
