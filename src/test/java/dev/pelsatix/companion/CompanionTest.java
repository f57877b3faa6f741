/*
 * Boots the loading chain once, then checks which surface rule names each dimension ends with
 * after the companion mod's mixins have run against the other mods. The launcher's result maps
 * each dimension name to its rule names, and every test reads it from the static rules field. The
 * remaining tests call RulesPlugin directly. They try shouldApplyMixin on targets that already
 * behave, and postApply on hand-built class nodes carrying a Biolith handler marked as merged,
 * whose bytecode is then read back as text.
 */
package dev.pelsatix.companion;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import com.terraformersmc.biolith.impl.surface.SurfaceRuleCollector;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.util.Textifier;
import org.objectweb.asm.util.TraceMethodVisitor;

class CompanionTest {
    static final String MIXIN = "dev.pelsatix.companion.mixin.";
    static final Object NETHER = new Object();
    /**
     * Maps a dimension name such as "the_nether" to its final rule names, and is set once in
     * start.
     */
    static Map<?, ?> rules;
    final RulesPlugin plugin = new RulesPlugin();

    // One Mixin environment a JVM: the launcher starts once.
    @BeforeAll static void start() throws Exception { rules = Launcher.start(); }

    @Test void constructsTheMod() { assertEquals(Map.of("server_mechanics", Companion.class.getName()), Launcher.MODS); }

    /**
     * Lithostitched's applySurfaceRules, as loaded, prepends "lithostitched" to every noise
     * settings, so the word missing from the whole map means no dimension got it.
     */
    @Test void lithostitchedAddsNoRule() { assertFalse(rules.toString().contains("lithostitched")); }

    @Test void netherKeepsItsConfiguredRuleWithoutLuminous() {
        assertTrue(rules.get("the_nether").toString().contains("configured_the_nether"));
        assertFalse(rules.toString().contains("luminous"));
    }

    @Test void terraBlenderRulesOnlyOutsideTheNether() {
        assertFalse(rules.get("the_nether").toString().contains("terrablender"));
        assertTrue(rules.get("overworld").toString().contains("terrablender_overworld"));
    }

    /**
     * Reflection through Launcher.loader reaches the collector class that loader defined from
     * Mixin-transformed bytes, while the imported SurfaceRuleCollector is a separate class from
     * the parent loader. Each collector as written holds one rule, so the Nether's 0 comes from
     * the transformation.
     */
    @Test void biolithNetherCollectorReportsNoRules() throws Exception {
        var collector = Class.forName("com.terraformersmc.biolith.impl.surface.SurfaceRuleCollector", true, Launcher.loader);
        var count = collector.getMethod("getRuleCount");
        assertEquals(0, count.invoke(collector.getField("NETHER").get(null)));
        assertNotEquals(0, count.invoke(collector.getField("OVERWORLD").get(null)));
    }

    @Test void biolithHandlerFiltersItsCollectorBeforeTheGuard() {
        var handler = handler("com.terraformersmc.biolith.impl.mixin.MixinMinecraftServer");
        plugin.postApply(null, merged(handler), MIXIN + "BiolithServerMarkerMixin", null);
        var text = new Textifier();
        // Labels, line numbers and frames have opcode -1 and are left out.
        for (var instruction : handler.instructions) if (instruction.getOpcode() >= 0) instruction.accept(new TraceMethodVisitor(text));
        var code = text.getText().toString().replaceAll("[\\s,\\[\\]]+", " ");
        // In the handler, slot 1 is the dimension and slot 3 the collector. The match therefore
        // means filterCollector(collector, dimension) is called and its result cast and stored
        // back into slot 3, before the IFNULL guard reads it.
        assertTrue(code.matches(".* ALOAD 3 ALOAD 1 INVOKESTATIC dev/pelsatix/companion/WorldRules.filterCollector "
                + "\\S+ CHECKCAST \\S+/SurfaceRuleCollector ASTORE 3 ALOAD 3 IFNULL .*"), code);
    }

    @Test void vanillaBackportAddsNoRule() { assertFalse(rules.toString().contains("vanillabackport")); }

    // Each method already does the job of a mixin of the mod.
    static class Done {
        static void applySurfaceRules() {}
        static void onServerAboutToStart() {}
        static Object getNamespacedRules(Object category, Object source) {
            if (category == NETHER) return source;
            return null;
        }
        int getRuleCount() { return this == NETHER ? 0 : 1; }
        /**
         * The Nether becomes a null collector before the guard, which is the state postApply must
         * leave untouched.
         */
        void biolith$prependSurfaceRules(ResourceKey<?> dimension) {
            var collector = dimension.equals(Level.NETHER) ? null : SurfaceRuleCollector.OVERWORLD;
            if (collector != null && collector.getRuleCount() > 0) collector.rules.names();
        }
    }

    @Test void skipsTargetsThatAlreadyDoTheJob() {
        for (var mixin : List.of("LithostitchedSurfaceMixin", "LuminousSurfaceMixin", "TerraBlenderSurfaceMixin", "BiolithCollectorMixin"))
            assertFalse(plugin.shouldApplyMixin(Done.class.getName(), MIXIN + mixin), mixin);
        assertEquals("Missing target absent.Target", failure(() -> plugin.shouldApplyMixin("absent.Target", MIXIN + "LuminousSurfaceMixin")));
    }

    /**
     * An empty ClassNode yields 0 handlers for either marker, and the keyless handler's descriptor
     * ()V has no ResourceKey parameter.
     */
    @Test void postApplyStopsOnTargetsOfAnotherShape() {
        assertEquals("Expected one real Biolith wrapper, found 0", failure(() -> plugin.postApply(null, new ClassNode(), MIXIN + "BiolithServerMarkerMixin", null)));
        assertEquals("Expected one Vanilla Backport surface handler, found 0", failure(() -> plugin.postApply(null, new ClassNode(), MIXIN + "VanillaSurfaceMarkerMixin", null)));
        var keyless = merged(new MethodNode(0, "biolith$prependSurfaceRules", "()V", null, null));
        assertEquals("No dimension key", failure(() -> plugin.postApply(null, keyless, MIXIN + "BiolithServerMarkerMixin", null)));
    }

    @Test void postApplyLeavesAHandlerThatAlreadyChecksTheNether() {
        var handler = handler(Done.class.getName());
        var before = handler.instructions.size();
        plugin.postApply(null, merged(handler), MIXIN + "BiolithServerMarkerMixin", null);
        assertEquals(before, handler.instructions.size());
    }

    static String failure(Runnable call) { return assertThrows(IllegalStateException.class, call::run).getMessage(); }

    static MethodNode handler(String type) {
        return RulesPlugin.source(type).methods.stream().filter(m -> m.name.equals("biolith$prependSurfaceRules")).findFirst().orElseThrow();
    }

    // The target as Mixin leaves it: the handler merged and marked as Biolith's.
    static ClassNode merged(MethodNode handler) {
        // Mixin marks each method it merges into a target with @MixinMerged, whose mixin value
        // names the source mixin class.
        var marker = new AnnotationNode("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;");
        marker.visit("mixin", "com.terraformersmc.biolith.impl.mixin.MixinMinecraftServer");
        handler.visibleAnnotations = List.of(marker);
        var target = new ClassNode();
        target.methods.add(handler);
        return target;
    }
}
