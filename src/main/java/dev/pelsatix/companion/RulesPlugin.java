/*
 * Mixin config plugin that decides whether four of the mixins apply, and rewrites handler methods
 * merged into targets by the two marker mixins. To decide, shouldApplyMixin parses the target
 * class file straight from the class loader with source() and checks whether the target method
 * already shows the mixin's effect: a leading plain return, an early NETHER branch, or a NETHER
 * field reference. After a marker mixin applies, postApply finds the one merged handler by its
 * @MixinMerged origin. It then either empties that handler or inserts a WorldRules.filterCollector
 * call before Biolith's collector null guard. An unexpected bytecode shape throws
 * IllegalStateException and fails the load.
 */
package dev.pelsatix.companion;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class RulesPlugin implements IMixinConfigPlugin {
    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }
    /**
     * Each check reads the target's class file, so a target that already behaves as the mixin
     * would is left alone instead of being patched twice.
     */
    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (mixinClassName.endsWith("LithostitchedSurfaceMixin"))
            return source(targetClassName).methods.stream().filter(m -> m.name.equals("applySurfaceRules")).noneMatch(RulesPlugin::oneReturn);
        if (mixinClassName.endsWith("LuminousSurfaceMixin"))
            return source(targetClassName).methods.stream().filter(m -> m.name.equals("onServerAboutToStart")).noneMatch(RulesPlugin::oneReturn);
        if (mixinClassName.endsWith("TerraBlenderSurfaceMixin")) {
            // Skip the mixin when the target already starts with a NETHER
            // branch that returns early.
            var method = source(targetClassName).methods.stream().filter(m -> m.name.equals("getNamespacedRules")).findFirst().orElseThrow();
            // Labels, line numbers and frames have opcode -1, so only real instructions stay.
            var code = Arrays.stream(method.instructions.toArray()).filter(i -> i.getOpcode() >= 0).toList();
            // For example ALOAD 0, GETSTATIC NETHER, IF_ACMPNE, ALOAD 1, ARETURN matches; index 3
            // is not checked, and size > 4 guarantees that index 4 exists.
            var exact = code.size() > 4
                    && code.get(0) instanceof VarInsnNode
                    && code.get(1) instanceof FieldInsnNode category
                        && category.name.equals("NETHER")
                    && code.get(2).getOpcode() == Opcodes.IF_ACMPNE
                    && code.get(4).getOpcode() == Opcodes.ARETURN;
            return !exact;
        }
        // A field named NETHER anywhere in the method counts, whatever its owner or access kind.
        if (mixinClassName.endsWith("BiolithCollectorMixin"))
            // Skip the mixin when getRuleCount already checks the NETHER collector.
            return Arrays.stream(source(targetClassName).methods.stream()
                    .filter(m -> m.name.equals("getRuleCount")).findFirst().orElseThrow()
                    .instructions.toArray())
                    .noneMatch(instruction -> instruction instanceof FieldInsnNode field
                            && field.name.equals("NETHER"));
        // Mixins not named above, including both markers, always apply.
        return true;
    }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * null adds no mixins beyond those listed in the config.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode classNode, String mixinClassName, IMixinInfo mixinInfo) {}
    static boolean origin(MethodNode method) {
        return origin(method, "com.terraformersmc.biolith.impl.mixin.MixinMinecraftServer");
    }

    static boolean origin(MethodNode method, String mixin) {
        if (method.visibleAnnotations == null) return false;
        for (var annotation : method.visibleAnnotations) {
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")
                    || annotation.values == null) continue;
            for (int i = 0; i < annotation.values.size(); i += 2)
                if (annotation.values.get(i).equals("mixin")
                        && annotation.values.get(i + 1).equals(mixin)) return true;
        }
        return false;
    }
    /**
     * Acts only after one of the two marker mixins has been applied to the class node.
     */
    @Override public void postApply(String targetClassName, ClassNode classNode, String mixinClassName, IMixinInfo mixinInfo) {
        if (mixinClassName.endsWith("VanillaSurfaceMarkerMixin")) {
            var matches = classNode.methods.stream().filter(m -> origin(m, "com.blackgear.vanillabackport.core.mixin.common.worldgen.surface.NoiseGeneratorSettingsMixin")
                    && m.name.contains("vb$injectSurfaceRules") && m.desc.equals("(Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;)V")).toList();
            // Zero or several candidates abort the load instead of guessing which handler to
            // rewrite.
            if (matches.size() != 1) throw new IllegalStateException("Expected one Vanilla Backport surface handler, found " + matches.size());
            var method = matches.get(0);
            // A body that already starts with a plain return is left unchanged, so a repeat run
            // changes nothing.
            if (oneReturn(method)) return;
            method.instructions.clear();
            // Replace the merged handler body with a bare return, keeping the method itself.
            method.instructions.add(new InsnNode(Opcodes.RETURN));
            // clear() dropped the labels that handler ranges and local-variable entries point to,
            // so those tables must go too.
            method.tryCatchBlocks.clear();
            if (method.localVariables != null) method.localVariables.clear();
            // RETURN pushes nothing, and 2 locals leave room for a receiver plus the single
            // CallbackInfo argument.
            method.maxStack = 0;
            method.maxLocals = 2;
            return;
        }
        // Only the handler merged from Biolith's MinecraftServer mixin is patched.
        if (!mixinClassName.endsWith("BiolithServerMarkerMixin")) return;
        // contains matches the handler name even when extra text surrounds it in the merged class.
        var matches = classNode.methods.stream().filter(m -> origin(m)
                && m.name.contains("biolith$prependSurfaceRules")).toList();
        if (matches.size() != 1) throw new IllegalStateException("Expected one real Biolith wrapper, found " + matches.size());
        var method = matches.get(0);
        // Slot 0 holds this for instance methods, so arguments start at 1 unless the method is
        // static.
        int dimension = -1, slot = (method.access & Opcodes.ACC_STATIC) != 0 ? 0 : 1;
        // Find the local slot of the single ResourceKey (dimension) argument.
        for (var argument : Type.getArgumentTypes(method.desc)) {
            if (argument.getDescriptor().equals("Lnet/minecraft/resources/ResourceKey;")) {
                if (dimension != -1) throw new IllegalStateException("Ambiguous dimension key");
                dimension = slot;
            }
            // long and double take two slots, e.g. a static
            // (JLnet/minecraft/resources/ResourceKey;)V puts the key in slot 2.
            slot += argument.getSize();
        }
        if (dimension < 0) throw new IllegalStateException("No dimension key");
        // Expects ALOAD c; IFNULL; ALOAD c; INVOKE getRuleCount, matched backwards from the first
        // getRuleCount call.
        for (var instruction : method.instructions.toArray()) {
            if (!(instruction instanceof MethodInsnNode call
                    && call.owner.equals("com/terraformersmc/biolith/impl/surface/SurfaceRuleCollector")
                    && call.name.equals("getRuleCount"))) continue;
            // previous() skips pseudo instructions, so labels or line numbers between these steps
            // don't break the match.
            var load = previous(call);
            if (!(load instanceof VarInsnNode collector && collector.getOpcode() == Opcodes.ALOAD))
                throw new IllegalStateException("Unexpected collector load");
            var guard = previous(load);
            if (guard.getOpcode() != Opcodes.IFNULL)
                throw new IllegalStateException("Expected existing null guard");
            var push = previous(guard);
            // The local tested by IFNULL must be the same one that is loaded for the call.
            if (!(push instanceof VarInsnNode pushed && pushed.var == collector.var))
                throw new IllegalStateException("Collector guard mismatch");
            // A Level.NETHER reference anywhere before the guard means the handler already filters
            // by dimension, so nothing is inserted.
            for (var walk = push.getPrevious(); walk != null; walk = walk.getPrevious())
                if (walk instanceof FieldInsnNode field
                        && field.owner.equals("net/minecraft/world/level/Level")
                        && field.name.equals("NETHER")) return;
            // Before the null guard: collector = (SurfaceRuleCollector) WorldRules.filterCollector(collector, dimension)
            var patch = new InsnList();
            patch.add(new VarInsnNode(Opcodes.ALOAD, collector.var));
            patch.add(new VarInsnNode(Opcodes.ALOAD, dimension));
            patch.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "dev/pelsatix/companion/WorldRules",
                    "filterCollector", "(Ljava/lang/Object;Lnet/minecraft/resources/ResourceKey;)Ljava/lang/Object;", false));
            // filterCollector returns Object, so the cast is needed before the value is stored
            // back into the typed local.
            patch.add(new TypeInsnNode(Opcodes.CHECKCAST, "com/terraformersmc/biolith/impl/surface/SurfaceRuleCollector"));
            patch.add(new VarInsnNode(Opcodes.ASTORE, collector.var));
            method.instructions.insertBefore(push, patch);
            // The patch holds at most two stack values, the collector and the key, at once.
            method.maxStack = Math.max(method.maxStack, 2);
            return;
        }
        // Reached only when the method has no getRuleCount call on SurfaceRuleCollector.
        throw new IllegalStateException("Missing exact Biolith collector guard");
    }
    /**
     * Returns the nearest following real instruction, skipping opcode -1 pseudo instructions, or
     * null at the end of the list.
     */
    static AbstractInsnNode next(AbstractInsnNode source) {
        AbstractInsnNode next = source.getNext();
        while (next != null && next.getOpcode() < 0) next = next.getNext();
        return next;
    }
    /**
     * The backward counterpart of next(), used to match the guard pattern around the getRuleCount
     * call.
     */
    static AbstractInsnNode previous(AbstractInsnNode source) {
        AbstractInsnNode previous = source.getPrevious();
        while (previous != null && previous.getOpcode() < 0) previous = previous.getPrevious();
        return previous;
    }
    /**
     * True only when the first real instruction is a void RETURN; an empty body or a leading
     * ARETURN gives false.
     */
    static boolean oneReturn(MethodNode method) {
        var code = Arrays.stream(method.instructions.toArray()).filter(i -> i.getOpcode() >= 0).toList();
        return !code.isEmpty() && code.get(0).getOpcode() == Opcodes.RETURN;
    }
    /**
     * Parses the class file bytes as found on the classpath without defining the class, and a
     * missing resource fails the load.
     */
    static ClassNode source(String name) {
        try (var input = RulesPlugin.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (input == null) throw new IllegalStateException("Missing target " + name);
            var node = new ClassNode();
            new ClassReader(input.readAllBytes()).accept(node, 0);
            return node;
        } catch (IOException failure) { throw new IllegalStateException(failure); }
    }
}
