// Stand-in for ArcadiaLib's EconomyService (the library mod this mod builds on; its code is not here).
package com.velvinex.lib.economy;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Per-player coin balances, price formatting and the emerald wallet (one emerald for one coin). */
public final class EconomyService {

    private static final Map<UUID, Long> BALANCES = new ConcurrentHashMap<>();
    private static volatile boolean emeraldWallet = false;

    private EconomyService() {}

    public static long getBalance(ServerPlayer player) {
        return BALANCES.getOrDefault(player.getUUID(), 0L);
    }

    public static void add(ServerPlayer player, long amount) {
        BALANCES.merge(player.getUUID(), amount, Long::sum);
    }

    /** Takes {@code amount} coins; refuses (false, nothing taken) when the balance falls short. */
    public static boolean deduct(ServerPlayer player, long amount) {
        boolean[] ok = {false};
        BALANCES.compute(player.getUUID(), (id, bal) -> {
            long b = bal == null ? 0L : bal;
            ok[0] = amount >= 0 && b >= amount;
            return ok[0] ? b - amount : b;
        });
        return ok[0];
    }

    public static String formatPrice(long amount) {
        return String.format(Locale.ROOT, "%,d coins", amount);
    }

    public static Component formatPriceComponent(long amount) {
        return Component.literal(formatPrice(amount)).withStyle(ChatFormatting.GOLD);
    }

    /** No other economy provides the currency here: the emerald wallet applies while emeralds exist. */
    public static boolean isEmeraldFallbackEligible() {
        return BuiltInRegistries.ITEM.containsKey(ResourceLocation.withDefaultNamespace("emerald"));
    }

    public static boolean isEmeraldWalletEnabled() {
        return emeraldWallet;
    }

    public static void setEmeraldWalletEnabled(boolean enabled) {
        emeraldWallet = enabled;
    }

    /** Moves {@code amount} emeralds from the inventory into the balance; false if fewer are held. */
    public static boolean depositEmeralds(ServerPlayer player, long amount) {
        Inventory inv = player.getInventory();
        if (amount <= 0 || inv.countItem(Items.EMERALD) < amount) return false;
        long left = amount;
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(Items.EMERALD)) left -= inv.removeItem(i, (int) Math.min(left, s.getCount())).getCount();
        }
        add(player, amount);
        return true;
    }

    /** Deposits every emerald held; returns how many. */
    public static long depositAllEmeralds(ServerPlayer player) {
        long held = player.getInventory().countItem(Items.EMERALD);
        return held > 0 && depositEmeralds(player, held) ? held : 0L;
    }

    /** Turns {@code amount} coins into emeralds; false if the balance or the inventory space falls short. */
    public static boolean withdrawEmeralds(ServerPlayer player, long amount) {
        Inventory inv = player.getInventory();
        long room = 0;
        int max = new ItemStack(Items.EMERALD).getMaxStackSize();
        for (int i = 0; i < inv.items.size(); i++) {
            ItemStack s = inv.items.get(i);
            if (s.isEmpty()) room += max;
            else if (s.is(Items.EMERALD)) room += max - s.getCount();
        }
        if (amount <= 0 || room < amount || !deduct(player, amount)) return false;
        for (long left = amount; left > 0; left -= max) {
            inv.add(new ItemStack(Items.EMERALD, (int) Math.min(left, max)));
        }
        return true;
    }
}
