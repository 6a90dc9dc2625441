/*
 * Captures one touch gesture as an immutable snapshot and serializes it to a flat JSONObject.
 * Callers fill a TouchInfoBuilder through chained setters, call build() to copy every builder
 * field into a TouchInfo, and then call toJson(). The snapshot holds the down, up, slide and edge
 * points, scale ratios and offsets, timing, view size, orientation, pressure, rotation, pointer
 * id, a source tag and a set of per-frame FrameRecord samples. Every JSON key comes from
 * StringDecoder.decode.
 */
package com.bytedance.sdk.openadsdk.core.touch;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.interaction.TouchTracker.FrameRecord;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the builder can create instances, because the constructor is private; apart from
 * frameRecords, no field changes after construction.
 */
public class TouchInfo {

    /**
     * Each point array is used only when it holds exactly two entries, read as index 0 then index
     * 1; these arrays are the builder's own references, not copies.
     */
    private final int[] downPoint;
    private final int[] upPoint;
    private final int[] edgePoint;
    private final int[] slidePoint;
    private final float widthRatio;
    private final float heightRatio;
    private final float offsetX;
    private final float offsetY;
    private final long downTime;
    private final long upTime;
    private final int viewWidth;
    private final int viewHeight;
    private final int orientation;
    private final int frameIndex;
    /**
     * Taken from the builder by reference, so a caller that keeps adding to the same SparseArray
     * after build() changes what toJson() later emits.
     */
    private SparseArray<FrameRecord> frameRecords;
    private final String sourceTag;
    private final float pressure;
    private final int pointerId;
    private final float rotation;

    /**
     * Copies each builder field one to one; any field the caller never set keeps the Java default
     * of 0, 0f, 0L or null.
     */
    private TouchInfo(@NonNull TouchInfoBuilder touchInfoBuilder) {
        this.downPoint = touchInfoBuilder.downPoint;
        this.upPoint = touchInfoBuilder.upPoint;
        this.edgePoint = touchInfoBuilder.edgePoint;
        this.slidePoint = touchInfoBuilder.slidePoint;
        this.widthRatio = touchInfoBuilder.widthRatio;
        this.heightRatio = touchInfoBuilder.heightRatio;
        this.offsetX = touchInfoBuilder.offsetX;
        this.offsetY = touchInfoBuilder.offsetY;
        this.downTime = touchInfoBuilder.downTime;
        this.upTime = touchInfoBuilder.upTime;
        this.viewWidth = touchInfoBuilder.viewWidth;
        this.viewHeight = touchInfoBuilder.viewHeight;
        this.orientation = touchInfoBuilder.orientation;
        this.frameIndex = touchInfoBuilder.frameIndex;
        this.frameRecords = touchInfoBuilder.frameRecords;
        this.sourceTag = touchInfoBuilder.sourceTag;
        this.pressure = touchInfoBuilder.pressure;
        this.pointerId = touchInfoBuilder.pointerId;
        this.rotation = touchInfoBuilder.rotation;

    }

