// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public int tickCount;
    public int invulnerableTime;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public boolean noCulling;
    public boolean verticalCollision;
    public float fallDistance;
    private boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private RemovalReason removalReason;
    private String teamName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public DamageSources damageSources() { return level.damageSources(); }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    // --- position and rotation ---
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public void setOldPosAndRot() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y), Mth.lerp(partialTick, zo, position.z));
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    /**
     * Non-finite yaw is silently dropped here. The game also discards it, but logs it first.
     */
    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0f, Math.min(90.0f, xRot));
    }

    public float getViewYRot(float partialTick) { return partialTick == 1.0f ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1.0f ? xRot : Mth.lerp(partialTick, xRotO, xRot); }

    // yaw 0 looks along +Z, yaw 90 along -X; positive pitch looks down
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    public Vec3 getLookAngle() { return getViewVector(1.0f); }

    public float getEyeHeight() { return type.getEyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y) + getEyeHeight(), Mth.lerp(partialTick, zo, position.z));
    }

    // --- size ---
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }

    protected AABB makeBoundingBox() {
        double r = getBbWidth() / 2.0;
        return new AABB(position.x - r, position.y, position.z - r, position.x + r, position.y + getBbHeight(), position.z + r);
    }

    public AABB getBoundingBox() { return bb; }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x, dy = position.y - y, dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // --- motion ---
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { fallDistance = 0.0f; }

    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(position.add(movement));
            return;
        }
        // Only block collision is done here. The MoverType is ignored, and there is no step-up, no
        // entity collision and no block side effects; the game's move handles all of these.
        AABB box = getBoundingBox();
        double dy = collideAxis(box, 1, movement.y);
        box = box.move(0, dy, 0);
        double dx = collideAxis(box, 0, movement.x);
        box = box.move(dx, 0, 0);
        double dz = collideAxis(box, 2, movement.z);
        setPos(position.x + dx, position.y + dy, position.z + dz);
        verticalCollision = dy != movement.y;
        onGround = verticalCollision && movement.y < 0.0;
        Vec3 v = deltaMovement;
        setDeltaMovement(dx != movement.x ? 0.0 : v.x, dy != movement.y ? 0.0 : v.y, dz != movement.z ? 0.0 : v.z);
        if (onGround) {
            if (fallDistance > 0.0f) causeFallDamage(fallDistance, 1.0f, damageSources().fall());
            resetFallDistance();
        } else if (dy < 0.0) {
            fallDistance -= (float) dy;
        }
    }

    // how far the box may travel along one axis (0 x, 1 y, 2 z) before it meets a solid block
    private double collideAxis(AABB box, int axis, double d) {
        // Every cell whose state blocksMotion counts as a whole unit cube, so slabs, stairs and
        // fences stop the box at the cell edge. The game collides with each block's own collision
        // shape.
        if (d == 0.0) return 0.0;
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        int[] lo = new int[3], hi = new int[3];
        for (int i = 0; i < 3; i++) {
            double a = i == axis ? Math.min(min[i], min[i] + d) : min[i];
            double b = i == axis ? Math.max(max[i], max[i] + d) : max[i];
            lo[i] = Mth.floor(a);
            hi[i] = Mth.ceil(b) - 1;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = lo[0]; x <= hi[0]; x++) {
            for (int y = lo[1]; y <= hi[1]; y++) {
                for (int z = lo[2]; z <= hi[2]; z++) {
                    if (!level.getBlockState(pos.set(x, y, z)).blocksMotion()) continue;
                    int c = axis == 0 ? x : axis == 1 ? y : z;
                    if (d > 0 && c >= max[axis] - 1.0E-7) d = Math.min(d, c - max[axis]);
                    else if (d < 0 && c + 1 <= min[axis] + 1.0E-7) d = Math.max(d, c + 1 - min[axis]);
                }
            }
        }
        return d;
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    // --- state ---
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    /**
     * Only generic kill gets past invulnerability here. The game also lets through damage in its
     * bypasses-invulnerability tag and damage from creative players, and it spares fire-immune
     * types from fire.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isPickable() { return false; }
    public boolean isSpectator() { return false; }

    // --- teams and ownership (the host's plain team: a name shared by allies) ---
    public String getTeamName() { return teamName; }
    public void setTeamName(String teamName) { this.teamName = teamName; }

    public boolean isAlliedTo(Entity other) {
        // Teams are bare name strings, and owner links are checked for every OwnableEntity. In the
        // game, Entity compares scoreboard teams only, and the owner checks sit in the tamed mobs'
        // overrides.
        if (other == null) return false;
        if (teamName != null && teamName.equals(other.teamName)) return true;
        Entity mine = ownerOf(this), theirs = ownerOf(other);
        return mine == other || theirs == this || (mine != null && mine == theirs);
    }

    private static Entity ownerOf(Entity e) {
        return e instanceof OwnableEntity o ? o.getOwner() : null;
    }

    // --- removal ---
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    // --- ticking ---
    public void tick() { baseTick(); }

    public void baseTick() {
        // Only the below-world check runs here. The game's baseTick also handles fire, fluids,
        // portals and freezing.
        if (position.y < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    protected void onBelowWorld() { discard(); }

    // --- rendering hints ---
    public boolean shouldRender(double x, double y, double z) { return shouldRenderAtSqrDistance(distanceToSqr(x, y, z)); }

    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // Boxes smaller than one block are raised to one, and no view-scale factor applies. The
        // game uses the true average edge times the view scale, so a 0.5 arrow box gives 32 blocks
        // there, not 64 as here.
        AABB b = getBoundingBox();
        double size = Math.max(1.0, (b.maxX - b.minX + b.maxY - b.minY + b.maxZ - b.minZ) / 3.0) * 64.0;
        return distanceSqr < size * size;
    }

    // --- saving ---
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // These keys differ from the game, which stores Pos, Motion and Rotation as list tags, so
        // tags written here don't load there and the reverse.
        tag.putDouble("PosX", position.x);
        tag.putDouble("PosY", position.y);
        tag.putDouble("PosZ", position.z);
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (teamName != null) tag.putString("Team", teamName);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("YRot"));
        setXRot(tag.getFloat("XRot"));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        noGravity = tag.getBoolean("NoGravity");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        teamName = tag.contains("Team") ? tag.getString("Team") : null;
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " at " + position + "]";
    }
}
