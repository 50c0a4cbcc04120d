/*
 * Builds a tick timeline of camera phases laid end to end, then plays it one advanceTick at a
 * time. computeWeight gives a fade-in/fade-out envelope for mixing the track's pose, and
 * evaluateTransform picks the phase covering the current tick, easing in from the previous phase's
 * final pose. requestSkip freezes the timeline and fades the weight to zero over a few ticks,
 * after which isComplete reports true.
 */
package com.raldetor.zoltraakcinematic.client.cinematic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

/**
 * Cinematography-style camera track: fixed cuts, eased blends, and fade envelopes.
 */
public final class CameraTrack {
	public static Builder builder(CameraRigFrame rig, int priority) {
		return new Builder(rig, priority);
	}

	/**
	 * cursorTick is the end of the last added phase, and each new phase starts there, so phases
	 * are contiguous and in order.
	 */
	public static final class Builder {
		private final CameraRigFrame rig;
		private final int priority;
		private final List<Phase> phases = new ArrayList<>();
		private int cursorTick;
		private int fadeInTicks = 3;
		private int fadeOutTicks = 10;

		private Builder(CameraRigFrame rig, int priority) {
			this.rig = rig;
			this.priority = priority;
		}

		public Builder fadeEnvelope(int fadeInTicks, int fadeOutTicks) {
			this.fadeInTicks = Math.max(0, fadeInTicks);
			// Fade-in may be 0, which gives full weight at once; fade-out keeps at least one tick.
			this.fadeOutTicks = Math.max(1, fadeOutTicks);
			return this;
		}

		/**
		 * Hard cut: jump to the new shot framing with no blend frames.
		 */
		public Builder addCutPhase(int durationTicks, PhaseEvaluator evaluator) {
			return addBlendedPhase(durationTicks, 0, evaluator);
		}

		/**
		 * Eased transition: blend from the previous phase over {@code blendTicks} frames
		 * using smooth-hermite (easing curve), then settle on this phase for remaining time.
		 */
		public Builder addBlendedPhase(int durationTicks, int blendTicks, PhaseEvaluator evaluator) {
			// A zero or negative duration becomes one tick. For example, addCutPhase(20) then
			// addBlendedPhase(30, 10) gives phases [0,20) and [20,50), and the track lasts 50
			// ticks.
			int duration = Math.max(1, durationTicks);
			int start = cursorTick;
			int end = start + duration;
			phases.add(new Phase(start, end, Math.max(0, blendTicks), evaluator));
			cursorTick = end;
			return this;
		}

		/**
		 * Duration is at least 1 even with no phases. The copied list means later builder calls
		 * don't change a built track.
		 */
		public CameraTrack build() {
			return new CameraTrack(
					rig,
					priority,
					Math.max(1, cursorTick),
					fadeInTicks,
					fadeOutTicks,
					List.copyOf(phases));
		}
	}

	@FunctionalInterface
	public interface PhaseEvaluator {
		/**
		 * progress runs from 0 to 1 across the phase's own span.
		 */
		CameraTransform evaluate(CameraRigFrame rig, float partialTick, float progress);
	}

	private record Phase(
			int startTick,
			int endTick,
			int blendInTicks,
			PhaseEvaluator evaluator) {
		/**
		 * For a phase from 20 to 50 at timeline tick 35, progress is 15 / 30 = 0.5.
		 */
		float normalizedProgress(float timelineTick) {
			int span = Math.max(1, endTick - startTick);
			return Mth.clamp((timelineTick - startTick) / span, 0.0f, 1.0f);
		}
	}

	private static final int SKIP_FADE_TICKS = 6;

	private final CameraRigFrame rig;

	private final int priority;

	private final int durationTicks;

	private final int fadeInTicks;

	private final int fadeOutTicks;

	private final List<Phase> phases;

	/**
	 * Skip state: the tick and weight at the moment of the skip are frozen so the fade starts from
	 * the current pose and weight without a jump.
	 */
	private int elapsedTicks;
	private boolean skipping;
	private int skipElapsedTicks;
	private float frozenWeightAtSkip = 1.0F;
	private float frozenTickAtSkip;

