/*
 * Sorts items into browse categories for the auction house, from either a live stack or a stored
 * namespaced item id. fromStack checks the stack itself for pets and food, then defers to
 * fromItem. fromItemId parses and looks up the id through classifyId and keeps each answer in the
 * shared concurrent ID_CACHE. fromItem runs an ordered chain of tests (pets, potions, food,
 * weapons, tools, armor, redstone, resources, blocks) and ends at MISC. resolve reconciles a
 * stored category with the item id, while byId and next serve typed input and the chip cycle.
 */
package com.velvinex.ah.auction;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;

/** Browse categories, classified from an item or its type id. */
public enum AuctionCategory {

    /**
     * ALL's empty id is never matched, because byId skips ALL and turns blank input into ALL
     * before the loop runs.
     */
    ALL       ("",            "arcadia_ah.category.all"),
    WEAPONS   ("weapons",     "arcadia_ah.category.weapons"),
    TOOLS     ("tools",       "arcadia_ah.category.tools"),
    ARMOR     ("armor",       "arcadia_ah.category.armor"),
    POTIONS   ("potions",     "arcadia_ah.category.potions"),
    FOOD      ("food",        "arcadia_ah.category.food"),
    REDSTONE  ("redstone",    "arcadia_ah.category.redstone"),
    RESOURCES ("resources",   "arcadia_ah.category.resources"),
    BLOCKS    ("blocks",      "arcadia_ah.category.blocks"),
    /**
     * The id "pet" differs from the lowercased name "pets", so byId accepts either spelling for
     * this constant.
     */
    PETS      ("pet",         "arcadia_ah.category.pets"),
    MISC      ("misc",        "arcadia_ah.category.misc");

    /** Cycle order for the category chip (ALL first). */
    private static final AuctionCategory[] CYCLE = {
            ALL, WEAPONS, TOOLS, ARMOR, POTIONS, FOOD, REDSTONE, RESOURCES, BLOCKS, PETS, MISC
    };

    private final String id;
    private final String translationKey;

