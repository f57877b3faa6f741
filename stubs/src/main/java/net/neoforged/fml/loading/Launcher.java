// Stand-in for NeoForge's loader: boots Mixin, adds each mod's mixin configs, constructs the @Mod classes and starts the server.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    public static final Map<Object, String> MODS = new LinkedHashMap<>();
    public static ClassLoader loader;

    public static void main(String[] args) throws Exception {
        var rules = start();
        MODS.forEach((id, type) -> System.out.println("mod " + id + ": " + type));
        rules.forEach((dimension, rule) -> System.out.println("dimension " + dimension + ": " + rule));
    }

    // Returns each dimension's final surface rule.
    public static Map<?, ?> start() throws Exception {
        System.setProperty("mixin.service", LoadingService.class.getName());
        MixinBootstrap.init();
        var parent = Launcher.class.getClassLoader();
        var transformer = ((LoadingService) MixinService.getService()).transformer();
        // Child-first: defines every game and mod class from bytes passed through Mixin's transformer.
        loader = new ClassLoader(parent) {
            @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.matches("(java|jdk|sun|org\\.spongepowered|org\\.objectweb|com\\.google|net\\.neoforged\\.fml\\.loading)\\..*"))
                    return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    var loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    try (var input = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        if (input == null) throw new ClassNotFoundException(name);
                        var bytes = transformer.transformClassBytes(name, name, input.readAllBytes());
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException failure) { throw new ClassNotFoundException(name, failure); }
                }
            }
        };
        var modIds = new HashSet<String>();
        var classes = new ArrayList<Path>();
        for (var tomls = parent.getResources("META-INF/neoforge.mods.toml"); tomls.hasMoreElements(); ) {
            var uri = tomls.nextElement().toURI();
            if (uri.getScheme().equals("jar")) FileSystems.newFileSystem(uri, Map.of());
            try (var files = Files.walk(Path.of(uri).getParent().getParent())) {
                classes.addAll(files.filter(file -> file.toString().endsWith(".class")).toList());
            }
            // Any modId or config assignment anywhere in the file counts here, whereas NeoForge
            // parses the TOML, taking mod ids from [[mods]] and mixin configs from [[mixins]].
            var entry = Pattern.compile("(modId|config)\\s*=\\s*\"(.+?)\"").matcher(Files.readString(Path.of(uri)));
            while (entry.find())
                if (entry.group(1).equals("modId")) modIds.add(entry.group(2)); else Mixins.addConfiguration(entry.group(2));
        }
        LoadingService.phase.accept(Phase.DEFAULT);
        for (var file : classes) {
            var node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            if (node.visibleAnnotations != null) for (var mod : node.visibleAnnotations)
                if (mod.desc.equals("Lnet/neoforged/fml/common/Mod;") && modIds.contains(mod.values.get(1)))
                    MODS.put(mod.values.get(1), Class.forName(node.name.replace('/', '.'), true, loader).getConstructor().newInstance().getClass().getName());
        }
        var server = loader.loadClass("net.minecraft.server.MinecraftServer");
        return (Map<?, ?>) server.getMethod("start").invoke(server.getConstructor().newInstance());
    }
}