	private CameraTrack(
			CameraRigFrame rig,
			int priority,
			int durationTicks,
			int fadeInTicks,
			int fadeOutTicks,
			List<Phase> phases) {
		this.rig = rig;
		this.priority = priority;
		this.durationTicks = durationTicks;
		this.fadeInTicks = fadeInTicks;
		this.fadeOutTicks = fadeOutTicks;
		this.phases = phases;
	}

	public int priority() {
		return priority;
	}

	public boolean isComplete() {
		return elapsedTicks >= durationTicks
				|| (skipping && skipElapsedTicks >= SKIP_FADE_TICKS);
	}

	public void requestSkip() {
		// A second skip request is ignored, so the frozen values are never overwritten.
		if (skipping) {
			return;
		}
		skipping = true;
		skipElapsedTicks = 0;
		frozenTickAtSkip = Math.min(elapsedTicks, durationTicks);
		frozenWeightAtSkip = rawEnvelopeWeight(frozenTickAtSkip);
	}

	public void advanceTick() {
		if (isComplete()) {
			return;
		}
		// During a skip only the fade counter runs; elapsedTicks stops.
		if (skipping) {
			skipElapsedTicks++;
			return;
		}
		elapsedTicks++;
	}

	public float computeWeight(float partialTick) {
		if (isComplete()) {
			return 0.0f;
		}
		if (skipping) {
			// With a frozen weight of 0.8, skipElapsedTicks 3 and partialTick 0: t = 0.5, hermite
			// gives 0.5, and the weight is 0.4.
			float t = (skipElapsedTicks + partialTick) / SKIP_FADE_TICKS;
			return frozenWeightAtSkip * (1.0f - CameraRigFrame.smoothHermite(t));
		}
		float timelineTick = Mth.clamp(elapsedTicks + partialTick, 0.0f, durationTicks);
		return rawEnvelopeWeight(timelineTick);
	}

	/**
	 * With a duration of 50, fades of 3 and 10, at tick 45: in = hermite(15), which clamps to 1,
	 * and out = hermite(0.5) = 0.5, so the weight is 0.5.
	 */
	private float rawEnvelopeWeight(float timelineTick) {
		float in = fadeInTicks > 0
				? CameraRigFrame.smoothHermite(timelineTick / fadeInTicks)
				: 1.0f;
		float remaining = durationTicks - timelineTick;
		float out = fadeOutTicks > 0
				? CameraRigFrame.smoothHermite(remaining / fadeOutTicks)
				: 1.0f;
		return Math.min(in, out);
	}

	public CameraTransform evaluateTransform(float partialTick) {
		if (phases.isEmpty()) {
			return null;
		}
		float timelineTick = skipping
				? frozenTickAtSkip
				: Mth.clamp(elapsedTicks + partialTick, 0.0f, durationTicks);
		int index = 0;
		// The last phase also matches once the clamped timeline reaches its end; if nothing
		// matches, the first phase is used.
		for (int i = 0; i < phases.size(); i++) {
			Phase phase = phases.get(i);
			if (timelineTick >= phase.startTick && (timelineTick < phase.endTick || i == phases.size() - 1)) {
				index = i;
				break;
			}
		}

		Phase active = phases.get(index);
		CameraTransform current = active.evaluator.evaluate(rig, partialTick, active.normalizedProgress(timelineTick));
		// The first phase never blends. The blend runs from the previous phase at progress 1; with
		// blendInTicks 10 and 5 ticks elapsed, hermite gives a halfway mix.
		if (index > 0 && active.blendInTicks > 0) {
			float phaseElapsed = timelineTick - active.startTick;
			if (phaseElapsed < active.blendInTicks) {
				CameraTransform previous = phases.get(index - 1).evaluator.evaluate(rig, partialTick, 1.0f);
				float blend = CameraRigFrame.smoothHermite(phaseElapsed / active.blendInTicks);
				return previous.blendTo(current, blend);
			}
		}
		return current;
	}
}
