// Replacement of Vanilla Backport's noise settings mixin: adds its rule to every settings it builds.
package com.blackgear.vanillabackport.core.mixin.common.worldgen.surface;

import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NoiseGeneratorSettings.class)
public abstract class NoiseGeneratorSettingsMixin {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void vb$injectSurfaceRules(CallbackInfo info) {
        var settings = (NoiseGeneratorSettings) (Object) this;
        settings.surfaceRule = SurfaceRules.sequence(settings.surfaceRule, new SurfaceRules.RuleSource("vanillabackport"));
    }
}
