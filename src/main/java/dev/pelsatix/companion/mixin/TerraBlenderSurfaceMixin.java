/*
 * Cuts TerraBlender's getNamespacedRules short for the NETHER category, so it hands back the rule
 * source it was given. Other categories run the original code, and RulesPlugin skips this mixin
 * when the method already opens with that early return.
 */
package dev.pelsatix.companion.mixin;

import net.minecraft.world.level.levelgen.SurfaceRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import terrablender.api.SurfaceRuleManager;

// For the NETHER category, return the given rule source unchanged.
@Mixin(targets = "terrablender.api.SurfaceRuleManager", remap = false)
public abstract class TerraBlenderSurfaceMixin {
    @Inject(method = "getNamespacedRules(Lterrablender/api/SurfaceRuleManager$RuleCategory;Lnet/minecraft/world/level/levelgen/SurfaceRules$RuleSource;)Lnet/minecraft/world/level/levelgen/SurfaceRules$RuleSource;", at = @At("HEAD"), cancellable = true, remap = false)
    private static void serverMechanics$netherOnly(SurfaceRuleManager.RuleCategory category,
            SurfaceRules.RuleSource source, CallbackInfoReturnable<SurfaceRules.RuleSource> returnable) {
        // setReturnValue also cancels, so for NETHER with source S the caller receives S itself.
        if (category == SurfaceRuleManager.RuleCategory.NETHER) {
            returnable.setReturnValue(source);
        }
    }
}