    AuctionCategory(String id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public String id() { return id; }

    public Component label() {
        return Component.translatable(translationKey);
    }

    public AuctionCategory next() {
        for (int i = 0; i < CYCLE.length; i++) {
            // The modulo wraps the last entry back to the first, so MISC.next() is ALL; the return
            // after the loop only runs for a constant missing from CYCLE.
            if (CYCLE[i] == this) return CYCLE[(i + 1) % CYCLE.length];
        }
        return ALL;
    }

    /** Resolves a stored/typed category id; unknown ids → {@link #ALL} (no category filter). */
    public static AuctionCategory byId(String raw) {
        if (raw == null || raw.isBlank()) return ALL;
        // Input is trimmed and lowercased, so " Weapons " matches WEAPONS by its id, and
        // "RESOURCES" matches by name.
        String needle = raw.trim().toLowerCase();
        for (AuctionCategory c : values()) {
            if (c != ALL && (c.id.equals(needle) || c.name().toLowerCase().equals(needle))) return c;
        }
        return ALL;
    }

    /**
     * Reconciles a row's stored category with its item: a stored specific category wins,
     * and only a {@code ALL}/{@code MISC} stored value is re-derived from the item id.
     * Returns the effective browse category.
     */
    public static AuctionCategory resolve(String storedCategory, String itemTypeId) {
        AuctionCategory stored = byId(storedCategory);
        // Example: a stored "weapons" is returned as is, while a stored "misc" with
        // "minecraft:diamond_sword" is re-derived to WEAPONS.
        if (stored != ALL && stored != MISC) return stored;
        AuctionCategory derived = fromItemId(itemTypeId);
        // An unresolvable id gives ALL, which becomes MISC here, so resolve never returns ALL.
        return derived == ALL ? MISC : derived;
    }

    /**
     * Classifies a live stack. Pets are recognized by the item's class name
     * ({@code PetItem}).
     */
    public static AuctionCategory fromStack(ItemStack stack) {
        // A null or empty stack is MISC, whereas a blank id in fromItemId gives ALL.
        if (stack == null || stack.isEmpty()) return MISC;

        if (stack.getItem().getClass().getSimpleName().equals("PetItem")) return PETS;
        // This tests the stack's own components, so a stack given a food component counts as FOOD
        // even if its item type's defaults would not.
        if (stack.has(DataComponents.FOOD)) return FOOD;

        return fromItem(stack.getItem());
    }

    /** Resolves a stored namespaced item id to a category (virtual pet entries → {@link #PETS}). */
    public static AuctionCategory fromItemId(String itemTypeId) {
        if (itemTypeId == null || itemTypeId.isBlank()) return ALL;
        // The trimmed id is the cache key, and every result is stored, ALL included; nothing in
        // this class ever removes entries from ID_CACHE.
        return ID_CACHE.computeIfAbsent(itemTypeId.trim(), AuctionCategory::classifyId);
    }

    /**
     * Memo for {@link #fromItemId}: each distinct item id is classified once.
     */
    private static final java.util.Map<String, AuctionCategory> ID_CACHE = new ConcurrentHashMap<>();

    private static AuctionCategory classifyId(String itemTypeId) {
        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(itemTypeId);
        // tryParse yields null for a malformed id, which is classified as ALL.
        if (rl == null) return ALL;
        // The namespace is checked before the registry lookup, so ids under this namespace are
        // PETS whether or not they are registered.
        if (rl.getNamespace().equals("arcadia_pets")) return PETS;
        if (!net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(rl)) return ALL;
        net.minecraft.world.item.Item item =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
        if (item == net.minecraft.world.item.Items.AIR) return ALL;
        return fromItem(item);
    }

    private static AuctionCategory fromItem(Item item) {
        if (item == null || item == Items.AIR) return ALL;

        if (item.getClass().getSimpleName().equals("PetItem")) return PETS;

        // itemPath gives an empty path when the item has no registry key, and the path-based tests
        // then never match.
        String path = itemPath(item);
        // tipped_arrow is caught here, ahead of the arrow-tag test below, so it lands in POTIONS
        // rather than WEAPONS.
        if (item instanceof PotionItem || path.equals("tipped_arrow")) return POTIONS;
        // This reads the item type's default components, unlike the per-stack check in fromStack.
        if (item.components().has(DataComponents.FOOD)) return FOOD;

        if (hasTag(item, ItemTags.SWORDS) || hasTag(item, ItemTags.ARROWS)
                || item instanceof BowItem || item instanceof CrossbowItem
                || item instanceof TridentItem) return WEAPONS;

        if (hasTag(item, ItemTags.AXES) || hasTag(item, ItemTags.PICKAXES)
                || hasTag(item, ItemTags.SHOVELS) || hasTag(item, ItemTags.HOES)
                || item instanceof ShearsItem || item instanceof FishingRodItem
                || item instanceof FlintAndSteelItem || item instanceof BucketItem) return TOOLS;

        if (hasTag(item, ItemTags.HEAD_ARMOR) || hasTag(item, ItemTags.CHEST_ARMOR)
                || hasTag(item, ItemTags.LEG_ARMOR) || hasTag(item, ItemTags.FOOT_ARMOR)
                || item instanceof ShieldItem || path.equals("elytra")) return ARMOR;

        // Path-heuristic folders before the BlockItem catch: redstone machines
        // (repeater, comparator, observer…) are BlockItems too yet belong in
        // their own browse folder, not "blocks".
        if (isRedstone(path)) return REDSTONE;
        // Redstone runs first, so "redstone" (which contains a redstone part) goes to REDSTONE
        // even though it looks like a resource.
        if (isResource(path)) return RESOURCES;

        if (item instanceof BlockItem) return BLOCKS;

        return MISC;
    }

    /** {@link #fromItem} path substrings that mark redstone machines/components. */
    private static final java.util.Set<String> REDSTONE_PARTS = java.util.Set.of(
            "redstone", "repeater", "comparator", "piston", "observer", "hopper",
            "dropper", "dispenser", "lever", "button", "pressure_plate", "tripwire",
            "target", "daylight_detector", "note_block", "rail", "lectern",
            "sculk_sensor");

    private static final java.util.Set<String> RESOURCE_SUFFIXES =
            java.util.Set.of("_ingot", "_nugget", "_dust", "_shard", "_scrap", "_powder");

    private static final java.util.Set<String> RESOURCE_EXACT = java.util.Set.of(
            "diamond", "emerald", "coal", "charcoal", "quartz", "amethyst_shard",
            "lapis_lazuli", "clay_ball", "brick", "nether_brick", "leather", "string",
            "flint", "gunpowder", "blaze_rod", "bone", "slime_ball", "ender_pearl",
            "prismarine_crystals", "prismarine_shard", "nether_star", "echo_shard",
            "stick", "paper", "feather", "gold_ingot", "iron_ingot", "copper_ingot");

    private static String itemPath(Item item) {
        var key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        return key == null ? "" : key.getPath();
    }

    private static boolean hasTag(Item item, TagKey<Item> tag) {
        try {
            // Tag membership is read through the item's built-in registry holder.
            return item.builtInRegistryHolder().is(tag);
        } catch (IllegalStateException ignored) {
            // Holder not bound — treat as untagged.
            return false;
        }
    }

    private static boolean isRedstone(String path) {
        if (path.isEmpty()) return false;
        // This is substring matching, so any path containing a part matches; for example
        // "activator_rail" contains "rail" and "hopper_minecart" contains "hopper".
        for (String part : REDSTONE_PARTS) {
            if (path.contains(part)) return true;
        }
        return false;
    }

    private static boolean isResource(String path) {
        if (path.isEmpty()) return false;
        // Examples: "flint" matches the exact set, "raw_gold" matches the prefix, and
        // "netherite_scrap" matches the "_scrap" suffix.
        if (RESOURCE_EXACT.contains(path)) return true;
        if (path.startsWith("raw_")) return true; // raw iron/gold/copper
        for (String suffix : RESOURCE_SUFFIXES) {
            if (path.endsWith(suffix)) return true;
        }
        return false;
    }
}
