/*
 * Carries a bid typed on the client to the server and turns it there into a call to
 * BidManager.placeBid with a chat reply. The codec writes the listing id as a string, then the
 * amount as a long, and reads them back in the same order. handle moves all work onto the server
 * thread, parses the id as a UUID, looks up the listing, and answers with one of four translated
 * messages: invalid id, listing not found, bid failed, or bid placed.
 */
package com.velvinex.ah.network;

import com.velvinex.ah.auction.AuctionListing;
import com.velvinex.ah.auction.AuctionManager;
import com.velvinex.ah.auction.BidManager;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.economy.EconomyService;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Envoyé par {@link com.velvinex.ah.client.AhBidScreen} : une offre tapée dans le dialogue.
 */
public record C2SAhBid(String listingId, long amount) implements CustomPacketPayload {

    /**
     * Identifies this payload under arcadia_ah:ah_bid.
     */
    public static final Type<C2SAhBid> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("arcadia_ah", "ah_bid"));

    public static final StreamCodec<FriendlyByteBuf, C2SAhBid> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The 64-character cap is used on both write and read; a standard UUID string is
                // 36 characters, so it fits.
                buf.writeUtf(pkt.listingId, 64);
                // The amount follows the id, which is the order the decoder reads them.
                buf.writeLong(pkt.amount);
            },
            buf -> new C2SAhBid(buf.readUtf(64), buf.readLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Côté serveur : place l'offre sur le thread serveur et répond au joueur. */
    public void handle(IPayloadContext ctx) {
        // enqueueWork runs the lambda on the server thread, so the listing lookup, bid and
        // messages happen there rather than on the network thread.
        ctx.enqueueWork(() -> {
            // Only a ServerPlayer can bid; any other sender is dropped without a reply.
            if (!(ctx.player() instanceof ServerPlayer bidder)) return;
            Optional<AuctionListing> listing;
            try {
                // UUID.fromString throws IllegalArgumentException on malformed text such as
                // "nope", which the catch turns into the invalid-id message.
                listing = AuctionManager.find(UUID.fromString(listingId));
            } catch (IllegalArgumentException e) {
                bidder.sendSystemMessage(ArcadiaMessages.error(Component.translatable("arcadia_ah.cmd.bid_invalid_id")));
                return;
            }
            if (listing.isEmpty()) {
                bidder.sendSystemMessage(ArcadiaMessages.error(
                        Component.translatable("arcadia_ah.cmd.bid_listing_not_found")));
            } else if (!BidManager.placeBid(bidder, listing.get(), amount, bidder.getServer())) {
                bidder.sendSystemMessage(ArcadiaMessages.error(Component.translatable("arcadia_ah.cmd.bid_failed")));
            } else {
                // The success message reuses the submitted amount and the listing's display name.
                bidder.sendSystemMessage(ArcadiaMessages.success(Component.translatable("arcadia_ah.cmd.bid_placed",
                        EconomyService.formatPrice(amount), listing.get().itemDisplayName())));
            }
        });
    }
}
