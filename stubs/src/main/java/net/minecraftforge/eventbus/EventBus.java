// Stand-in for Forge's event bus implementation: dispatches by event type and supertypes, generic filter, priority, cancellation.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Type genericFilter, EventPriority priority, boolean receiveCanceled,
                            Consumer<Event> call, long order) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long counter;

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + m);
            }
            m.setAccessible(true);
            Type filter = null;
            Type param = m.getGenericParameterTypes()[0];
            if (param instanceof ParameterizedType pt && GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0])) {
                Type arg = pt.getActualTypeArguments()[0];
                filter = arg instanceof ParameterizedType apt ? apt.getRawType() : arg;
            }
            Object receiver = statics ? null : target;
            add(m.getParameterTypes()[0], filter, sub.priority(), sub.receiveCanceled(), event -> {
                try {
                    // Listeners are called by reflection here, which Forge's bus does not do.
                    // Unwrapping InvocationTargetException below lets post throw the listener's
                    // own exception rather than the reflection wrapper.
                    m.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException re) throw re;
                    if (cause instanceof Error err) throw err;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // The event type of a lambda cannot be read back, so the listener is offered every event and
        // a type mismatch (the lambda's own cast failing right at the call) is treated as "not for me".
        @SuppressWarnings("unchecked") Consumer<Event> c = (Consumer<Event>) consumer;
        add(Event.class, null, EventPriority.NORMAL, false, event -> {
            try {
                c.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] st = e.getStackTrace();
                if (st.length == 0 || !st[0].getClassName().startsWith(EventBus.class.getName())) throw e;
            }
        });
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
                                              Consumer<T> consumer) {
        @SuppressWarnings("unchecked") Consumer<Event> c = (Consumer<Event>) consumer;
        add(eventType, null, priority, receiveCanceled, c);
    }

    private synchronized void add(Class<?> type, Type filter, EventPriority priority, boolean receiveCanceled,
                                  Consumer<Event> call) {
        listeners.add(new Listener(type, filter, priority, receiveCanceled, call, counter++));
        List<Listener> sorted = new java.util.ArrayList<>(listeners);
        sorted.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        listeners.clear();
        listeners.addAll(sorted);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.type().isInstance(event)) continue;
            if (l.genericFilter() != null
                    && !(event instanceof GenericEvent<?> ge && l.genericFilter().equals(ge.getGenericType()))) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.call().accept(event);
        }
        return event.isCanceled();
    }
}
