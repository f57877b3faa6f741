/*
 * Makes Biolith's Nether surface-rule collector report zero rules, unless RulesPlugin finds that
 * getRuleCount already references NETHER.
 */
package dev.pelsatix.companion.mixin;

import com.terraformersmc.biolith.impl.surface.SurfaceRuleCollector;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SurfaceRuleCollector.class, remap = false)
public abstract class BiolithCollectorMixin {

    @Shadow
    @Final
    public static SurfaceRuleCollector NETHER;

    // Report the Nether collector as empty.
    @Inject(method = "getRuleCount()I", at = @At("HEAD"),
            cancellable = true, remap = false)
    private void serverMechanics$netherOnly(CallbackInfoReturnable<Integer> info) {
        // Compares by identity with the shadowed static NETHER, and the Object cast is needed
        // because the static type is the mixin class. Other collectors run the original
        // getRuleCount.
        if ((Object) this == NETHER) info.setReturnValue(0);
    }
}
