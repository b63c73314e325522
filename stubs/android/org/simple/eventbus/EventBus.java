/*
 * Stand-in for AndroidEventBus' org.simple.eventbus.EventBus (not served by any registry),
 * written from the app's calls: EventBus.getDefault(), register(Object) and unregister(Object)
 * (base classes, LoginActivity), post(Object event, String tag) and postSticky(Object, String)
 * (LocationService's "EVENT_BUS_LOCATION_SUCCESS").
 *
 * A post reaches every registered method annotated @Subscriber whose tag equals the post's tag
 * and whose single parameter accepts the event; it runs on the main thread (directly when the
 * post is made there, otherwise posted to the main Looper). A sticky event is kept per tag and
 * is also handed to subscribers that register later (register() delivers it, posted to the main
 * Looper so that a fragment registering in onCreate has its views by then).
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

	private static final String TAG = "EventBus";

	private static volatile EventBus sDefault;

	/** Subscriptions per registered object (identity). */
	private final Map<Object, List<Subscription>> mSubscriptions = new IdentityHashMap<Object, List<Subscription>>();

	/** The last sticky event per tag. */
	private final Map<String, Object> mStickyEvents = new LinkedHashMap<String, Object>();

	/** Subscriber methods found per class. */
	private final Map<Class<?>, List<Method>> mMethodCache = new HashMap<Class<?>, List<Method>>();

	public static EventBus getDefault() {
		if (sDefault == null) {
			synchronized (EventBus.class) {
				if (sDefault == null) {
					sDefault = new EventBus();
				}
			}
		}
		return sDefault;
	}

	/** Registers the object's @Subscriber methods; registering again changes nothing. */
	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		List<Subscription> added = new ArrayList<Subscription>();
		List<Object[]> stickies = new ArrayList<Object[]>();
		synchronized (this) {
			if (mSubscriptions.containsKey(subscriber)) {
				return;
			}
			for (Method method : findMethods(subscriber.getClass())) {
				added.add(new Subscription(subscriber, method));
			}
			mSubscriptions.put(subscriber, added);
			for (Map.Entry<String, Object> entry : mStickyEvents.entrySet()) {
				stickies.add(new Object[] { entry.getKey(), entry.getValue() });
			}
		}
		// sticky events already posted reach the new subscriber after the current main-thread work
		for (Object[] sticky : stickies) {
			final String tag = (String) sticky[0];
			final Object event = sticky[1];
			for (final Subscription s : added) {
				if (s.accepts(event, tag)) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							s.invoke(event);
						}
					});
				}
			}
		}
	}

	/** Removes all of the object's subscriptions. */
	public void unregister(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		List<Subscription> removed;
		synchronized (this) {
			removed = mSubscriptions.remove(subscriber);
		}
		if (removed != null) {
			for (Subscription s : removed) {
				s.active = false;
			}
		}
	}

	/** Sends the event to the subscribers of the tag. */
	public void post(Object event, String tag) {
		if (event == null) {
			return;
		}
		final List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (this) {
			for (List<Subscription> list : mSubscriptions.values()) {
				for (Subscription s : list) {
					if (s.accepts(event, tag)) {
						targets.add(s);
					}
				}
			}
		}
		deliver(targets, event);
	}

	/** Keeps the event as the tag's sticky event, then posts it. */
	public void postSticky(Object event, String tag) {
		if (event == null) {
			return;
		}
		synchronized (this) {
			mStickyEvents.put(tag, event);
		}
		post(event, tag);
	}

	private void deliver(final List<Subscription> targets, final Object event) {
		if (targets.isEmpty()) {
			return;
		}
		// Delivery is always on the main thread here. AndroidEventBus picks the thread by the
		// @Subscriber mode: MAIN by default, or POST or ASYNC.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			for (Subscription s : targets) {
				s.invoke(event);
			}
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					for (Subscription s : targets) {
						s.invoke(event);
					}
				}
			});
		}
	}

	/** The one-parameter @Subscriber methods of the class and its superclasses. */
	private List<Method> findMethods(Class<?> clazz) {
		List<Method> methods = mMethodCache.get(clazz);
		if (methods != null) {
			return methods;
		}
		methods = new ArrayList<Method>();
		List<String> seen = new ArrayList<String>();
		for (Class<?> c = clazz; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				Subscriber annotation = m.getAnnotation(Subscriber.class);
				if (annotation == null || m.getParameterTypes().length != 1
						|| Modifier.isStatic(m.getModifiers())) {
					continue;
				}
				// an override annotated with the same tag as the overridden method counts once
				String key = annotation.tag() + "|" + m.getName() + "|"
						+ m.getParameterTypes()[0].getName()
						+ (Modifier.isPrivate(m.getModifiers()) ? "|" + c.getName() : "");
				if (seen.contains(key)) {
					continue;
				}
				seen.add(key);
				m.setAccessible(true);
				methods.add(m);
			}
		}
		mMethodCache.put(clazz, methods);
		return methods;
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("java.") || name.startsWith("javax.")
				|| name.startsWith("android.");
	}

	private static class Subscription {
		final Object subscriber;
		final Method method;
		final String tag;
		final Class<?> paramType;
		volatile boolean active = true;

		Subscription(Object subscriber, Method method) {
			this.subscriber = subscriber;
			this.method = method;
			this.tag = method.getAnnotation(Subscriber.class).tag();
			this.paramType = method.getParameterTypes()[0];
		}

		boolean accepts(Object event, String eventTag) {
			return tag.equals(eventTag) && paramType.isInstance(event);
		}

		void invoke(Object event) {
			if (!active) {
				return;
			}
			try {
				method.invoke(subscriber, event);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "subscriber " + subscriber.getClass().getName() + "."
						+ method.getName() + " failed on tag " + tag, e.getCause());
			} catch (IllegalAccessException e) {
				Log.e(TAG, "cannot call " + method, e);
			}
		}
	}
}