    /**
     * Builds a fresh object on each call: the four points first, then a nested object pairing
     * frameIndex with an array of frame samples, then the scalar fields. Everything runs in a
     * single try block, so if a put throws, the keys added before it stay in the returned object
     * and the rest are dropped.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The length check guards the two index reads, for example {120, 340} adds 120 and
            // then 340 under two keys, while null, {120} or a three-entry array adds nothing for
            // that point.
            if (downPoint != null && downPoint.length == 2) {
                json.putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), downPoint[0]).
                        putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), downPoint[1]);
            }
            if (upPoint != null && upPoint.length == 2) {
                json.putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), upPoint[0]).
                        putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), upPoint[1]);
            }
            if (slidePoint != null && slidePoint.length == 2) {
                json.putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), slidePoint[0]).
                        putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), slidePoint[1]);
            }
            if (edgePoint != null && edgePoint.length == 2) {
                json.putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), edgePoint[0]).
                        putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), edgePoint[1]);
            }

            // Made even when there are no frame records, so the output always has this nested
            // object, holding frameIndex and a possibly empty array.
            JSONObject frameIndexJo = new JSONObject();
            JSONArray frameRecordsJa = new JSONArray();
            if (frameRecords != null) {
                // Walks the SparseArray by position with valueAt, so samples come out in ascending
                // key order and the keys themselves are not written.
                for (int i = 0; i < frameRecords.size(); i++) {
                    FrameRecord frameRecord = frameRecords.valueAt(i);
                    // A null slot is skipped instead of added as an empty entry, so the array can
                    // be shorter than frameRecords.size().
                    if (frameRecord != null) {
                        JSONObject frameRecordJo = new JSONObject();
                        frameRecordJo.putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), frameRecord.force).
                                putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), frameRecord.size).
                                putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), frameRecord.phase).
                                putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), frameRecord.timestamp);
                        frameRecordsJa.put(frameRecordJo);
                    }
                }
            }
            // Pairs the index with the sample array in one nested object, which is placed in the
            // outer object further down under its own key.
            frameIndexJo.putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), frameIndex).putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), frameRecordsJa);

            // The two ratios and two offsets go in as text from Float.toString, for example 0.5f
            // becomes "0.5", while pressure and rotation go in as numbers. putOpt skips a null
            // value, so a null sourceTag leaves its key out.
            json.putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), Float.toString(widthRatio)).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), Float.toString(heightRatio)).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), Float.toString(offsetX)).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), Float.toString(offsetY)).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), downTime).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), upTime).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), viewWidth).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), viewHeight).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), orientation).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), frameIndexJo).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), pressure).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), pointerId).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), rotation).
                    putOpt(com.bytedance.sdk.component.widget.text.StringDecoder.decode(""), sourceTag);
        } catch (Exception e) {
            // ignore
        }
        // Returned even after a caught exception, so callers always get an object, though it may
        // hold fewer keys.
        return json;
    }

    /**
     * Collects the fields for one TouchInfo. Each setter stores its argument and returns this for
     * chaining, and none of them validates the value.
     */
    public static class TouchInfoBuilder {
        private int[] downPoint;
        private int[] upPoint;
        private int[] edgePoint;
        private int[] slidePoint;
        private float widthRatio;
        private float heightRatio;
        private float offsetX;
        private float offsetY;
        private long downTime;
        private long upTime;
        private int viewWidth;
        private int viewHeight;
        private int orientation;
        private int frameIndex;
        float pressure;
        int pointerId;
        private SparseArray<FrameRecord> frameRecords;
        private String sourceTag;
        float rotation;

        /**
         * The array is stored as given; toJson later ignores it unless its length is exactly two.
         */
        public TouchInfoBuilder setDownPoint(int[] downPoint) {
            this.downPoint = downPoint;
            return this;
        }

        public TouchInfoBuilder setUpPoint(int[] upPoint) {
            this.upPoint = upPoint;
            return this;
        }

        public TouchInfoBuilder setEdgePoint(int[] edgePoint) {
            this.edgePoint = edgePoint;
            return this;
        }

        public TouchInfoBuilder setSlidePoint(int[] slidePoint) {
            this.slidePoint = slidePoint;
            return this;
        }

        public TouchInfoBuilder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public TouchInfoBuilder setHeightRatio(float heightRatio) {
            this.heightRatio = heightRatio;
            return this;
        }

        public TouchInfoBuilder setOffsetX(float offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public TouchInfoBuilder setOffsetY(float offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public TouchInfoBuilder setDownTime(long downTime) {
            this.downTime = downTime;
            return this;
        }

        public TouchInfoBuilder setUpTime(long upTime) {
            this.upTime = upTime;
            return this;
        }

        public TouchInfoBuilder setViewWidth(int viewWidth) {
            this.viewWidth = viewWidth;
            return this;
        }

        public TouchInfoBuilder setViewHeight(int viewHeight) {
            this.viewHeight = viewHeight;
            return this;
        }

        public TouchInfoBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public TouchInfoBuilder setFrameIndex(int frameIndex) {
            this.frameIndex = frameIndex;
            return this;
        }

        /**
         * Accepts null, and toJson then writes an empty sample array.
         */
        public TouchInfoBuilder setFrameRecords(SparseArray<FrameRecord> frameRecords) {
            this.frameRecords = frameRecords;
            return this;
        }

        /**
         * A null tag is allowed and is left out of the JSON by putOpt.
         */
        public TouchInfoBuilder setSourceTag(String sourceTag) {
            this.sourceTag = sourceTag;
            return this;
        }

        public TouchInfoBuilder setPressure(float pressure) {
            this.pressure = pressure;
            return this;
        }

        public TouchInfoBuilder setRotation(float rotation) {
            this.rotation = rotation;
            return this;
        }

        public TouchInfoBuilder setPointerId(int pointerId) {
            this.pointerId = pointerId;
            return this;
        }

        /**
         * Can be called more than once; each result shares the builder's arrays and SparseArray
         * rather than holding its own copies.
         */
        public TouchInfo build() {
            return new TouchInfo(this);
        }
    }
}
