/*
 * Merges touch samples from separate sources, indexed by sample id below capacity, into one
 * multi-finger sample whose finger ids are global slots 0 to 11. input() stores each sample as
 * that source's copy, reserves a slot on a down action, rebuilds the merged sample from every
 * stored copy, then frees slots on up or cancel. slotByPointer and the activeMask bits together
 * record which source finger owns which slot. The returned sample is one reused object, so each
 * call overwrites the previous result.
 */
package com.cylara.acsdk.core;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TouchAdapter {
    private static final int MAX_FINGERS = 12;
    private final List<AcsInput.TouchSample> samples;
    private final AcsInput.TouchSample mergedSample = new AcsInput.TouchSample();
    private final Map<Integer, Integer> slotByPointer = new HashMap<>();
    private int activeMask;
    private final int capacity;

    public TouchAdapter(int capacity) {
        this.capacity = capacity;
        this.samples = new ArrayList<>(this.capacity);
        for (int i = 0; i < this.capacity; ++i) {
            this.samples.add(new AcsInput.TouchSample());
        }
        this.reset();
    }

    private void releaseFinger(AcsInput.TouchSample touchSample) {
        AcsInput.TouchFinger finger = touchSample.getActionFinger();
        Integer slot = slotByPointer.get(makeKey(touchSample.id, finger.id));
        if (slot != null) {
            freeSlot(slot);
            slotByPointer.remove(makeKey(touchSample.id, finger.id));
            touchSample.reset();
            touchSample.id = -1;
        }
    }

    /**
     * Frees every slot whose key carries this source id in its high byte, removing through the
     * iterator so the map can change during the walk.
     */
    private void releaseSource(int id) {
        Iterator<Map.Entry<Integer, Integer>> it = slotByPointer.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            if (((entry.getKey() >> 8) & 0xFF) == (id & 0xFF)) {
                freeSlot(entry.getValue());
                it.remove();
            }
        }
    }

    /**
     * Keeps the low 8 bits of each id: source 2 with finger 5 gives 0x0205, or 517.
     */
    private static int makeKey(int id, int fid) {
        return ((id << 8) & 0xFF00) | (fid & 0xFF);
    }

    private AcsInput.TouchSample buildMerged(AcsInput.TouchSample touchSample) {
        AcsInput.TouchSample res = null;
        AcsInput.TouchFinger actionFinger = touchSample.getActionFinger();
        mergedSample.fingerCount = 0;
        int index = 0;
        for (AcsInput.TouchSample other : samples) {
            if (other.id >= 0 && other.id < capacity) {
                for (int i = 0; i < other.fingerCount; ++i) {
                    AcsInput.TouchFinger finger = other.fingers[i];
                    Integer slot = slotByPointer.get(makeKey(other.id, finger.id));
                    if (slot != null) {
                        // Reference comparison finds where the action finger lands in the merged
                        // list, which becomes its pointer index.
                        if (finger == actionFinger) {
                            index = mergedSample.fingerCount;
                        }
                        mergedSample.fingers[mergedSample.fingerCount].copy(finger);
                        mergedSample.fingers[mergedSample.fingerCount].id = slot;
                        mergedSample.fingerCount++;
                    }
                }
            }
        }
        if (mergedSample.fingerCount > 0 && mergedSample.fingerCount <= MAX_FINGERS) {
            int action = touchSample.getAction();
            if (action == MotionEvent.ACTION_DOWN && mergedSample.fingerCount == 1) {
                mergedSample.downTime = touchSample.downTime;
            }
            long eventTime = touchSample.eventTime;
            // The merged eventTime never decreases, even if a source reports an earlier time.
            if (eventTime > mergedSample.eventTime) {
                mergedSample.eventTime = eventTime;
            }
            // With several fingers, down and up become pointer down and up with the pointer index
            // in bits 8 to 15: the action finger at index 1 on ACTION_DOWN gives 5 | 0x100 =
            // 0x105.
            if (mergedSample.fingerCount > 1) {
                if (action == MotionEvent.ACTION_DOWN) {
                    action = MotionEvent.ACTION_POINTER_DOWN;
                } else if (action == MotionEvent.ACTION_UP) {
                    action = MotionEvent.ACTION_POINTER_UP;
                }
                mergedSample.action = action | ((index << 8) & 0xFF00);
            } else {
                mergedSample.action = action;
            }
            res = mergedSample;
        }
        return res;
    }

    /**
     *
     * @param sample
     * original sample
     * @return
     * merged sample, or null
     */
    public AcsInput.TouchSample input(AcsInput.TouchSample sample) {
        AcsInput.TouchSample res = null;
        if (sample.id >= 0 && sample.id < capacity) {
            AcsInput.TouchSample saveSample = samples.get(sample.id);
            saveSample.copy(sample);
            int action = saveSample.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                // With all 12 slots taken the new finger gets none and null is returned, though
                // its copy is already stored.
                if (!this.assignSlot(saveSample)) {
                    return res;
                }
            }
            // Merging runs before the release below, so an up event still carries the lifting
            // finger under its slot.
            res = buildMerged(saveSample);
            // The whole stored copy is cleared, so after a pointer up the source's remaining
            // fingers are absent from merged output until its next sample is stored.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                releaseFinger(saveSample);
                saveSample.reset();
                saveSample.id = -1;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                releaseSource(sample.id);
                saveSample.reset();
                saveSample.id = -1;
            }
        }
        return res;
    }

    public void reset() {
        mergedSample.reset();
        for (AcsInput.TouchSample sample : samples) {
            sample.reset();
            sample.id = -1;
        }
        slotByPointer.clear();
        this.activeMask = 0;
    }

    /**
     * Marks and returns the lowest free slot, or -1 when all twelve bits are set.
     */
    private int allocSlot() {
        int slot = -1;
        for (int i = 0; i < MAX_FINGERS; ++i) {
            if ((activeMask & (1 << i)) == 0) {
                activeMask |= (1 << i);
                return i;
            }
        }
        return slot;
    }

    private void freeSlot(int slot) {
        activeMask &= ~(1 << slot);
    }

    private boolean assignSlot(AcsInput.TouchSample sample) {
        int slot = this.allocSlot();
        if (slot >= 0 && slot < MAX_FINGERS) {
            AcsInput.TouchFinger finger = sample.getActionFinger();
            slotByPointer.put(makeKey(sample.id, finger.id), slot);
            return true;
        }
        return false;
    }
}
