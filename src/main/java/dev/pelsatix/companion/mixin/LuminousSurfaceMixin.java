/*
 * Cancels Luminous Nether's onServerAboutToStart handler before its body runs. RulesPlugin skips
 * this mixin when that handler already begins with a plain return.
 */
package dev.pelsatix.companion.mixin;

import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Skips Luminous Nether's server start handler so the configured Nether is kept.
@Mixin(targets = "net.mcreator.luminousnether.init.LuminousNetherModBiomes", remap = false)
public abstract class LuminousSurfaceMixin {
    /**
     * The event argument is not used, and cancelling at HEAD means none of the original handler's
     * code runs.
     */
    @Inject(method = "onServerAboutToStart(Lnet/neoforged/neoforge/event/server/ServerAboutToStartEvent;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void serverMechanics$keepConfiguredNether(ServerAboutToStartEvent event, CallbackInfo info) {
        info.cancel();
    }
}
