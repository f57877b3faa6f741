package dev.pelsatix.companion.mixin;

import org.spongepowered.asm.mixin.Mixin;

// Marker only; RulesPlugin patches the merged Biolith handler after this applies.
@Mixin(targets = "net.minecraft.server.MinecraftServer", priority = 500, remap = false)
public abstract class BiolithServerMarkerMixin {}
