// Replacement of TerraBlender's surface rule manager: adds its rule for the category.
package terrablender.api;

import net.minecraft.world.level.levelgen.SurfaceRules;

public final class SurfaceRuleManager {
    public enum RuleCategory { OVERWORLD, NETHER }

    public static SurfaceRules.RuleSource getNamespacedRules(RuleCategory category, SurfaceRules.RuleSource source) {
        return SurfaceRules.sequence(source, new SurfaceRules.RuleSource("terrablender_" + category.name().toLowerCase()));
    }
}
