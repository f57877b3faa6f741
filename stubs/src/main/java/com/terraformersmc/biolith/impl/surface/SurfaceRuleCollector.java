// Replacement of Biolith's surface rule collector: one per dimension, each holding Biolith's rule.
package com.terraformersmc.biolith.impl.surface;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.SurfaceRules;

public final class SurfaceRuleCollector {
    public static final SurfaceRuleCollector OVERWORLD = new SurfaceRuleCollector(Level.OVERWORLD), NETHER = new SurfaceRuleCollector(Level.NETHER);
    public final SurfaceRules.RuleSource rules;

    SurfaceRuleCollector(ResourceKey<Level> dimension) { rules = new SurfaceRules.RuleSource("biolith_" + dimension.location()); }

    public static SurfaceRuleCollector of(ResourceKey<?> dimension) { return dimension.equals(Level.NETHER) ? NETHER : OVERWORLD; }

    public int getRuleCount() { return rules.names().size(); }
}
