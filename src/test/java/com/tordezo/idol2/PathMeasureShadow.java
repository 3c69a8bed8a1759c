package com.tordezo.idol2;

import android.graphics.Path;
import android.graphics.PathMeasure;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's legacy graphics (the mode every platform runs) does not measure a path given
 * through setPath, which DrawLineView uses, and places no point along it: this measures the
 * straight segments the path was drawn with (moveTo/lineTo, all a finger line needs).
 * Use with @Config(shadows = PathMeasureShadow.class).
 */
@Implements(PathMeasure.class)
public class PathMeasureShadow {
    private final List<float[]> segments = new ArrayList<>(); // x0, y0, x1, y1

    @Implementation
    protected void __constructor__(Path path, boolean forceClosed) {
        setPath(path, forceClosed);
    }

    @Implementation
    protected void setPath(Path path, boolean forceClosed) {
        segments.clear();
        if (path == null) {
            return;
        }
        List<ShadowPath.Point> points = ((ShadowPath) Shadow.extract(path)).getPoints();
        for (int i = 1; i < points.size(); i++) {
            ShadowPath.Point a = points.get(i - 1), b = points.get(i);
            if (b.getType() == ShadowPath.Point.Type.LINE_TO) {
                segments.add(new float[]{a.getX(), a.getY(), b.getX(), b.getY()});
            }
        }
    }

    @Implementation
    protected float getLength() {
        float length = 0;
        for (float[] s : segments) {
            length += (float) Math.hypot(s[2] - s[0], s[3] - s[1]);
        }
        return length;
    }

    @Implementation
    protected boolean getPosTan(float distance, float[] pos, float[] tan) {
        for (int i = 0; i < segments.size(); i++) {
            float[] s = segments.get(i);
            float length = (float) Math.hypot(s[2] - s[0], s[3] - s[1]);
            if (distance <= length || i == segments.size() - 1) {
                float f = length == 0 ? 0 : Math.max(0, Math.min(1, distance / length));
                if (pos != null) {
                    pos[0] = s[0] + (s[2] - s[0]) * f;
                    pos[1] = s[1] + (s[3] - s[1]) * f;
                }
                if (tan != null && length > 0) {
                    tan[0] = (s[2] - s[0]) / length;
                    tan[1] = (s[3] - s[1]) / length;
                }
                return true;
            }
            distance -= length;
        }
        return false;
    }
}
