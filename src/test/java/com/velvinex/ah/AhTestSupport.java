package com.velvinex.ah;

import com.velvinex.ah.auction.AuctionListing;
import com.velvinex.ah.auction.AuctionManager;
import com.velvinex.lib.economy.EconomyService;

import java.util.List;
import java.util.stream.Collectors;

import host.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** One host for the whole test run, as NeoForge loads the mod once; each test uses players of its own. */
public final class AhTestSupport {

    public static final Host HOST = new Host();
    private static int next;

    private AhTestSupport() {}

    public static ServerPlayer join(String name, boolean op) {
        return HOST.login(name + (++next), op);
    }

    public static ServerPlayer rich(String name, long coins) {
        ServerPlayer p = join(name, false);
        EconomyService.add(p, coins);
        return p;
    }

    /** Runs a command and returns what the player was shown, one line each. */
    public static String run(ServerPlayer p, String command) {
        p.chatLog().clear();
        HOST.command(p, command);
        return chat(p);
    }

    public static String chat(ServerPlayer p) {
        String text = p.chatLog().stream().map(c -> c.getString().replaceAll("§.", "")).collect(Collectors.joining("\n"));
        p.chatLog().clear();
        return text;
    }

    public static void give(ServerPlayer p, String item, int count) {
        p.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)), count));
    }

    /** Lists {@code count} of an item through {@code /arcadia_ah sell}; returns the new listing. */
    public static AuctionListing sell(ServerPlayer p, String item, int count, long price) {
        List<AuctionListing> before = AuctionManager.getByPlayer(p.getUUID());
        give(p, item, count);
        run(p, "/arcadia_ah sell " + price + " " + count);
        return AuctionManager.getByPlayer(p.getUUID()).stream().filter(l -> !before.contains(l)).findFirst().orElseThrow();
    }
}
