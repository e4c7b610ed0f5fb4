/*
 * Callbacks from a RangeSeekBarView, each passing the view, an index and a value: on creation, and
 * at the start, during and end of a seek.
 */
package com.fenrotix.videotriming.interfaces;

import com.fenrotix.videotriming.view.RangeSeekBarView;

/**
 * Interface for listening SeekBar value if it's changed
 */
public interface OnRangeSeekBarListener {

    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
