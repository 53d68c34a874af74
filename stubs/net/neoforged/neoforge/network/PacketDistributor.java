// Stand-in for NeoForge 21.1's PacketDistributor (the host cannot be had here).
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.slf4j.LoggerFactory;

/** Each payload is encoded with its registered codec and decoded back, then handled at once; codec errors reach the sender. */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** The handler's player is the client's connected player; enqueued work goes to that player's server queue. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer player = Minecraft.getInstance().getConnectedPlayer();
        if (player == null) throw new IllegalStateException("Cannot send serverbound payloads while not connected");
        send(PayloadRegistrar.TO_SERVER, player, player.getServer(), payload, payloads);
    }

    /** Makes that player the client's connected player; enqueued work runs on the client at once. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft.getInstance().setConnectedPlayer(player);
        send(PayloadRegistrar.TO_CLIENT, player, Minecraft.getInstance(), payload, payloads);
    }

    private static void send(Map<ResourceLocation, PayloadRegistrar.Registration<?>> table, Player player, Executor thread,
                             CustomPacketPayload first, CustomPacketPayload... rest) {
        IPayloadContext ctx = new IPayloadContext() {
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                return CompletableFuture.runAsync(task, thread).whenComplete((v, e) -> {
                    if (e != null) LoggerFactory.getLogger(PacketDistributor.class).error("Failed to process a synchronized task of a payload", e);
                });
            }
            @Override public Player player() { return player; }
        };
        deliver(table.get(first.type().id()), first, ctx);
        for (CustomPacketPayload p : rest) deliver(table.get(p.type().id()), p, ctx);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> reg, CustomPacketPayload payload, IPayloadContext ctx) {
        if (reg == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent this way");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(ctx.player().getServer().registryAccess());
        reg.codec().encode(buf, (T) payload);
        T decoded = reg.codec().decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        reg.handler().handle(decoded, ctx);
    }
}
