// Stand-in for Minecraft's Level: the dimension keys.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public class Level {
    /**
     * These names lack the minecraft: namespace that the game's keys carry.
     */
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>("overworld"), NETHER = new ResourceKey<>("the_nether");
}
