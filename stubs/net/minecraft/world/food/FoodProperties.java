// Stand-in for Minecraft 1.21.1's FoodProperties (the host game cannot be had here).
package net.minecraft.world.food;

/** The FOOD component (only the hunger values; no eating time, conversion or effects). */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {}
