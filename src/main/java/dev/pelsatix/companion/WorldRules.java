/*
 * Gives the patched Biolith handler null instead of the collector for the Nether dimension.
 */
package dev.pelsatix.companion;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class WorldRules {
    public static Object filterCollector(Object collector, ResourceKey<?> dimension) {
        return dimension.equals(Level.NETHER) ? null : collector;
    }
}
