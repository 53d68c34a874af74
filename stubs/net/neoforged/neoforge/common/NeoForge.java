// Stand-in for NeoForge 21.1's NeoForge class (the host cannot be had here).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The game bus: a real bus 8 event bus that, as real, refuses mod-bus events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type))
            throw new IllegalArgumentException(type.getSimpleName() + " is a mod-bus event; listen for it on the mod's own bus");
    }).build();

    private NeoForge() {}
}
