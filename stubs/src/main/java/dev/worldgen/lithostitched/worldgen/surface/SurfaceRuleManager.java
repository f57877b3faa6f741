// Replacement of Lithostitched's surface rule manager: adds its rule to every noise settings.
package dev.worldgen.lithostitched.worldgen.surface;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;

public final class SurfaceRuleManager {
    public static void applySurfaceRules(RegistryAccess access, Registry<NoiseGeneratorSettings> registry) {
        for (var settings : registry.entries().values())
            settings.surfaceRule = SurfaceRules.sequence(new SurfaceRules.RuleSource("lithostitched"), settings.surfaceRule);
    }
}
