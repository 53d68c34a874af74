// Stand-in for Minecraft 1.21.1's Items (the host game cannot be had here).
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem.Type;
import net.minecraft.world.level.block.Block;
import static net.minecraft.tags.ItemTags.*;

/** A sample of the vanilla items with their real classes, stack sizes, item tags and food. */
public class Items {
    private static final Map<TagKey<Item>, List<Holder<Item>>> TAGS = new HashMap<>();

    public static final Item AIR = reg("air", new Item(p())),
        STONE = block("stone"), COBBLESTONE = block("cobblestone"), DIRT = block("dirt"), GLASS = block("glass"),
        OAK_LOG = block("oak_log"), OAK_PLANKS = block("oak_planks"), DIAMOND_BLOCK = block("diamond_block"),
        REDSTONE = block("redstone"), REDSTONE_BLOCK = block("redstone_block"), REPEATER = block("repeater"), COMPARATOR = block("comparator"), PISTON = block("piston"),
        OBSERVER = block("observer"), HOPPER = block("hopper"), LEVER = block("lever"), STONE_BUTTON = block("stone_button"),
        RAIL = block("rail"), POWERED_RAIL = block("powered_rail"),
        DIAMOND = item("diamond"), EMERALD = item("emerald"), COAL = item("coal"), IRON_INGOT = item("iron_ingot"),
        GOLD_INGOT = item("gold_ingot"), RAW_IRON = item("raw_iron"), IRON_NUGGET = item("iron_nugget"),
        RAW_IRON_BLOCK = block("raw_iron_block"), GUNPOWDER = item("gunpowder"), STICK = item("stick"), PAPER = item("paper"),
        ENDER_PEARL = reg("ender_pearl", new Item(p().stacksTo(16))),
        IRON_SWORD = reg("iron_sword", new SwordItem(tool()), SWORDS), DIAMOND_SWORD = reg("diamond_sword", new SwordItem(tool()), SWORDS),
        BOW = reg("bow", new BowItem(tool())), CROSSBOW = reg("crossbow", new CrossbowItem(tool())),
        TRIDENT = reg("trident", new TridentItem(tool())), ARROW = reg("arrow", new ArrowItem(p()), ARROWS),
        IRON_PICKAXE = reg("iron_pickaxe", new PickaxeItem(tool()), PICKAXES),
        DIAMOND_PICKAXE = reg("diamond_pickaxe", new PickaxeItem(tool()), PICKAXES),
        IRON_AXE = reg("iron_axe", new AxeItem(tool()), AXES), IRON_SHOVEL = reg("iron_shovel", new ShovelItem(tool()), SHOVELS),
        IRON_HOE = reg("iron_hoe", new HoeItem(tool()), HOES), SHEARS = reg("shears", new ShearsItem(tool())),
        FISHING_ROD = reg("fishing_rod", new FishingRodItem(tool())),
        FLINT_AND_STEEL = reg("flint_and_steel", new FlintAndSteelItem(tool())),
        BUCKET = reg("bucket", new BucketItem(p().stacksTo(16))), WATER_BUCKET = reg("water_bucket", new BucketItem(tool())),
        IRON_HELMET = armor("iron_helmet", Type.HELMET, HEAD_ARMOR), DIAMOND_HELMET = armor("diamond_helmet", Type.HELMET, HEAD_ARMOR),
        DIAMOND_CHESTPLATE = armor("diamond_chestplate", Type.CHESTPLATE, CHEST_ARMOR),
        DIAMOND_LEGGINGS = armor("diamond_leggings", Type.LEGGINGS, LEG_ARMOR),
        DIAMOND_BOOTS = armor("diamond_boots", Type.BOOTS, FOOT_ARMOR),
        SHIELD = reg("shield", new ShieldItem(tool())), ELYTRA = reg("elytra", new ElytraItem(tool())),
        POTION = reg("potion", new PotionItem(tool())), SPLASH_POTION = reg("splash_potion", new SplashPotionItem(tool())),
        TIPPED_ARROW = reg("tipped_arrow", new TippedArrowItem(p()), ARROWS),
        APPLE = food("apple", 4, 2.4F, false), GOLDEN_APPLE = food("golden_apple", 4, 9.6F, true),
        BREAD = food("bread", 5, 6F, false), COOKED_BEEF = food("cooked_beef", 8, 12.8F, false),
        BOOK = item("book"), NAME_TAG = item("name_tag"), SADDLE = reg("saddle", new Item(tool()));

    static { ((DefaultedMappedRegistry<Item>) BuiltInRegistries.ITEM).bindTags(TAGS); }

    private static Item.Properties p() { return new Item.Properties(); }
    /**
     * This gives only a stack size of 1. The game's tools and weapons also carry durability and
     * other components.
     */
    private static Item.Properties tool() { return p().stacksTo(1); }
    private static Item item(String name) { return reg(name, new Item(p())); }
    /**
     * Each block item gets a new Block of its own, while in the game a block item wraps the
     * registered block of the same name.
     */
    private static Item block(String name) { return reg(name, new BlockItem(new Block(), p())); }
    private static Item armor(String name, Type type, TagKey<Item> tag) { return reg(name, new ArmorItem(type, p()), tag); }

    private static Item food(String name, int nutrition, float saturation, boolean always) {
        return reg(name, new Item(p().food(new FoodProperties(nutrition, saturation, always))));
    }

    @SafeVarargs
    private static Item reg(String name, Item item, TagKey<Item>... tags) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
        // Tags here come only from these reg calls, so each holds just the items listed in this
        // class, while the game loads its item tags from data.
        for (TagKey<Item> tag : tags) TAGS.computeIfAbsent(tag, k -> new ArrayList<>()).add(item.builtInRegistryHolder());
        return item;
    }
}
