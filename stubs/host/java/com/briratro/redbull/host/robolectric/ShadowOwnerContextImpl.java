package com.briratro.redbull.host.robolectric;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Host side (Robolectric), not part of the app: delivers broadcasts to a receiver registered on an
 * activity or service with that activity or service as onReceive's context, as Android does.
 *
 * Robolectric 4.18.1 gives every activity and service the application's ContextImpl as base
 * context and calls onReceive with the sender's ContextImpl, so receivers that check
 * {@code context == activity} never act. ContextWrapper.registerReceiver reaches this ContextImpl
 * without the wrapper that was called, so the owner is found as Android's caller: the receiver
 * holds its activity/service (as a field), and the call to registerReceiver comes from that class.
 * Such a receiver is registered through a forwarding receiver that hands it the owner.
 * Applied to all tests and the start through src/test/resources/robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowOwnerContextImpl extends ShadowContextImpl {

	private final Map<BroadcastReceiver, BroadcastReceiver> forwarders = new IdentityHashMap<BroadcastReceiver, BroadcastReceiver>();

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return super.registerReceiver(forwarderFor(receiver), filter);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return super.registerReceiver(forwarderFor(receiver), filter, flags);
	}

	@Implementation
	@Override
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver forwarder;
		synchronized (forwarders) {
			forwarder = forwarders.remove(receiver);
		}
		super.unregisterReceiver(forwarder != null ? forwarder : receiver);
	}

	private BroadcastReceiver forwarderFor(BroadcastReceiver receiver) {
		if (receiver == null) {
			return null;
		}
		synchronized (forwarders) {
			BroadcastReceiver forwarder = forwarders.get(receiver);
			if (forwarder == null) {
				ContextWrapper owner = owner(receiver, callerClassName());
				if (owner == null) {
					return receiver;
				}
				forwarder = new OwnerReceiver(receiver, owner);
				forwarders.put(receiver, forwarder);
			}
			return forwarder;
		}
	}

	/** The class that called Context.registerReceiver: the first frame outside the framework. */
	private static String callerClassName() {
		for (StackTraceElement frame : new Throwable().getStackTrace()) {
			String c = frame.getClassName();
			if (c.equals(ShadowOwnerContextImpl.class.getName()) || c.startsWith("android.")
					|| c.startsWith("com.android.") || c.startsWith("org.robolectric.")
					|| c.startsWith("java.") || c.startsWith("jdk.") || c.startsWith("sun.")
					|| c.startsWith("libcore.") || c.startsWith("dalvik.")) {
				continue;
			}
			return c;
		}
		return null;
	}

	/** The activity or service the receiver holds whose class made the call, else null. */
	private static ContextWrapper owner(BroadcastReceiver receiver, String caller) {
		if (caller == null) {
			return null;
		}
		for (Class c = receiver.getClass(); c != null && c != BroadcastReceiver.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || !ContextWrapper.class.isAssignableFrom(f.getType())
						&& !f.getType().isAssignableFrom(ContextWrapper.class)) {
					continue;
				}
				Object value;
				try {
					f.setAccessible(true);
					value = f.get(receiver);
				} catch (Exception e) {
					continue;
				}
				if (value instanceof ContextWrapper && !(value instanceof Application)) {
					for (Class k = value.getClass(); k != null; k = k.getSuperclass()) {
						if (k.getName().equals(caller)) {
							return (ContextWrapper) value;
						}
					}
				}
			}
		}
		return null;
	}

	/** Hands the wrapped receiver the context it was registered on. */
	private static final class OwnerReceiver extends BroadcastReceiver {
		private final BroadcastReceiver receiver;
		private final Context owner;

		OwnerReceiver(BroadcastReceiver receiver, Context owner) {
			this.receiver = receiver;
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			receiver.setPendingResult(getPendingResult());
			try {
				receiver.onReceive(owner, intent);
			} finally {
				receiver.setPendingResult(null);
			}
		}
	}
}
