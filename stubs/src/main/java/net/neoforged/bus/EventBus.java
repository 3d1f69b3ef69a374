// Stand-in for NeoForge's event bus: the one IEventBus implementation, for the mod bus and the game bus.
package net.neoforged.bus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Method> handlers = new ArrayList<>();

    @Override
    public void register(Object target) {
        // Takes only a Class and its static handlers; NeoForge also accepts an object and
        // registers its instance handlers.
        for (Method method : ((Class<?>) target).getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.isAnnotationPresent(SubscribeEvent.class)) {
                handlers.add(method);
            }
        }
    }

    @Override
    public void post(Event event) {
        for (Method handler : handlers) {
            if (handler.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Event handler " + handler + " failed", e);
                }
            }
        }
    }
}
