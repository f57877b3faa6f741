/*
 * Cancels Lithostitched's applySurfaceRules at its start, so it does nothing. RulesPlugin skips
 * this mixin when that method already begins with a plain return.
 */
package dev.pelsatix.companion.mixin;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Stops Lithostitched from applying its surface rules.
@Mixin(targets = "dev.worldgen.lithostitched.worldgen.surface.SurfaceRuleManager", remap = false)
public abstract class LithostitchedSurfaceMixin {
    /**
     * Cancelling at HEAD ignores both arguments and runs none of the original code.
     */
    @Inject(method = "applySurfaceRules(Lnet/minecraft/core/RegistryAccess;Lnet/minecraft/core/Registry;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void serverMechanics$keepSurfaceRules(RegistryAccess access, Registry<?> registry, CallbackInfo info) {
        info.cancel();
    }
}
