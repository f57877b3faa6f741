// Stand-in for Minecraft's SurfaceRules: a rule source is the names of the rules it holds, in order.
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.stream.Stream;

public final class SurfaceRules {
    public record RuleSource(List<String> names) {
        public RuleSource(String name) { this(List.of(name)); }
    }

    /**
     * An empty call gives an empty source in this stub, unlike Minecraft, which throws.
     */
    public static RuleSource sequence(RuleSource... sources) {
        return new RuleSource(Stream.of(sources).flatMap(source -> source.names().stream()).toList());
    }
}
