package dev.pelsatix.companion.mixin;

import org.spongepowered.asm.mixin.Mixin;

// Marker only; RulesPlugin empties the merged Vanilla Backport surface handler after this applies.
@Mixin(targets = "net.minecraft.world.level.levelgen.NoiseGeneratorSettings", priority = 500, remap = false)
public abstract class VanillaSurfaceMarkerMixin {}
