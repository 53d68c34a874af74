// Stand-in for the ArcadiaLib mod's entry class (the library mod is not here): starts its database from
// config/arcadia/database.properties and registers its dashboard-action payload.
package com.velvinex.lib;

import com.velvinex.lib.data.DatabaseManager;
import com.velvinex.lib.network.C2SDashboardAction;

import java.nio.file.Paths;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod("arcadia_lib")
public final class ArcadiaLib {

    public ArcadiaLib(IEventBus modEventBus) {
        DatabaseManager.init(Paths.get("config", "arcadia", "database.properties"));
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToServer(C2SDashboardAction.TYPE, C2SDashboardAction.STREAM_CODEC, C2SDashboardAction::handle));
    }
}
