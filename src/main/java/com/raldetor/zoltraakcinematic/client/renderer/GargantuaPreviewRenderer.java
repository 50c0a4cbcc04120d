/*
 * Draws a client-side preview of where the Gargantua spell will land and decides, once per tick,
 * whether that preview should be visible. clientTick tracks casting progress, live entities
 * reported by GargantuaPostProcessor and changes of hotbar slot or spell selection, and from them
 * sets a suppression flag and moves a fade counter. onRenderLevelStage reads that state at the
 * AFTER_ENTITIES stage. It either draws the beam, rings, disk and sphere at once, or, when
 * ShaderCompatibility asks for the full-detail pass, stores the pose, matrices, camera and partial
 * tick so renderIrisPhase1 and renderDeferred can replay them later. All state is static and
 * shared by the tick and render paths, and resetState clears it together with the stored capture.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.item.GargantuaScrollItem;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSpells;
import com.raldetor.zoltraakcinematic.spell.GargantuaSpell;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.item.CastingItem;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

public final class GargantuaPreviewRenderer {
    private GargantuaPreviewRenderer() {
    }
    /**
     * Rises by one per tick while the preview should show, up to MAX_FADE_TICKS, and falls by two
     * otherwise, so fading in takes 8 ticks and fading out from full takes 4; divided by
     * MAX_FADE_TICKS it gives the fade progress used by both draw paths.
     */
    private static int fadeTicks = 0;
    private static final int MAX_FADE_TICKS = 8;
    /**
     * Records whether the previous tick was casting Gargantua, so the start and end of a cast can
     * be told apart.
     */
    private static boolean wasCastingGargantua = false;
    /**
     * Highest cast completion seen during the current cast, so a cast that passed 80% before
     * ending counts as finished even if the last sample was lower.
     */
    private static float maxCastCompletionSeen = 0.0F;
    /**
     * Once set, hides the preview until the player changes hotbar slot or spell selection, or
     * newly selects Gargantua, and no Gargantua entity is active.
     */
    private static boolean suppressedAfterCast = false;
    /**
     * The -1 and -999 sentinels match no real slot or index (the selection lookup fails to -1), so
     * the first tick after a reset always registers as a change.
     */
    private static int lastHotbarSlot = -1;
    private static int lastSpellSelectionIndex = -999;
    private static boolean wasSelectedLastTick = false;
    /**
     * Null means the next rendered frame snaps straight to the raw target instead of easing toward
     * it.
     */
    private static Vec3 smoothedTargetPos = null;
    private static Vec3 smoothedSpinAxis = null;
    /**
     * Must run once per client tick; the render methods only read the state it leaves.
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        // Without a world or player there is nothing to track, so all state, including any stored
        // draw, is dropped.
        if (mc.level == null || mc.player == null) {
            resetState();
            return;
        }
        LocalPlayer player = mc.player;
        boolean isCurrentlyCasting = isCurrentlyCastingGargantua();
        boolean hasActiveEntities = !GargantuaPostProcessor.getActiveClientEntities(mc).isEmpty();
        if (isCurrentlyCasting) {
            // Start of a new cast: an older suppression must not hide the preview for this cast,
            // and the completion peak starts over.
            if (!wasCastingGargantua) {
                suppressedAfterCast = false;
                maxCastCompletionSeen = 0.0F;
            }
            wasCastingGargantua = true;
            float completion = ClientMagicData.getCastCompletionPercent();
            maxCastCompletionSeen = Math.max(maxCastCompletionSeen, completion);
        } else if (wasCastingGargantua) {
            wasCastingGargantua = false;
            if (maxCastCompletionSeen >= 0.8F || hasActiveEntities) {
                suppressedAfterCast = true;
                fadeTicks = 0;
            }
            maxCastCompletionSeen = 0.0F;
        }
        // While any Gargantua entity exists, suppression is set again every tick, so no selection
        // change can lift it until the entity is gone.
        if (hasActiveEntities) {
            suppressedAfterCast = true;
            fadeTicks = 0;
        }
        int currentHotbarSlot = player.getInventory().selected;
        int currentSpellSelectionIndex = getCurrentSpellSelectionIndex();
        boolean currentlySelectedAndCastable = isGargantuaSelectedAndReady(player);
        boolean permanentClear = false;
        // Only the first of these three changes is tested; the last one fires on the rising edge,
        // when Gargantua becomes selected and castable after not being so on the previous tick.
        if (currentHotbarSlot != lastHotbarSlot) {
            permanentClear = true;
        } else if (currentSpellSelectionIndex != lastSpellSelectionIndex) {
            permanentClear = true;
        } else if (!wasSelectedLastTick && currentlySelectedAndCastable) {
            permanentClear = true;
        }
        // Reselecting cannot lift suppression while an entity is still active. The check above
        // would set it again on the same tick anyway.
        if (permanentClear && !hasActiveEntities) {
            suppressedAfterCast = false;
        }
        // Stored only after the comparisons above, so the next tick compares against this tick's
        // values.
        lastHotbarSlot = currentHotbarSlot;
        lastSpellSelectionIndex = currentSpellSelectionIndex;
        wasSelectedLastTick = currentlySelectedAndCastable;
        // The preview needs Gargantua either castable in hand or being cast, and is blocked by
        // suppression, a live entity or a running cooldown.
        boolean shouldDraw = (currentlySelectedAndCastable || isCurrentlyCasting)
                && !suppressedAfterCast
                && !hasActiveEntities
                && !isGargantuaOnCooldown();
        if (shouldDraw) {
            if (fadeTicks < MAX_FADE_TICKS) {
                fadeTicks++;
            }
        } else {
            if (fadeTicks > 0) {
                // Fades out two steps per tick and is clamped at zero; from 8 it goes 6, 4, 2, 0.
                fadeTicks = Math.max(0, fadeTicks - 2);
            }
            // When fully faded, smoothing is cleared so the next appearance starts at the true
            // target instead of sliding from an old spot.
            if (fadeTicks == 0) {
                smoothedTargetPos = null;
                smoothedSpinAxis = null;
            }
        }
    }
    /**
     * Returns every tracked value to its start state and also drops any stored draw capture.
     */
    public static void resetState() {
        fadeTicks = 0;
        wasCastingGargantua = false;
        maxCastCompletionSeen = 0.0F;
        suppressedAfterCast = false;
        lastHotbarSlot = -1;
        lastSpellSelectionIndex = -999;
        wasSelectedLastTick = false;
        smoothedTargetPos = null;
        smoothedSpinAxis = null;
        clearDeferred();
    }
    /**
     * Matches either the exact Gargantua id or any id in any namespace whose path is "gargantua".
     */
    private static boolean isCurrentlyCastingGargantua() {
        if (!ClientMagicData.isCasting()) {
            return false;
        }
        String castingId = ClientMagicData.getCastingSpellId();
        if (castingId == null) {
            return false;
        }
        return castingId.equals(GargantuaSpell.ID.toString()) || castingId.endsWith(":gargantua");
    }
    /**
     * Any non-zero cooldown percent counts as on cooldown; a missing spell, missing cooldown data
     * or any exception counts as ready.
     */
    private static boolean isGargantuaOnCooldown() {
        try {
            AbstractSpell spell = ModCinematicSpells.GARGANTUA.get();
            if (spell == null || ClientMagicData.getCooldowns() == null) {
                return false;
            }
            return ClientMagicData.getCooldowns().getCooldownPercent(spell) > 0.0F;
        }
        catch (Throwable ignored) {
            return false;
        }
    }
    /**
     * Returns -1 when the selection manager is absent or throws, so a failed lookup looks like one
     * stable selection rather than a change.
     */
    private static int getCurrentSpellSelectionIndex() {
        try {
            SpellSelectionManager manager = ClientMagicData.getSpellSelectionManager();
            if (manager == null) {
                return -1;
            }
            return manager.getGlobalSelectionIndex();
        }
        catch (Throwable ignored) {
            return -1;
        }
    }
    /**
     * Checks in order: a Gargantua scroll in either hand wins; another scroll in the main hand
     * blocks; otherwise a casting item, spell book, scroll or spell container must be held, and
     * Gargantua must be the selected spell or sit in a held spell book.
     */
    private static boolean isGargantuaSelectedAndReady(Player player) {
        if (player == null || player.isSpectator()) {
            return false;
        }
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        if (isStackGargantuaScroll(mainHand) || isStackGargantuaScroll(offHand)) {
            return true;
        }
        // Only the main hand is checked here, so a different scroll in the off hand does not block
        // a selection made through a focus in the main hand.
        boolean holdingOtherScroll = mainHand.getItem() instanceof Scroll && !isStackContainingGargantua(mainHand);
        if (holdingOtherScroll) {
            return false;
        }
        boolean holdingMagicFocus = isMagicFocus(mainHand) || isMagicFocus(offHand);
        if (!holdingMagicFocus) {
            return false;
        }
        boolean selectedMatch = false;
        try {
            SpellSelectionManager manager = ClientMagicData.getSpellSelectionManager();
            if (manager != null) {
                SpellSelectionManager.SelectionOption option = manager.getSelection();
                // SpellData.EMPTY is compared by reference and treated as no selection.
                if (option != null && option.spellData != null && option.spellData != SpellData.EMPTY) {
                    AbstractSpell selectedSpell = option.spellData.getSpell();
                    if (selectedSpell != null && GargantuaSpell.ID.equals(selectedSpell.getSpellResource())) {
                        selectedMatch = true;
                    }
                }
                // The selected spell data is a second source, read only when the selection option
                // did not already match.
                if (!selectedMatch) {
                    SpellData selectedData = manager.getSelectedSpellData();
                    if (selectedData != null && selectedData != SpellData.EMPTY && selectedData.getSpell() != null) {
                        AbstractSpell selectedSpell = selectedData.getSpell();
                        if (GargantuaSpell.ID.equals(selectedSpell.getSpellResource())) {
                            selectedMatch = true;
                        }
                    }
                }
            }
        }
        catch (Throwable ignored) {
        }
        if (selectedMatch) {
            return true;
        }
        // Used when the selection lookup fails or names another spell: holding a spell book whose
        // active spells include Gargantua is enough.
        if (mainHand.getItem() instanceof SpellBook && isStackContainingGargantua(mainHand)) {
            return true;
        }
        if (offHand.getItem() instanceof SpellBook && isStackContainingGargantua(offHand)) {
            return true;
        }
        return false;
    }
    /**
     * Null or empty stacks are never a focus; after the three item-class checks, any stack the
     * spell-container API recognises counts, and a thrown exception counts as no focus.
     */
    private static boolean isMagicFocus(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (stack.getItem() instanceof CastingItem) {
            return true;
        }
        if (stack.getItem() instanceof SpellBook) {
            return true;
        }
        if (stack.getItem() instanceof Scroll) {
            return true;
        }
        try {
            return ISpellContainer.isSpellContainer(stack);
        }
        catch (Throwable ignored) {
            return false;
        }
    }
    /**
     * The dedicated scroll item always matches; a generic Scroll matches only if one of its active
     * spells is Gargantua.
     */
    private static boolean isStackGargantuaScroll(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (stack.getItem() instanceof GargantuaScrollItem) {
            return true;
        }
        if (stack.getItem() instanceof Scroll) {
            return isStackContainingGargantua(stack);
        }
        return false;
    }
    /**
     * Scans the stack's active spell slots for the Gargantua resource id, skipping null slots or
     * slot data; any exception from the container API is read as not containing it.
     */
    private static boolean isStackContainingGargantua(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        try {
            if (ISpellContainer.isSpellContainer(stack)) {
                ISpellContainer container = ISpellContainer.get(stack);
                if (container != null) {
                    for (SpellSlot slot : container.getActiveSpells()) {
                        if (slot != null && slot.spellData() != null) {
                            AbstractSpell spell = slot.spellData().getSpell();
                            if (spell != null && GargantuaSpell.ID.equals(spell.getSpellResource())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable ignored) {
        }
        return false;
    }
    /**
     * Capture from the last AFTER_ENTITIES stage in the full-detail path; onRenderLevelStage sets
     * pose, both matrices and camera together and clears them together.
     */
    private static PoseStack deferredPose;
    private static Matrix4f deferredModelView;
    private static Matrix4f deferredProjection;
    private static Camera deferredCamera;
    private static float deferredPartial;
    /**
     * Pose and camera are enough to test, because the matrices are always set alongside them;
     * deferredPartial is read only when this is true.
     */
    public static boolean hasDeferredDraw() {
        return deferredPose != null && deferredCamera != null;
    }
    public static void clearDeferred() {
        deferredPose = null;
        deferredModelView = null;
        deferredProjection = null;
        deferredCamera = null;
    }
    /**
     * Replays the captured frame into the emissive pass, but only while the world-glow setting is
     * on, wrapping emission in renderIrisScaled with the Gargantua glow value.
     */
    public static void renderIrisPhase1(MultiBufferSource.BufferSource bs, Matrix4fStack modelViewStack) {
        if (!hasDeferredDraw()) {
            return;
        }
        if (!ZoltraakCinematicClientConfig.isWorldGlowActive(true)) {
            return;
        }
        // The captured pose was recorded against these matrices, so they are restored before
        // emitting; otherwise the geometry would land wherever the current matrices put it.
        modelViewStack.set(deferredModelView);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(deferredProjection, VertexSorting.DISTANCE_TO_ORIGIN);
        ZoltraakRenderPass.renderIrisScaled(bs, ZoltraakCinematicClientConfig.getGargantuaGlow(), () -> emitIrisPreviewEmissive(deferredPose, bs, deferredCamera, deferredPartial));
    }
    /**
     * Draws the normal preview geometry from the captured frame; the capture is kept, and the next
     * level stage replaces or clears it.
     */
    public static void renderDeferred(MultiBufferSource.BufferSource bs, Matrix4fStack modelViewStack) {
        if (!hasDeferredDraw()) {
            return;
        }
        modelViewStack.set(deferredModelView);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(deferredProjection, VertexSorting.DISTANCE_TO_ORIGIN);
        renderPreviewGeometry(deferredPose, bs, deferredCamera, deferredPartial);
    }
    /**
     * Only the AFTER_ENTITIES stage is handled; each early exit below also clears any stored
     * capture so the deferred methods draw nothing stale.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            clearDeferred();
            return;
        }
        if (fadeTicks <= 0 || suppressedAfterCast) {
            clearDeferred();
            return;
        }
        if (!GargantuaPostProcessor.getActiveClientEntities(mc).isEmpty()) {
            clearDeferred();
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        // In the shadow pass the method returns without touching the capture, so the capture from
        // the main pass stays in place for the deferred calls.
        if (ShaderCompatibility.useFullDetailPass()) {
            if (ShaderCompatibility.isShadowPass()) {
                return;
            }
            // The event's pose stack is reused after the event, so its top pose and normal
            // matrices are copied into a fresh stack, and JOML's copy constructor snapshots the
            // render matrices.
            deferredPose = new PoseStack();
            deferredPose.last().pose().set(poseStack.last().pose());
            deferredPose.last().normal().set(poseStack.last().normal());
            deferredModelView = new Matrix4f(RenderSystem.getModelViewMatrix());
            deferredProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
            deferredCamera = camera;
            deferredPartial = partialTick;
            return;
        }
        // Without the full-detail pass, the preview is drawn at once into the main buffer source.
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        renderPreviewGeometry(poseStack, bufferSource, camera, partialTick);
    }
    /**
     * Draws, relative to the camera, the beam to the ground, scrolling beam nodes, the target ring
     * and cross, the floor rings and ticks, the floor disk and the sphere; each render type is
     * flushed with bloom before the next one starts.
     */
    private static void renderPreviewGeometry(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, Camera camera, float partialTick) {
        float configGlow = ZoltraakCinematicClientConfig.getGargantuaGlow();
        // A glow setting of 0.004 or less turns the preview off entirely.
        if (configGlow <= 0.004F) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        LocalPlayer player = mc.player;
        Vec3 rawTarget = GargantuaSpell.computeTargetPosition(mc.level, player, partialTick);
        Vec3 rawSpinAxis = GargantuaSpell.computeSpinAxis(player, rawTarget, partialTick);
        // Called per frame, not per tick. A jump of more than 8 blocks (64 is 8 squared) snaps to
        // the new target; smaller moves cover 40% of the remaining gap each call, so a 2-block
        // move advances 0.8 blocks on the first frame.
        if (smoothedTargetPos == null || smoothedTargetPos.distanceToSqr(rawTarget) > 64.0D) {
            smoothedTargetPos = rawTarget;
            smoothedSpinAxis = rawSpinAxis;
        } else {
            double smoothingFactor = 0.4;
            smoothedTargetPos = smoothedTargetPos.lerp(rawTarget, smoothingFactor);
            // A lerp between two unit vectors is shorter than unit length, so the axis is
            // normalized again.
            smoothedSpinAxis = smoothedSpinAxis.lerp(rawSpinAxis, smoothingFactor).normalize();
        }
        Vec3 targetPos = smoothedTargetPos;
        boolean isCurrentlyCasting = isCurrentlyCastingGargantua();
        float completion = isCurrentlyCasting
                ? Mth.clamp(ClientMagicData.getCastCompletionPercent(), 0.0F, 1.0F)
                : 0.0F;
        // Example while casting: fadeTicks 4 and partialTick 0.5 give 4.5 / 8 = 0.5625, and the
        // smoothstep below turns that into about 0.593.
        float fadeProgress = Mth.clamp((fadeTicks + (isCurrentlyCasting ? partialTick : 0.0F)) / MAX_FADE_TICKS, 0.0F, 1.0F);
        float smoothFade = fadeProgress * fadeProgress * (3.0F - 2.0F * fadeProgress);
        float time = player.tickCount + partialTick;
        // The pulse swings between 0.76 and 1.0 and runs faster (0.45 against 0.18 radians per
        // tick) during a cast.
        float accretionPulse = 0.88F + 0.12F * Mth.sin(time * (isCurrentlyCasting ? 0.45F : 0.18F));
        // Everything is built in camera-relative space, so vertex coordinates stay small near the
        // player.
        Vec3 relTarget = targetPos.subtract(camera.getPosition());
        poseStack.pushPose();
        poseStack.translate(relTarget.x, relTarget.y, relTarget.z);
        Matrix4f pose = poseStack.last().pose();
        VertexConsumer light = bufferSource.getBuffer(ZoltraakRenderTypes.LIGHT);
        // Casts down up to 128 blocks against block colliders, ignoring fluids; with no hit the
        // beam and floor marks are placed 16 blocks below the target.
        HitResult hit = mc.level.clip(new ClipContext(targetPos, targetPos.subtract(0.0, 128.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
        double distanceToGround;
        if (hit.getType() != HitResult.Type.MISS) {
            Vec3 hitPos = hit.getLocation();
            distanceToGround = targetPos.y - hitPos.y;
        } else {
            distanceToGround = 16.0;
        }
        Vec3 localTop = new Vec3(0.0, 0.8, 0.0);
        Vec3 localBottom = new Vec3(0.0, -distanceToGround, 0.0);
        // A wide soft beam under a thin bright core; cast completion widens the outer half-width
        // from 0.08 to 0.12 and the core from 0.025 to 0.04.
        billboardLine(light, pose, relTarget, localTop, localBottom,
                (float) (0.08 + (0.04 * completion)),
                0.55f * smoothFade * accretionPulse, 1.0f, 0.76f, 0.22f);
        billboardLine(light, pose, relTarget, localTop, localBottom,
                (float) (0.025 + (0.015 * completion)),
                0.95f * smoothFade, 1.0f, 0.98f, 0.92f);
        // One node per 3 blocks of beam, at least 3, truncated by the int cast; a 20-block drop
        // gives 6 nodes.
        int braidPoints = Math.max(3, (int) (distanceToGround / 3.0));
        for (int i = 0; i < braidPoints; i++) {
            // Segments scroll down the beam over time
            float t = (float) ((time * 0.08 + (double) i / braidPoints) % 1.0);
            // Maps t from 0 at the top of the beam to 1 at the ground; each node spans 0.45 above
            // and below that point.
            double localY = localTop.y - (t * (localTop.y - localBottom.y));
            double radius = 0.45;
            Vec3 nodeTop = new Vec3(0.0, localY + radius, 0.0);
            Vec3 nodeBottom = new Vec3(0.0, localY - radius, 0.0);
            billboardLine(light, pose, relTarget, nodeTop, nodeBottom, 0.05, 0.8f * smoothFade, 1.0f, 0.92f, 0.6f);
        }
        // The target ring breathes between radius 0.9 and 1.1.
        double ringRadius = 1.0 + (0.1 * Math.sin(time * 0.25));
        drawHorizontalCircle(light, pose, relTarget, new Vec3(0.0, 0.0, 0.0), ringRadius, 32, 0.035, 0.85f * smoothFade * accretionPulse, 1.0f, 0.85f, 0.35f);
        double crossRadius = 0.55;
        billboardLine(light, pose, relTarget, new Vec3(-crossRadius, 0.0, 0.0), new Vec3(crossRadius, 0.0, 0.0), 0.025, 0.7f * smoothFade, 1.0f, 0.95f, 0.8f);
        billboardLine(light, pose, relTarget, new Vec3(0.0, 0.0, -crossRadius), new Vec3(0.0, 0.0, crossRadius), 0.025, 0.7f * smoothFade, 1.0f, 0.95f, 0.8f);
        // The floor marks sit 0.06 above the ray hit, so they are not in the same plane as the
        // block face.
        Vec3 floorCenter = new Vec3(0.0, -distanceToGround + 0.06, 0.0);
        double floorRadius = 2.6 + (0.25 * Math.sin(time * 0.2));
        drawHorizontalCircle(light, pose, relTarget, floorCenter, floorRadius, 40, 0.045, 0.8f * smoothFade * accretionPulse, 1.0f, 0.78f, 0.25f);
        drawHorizontalCircle(light, pose, relTarget, floorCenter, 0.9, 24, 0.03, 0.9f * smoothFade, 1.0f, 0.95f, 0.85f);
        // Four 0.9-long ticks cross the floor ring on the X and Z axes, each centred on the ring's
        // current radius.
        double halfArm = 0.45;
        double innerR = floorRadius - halfArm;
        double outerR = floorRadius + halfArm;
        billboardLine(light, pose, relTarget, floorCenter.add(-outerR, 0.0, 0.0), floorCenter.add(-innerR, 0.0, 0.0), 0.035, 0.85f * smoothFade, 1.0f, 0.88f, 0.45f);
        billboardLine(light, pose, relTarget, floorCenter.add(innerR, 0.0, 0.0), floorCenter.add(outerR, 0.0, 0.0), 0.035, 0.85f * smoothFade, 1.0f, 0.88f, 0.45f);
        billboardLine(light, pose, relTarget, floorCenter.add(0.0, 0.0, -outerR), floorCenter.add(0.0, 0.0, -innerR), 0.035, 0.85f * smoothFade, 1.0f, 0.88f, 0.45f);
        billboardLine(light, pose, relTarget, floorCenter.add(0.0, 0.0, innerR), floorCenter.add(0.0, 0.0, outerR), 0.035, 0.85f * smoothFade, 1.0f, 0.88f, 0.45f);
        // LIGHT is flushed before another buffer is requested, so its lines are drawn with bloom
        // ahead of the disk.
        ZoltraakRenderPass.endBatchWithBloom(bufferSource, ZoltraakRenderTypes.LIGHT, configGlow);
        VertexConsumer accretionConsumer = bufferSource.getBuffer(ZoltraakRenderTypes.GARGANTUA_DISK_PREVIEW);
        // The quad's half-width is floorRadius / 0.72, so the floor ring falls at 72% of it;
        // radius 2.6 gives 3.61.
        float planeExtent = (float) (floorRadius / 0.72);
        float localDiskY = (float) floorCenter.y;
        float diskAlpha = smoothFade * 0.72f;
        // Red carries cast completion and green carries the pulse, with blue at zero, and UVs run
        // 0 to 1 across the quad.
        accretionConsumer.addVertex(pose, -planeExtent, localDiskY, -planeExtent).setUv(0.0f, 0.0f).setColor(completion, accretionPulse, 0.0f, diskAlpha);
        accretionConsumer.addVertex(pose, planeExtent, localDiskY, -planeExtent).setUv(1.0f, 0.0f).setColor(completion, accretionPulse, 0.0f, diskAlpha);
        accretionConsumer.addVertex(pose, planeExtent, localDiskY, planeExtent).setUv(1.0f, 1.0f).setColor(completion, accretionPulse, 0.0f, diskAlpha);
        accretionConsumer.addVertex(pose, -planeExtent, localDiskY, planeExtent).setUv(0.0f, 1.0f).setColor(completion, accretionPulse, 0.0f, diskAlpha);
        ZoltraakRenderPass.endBatchWithBloom(bufferSource, ZoltraakRenderTypes.GARGANTUA_DISK_PREVIEW, configGlow);
        VertexConsumer previewSphere = bufferSource.getBuffer(ZoltraakRenderTypes.GARGANTUA_SPHERE_PREVIEW);
        // The sphere radius is 92% of the current target-ring radius.
        float drawRad = (float) (ringRadius * 0.92);
        drawLocalSphere(previewSphere, pose, drawRad, 16, 24, completion, accretionPulse, smoothFade * 0.65f);
        ZoltraakRenderPass.endBatchWithBloom(bufferSource, ZoltraakRenderTypes.GARGANTUA_SPHERE_PREVIEW, configGlow);
        // Matches the push above, so the caller's pose stack is returned unchanged.
        poseStack.popPose();
    }
    /**
     * Builds a UV sphere from latitude bands going from -π/2 to π/2, two triangles per cell. The
     * pole bands drop the triangle that would collapse where the cosine is zero, and use the
     * middle U at the pole vertex. 16 by 24 bands give 720 triangles, and r and g carry completion
     * and pulse.
     */
    private static void drawLocalSphere(VertexConsumer consumer, Matrix4f pose, float radius, int latBands, int lonBands, float r, float g, float a) {
        Vector3f scratch = new Vector3f();
        for (int lat = 0; lat < latBands; lat++) {
            double lat0 = Math.PI * ((double)lat / latBands - 0.5f);
            double lat1 = Math.PI * ((double)(lat + 1) / latBands - 0.5f);
            float y0 = (float)Math.sin(lat0);
            float y1 = (float)Math.sin(lat1);
            double cos0 = Math.cos(lat0);
            double cos1 = Math.cos(lat1);
            float vMin = (float)lat / latBands;
            float vMax = (float)(lat + 1) / latBands;
            for (int lon = 0; lon < lonBands; lon++) {
                double lon0 = Math.PI * 2 * lon / lonBands;
                double lon1 = Math.PI * 2 * (lon + 1) / lonBands;
                float uMin = (float)lon / lonBands;
                float uMax = (float)(lon + 1) / lonBands;
                float uMid = 0.5f * (uMin + uMax);
                float x00 = (float)(cos0 * Math.cos(lon0));
                float z00 = (float)(cos0 * Math.sin(lon0));
                float x01 = (float)(cos0 * Math.cos(lon1));
                float z01 = (float)(cos0 * Math.sin(lon1));
                float x10 = (float)(cos1 * Math.cos(lon0));
                float z10 = (float)(cos1 * Math.sin(lon0));
                float x11 = (float)(cos1 * Math.cos(lon1));
                float z11 = (float)(cos1 * Math.sin(lon1));
                if (lat < latBands - 1) {
                    emitSphereVertex(consumer, pose, scratch, x00, y0, z00, radius, lat == 0 ? uMid : uMin, vMin, r, g, a);
                    emitSphereVertex(consumer, pose, scratch, x10, y1, z10, radius, uMin, vMax, r, g, a);
                    emitSphereVertex(consumer, pose, scratch, x11, y1, z11, radius, uMax, vMax, r, g, a);
                }
                if (lat > 0) {
                    emitSphereVertex(consumer, pose, scratch, x00, y0, z00, radius, uMin, vMin, r, g, a);
                    emitSphereVertex(consumer, pose, scratch, x11, y1, z11, radius, lat == latBands - 1 ? uMid : uMax, vMax, r, g, a);
                    emitSphereVertex(consumer, pose, scratch, x01, y0, z01, radius, uMax, vMin, r, g, a);
                }
            }
        }
    }
    private static void emitSphereVertex(VertexConsumer consumer, Matrix4f pose, Vector3f scratch, float unitX, float unitY, float unitZ, float radius, float u, float v, float r, float g, float a) {
        // The unit direction is transformed by the pose's rotation part only and renormalized; if
        // it becomes near zero, the untransformed direction is used as the normal.
        pose.transformDirection(unitX, unitY, unitZ, scratch);
        if (scratch.lengthSquared() > 1.0E-8f) {
            scratch.normalize();
        } else {
            scratch.set(unitX, unitY, unitZ);
        }
        consumer.addVertex(pose, unitX * radius, unitY * radius, unitZ * radius)
                .setUv(u, v)
                .setColor(r, g, 0.0f, a)
                .setNormal(scratch.x, scratch.y, scratch.z);
    }
    /**
     * Emits the emissive variant of the beam and rings for the captured frame; it reads the
     * smoothed target but never updates the smoothing state, falling back to the raw target when
     * none exists.
     */
    private static void emitIrisPreviewEmissive(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, Camera camera, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        Vec3 targetPos = smoothedTargetPos != null
                ? smoothedTargetPos
                : GargantuaSpell.computeTargetPosition(mc.level, mc.player, partialTick);
        boolean isCurrentlyCasting = isCurrentlyCastingGargantua();
        float completion = isCurrentlyCasting
                ? Mth.clamp(ClientMagicData.getCastCompletionPercent(), 0.0F, 1.0F)
                : 0.0F;
        float fadeProgress = Mth.clamp((fadeTicks + (isCurrentlyCasting ? partialTick : 0.0F)) / MAX_FADE_TICKS, 0.0F, 1.0F);
        float smoothFade = fadeProgress * fadeProgress * (3.0F - 2.0F * fadeProgress);
        // Near-invisible fades (0.015 or below) emit nothing.
        if (smoothFade <= 0.015F) {
            return;
        }
        float time = mc.player.tickCount + partialTick;
        float accretionPulse = 0.88F + 0.12F * Mth.sin(time * (isCurrentlyCasting ? 0.45F : 0.18F));
        Vec3 relTarget = targetPos.subtract(camera.getPosition());
        HitResult hit = mc.level.clip(new ClipContext(targetPos, targetPos.subtract(0.0, 128.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
        double distanceToGround = hit.getType() != HitResult.Type.MISS ? targetPos.y - hit.getLocation().y : 16.0;
        poseStack.pushPose();
        poseStack.translate(relTarget.x, relTarget.y, relTarget.z);
        Matrix4f pose = poseStack.last().pose();
        VertexConsumer emissive = bufferSource.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        Vec3 localTop = new Vec3(0.0, 0.8, 0.0);
        Vec3 localBottom = new Vec3(0.0, -distanceToGround, 0.0);
        Vec3 relUp = new Vec3(0.0, 1.0, 0.0);
        // Up crossed with the camera-to-target vector gives a horizontal direction facing sideways
        // to the viewer; when the camera is straight above or below, world X is used instead.
        Vec3 beamRight = relUp.cross(relTarget);
        if (beamRight.lengthSqr() < 1.0E-5) {
            beamRight = new Vec3(1.0, 0.0, 0.0);
        }
        beamRight = beamRight.normalize();
        // The beam drive is capped at 0.8, and the rim alpha passed below is capped at 0.56.
        float beamDrive = Mth.clamp(smoothFade * accretionPulse * 0.76F, 0.0F, 0.8F);
        float beamAlphaScale = ZoltraakRenderPass.irisFadeGuard(beamDrive);
        double beamWidth = 0.09 + (0.04 * completion);
        // Inner width is 0.55 times and the outer feather 2.5 times the base width, which grows
        // from 0.09 to 0.13 with completion.
        ZoltraakRenderPass.emitFeatheredBeamSegment(emissive, pose, localTop, localBottom, beamRight,
                beamWidth * 0.55, beamWidth * 2.5,
                1.0f * beamAlphaScale, 0.78f * beamAlphaScale, 0.36f * beamAlphaScale,
                beamDrive,
                0.86f * beamAlphaScale, 0.52f * beamAlphaScale, 0.16f * beamAlphaScale,
                Mth.clamp(beamDrive * 0.68f, 0.0F, 0.56F));
        // These X and Z vectors keep every ring in the horizontal plane through its centre.
        Vec3 discN = new Vec3(1.0, 0.0, 0.0);
        Vec3 discT = new Vec3(0.0, 0.0, 1.0);
        double ringRadius = 1.0 + (0.1 * Math.sin(time * 0.25));
        ZoltraakRenderPass.emitFeatheredRing(emissive, pose, Vec3.ZERO, discN, discT,
                Math.max(0.1, ringRadius - 0.24), ringRadius, ringRadius + 0.34, 32,
                1.0f * beamAlphaScale, 0.78f * beamAlphaScale, 0.34f * beamAlphaScale,
                Mth.clamp(beamDrive * 0.9F, 0.0F, 0.7F));
        Vec3 floorCenter = new Vec3(0.0, -distanceToGround + 0.06, 0.0);
        double floorRadius = 2.6 + (0.25 * Math.sin(time * 0.2));
        ZoltraakRenderPass.emitFeatheredRing(emissive, pose, floorCenter, discN, discT,
                Math.max(0.2, floorRadius - 0.3), floorRadius, floorRadius + 0.42, 36,
                1.0f * beamAlphaScale, 0.74f * beamAlphaScale, 0.28f * beamAlphaScale,
                Mth.clamp(beamDrive * 0.9F, 0.0F, 0.7F));
        ZoltraakRenderPass.emitFeatheredRing(emissive, pose, floorCenter, discN, discT,
                0.55, 0.9, 1.35, 24,
                1.0f * beamAlphaScale, 0.9f * beamAlphaScale, 0.68f * beamAlphaScale,
                Mth.clamp(beamDrive * 0.84F, 0.0F, 0.66F));
        // Flushes the emissive quads while the translated pose is still pushed.
        bufferSource.endBatch(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        poseStack.popPose();
    }
    /**
     * Approximates a horizontal circle with separate billboarded segments; neighbouring segments
     * share no vertices.
     */
    private static void drawHorizontalCircle(VertexConsumer consumer, Matrix4f pose, Vec3 rel, Vec3 center, double radius, int segments, double thickness, float alpha, float r, float g, float b) {
        Vec3 axisA = new Vec3(1.0, 0.0, 0.0);
        Vec3 axisB = new Vec3(0.0, 0.0, 1.0);
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0 * i / segments;
            double a1 = Math.PI * 2.0 * (i + 1) / segments;
            Vec3 p0 = center.add(axisA.scale(Math.cos(a0) * radius)).add(axisB.scale(Math.sin(a0) * radius));
            Vec3 p1 = center.add(axisA.scale(Math.cos(a1) * radius)).add(axisB.scale(Math.sin(a1) * radius));
            billboardLine(consumer, pose, rel, p0, p1, thickness, alpha, r, g, b);
        }
    }
    /**
     * Because the pose is already translated by rel, start plus rel is the start point as seen
     * from the camera, and crossing it with the segment direction gives a side vector
     * perpendicular to both. The quad is 2 × halfWidth wide.
     */
    private static void billboardLine(VertexConsumer consumer, Matrix4f pose, Vec3 rel, Vec3 start, Vec3 end, double halfWidth, float alpha, float r, float g, float b) {
        // Widen the segment perpendicular to its direction and the camera-relative start point
        Vec3 view = start.add(rel);
        Vec3 side = end.subtract(start).cross(view);
        Vec3 sideDir;
        // A segment pointing straight at the camera has no usable cross product, so world up is
        // used as the side direction.
        if (side.lengthSqr() < 1.0E-7) {
            sideDir = new Vec3(0.0, 1.0, 0.0);
        } else {
            sideDir = side.normalize();
        }
        Vec3 off = sideDir.scale(halfWidth);
        Vec3 a0 = start.subtract(off);
        Vec3 a1 = start.add(off);
        Vec3 b0 = end.subtract(off);
        Vec3 b1 = end.add(off);
        tri(consumer, pose, a0, a1, b1, r, g, b, alpha);
        tri(consumer, pose, a0, b1, b0, r, g, b, alpha);
    }
    /**
     * Writes three vertices with position and colour only, with no UV or normal; billboardLine
     * calls it twice per quad.
     */
    private static void tri(VertexConsumer consumer, Matrix4f pose, Vec3 v0, Vec3 v1, Vec3 v2, float r, float g, float b, float a) {
        consumer.addVertex(pose, (float)v0.x, (float)v0.y, (float)v0.z).setColor(r, g, b, a);
        consumer.addVertex(pose, (float)v1.x, (float)v1.y, (float)v1.z).setColor(r, g, b, a);
        consumer.addVertex(pose, (float)v2.x, (float)v2.y, (float)v2.z).setColor(r, g, b, a);
    }
}
