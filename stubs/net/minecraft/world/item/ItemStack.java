// Stand-in for Minecraft 1.21.1's ItemStack (the host game cannot be had here).
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;

/**
 * A count of one item with its components (the item's defaults, then those set on the stack). Saved as
 * {count:N,id:"ns:path",components:{...}}; only custom_name and lore (as plain text) and max_stack_size are written.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, false);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, true); }

    private ItemStack(Item item, int count, boolean defaults) {
        this.item = item;
        this.count = count;
        if (defaults) item.components().keySet().forEach(t -> components.put(t, item.components().get(t)));
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    public boolean has(DataComponentType<?> type) { return components.get(type) != null; }
    @SuppressWarnings("unchecked") public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }

    /** Null removes the component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count, false);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int n) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) copy.setCount(n);
        return copy;
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag(), patch = new CompoundTag();
        tag.putInt("count", count);
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        Component name = get(DataComponents.CUSTOM_NAME);
        ItemLore lore = get(DataComponents.LORE);
        if (name != null) patch.putString("minecraft:custom_name", name.getString());
        if (lore != null) {
            ListTag lines = new ListTag();
            lore.lines().forEach(l -> lines.add(StringTag.valueOf(l.getString())));
            patch.put("minecraft:lore", lines);
        }
        if (getMaxStackSize() != item.getDefaultMaxStackSize()) patch.putInt("minecraft:max_stack_size", getMaxStackSize());
        if (!patch.isEmpty()) tag.put("components", patch);
        return tag;
    }

    /** Empty for a tag that is no stack: unknown or air id, count outside 1..99, unknown or malformed components. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c) || !(c.get("id") instanceof StringTag idTag)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(idTag.getAsString());
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(Items.AIR);
        Tag n = c.contains("count") ? c.get("count") : IntTag.valueOf(1);
        // The count must be an IntTag, so a byte or short count gives empty here, while the game's
        // codec reads any numeric tag. The same holds for max_stack_size below.
        if (item == Items.AIR || !(n instanceof IntTag count) || count.getAsInt() < 1 || count.getAsInt() > 99) return Optional.empty();
        ItemStack stack = new ItemStack(item, count.getAsInt());
        if (!((c.contains("components") ? c.get("components") : new CompoundTag()) instanceof CompoundTag patch)) return Optional.empty();
        for (String key : patch.getAllKeys()) {
            ResourceLocation type = ResourceLocation.tryParse(key);
            Tag v = patch.get(key);
            // A key with a leading '!' does not parse, so it makes the whole stack empty, where
            // the game reads it as removing that default component.
            String name = type == null ? "" : type.toString();
            if (name.equals("minecraft:custom_name") && v instanceof StringTag s) {
                stack.set(DataComponents.CUSTOM_NAME, Component.literal(s.getAsString()));
            } else if (name.equals("minecraft:lore") && v instanceof ListTag l && l.stream().allMatch(StringTag.class::isInstance)) {
                stack.set(DataComponents.LORE, new ItemLore(l.stream().map(t -> (Component) Component.literal(t.getAsString())).toList()));
            } else if (name.equals("minecraft:max_stack_size") && v instanceof IntTag m && m.getAsInt() >= 1 && m.getAsInt() <= 99) {
                stack.set(DataComponents.MAX_STACK_SIZE, m.getAsInt());
            } else {
                return Optional.empty();
            }
        }
        return Optional.of(stack);
    }

    /** EMPTY for an empty compound or one that does not parse. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
