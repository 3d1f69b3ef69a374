// Stand-in for NeoForge's IEventBus: handlers are registered on it and events posted to them.
package net.neoforged.bus.api;

public interface IEventBus {
    /**
     * A registered Class binds its static @SubscribeEvent methods, each to the event type of its
     * parameter.
     */
    void register(Object target);

    /**
     * Returns nothing here, unlike NeoForge's post, which returns the event.
     */
    void post(Event event);
}
