// Stand-in for ArcadiaLib's ArcadiaMessages (the library mod this mod builds on; its code is not here).
package com.velvinex.lib;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The shared chat look of the Arcadia mods: a coloured mark before the message. */
public final class ArcadiaMessages {

    private ArcadiaMessages() {}

    public static MutableComponent success(Component message) {
        return Component.literal("✔ ").withStyle(ChatFormatting.GREEN).append(message);
    }

    public static MutableComponent error(Component message) {
        return Component.literal("✖ ").withStyle(ChatFormatting.RED).append(message);
    }
}
