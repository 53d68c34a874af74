// Stand-in for ArcadiaLib's C2SDashboardAction (the library mod is not here): the portal's client actions.
package com.velvinex.lib.network;

import com.velvinex.lib.ArcadiaModRegistry;
import com.mojang.logging.LogUtils;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** A portal action sent by a client; action 7 opens the tab whose number is the argument. */
public record C2SDashboardAction(int action, String arg) implements CustomPacketPayload {

    public static final int OPEN_TAB = 7;

    public static final Type<C2SDashboardAction> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("arcadia_lib", "dashboard_action"));

    public static final StreamCodec<FriendlyByteBuf, C2SDashboardAction> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeVarInt(pkt.action);
                buf.writeUtf(pkt.arg, 256);
            },
            buf -> new C2SDashboardAction(buf.readVarInt(), buf.readUtf(256)));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (action == OPEN_TAB) {
                try {
                    ArcadiaModRegistry.openTab(player, Integer.parseInt(arg.trim()));
                    return;
                } catch (NumberFormatException ignored) {
                    // falls through to the warning below
                }
            }
            LogUtils.getLogger().warn("[ArcadiaLib] Unknown dashboard action {} '{}' from {}",
                    action, arg, player.getGameProfile().getName());
        });
    }
}
