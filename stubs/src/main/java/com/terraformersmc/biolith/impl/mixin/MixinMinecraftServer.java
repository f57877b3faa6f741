// Replacement of Biolith's server mixin: prepends the dimension's collected rules when its level is created.
package com.terraformersmc.biolith.impl.mixin;

import com.terraformersmc.biolith.impl.surface.SurfaceRuleCollector;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MixinMinecraftServer {
    @Inject(method = "createLevel", at = @At("HEAD"))
    private void biolith$prependSurfaceRules(ResourceKey<?> dimension, CallbackInfo info) {
        var collector = SurfaceRuleCollector.of(dimension);
        if (collector != null && collector.getRuleCount() > 0) {
            var settings = ((MinecraftServer) (Object) this).settings.entries().get(dimension);
            settings.surfaceRule = SurfaceRules.sequence(collector.rules, settings.surfaceRule);
        }
    }
}
