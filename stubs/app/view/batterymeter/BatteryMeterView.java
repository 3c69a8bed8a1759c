/* Stand-in for BatteryMeterView of the battery-meter library (package app.view.batterymeter, not served),
 * written from the app's callers: draws a battery filled to its charge level on a Canvas. Its attributes, style,
 * size and shapes are the resources named in ResourceIds (pinned to those ids); a shape file (res/raw, in
 * java.util.Properties form) gives the terminal, body and level outlines as SVG path data in a viewport. */
package app.view.batterymeter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BatteryMeterView extends View {
    private static final int THEME_SHARP = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path terminal;
    private final Path body;
    private final Path level;
    private final float viewportWidth;
    private final float viewportHeight;
    private final Path drawTerminal = new Path();
    private final Path drawBody = new Path();
    private final Path drawLevel = new Path();
    private final RectF levelBounds = new RectF();
    private final int intrinsicSize;

    private Integer chargeLevel;
    private final boolean isCharging;
    private final int color;
    private final int chargingColor;
    private final int criticalColor;
    private final int indicatorColor;
    private final int unknownColor;
    private final int criticalChargeLevel;

    public BatteryMeterView(Context context) {
        this(context, null);
    }

    public BatteryMeterView(Context context, AttributeSet attrs) {
        this(context, attrs, ResourceIds.Attrs.batteryMeterStyle);
    }

    public BatteryMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.BatteryMeterViewStyleable.BatteryMeterView,
                defStyleAttr, ResourceIds.WidgetStyles.Widget_BatteryMeter);
        chargeLevel = a.hasValue(ResourceIds.BatteryMeterViewStyleable.BatteryMeterView_batteryMeterChargeLevel)
                ? clamp(a.getInt(ResourceIds.BatteryMeterViewStyleable.BatteryMeterView_batteryMeterChargeLevel, 0))
                : null;
        isCharging = a.getBoolean(ResourceIds.BatteryMeterViewStyleable.BatteryMeterView_batteryMeterIsCharging, false);
        color = a.getColor(ResourceIds.BatteryMeterViewStyleable.BatteryMeterView_batteryMeterColor, Color.GRAY);
        chargingColor = a.getColor(ResourceIds.BatteryMeterViewStyleable.BatteryMeterView_batteryMeterChargingColor, color);
        criticalColor = a.getColor(ResourceIds.BatteryMeterViewStyleable.BatteryMeterView_batteryMeterCriticalColor, color);
        indicatorColor = a.getColor(ResourceIds.BatteryMeterViewStyleable.BatteryMeterView_batteryMeterIndicatorColor, Color.WHITE);
        unknownColor = a.getColor(ResourceIds.BatteryMeterViewStyleable.BatteryMeterView_batteryMeterUnknownColor, color);
        criticalChargeLevel = a.getInt(ResourceIds.BatteryMeterViewStyleable.BatteryMeterView_batteryMeterCriticalChargeLevel, 0);
        int theme = a.getInt(ResourceIds.BatteryMeterViewStyleable.BatteryMeterView_batteryMeterTheme, 0);
        a.recycle();

        Properties shapes = new Properties();
        try (InputStream in = getResources().openRawResource(theme == THEME_SHARP
                ? ResourceIds.BatteryShapes.battery_shapes_sharp : ResourceIds.BatteryShapes.battery_shapes_rounded)) {
            shapes.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("battery shapes unreadable", e);
        }
        viewportWidth = Float.parseFloat(shapes.getProperty("viewportWidth"));
        viewportHeight = Float.parseFloat(shapes.getProperty("viewportHeight"));
        terminal = PathParser.createPathFromPathData(shapes.getProperty("terminal"));
        body = PathParser.createPathFromPathData(shapes.getProperty("body"));
        level = PathParser.createPathFromPathData(shapes.getProperty("level"));
        intrinsicSize = getResources().getDimensionPixelSize(ResourceIds.Dimens.battery_meter_intrinsic_size);
    }

    /** Level in percent, 0 to 100; null when unknown. */
    public void setChargeLevel(Integer chargeLevel) {
        this.chargeLevel = chargeLevel != null ? clamp(chargeLevel) : null;
        invalidate();
    }

    private static int clamp(int level) {
        return Math.max(0, Math.min(100, level));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = intrinsicSize + getPaddingTop() + getPaddingBottom();
        int width = (int) (intrinsicSize * viewportWidth / viewportHeight) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The viewport is fitted into the space inside the padding, centred, keeping its proportions.
        float availableWidth = w - getPaddingLeft() - getPaddingRight();
        float availableHeight = h - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(availableWidth / viewportWidth, availableHeight / viewportHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(getPaddingLeft() + (availableWidth - viewportWidth * scale) / 2f,
                getPaddingTop() + (availableHeight - viewportHeight * scale) / 2f);
        terminal.transform(matrix, drawTerminal);
        body.transform(matrix, drawBody);
        level.transform(matrix, drawLevel);
        drawLevel.computeBounds(levelBounds, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean critical = chargeLevel != null && chargeLevel <= criticalChargeLevel;
        int fill = chargeLevel == null ? unknownColor : isCharging ? chargingColor : critical ? criticalColor : color;

        // The empty battery: terminal and body in a faint shade of the fill colour.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        paint.setAlpha(Color.alpha(fill) * 3 / 10);
        canvas.drawPath(drawTerminal, paint);
        canvas.drawPath(drawBody, paint);

        // The charge fills the level area from the bottom up.
        paint.setColor(fill);
        int percent = chargeLevel != null ? chargeLevel : 100;
        int save = canvas.save();
        canvas.clipRect(levelBounds.left, levelBounds.bottom - levelBounds.height() * percent / 100f,
                levelBounds.right, levelBounds.bottom);
        canvas.drawPath(drawLevel, paint);
        canvas.restoreToCount(save);

        // Indicator: a bolt while charging, "?" when the level is unknown, "!" when it is critical.
        paint.setColor(indicatorColor);
        float cx = levelBounds.centerX();
        float cy = levelBounds.centerY();
        if (isCharging) {
            float u = Math.min(levelBounds.width(), levelBounds.height()) / 4f;
            Path bolt = new Path();
            bolt.moveTo(cx + 0.3f * u, cy - 1.6f * u);
            bolt.lineTo(cx - 0.9f * u, cy + 0.2f * u);
            bolt.lineTo(cx - 0.1f * u, cy + 0.2f * u);
            bolt.lineTo(cx - 0.3f * u, cy + 1.6f * u);
            bolt.lineTo(cx + 0.9f * u, cy - 0.2f * u);
            bolt.lineTo(cx + 0.1f * u, cy - 0.2f * u);
            bolt.close();
            canvas.drawPath(bolt, paint);
        } else if (chargeLevel == null || critical) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Math.min(levelBounds.width(), levelBounds.height()) * 0.8f);
            paint.setFakeBoldText(true);
            canvas.drawText(chargeLevel == null ? "?" : "!", cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }
}
