/*
 * Carries a snapshot of one auction listing from server to client: its id, item name, listing
 * price, current bid and bidder, and minimum bid. The codec writes these six fields in a fixed
 * order and reads them back in the same order to rebuild the record. On arrival, handle queues the
 * opening of the bid screen with this snapshot.
 */
package com.velvinex.ah.network;

import com.velvinex.ah.client.AhBidScreen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Opens {@link com.velvinex.ah.client.AhBidScreen} on the client with a snapshot
 * of the listing's current state.
 */
public record S2COpenAhBid(String listingId, String itemName,
                            long listingPrice, long currentBid,
                            String currentBidder, long minimumBid) implements CustomPacketPayload {

    /**
     * The namespace and path pair is the identifier this payload travels under.
     */
    public static final Type<S2COpenAhBid> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("arcadia_ah", "open_ah_bid"));

    public static final StreamCodec<FriendlyByteBuf, S2COpenAhBid> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The reader below must consume fields in exactly this order, with the same length
                // caps for each string.
                buf.writeUtf(pkt.listingId, 64);
                buf.writeUtf(pkt.itemName, 256);
                buf.writeLong(pkt.listingPrice);
                buf.writeLong(pkt.currentBid);
                buf.writeUtf(pkt.currentBidder, 64);
                buf.writeLong(pkt.minimumBid);
            },
            buf -> new S2COpenAhBid(
                    buf.readUtf(64), buf.readUtf(256),
                    buf.readLong(), buf.readLong(),
                    buf.readUtf(64), buf.readLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    @OnlyIn(Dist.CLIENT)
    public void handle(IPayloadContext ctx) {
        // Network handlers are not called on the client's main thread, so the screen is opened
        // through enqueueWork.
        ctx.enqueueWork(() -> AhBidScreen.open(this));
    }
}
