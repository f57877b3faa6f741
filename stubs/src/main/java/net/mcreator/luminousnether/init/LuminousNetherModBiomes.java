// Replacement of Luminous Nether's biome setup: adds its rule to the Nether when the server is about to start.
package net.mcreator.luminousnether.init;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

public final class LuminousNetherModBiomes {
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        var nether = event.server().settings.entries().get(Level.NETHER);
        nether.surfaceRule = SurfaceRules.sequence(new SurfaceRules.RuleSource("luminous_nether"), nether.surfaceRule);
    }
}
