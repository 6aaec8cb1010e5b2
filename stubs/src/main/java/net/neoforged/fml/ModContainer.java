// Stand-in for FML's ModContainer: a loaded mod, its own event bus and its registered configs.
package net.neoforged.fml;

import java.io.IOException;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
    }

    /** Loads each registered config from configDir/modid-type.toml, then posts ModConfigEvent.Loading. */
    public void loadConfigs(Path configDir) throws IOException {
        for (Map.Entry<ModConfig.Type, ModConfigSpec> config : configs.entrySet()) {
            // Every type, server included, loads from this one folder; NeoForge keeps server
            // configs in each world's serverconfig folder.
            config.getValue().load(configDir.resolve(modId + "-" + config.getKey().extension() + ".toml"));
            eventBus.post(new ModConfigEvent.Loading());
        }
    }
}
