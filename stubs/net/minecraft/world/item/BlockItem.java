// Stand-in for Minecraft 1.21.1's BlockItem (the host game cannot be had here).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties p) { super(p); this.block = block; }

    public Block getBlock() { return block; }

    /** "block.NAMESPACE.PATH", from the item's id (there is no block registry here). */
    @Override public String getDescriptionId() { return super.getDescriptionId().replaceFirst("^item", "block"); }
}
