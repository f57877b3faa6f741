// Stand-in for Minecraft's server: its start calls the five mods where the real ones hook in.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.mcreator.luminousnether.init.LuminousNetherModBiomes;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import terrablender.api.SurfaceRuleManager.RuleCategory;

public class MinecraftServer {
    public final Registry<NoiseGeneratorSettings> settings = new Registry<>(new LinkedHashMap<>());

    public Map<String, List<String>> start() {
        // Only the overworld and the Nether get settings here, each seeded with one named rule,
        // whereas the game builds its noise settings from data-driven registries.
        for (var dimension : List.of(Level.OVERWORLD, Level.NETHER))
            settings.entries().put(dimension, new NoiseGeneratorSettings(new SurfaceRules.RuleSource("configured_" + dimension.location())));
        LuminousNetherModBiomes.onServerAboutToStart(new ServerAboutToStartEvent(this));
        dev.worldgen.lithostitched.worldgen.surface.SurfaceRuleManager.applySurfaceRules(new RegistryAccess(), settings);
        var rules = new LinkedHashMap<String, List<String>>();
        settings.entries().forEach((dimension, level) -> {
            createLevel(dimension);
            rules.put(dimension.location(), level.surfaceRule.names());
        });
        return rules;
    }

    void createLevel(ResourceKey<?> dimension) {
        var level = settings.entries().get(dimension);
        level.surfaceRule = terrablender.api.SurfaceRuleManager.getNamespacedRules(
                dimension.equals(Level.NETHER) ? RuleCategory.NETHER : RuleCategory.OVERWORLD, level.surfaceRule);
    }
}
