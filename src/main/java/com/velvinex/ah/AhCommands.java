/*
 * Registers the auction house's chat commands on the server command registration event and routes
 * each subcommand to a static handler in this class. Handlers read their arguments from the
 * Brigadier context, resolve the executing player where one is needed, and hand the work to the
 * auction, bid, blacklist, minimum-price, price-history, player-settings and economy services,
 * answering with translatable chat messages. Some branches are gated by permission level 2 or by
 * EconomyService predicates in requires. setEmeraldWallet changes the state behind those
 * predicates and then resends the command tree to every online player. The suggestion providers
 * read the item registry and the auction cache, and most handlers return 0 when they reject input
 * and 1 or a count otherwise.
 */
package com.velvinex.ah;

import com.velvinex.ah.auction.AuctionListing;
import com.velvinex.ah.auction.AuctionManager;
import com.velvinex.lib.ArcadiaModRegistry;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Commandes du mod ArcadiaAH. */
@EventBusSubscriber(modid = "arcadia_ah")
public final class AhCommands {

    /**
     * The class only holds static registration code, suggestion providers and handlers, so the
     * private constructor keeps it from being instantiated.
     */
    private AhCommands() {}

    // ========== Suggestions dynamiques ==========

    /**
     * Suggère uniquement les IDs d'items dont l'ID complet contient ce qui est déjà tapé.
     */
    private static final SuggestionProvider<CommandSourceStack> ITEM_ID_SUGGESTIONS =
        (ctx, builder) -> {
            // Both the typed text and each id are lowercased, so matching ignores case. When
            // nothing has been typed yet the remaining text is empty and contains() accepts every
            // id, so the whole item registry is offered.
            String remaining = builder.getRemaining().toLowerCase();
            for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
                String s = id.toString();
                // This is a substring match, not a prefix match: typing sword suggests every id
                // containing it, such as minecraft:diamond_sword and minecraft:iron_sword, not
                // only ids that begin with those letters.
                if (s.toLowerCase().contains(remaining)) {
                    builder.suggest(s);
                }
            }
            // Suggestions are collected synchronously above, so the future handed back is already
            // complete.
            return builder.buildFuture();
        };

    /** Suggère les UUIDs des enchères actives. */
    private static final SuggestionProvider<CommandSourceStack> LISTING_ID_SUGGESTIONS =
        (ctx, builder) -> {
            // Every listing in AuctionManager's in-memory cache is offered, whoever owns it, and
            // the typed text is not filtered here. A listing appears only once the cache holds it.
            for (AuctionListing listing : AuctionManager.getCache()) {
                builder.suggest(listing.listingId().toString());
            }
            return builder.buildFuture();
        };

    /** Suggère les UUIDs des enchères du joueur exécuteur. */
    private static final SuggestionProvider<CommandSourceStack> OWN_LISTING_ID_SUGGESTIONS =
        (ctx, builder) -> {
            // Only player sources get suggestions. From the console or a command block the entity
            // is not a ServerPlayer, so the builder comes back empty.
            var entity = ctx.getSource().getEntity();
            if (entity instanceof net.minecraft.server.level.ServerPlayer sp) {
                for (AuctionListing l : AuctionManager.getByPlayer(sp.getUUID())) {
                    builder.suggest(l.listingId().toString());
                }
            }
            return builder.buildFuture();
        };

    /**
     * Two separate roots are registered on the dispatcher this event supplies.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Alias public : /ah → ouvre le portail directement
        event.getDispatcher().register(
            Commands.literal("ah")
                .executes(AhCommands::openDashboard));

        // The short literal above carries only a bare execution. Every subcommand (sell, bid,
        // blacklist, minprice and the rest) is attached to the arcadia_ah root built here.
        event.getDispatcher().register(buildRoot());
    }

    // ========== Builder principal ==========

    private static LiteralArgumentBuilder<CommandSourceStack> buildRoot() {
        // A bare /arcadia_ah opens the dashboard, the same as the alias. Branches with
        // requires(hasPermission(2)) are hidden from and refused to sources below permission level
        // 2. Branches guarded by EconomyService predicates are checked again each time the tree is
        // sent or a command is parsed. The argument types enforce ranges before any handler runs:
        // prices, bids and amounts are at least 1, the sell quantity is 1 to 64 and the history
        // page is 1 to 9999.
        return Commands.literal("arcadia_ah")
            .executes(AhCommands::openDashboard)

            // ---- Leaderboard ----
            .then(Commands.literal("top")
                .executes(ctx -> {
                    // The leaderboard respects the trading-block check. A non-player source passes
                    // that check, but nothing is opened and the command still returns 1.
                    if (!checkEnabled(ctx.getSource())) return 0;
                    var entity = ctx.getSource().getEntity();
                    if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
                        com.velvinex.ah.server.AhLeaderboardMenu.openFor(player);
                    }
                    return 1;
                }))

            // ---- Activer l'AH (OP uniquement) ----
            .then(Commands.literal("enable").requires(src -> src.hasPermission(2))
                .executes(ctx -> {
                    // Only this static flag changes; this handler does not persist it. The true
                    // argument to sendSuccess also broadcasts the confirmation to other operators.
                    com.velvinex.ah.AhGlobalFlags.AH_ENABLED = true;
                    ctx.getSource().sendSuccess(() ->
                        Component.translatable("arcadia_ah.cmd.enabled"), true);
                    return 1;
                }))

            // ---- Désactiver l'AH (OP uniquement) ----
            .then(Commands.literal("disable").requires(src -> src.hasPermission(2))
                .executes(ctx -> {
                    // Mirror of enable: the same global flag is cleared and the change is
                    // broadcast to operators.
                    com.velvinex.ah.AhGlobalFlags.AH_ENABLED = false;
                    ctx.getSource().sendSuccess(() ->
                        Component.translatable("arcadia_ah.cmd.disabled"), true);
                    return 1;
                }))

            // ---- Sous-commandes admin (OP uniquement) ----
            .then(Commands.literal("admin").requires(src -> src.hasPermission(2))
                .then(Commands.literal("mailbox")
                    .then(Commands.literal("list")
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> executeAdminMailbox(ctx, false))))
                    .then(Commands.literal("purge")
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> executeAdminMailbox(ctx, true))))))

            // ---- Debug (OP uniquement) ----
            .then(Commands.literal("debug").requires(src -> src.hasPermission(2))
                .then(Commands.literal("expire_mine")
                    .executes(ctx -> {
                        // Player-only debug action: it expires the caller's own listings and
                        // reports the count that forceExpireMyListings returns.
                        var entity = ctx.getSource().getEntity();
                        if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
                            int n = AuctionManager.forceExpireMyListings(player);
                            ctx.getSource().sendSuccess(() ->
                                Component.translatable("arcadia_ah.cmd.expired_n", n)
                                    .withStyle(ChatFormatting.GREEN), true);
                            return 1;
                        }
                        // Console and command-block sources end here with a failure message and
                        // return value 0.
                        ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
                        return 0;
                    })))
            // ---- /ah sell <prix> [quantité] [featured] ----
            .then(Commands.literal("sell")
                // Vente 1 item à prix fixe
                .then(Commands.argument("price", LongArgumentType.longArg(1))
                    .executes(ctx -> executeSell(ctx, -1, false))
                    // Vente N items avec le même prix (1 slot, N items dans le même stack)
                    .then(Commands.argument("quantity", IntegerArgumentType.integer(1, 64))
                        .executes(ctx -> executeSell(ctx, IntegerArgumentType.getInteger(ctx, "quantity"), false))
                        // Syntaxe étendue : /ah sell <price> <qty> featured
                        .then(Commands.literal("featured")
                            .executes(ctx -> executeSell(ctx, IntegerArgumentType.getInteger(ctx, "quantity"), true))))
                    // Syntaxe : /ah sell <price> featured (1 item mis en avant)
                    .then(Commands.literal("featured")
                        .executes(ctx -> executeSell(ctx, -1, true)))))
            // ---- /ah feature <listingId> ----
            .then(Commands.literal("feature")
                .then(Commands.argument("listingId", StringArgumentType.string())
                    .suggests(OWN_LISTING_ID_SUGGESTIONS)
                    .executes(AhCommands::executeFeature)))
            // ---- /ah sellmessage ----
            .then(Commands.literal("sellmessage")
                .then(Commands.literal("set")
                    .then(Commands.argument("template", StringArgumentType.greedyString())
                        .executes(AhCommands::executeSellMessageSet)))
                .then(Commands.literal("clear")
                    .executes(AhCommands::executeSellMessageClear))
                .then(Commands.literal("show")
                    .executes(AhCommands::executeSellMessageShow)))
            // /ah history [page]
            .then(Commands.literal("history")
                .executes(ctx -> executeHistory(ctx, 1))
                .then(Commands.argument("page", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 9999))
                    .executes(ctx -> executeHistory(ctx, com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "page")))))
            // /ah bid <listingId> <montant>
            .then(Commands.literal("bid")
                .then(Commands.argument("listingId", StringArgumentType.string())
                    .suggests(LISTING_ID_SUGGESTIONS)
                    .then(Commands.argument("amount", LongArgumentType.longArg(1))
                        .executes(AhCommands::executeBid))))

            // /ah dynamic <true|false> — activer/désactiver la tarification dynamique (OP)
            .then(Commands.literal("dynamic").requires(src -> src.hasPermission(2))
                .then(Commands.argument("enabled", BoolArgumentType.bool())
                    .executes(ctx -> {
                        // The boolean also picks the on or off message. It is written straight
                        // into the static ENABLED field of DynamicPriceEngine, which takes effect
                        // at once for all later reads of that field.
                        boolean v = BoolArgumentType.getBool(ctx, "enabled");
                        com.velvinex.ah.auction.DynamicPriceEngine.ENABLED = v;
                        ctx.getSource().sendSuccess(() ->
                            Component.translatable(v ? "arcadia_ah.cmd.dynamic_on" : "arcadia_ah.cmd.dynamic_off"), true);
                        return 1;
                    })))

            // /ah pricehistory <item> | /ah pricehistory (item tenu en main)
            .then(Commands.literal("pricehistory")
                .then(Commands.argument("item", ResourceLocationArgument.id())
                    .suggests(ITEM_ID_SUGGESTIONS)
                    .executes(AhCommands::executePriceHistory))
                .executes(AhCommands::executePriceHistoryHeld))

            // /ah minprice ... (OP)
            .then(Commands.literal("minprice").requires(src -> src.hasPermission(2))
                .then(Commands.literal("set")
                    .then(Commands.argument("item", ResourceLocationArgument.id())
                        .suggests(ITEM_ID_SUGGESTIONS)
                        .then(Commands.argument("price", LongArgumentType.longArg(1))
                            .executes(AhCommands::executeSetMinPrice)))
                    .executes(AhCommands::executeSetMinPriceHeld))
                .then(Commands.literal("clear")
                    .then(Commands.argument("item", ResourceLocationArgument.id())
                        .suggests(ITEM_ID_SUGGESTIONS)
                        .executes(AhCommands::executeClearMinPrice))
                    .executes(AhCommands::executeClearMinPriceHeld))
                .then(Commands.literal("list")
                    .executes(AhCommands::executeListMinPrices)))

            // /ah blacklist ... (OP)
            .then(Commands.literal("blacklist").requires(src -> src.hasPermission(2))
                .then(Commands.literal("add")
                    .then(Commands.argument("item", ResourceLocationArgument.id())
                        .suggests(ITEM_ID_SUGGESTIONS)
                        .executes(AhCommands::executeBlacklistAdd)
                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                            .executes(AhCommands::executeBlacklistAddReason)))
                    .executes(AhCommands::executeBlacklistAddHeld))
                .then(Commands.literal("remove")
                    .then(Commands.argument("item", ResourceLocationArgument.id())
                        .suggests(ITEM_ID_SUGGESTIONS)
                        .executes(AhCommands::executeBlacklistRemove))
                    .executes(AhCommands::executeBlacklistRemoveHeld))
                .then(Commands.literal("list")
                    .executes(AhCommands::executeBlacklistList)))

            // /ah economy ... — wallet Émeraudes
            // Sous-commande activation : OP uniquement
            .then(Commands.literal("economy")
                .requires(src -> com.velvinex.lib.economy.EconomyService.isEmeraldFallbackEligible())
                .then(Commands.literal("emerald").requires(src -> src.hasPermission(2))
                    .then(Commands.literal("enable")
                        .executes(ctx -> setEmeraldWallet(ctx, true)))
                    .then(Commands.literal("disable")
                        .executes(ctx -> setEmeraldWallet(ctx, false)))))

            // /ah balance — visible uniquement si wallet Émeraudes actif
            .then(Commands.literal("balance")
                .requires(src -> com.velvinex.lib.economy.EconomyService.isEmeraldWalletEnabled())
                .executes(AhCommands::executeBalance))

            // /ah deposit — visible uniquement si wallet Émeraudes actif
            .then(Commands.literal("deposit")
                .requires(src -> com.velvinex.lib.economy.EconomyService.isEmeraldWalletEnabled())
                .then(Commands.literal("all")
                    .executes(AhCommands::executeDepositAll))
                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                    .executes(AhCommands::executeDeposit)))

            // /ah withdraw — visible uniquement si wallet Émeraudes actif
            .then(Commands.literal("withdraw")
                .requires(src -> com.velvinex.lib.economy.EconomyService.isEmeraldWalletEnabled())
                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                    .executes(AhCommands::executeWithdraw)));
    }

    // ========== Exécution ==========

    /** Ouvre le portail commun d'ArcadiaMods sur l'onglet Hôtel des Ventes ({@link ArcadiaModRegistry}). */
    private static int openDashboard(CommandContext<CommandSourceStack> ctx) {
        // A player whose trading is blocked gets the failure message from checkEnabled, and the
        // dashboard is not opened.
        if (!checkEnabled(ctx.getSource())) return 0;
        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
            // The cache is refreshed before the portal tab opens, so the tab opens only after the
            // cache reflects current listings.
            AuctionManager.refreshCache();
            ArcadiaModRegistry.openTab(player, 3);
        }
        // Non-player sources skip the block and still get 1, with nothing opened.
        return 1;
    }

    /** /ah feature <listingId> — mettre en avant une de ses enchères. */
    private static int executeFeature(CommandContext<CommandSourceStack> ctx) {
        if (!checkEnabled(ctx.getSource())) return 0;
        // Featuring acts on the caller's identity, so non-player sources are refused with the
        // player-only message.
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer seller)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        String idStr = StringArgumentType.getString(ctx, "listingId");
        java.util.UUID listingId;
        try {
            // The id comes in as a plain quoted-or-word string, suggested from the caller's own
            // listings, and is parsed here. A malformed value reuses the bid command's invalid-id
            // message.
            listingId = java.util.UUID.fromString(idStr);
        } catch (IllegalArgumentException e) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.bid_invalid_id"));
            return 0;
        }
        // Any further checks and their messages come from AuctionManager.featureListing. Its
        // boolean result becomes 1 or 0.
        return AuctionManager.featureListing(seller, listingId) ? 1 : 0;
    }

    /** /ah admin mailbox (list|purge) <player> — inspecter/purger les entrées corrompues. OP uniquement. */
    private static int executeAdminMailbox(CommandContext<CommandSourceStack> ctx, boolean purge) {
        ServerPlayer target;
        try {
            // EntityArgument throws a CommandSyntaxException when the selector matches no online
            // player. That case is reported with the generic player-only message.
            target = EntityArgument.getPlayer(ctx, "player");
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }

        UUID uuid = target.getUUID();
        // Only entries the database reports as corrupt are fetched, so both list and purge act on
        // that set alone and never on the player's other mailbox entries.
        java.util.List<com.velvinex.ah.auction.MailboxEntry> corrupt =
                com.velvinex.ah.auction.AuctionDatabase.fetchCorruptMailbox(uuid);

        // An empty result ends both modes early with a success message and return value 1.
        if (corrupt.isEmpty()) {
            ctx.getSource().sendSuccess(() ->
                Component.translatable("arcadia_ah.cmd.admin_mailbox_none", target.getGameProfile().getName()), false);
            return 1;
        }

        // In list mode each entry gets a short chat line with its id and type. The full detail,
        // including the reason and the item NBT, goes only to the server log at warn level. The
        // return value is the entry count, so three corrupt entries give 3.
        if (!purge) {
            ctx.getSource().sendSuccess(() ->
                Component.translatable("arcadia_ah.cmd.admin_mailbox_header", corrupt.size(), target.getGameProfile().getName()), false);
            for (var e : corrupt) {
                ctx.getSource().sendSuccess(() ->
                    Component.literal("§7• §f" + e.entryId() + " §8(" + e.type() + ")"), false);
                ArcadiaAH.LOGGER.warn("[ArcadiaAH] Corrupt mailbox entry {} for {} — type={} reason={} nbt={}",
                        e.entryId(), uuid, e.type(), e.reason(), e.itemNbt());
            }
            ctx.getSource().sendSuccess(() ->
                Component.translatable("arcadia_ah.cmd.admin_mailbox_logged"), false);
            return corrupt.size();
        }

        // Purge forcée
        int purged = 0;
        for (var e : corrupt) {
            // Each entry's NBT is written to the log before its row is deleted, so the item data
            // survives in the log after the purge.
            ArcadiaAH.LOGGER.warn("[ArcadiaAH] PURGING corrupt mailbox entry {} for {} — nbt={}",
                    e.entryId(), uuid, e.itemNbt());
            com.velvinex.ah.auction.AuctionDatabase.deleteMailboxEntry(e.entryId());
            purged++;
        }
        // purged is changed inside the loop, so it is copied into an effectively final local that
        // the message lambda can capture.
        int n = purged;
        // Passing true broadcasts the purge to other operators, while the list-mode messages pass
        // false and stay with the caller.
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.admin_mailbox_purged", n, target.getGameProfile().getName()), true);
        return purged;
    }

    /**
     * Stores the caller's personal sell-message template. The greedy argument takes the rest of
     * the line, spaces included.
     */
    private static int executeSellMessageSet(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        String raw = StringArgumentType.getString(ctx, "template");
        // sanitize returns null for input it rejects. That case is reported as an empty template
        // and nothing is stored.
        String sanitized = com.velvinex.ah.auction.PlayerSettingsManager.sanitize(raw);
        if (sanitized == null) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.sellmessage_empty"));
            return 0;
        }
        com.velvinex.ah.auction.PlayerSettingsManager.setTemplate(player.getUUID(), sanitized);
        // The confirmation echoes the sanitized text, not the raw input, so the player sees
        // exactly what was saved.
        player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.success(
            Component.translatable("arcadia_ah.cmd.sellmessage_set", sanitized)));
        return 1;
    }

    private static int executeSellMessageClear(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        // Clearing stores null, which is the value executeSellMessageShow treats as "no template".
        com.velvinex.ah.auction.PlayerSettingsManager.setTemplate(player.getUUID(), null);
        player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.success(
            Component.translatable("arcadia_ah.cmd.sellmessage_cleared")));
        return 1;
    }

    private static int executeSellMessageShow(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        // The template is read through getCachedTemplate; a null result takes the no-template
        // branch.
        String t = com.velvinex.ah.auction.PlayerSettingsManager.getCachedTemplate(player.getUUID());
        if (t == null) {
            player.sendSystemMessage(Component.translatable("arcadia_ah.cmd.sellmessage_none"));
        } else {
            player.sendSystemMessage(Component.translatable("arcadia_ah.cmd.sellmessage_current", t));
        }
        return 1;
    }

    /**
     * Paging and output are handled by SalesHistoryManager. The tree passes page 1 when no page is
     * typed, and the argument range keeps the page between 1 and 9999.
     */
    private static int executeHistory(
            CommandContext<CommandSourceStack> ctx,
            int page) {

        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        com.velvinex.ah.auction.SalesHistoryManager.sendHistory(player, page);
        return 1;
    }

    /** /ah economy emerald enable|disable — réactive/désactive le wallet Émeraudes et resynchronise l'arbre de commandes. */
    private static int setEmeraldWallet(CommandContext<CommandSourceStack> ctx, boolean enable) {
        // The economy branch is already hidden when not eligible. Eligibility is still checked
        // again here at execution, and a failure message is returned if it no longer holds.
        if (!com.velvinex.lib.economy.EconomyService.isEmeraldFallbackEligible()) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.emerald_not_eligible"));
            return 0;
        }

        com.velvinex.lib.economy.EconomyService.setEmeraldWalletEnabled(enable);

        // Resynchronise l'arbre /ah avec le nouveau state — les sous-commandes monétaires
        // (balance, deposit, withdraw) disparaissent ou réapparaissent.
        net.minecraft.server.MinecraftServer srv = ctx.getSource().getServer();
        // Every online player's command tree is resent so the isEmeraldWalletEnabled requires on
        // balance, deposit and withdraw are evaluated again. Otherwise clients keep showing or
        // hiding those nodes by the old state until their tree is next sent.
        for (ServerPlayer p : srv.getPlayerList().getPlayers()) {
            srv.getCommands().sendCommands(p);
        }

        // The confirmation is green for enable and yellow for disable, and it is broadcast to
        // operators.
        ctx.getSource().sendSuccess(() ->
            Component.translatable(enable ? "arcadia_ah.cmd.emerald_enabled" : "arcadia_ah.cmd.emerald_disabled")
                .withStyle(enable ? ChatFormatting.GREEN : ChatFormatting.YELLOW), true);
        return 1;
    }

    private static int executeBalance(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        // The wallet flag is checked again at execution as well as in the requires predicate, so a
        // command typed just before the wallet was disabled is still refused.
        if (!com.velvinex.lib.economy.EconomyService.isEmeraldWalletEnabled()) {
            player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.error(
                Component.translatable("arcadia_ah.cmd.emerald_inactive")));
            return 0;
        }
        // The balance is read and formatted through EconomyService, and only the caller sees it
        // because the broadcast flag is false.
        long bal = com.velvinex.lib.economy.EconomyService.getBalance(player);
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.balance",
                com.velvinex.lib.economy.EconomyService.formatPriceComponent(bal)), false);
        return 1;
    }

    private static int executeDeposit(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        if (!com.velvinex.lib.economy.EconomyService.isEmeraldWalletEnabled()) {
            player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.error(
                Component.translatable("arcadia_ah.cmd.emerald_inactive")));
            return 0;
        }
        long amount = LongArgumentType.getLong(ctx, "amount");
        // depositEmeralds signals failure with false. The error then names the requested amount,
        // and no balance is read.
        if (!com.velvinex.lib.economy.EconomyService.depositEmeralds(player, amount)) {
            player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.error(
                Component.translatable("arcadia_ah.cmd.deposit_fail", amount)));
            return 0;
        }
        // The balance is read after the deposit, so the message shows the new total alongside the
        // amount deposited.
        long bal = com.velvinex.lib.economy.EconomyService.getBalance(player);
        player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.success(
            Component.translatable("arcadia_ah.cmd.deposit_ok",
                amount, com.velvinex.lib.economy.EconomyService.formatPriceComponent(bal))));
        return 1;
    }

    private static int executeDepositAll(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        if (!com.velvinex.lib.economy.EconomyService.isEmeraldWalletEnabled()) {
            player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.error(
                Component.translatable("arcadia_ah.cmd.emerald_inactive")));
            return 0;
        }
        // depositAllEmeralds returns how many emeralds it moved. A result of 0 or less is reported
        // as having nothing to deposit.
        long deposited = com.velvinex.lib.economy.EconomyService.depositAllEmeralds(player);
        if (deposited <= 0) {
            player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.error(
                Component.translatable("arcadia_ah.cmd.deposit_none")));
            return 0;
        }
        long bal = com.velvinex.lib.economy.EconomyService.getBalance(player);
        // The success text reuses the single-deposit message, filled with the count actually moved
        // rather than a typed amount.
        player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.success(
            Component.translatable("arcadia_ah.cmd.deposit_ok",
                deposited, com.velvinex.lib.economy.EconomyService.formatPriceComponent(bal))));
        return 1;
    }

    private static int executeWithdraw(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        if (!com.velvinex.lib.economy.EconomyService.isEmeraldWalletEnabled()) {
            player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.error(
                Component.translatable("arcadia_ah.cmd.emerald_inactive")));
            return 0;
        }
        long amount = LongArgumentType.getLong(ctx, "amount");
        // Mirror of executeDeposit: withdrawEmeralds returns false on failure, and the balance is
        // read only after a successful withdrawal.
        if (!com.velvinex.lib.economy.EconomyService.withdrawEmeralds(player, amount)) {
            player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.error(
                Component.translatable("arcadia_ah.cmd.withdraw_fail", amount)));
            return 0;
        }
        long bal = com.velvinex.lib.economy.EconomyService.getBalance(player);
        player.sendSystemMessage(com.velvinex.lib.ArcadiaMessages.success(
            Component.translatable("arcadia_ah.cmd.withdraw_ok",
                amount, com.velvinex.lib.economy.EconomyService.formatPriceComponent(bal))));
        return 1;
    }

    // ── /ah blacklist ─────────────────────────────────────────────────────────

    private static int executeBlacklistAdd(CommandContext<CommandSourceStack> ctx) {
        // The id is taken as typed, with no registry check here. An empty string is passed as the
        // reason to mean "no reason".
        String itemId = ResourceLocationArgument.getId(ctx, "item").toString();
        return doBlacklistAdd(ctx, itemId, "");
    }

    private static int executeBlacklistAddReason(CommandContext<CommandSourceStack> ctx) {
        String itemId = ResourceLocationArgument.getId(ctx, "item").toString();
        String reason = StringArgumentType.getString(ctx, "reason");
        return doBlacklistAdd(ctx, itemId, reason);
    }

    /**
     * Held-item form: the caller's main-hand item is used, and an empty hand fails with the
     * hold-item message.
     */
    private static int executeBlacklistAddHeld(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer sp)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        net.minecraft.world.item.ItemStack held = sp.getMainHandItem();
        if (held.isEmpty()) { ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.hold_item")); return 0; }
        // The registry key yields the namespaced id string, such as minecraft:diamond, which is
        // the same form the typed-id paths produce.
        String itemId = net.minecraft.core.registries.BuiltInRegistries.ITEM
            .getKey(held.getItem()).toString();
        return doBlacklistAdd(ctx, itemId, "");
    }

    private static int doBlacklistAdd(CommandContext<CommandSourceStack> ctx, String itemId, String reason) {
        // getTextName records who added the entry: a player's name, or the source's text name when
        // run from the console.
        String addedBy = ctx.getSource().getTextName();
        // Whatever BlacklistManager.add does with an id that is already listed, this method
        // reports success and returns 1.
        com.velvinex.ah.auction.BlacklistManager.add(itemId, reason, addedBy);
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.blacklist_added", itemId), true);
        return 1;
    }

    private static int executeBlacklistRemove(CommandContext<CommandSourceStack> ctx) {
        String itemId = ResourceLocationArgument.getId(ctx, "item").toString();
        return doBlacklistRemove(ctx, itemId);
    }

    private static int executeBlacklistRemoveHeld(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer sp)) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.player_only"));
            return 0;
        }
        net.minecraft.world.item.ItemStack held = sp.getMainHandItem();
        if (held.isEmpty()) { ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.hold_item")); return 0; }
        String itemId = net.minecraft.core.registries.BuiltInRegistries.ITEM
            .getKey(held.getItem()).toString();
        return doBlacklistRemove(ctx, itemId);
    }

    private static int doBlacklistRemove(CommandContext<CommandSourceStack> ctx, String itemId) {
        // A false result from BlacklistManager.remove is reported with the not-found message and
        // returns 0.
        boolean removed = com.velvinex.ah.auction.BlacklistManager.remove(itemId);
        if (removed) {
            ctx.getSource().sendSuccess(() ->
                Component.translatable("arcadia_ah.cmd.blacklist_removed", itemId), true);
            return 1;
        } else {
            ctx.getSource().sendFailure(
                Component.translatable("arcadia_ah.cmd.blacklist_not_found", itemId));
            return 0;
        }
    }

    /**
     * Lists every blacklisted id with its reason and returns the entry count. An empty blacklist
     * therefore returns 0, even though a success message is sent.
     */
    private static int executeBlacklistList(CommandContext<CommandSourceStack> ctx) {
        java.util.Map<String, String> all = com.velvinex.ah.auction.BlacklistManager.getAllWithReasons();
        if (all.isEmpty()) {
            ctx.getSource().sendSuccess(() ->
                Component.translatable("arcadia_ah.cmd.blacklist_empty"), false);
            return 0;
        }
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.blacklist_header", all.size()), false);
        // Entries with an empty reason print without the grey parenthesised part. For example, " -
        // minecraft:tnt" is printed for no reason, and " - minecraft:tnt (griefing)" when a reason
        // is stored.
        all.forEach((id, reason) ->
            ctx.getSource().sendSuccess(() ->
                Component.literal(" - " + id + (reason.isEmpty() ? "" : " §7(" + reason + ")")), false));
        return all.size();
    }

    // ── /ah bid <listingId> <montant> ────────────────────────────────────────

    private static int executeBid(CommandContext<CommandSourceStack> ctx) {
        // Console and command-block sources are turned away silently with 0.
        if (!(ctx.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer bidder))
            return 0;
        String listingIdStr = StringArgumentType.getString(ctx, "listingId");
        long amount = LongArgumentType.getLong(ctx, "amount");

        UUID listingId;
        // A malformed UUID string throws IllegalArgumentException, which is turned into the
        // invalid-id message.
        try { listingId = UUID.fromString(listingIdStr); }
        catch (IllegalArgumentException e) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.bid_invalid_id"));
            return 0;
        }

        // The listing is looked up by id in AuctionManager's cache, so only listings present there
        // can be bid on. A well-formed UUID that is not in the cache gets the not-found message.
        java.util.Optional<com.velvinex.ah.auction.AuctionListing> opt =
            com.velvinex.ah.auction.AuctionManager.getCache().stream()
                .filter(l -> l.listingId().equals(listingId)).findFirst();

        if (opt.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.bid_listing_not_found"));
            return 0;
        }

        com.velvinex.ah.auction.AuctionListing listing = opt.get();
        com.velvinex.ah.auction.BidManager.Bid current =
            com.velvinex.ah.auction.BidManager.getHighBid(listingId);
        // The minimum bid is one unit above the current high bid, or the listing price when nobody
        // has bid yet. With a high bid of 500 the minimum is 501; with no bid on a listing priced
        // 300 it is 300.
        long minRequired = current != null ? current.amount() + 1 : listing.price();

        if (amount < minRequired) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.bid_too_low",
                com.velvinex.lib.economy.EconomyService.formatPrice(minRequired)));
            return 0;
        }
        // Bids are also capped at the configured maximum listing price, so an amount above it
        // fails before BidManager is called.
        if (amount > com.velvinex.ah.config.AhConfig.MAX_LISTING_PRICE) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.bid_too_high",
                com.velvinex.lib.economy.EconomyService.formatPrice(com.velvinex.ah.config.AhConfig.MAX_LISTING_PRICE)));
            return 0;
        }

        // placeBid makes the final decision once the range checks have passed. A false result
        // gives a generic failure message.
        boolean ok = com.velvinex.ah.auction.BidManager.placeBid(bidder, listing, amount, bidder.getServer());
        if (!ok) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.bid_failed"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatable("arcadia_ah.cmd.bid_placed",
            com.velvinex.lib.economy.EconomyService.formatPrice(amount), listing.itemDisplayName()), false);
        return 1;
    }

    // ── /ah pricehistory ──────────────────────────────────────────────────────

    private static int executePriceHistory(CommandContext<CommandSourceStack> ctx) {
        // Any syntactically valid id is accepted here. An id with no recorded stats gets the
        // empty-history message rather than an error.
        String itemId = ResourceLocationArgument.getId(ctx, "item").toString();
        return sendPriceHistory(ctx, itemId);
    }

    private static int executePriceHistoryHeld(CommandContext<CommandSourceStack> ctx) {
        // Held-item form: non-player sources return 0 with no message.
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) return 0;
        net.minecraft.world.item.ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) { ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.hold_item")); return 0; }
        String itemId = net.minecraft.core.registries.BuiltInRegistries.ITEM
            .getKey(held.getItem()).toString();
        return sendPriceHistory(ctx, itemId);
    }

    private static int sendPriceHistory(CommandContext<CommandSourceStack> ctx, String itemId) {
        com.velvinex.ah.auction.PriceHistoryManager.PriceStats stats =
            com.velvinex.ah.auction.PriceHistoryManager.getStats(itemId);
        // Having no data still counts as success and returns 1.
        if (stats.isEmpty()) {
            ctx.getSource().sendSuccess(() ->
                Component.translatable("arcadia_ah.cmd.pricehistory_empty", itemId), false);
            return 1;
        }
        // The output is four lines: a header with the item id and sample count, then the minimum,
        // maximum and average, each formatted with EconomyService.formatPrice.
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.pricehistory_header", itemId, stats.count()), false);
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.pricehistory_min",
                com.velvinex.lib.economy.EconomyService.formatPrice(stats.min())), false);
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.pricehistory_max",
                com.velvinex.lib.economy.EconomyService.formatPrice(stats.max())), false);
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.pricehistory_avg",
                com.velvinex.lib.economy.EconomyService.formatPrice(stats.avg())), false);
        return 1;
    }

    // ── /ah minprice ──────────────────────────────────────────────────────────

    private static int executeSetMinPrice(CommandContext<CommandSourceStack> ctx) {
        // The id is kept both as a ResourceLocation for the registry lookup and as a string for
        // storage and messages.
        var id   = ResourceLocationArgument.getId(ctx, "item");
        String itemId = id.toString();
        long price = LongArgumentType.getLong(ctx, "price");

        // Validation : l'item doit exister dans le registre
        if (!net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(id)) {
            // ResourceLocationArgument checks only syntax, so an id such as foo:bar parses but is
            // rejected here before MinPriceManager is updated.
            ctx.getSource().sendFailure(
                Component.translatable("arcadia_ah.cmd.minprice_invalid_item", itemId));
            return 0;
        }

        com.velvinex.ah.auction.MinPriceManager.setMinPrice(itemId, price);
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.minprice_set",
                itemId,
                com.velvinex.lib.economy.EconomyService.formatPrice(price)), true);
        return 1;
    }

    private static int executeSetMinPriceHeld(CommandContext<CommandSourceStack> ctx) {
        // Reached by minprice set with no arguments, because that branch has its own executes. It
        // stores nothing: after confirming the player holds an item it only prints the usage and
        // returns 0.
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) return 0;
        net.minecraft.world.item.ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.hold_item"));
            return 0;
        }
        // Pas d'argument price — rappel de la syntaxe correcte
        ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.minprice_usage"));
        return 0;
    }

    private static int executeClearMinPrice(CommandContext<CommandSourceStack> ctx) {
        String itemId = ResourceLocationArgument.getId(ctx, "item").toString();
        // Clearing is expressed as setting the minimum to 0, and the typed id is not checked
        // against the registry here.
        com.velvinex.ah.auction.MinPriceManager.setMinPrice(itemId, 0);
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.minprice_cleared", itemId), true);
        return 1;
    }

    private static int executeClearMinPriceHeld(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) return 0;
        net.minecraft.world.item.ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.hold_item"));
            return 0;
        }
        // Same as executeClearMinPrice, but the id comes from the main-hand item's registry key.
        String itemId = net.minecraft.core.registries.BuiltInRegistries.ITEM
            .getKey(held.getItem()).toString();
        com.velvinex.ah.auction.MinPriceManager.setMinPrice(itemId, 0);
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.minprice_cleared", itemId), true);
        return 1;
    }

    private static int executeListMinPrices(CommandContext<CommandSourceStack> ctx) {
        // Each entry is printed as the item id and its formatted minimum price. Both the empty and
        // the non-empty case return 1.
        java.util.Map<String, Long> prices = com.velvinex.ah.auction.MinPriceManager.getAllMinPrices();
        if (prices.isEmpty()) {
            ctx.getSource().sendSuccess(() ->
                Component.translatable("arcadia_ah.cmd.minprice_empty"), false);
            return 1;
        }
        ctx.getSource().sendSuccess(() ->
            Component.translatable("arcadia_ah.cmd.minprice_list_header", prices.size()), false);
        prices.forEach((itemId, price) ->
            ctx.getSource().sendSuccess(() ->
                Component.literal("§7• §f" + itemId
                    + " §8→ §6" + com.velvinex.lib.economy.EconomyService.formatPrice(price)), false));
        return 1;
    }

    /** Retourne true si l'AH est actif, ou si l'exécuteur est OP. */
    private static boolean checkEnabled(CommandSourceStack src) {
        // The only gate is AuctionManager.tradingBlocked for a player source; console and
        // command-block sources always pass. A blocked player gets the disabled message from here,
        // so callers only need to return 0.
        if (src.getEntity() instanceof ServerPlayer p && AuctionManager.tradingBlocked(p)) {
            src.sendFailure(Component.translatable("arcadia_ah.cmd.disabled_msg"));
            return false;
        }
        return true;
    }

    /**
     * Logique partagée pour /ah sell et /ah sell featured.
     *
     * @param quantity nombre d'items du même type à inclure (-1 = ignoré)
     * @param featured si true, enchère mise en avant
     */
    private static int executeSell(
            CommandContext<CommandSourceStack> ctx,
            int quantity,
            boolean featured) {

        // Every sell form ends here; the tree passes -1 when no quantity was typed and true for
        // the featured variants. Non-player sources return 0 silently.
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) return 0;

        long price = LongArgumentType.getLong(ctx, "price");
        ItemStack held = player.getMainHandItem();

        if (held.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("arcadia_ah.cmd.hold_item"));
            return 0;
        }

        // A quantity of -1 lists a single item. Otherwise the request is clamped to what is held:
        // asking for 10 while holding 4 lists 4, and asking for 3 while holding 16 lists 3.
        int count = (quantity == -1) ? 1 : Math.min(quantity, held.getCount());
        // The listed stack is a copy, so the stack in hand is untouched until the listing
        // succeeds.
        ItemStack toList = held.copyWithCount(count);

        // The held stack shrinks only when listItem returns true, so on failure the player keeps
        // every item; in both cases the command returns 1.
        if (AuctionManager.listItem(player, toList, price, player.getServer(), featured)) {
            held.shrink(count);
        }
        return 1;
    }
}
