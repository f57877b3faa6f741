// Stand-in for Minecraft's NoiseGeneratorSettings: holds a dimension's surface rule.
package net.minecraft.world.level.levelgen;

public final class NoiseGeneratorSettings {
    public SurfaceRules.RuleSource surfaceRule;

    public NoiseGeneratorSettings(SurfaceRules.RuleSource surfaceRule) { this.surfaceRule = surfaceRule; }
}
