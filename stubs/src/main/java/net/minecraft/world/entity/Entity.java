// Stand-in for Minecraft's Entity: id, UUID, position, motion, rotation and flags, saved to and loaded from NBT.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    public boolean hasImpulse;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private int remainingFireTicks;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(getX(), getY(), getZ());
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getEyePosition() {
        // The eye height is a fixed 1.62 for every entity, whereas Minecraft uses each type's and
        // pose's eye height.
        return position.add(0, 1.62, 0);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isPushable() {
        // Both this and canBeCollidedWith answer true here, while Minecraft's base Entity answers
        // false and leaves true to subclasses.
        return true;
    }

    public boolean canBeCollidedWith() {
        return true;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    /** One tick: the base tick, then the entity moves by its motion, slowed by friction. */
    public void tick() {
        baseTick();
        // Minecraft's Entity.tick only calls baseTick; here every entity moves by its motion with
        // no gravity or collisions, whatever its no-gravity flag says.
        setPos(getX() + deltaMovement.x, getY() + deltaMovement.y, getZ() + deltaMovement.z);
        deltaMovement = deltaMovement.scale(0.6);
    }

    public void baseTick() {
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        level.entities.remove(uuid, this);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean save(CompoundTag tag) {
        if (isRemoved()) {
            return false;
        }
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Minecraft stores UUID as an int array and Pos, Motion and Rotation as lists, so these
        // keys and shapes do not match its files.
        tag.putString("UUID", uuid.toString());
        tag.put("Pos", vector(position));
        tag.put("Motion", vector(deltaMovement));
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putFloat("HeadYaw", yHeadRot);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("Silent", silent);
        tag.putInt("Fire", remainingFireTicks);
        return tag;
    }

    public void load(CompoundTag tag) {
        uuid = UUID.fromString(tag.getString("UUID"));
        position = vector(tag.getCompound("Pos"));
        deltaMovement = vector(tag.getCompound("Motion"));
        yRot = tag.getFloat("Yaw");
        xRot = tag.getFloat("Pitch");
        yHeadRot = tag.getFloat("HeadYaw");
        noGravity = tag.getBoolean("NoGravity");
        invulnerable = tag.getBoolean("Invulnerable");
        silent = tag.getBoolean("Silent");
        remainingFireTicks = tag.getInt("Fire");
    }

    private static CompoundTag vector(Vec3 v) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("x", v.x);
        tag.putDouble("y", v.y);
        tag.putDouble("z", v.z);
        return tag;
    }

    private static Vec3 vector(CompoundTag tag) {
        return new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"));
    }

    public enum RemovalReason {
        KILLED, DISCARDED
    }
}
