// Stand-in for FML's mod loading: finds each mod named by a META-INF/neoforge.mods.toml on the class path,
// constructs its @Mod class with its own bus, registers its @EventBusSubscriber classes for the running side,
// then posts the loading events in NeoForge's order.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ModLoader {
    public static List<ModContainer> load(Path gameDir, Dist dist) throws Exception {
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<ModContainer> mods = new ArrayList<>();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            List<Class<?>> classes = new ArrayList<>();
            for (String name : classNames(toml.toURI())) {
                classes.add(Class.forName(name, false, loader));
            }
            for (Config mod : new TomlParser().parse(toml).<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                ModContainer container = new ModContainer(modId, BusBuilder.builder().markerType(IModBusEvent.class).build());
                for (Class<?> cls : classes) {
                    Mod main = cls.getAnnotation(Mod.class);
                    if (main != null && main.value().equals(modId)) {
                        construct(cls, container, dist);
                    }
                }
                for (Class<?> cls : classes) {
                    EventBusSubscriber subscriber = cls.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist)) {
                        (listensOnModBus(cls) ? container.getEventBus() : NeoForge.EVENT_BUS).register(cls);
                    }
                }
                mods.add(container);
            }
        }
        // One RegisterEvent covers all registries here; NeoForge posts one per registry.
        post(mods, new RegisterEvent());
        post(mods, new EntityAttributeCreationEvent());
        for (ModContainer mod : mods) {
            mod.loadConfigs(gameDir.resolve("config"));
        }
        post(mods, new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) {
            post(mods, new EntityRenderersEvent.RegisterRenderers());
        }
        return mods;
    }

    private static List<String> classNames(URI toml) throws Exception {
        if (toml.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(toml, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // already open
            }
        }
        Path root = Path.of(toml).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(file -> root.relativize(file).toString())
                    .filter(name -> name.endsWith(".class") && !name.endsWith("-info.class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                    .toList();
        }
    }

    private static void construct(Class<?> cls, ModContainer container, Dist dist) throws Exception {
        // Takes the first public constructor, where FML requires a mod class to have exactly one.
        Constructor<?> constructor = cls.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes())
                .map(type -> type == IEventBus.class ? container.getEventBus() : type == ModContainer.class ? container : dist)
                .toArray();
        constructor.newInstance(args);
    }

    private static boolean listensOnModBus(Class<?> cls) {
        for (Method method : cls.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0])) {
                return true;
            }
        }
        return false;
    }

    private static void post(List<ModContainer> mods, Event event) {
        for (ModContainer mod : mods) {
            mod.getEventBus().post(event);
        }
    }
}
