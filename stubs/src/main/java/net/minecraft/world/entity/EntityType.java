// Stand-in for Minecraft's EntityType: a registered factory, with the vanilla types the console can summon.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Monster> ZOMBIE = register("zombie", Builder.of(Monster::new, MobCategory.MONSTER));
    public static final EntityType<Animal> COW = register("cow", Builder.of(Animal::new, MobCategory.CREATURE));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.of(ItemEntity::new, MobCategory.MISC));
    /**
     * Minecraft's player type has a factory that creates nothing, so create gives null; this null
     * factory makes create throw NullPointerException.
     */
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>of(null, MobCategory.MISC));

    private final EntityFactory<T> factory;

    private EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    public static EntityType<?> byString(String id) {
        return BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    /**
     * Minecraft's version also loads passengers from the Passengers list, which this one skips.
     */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        EntityType<?> type = byString(tag.getString("id"));
        if (type == null) {
            return null;
        }
        Entity entity = type.create(level);
        entity.load(tag);
        return onLoaded.apply(entity);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            // The category is dropped here, while Minecraft keeps it on the type.
            return new Builder<>(factory);
        }

        /** Sizes are not used by the stand-in world. */
        public Builder<T> sized(float width, float height) {
            return this;
        }

        /** Nothing is tracked by clients on the stand-in server. */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public EntityType<T> build(String name) {
            return new EntityType<>(factory);
        }
    }
}
