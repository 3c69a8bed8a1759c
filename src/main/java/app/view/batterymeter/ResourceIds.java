/*
 * Holds integer resource identifiers for a battery meter view, grouped into nested constant
 * classes by kind: attributes, a dimension, shape resources, a widget style and a styleable set.
 * The styleable array lists attribute ids in a fixed order, and its index constants give each
 * attribute's position, so a value read from an attribute array built with it is found by index.
 */
package app.view.batterymeter;

public final class ResourceIds {
    /**
     * Attribute ids; every one except batteryMeterStyle is also an entry of the styleable array
     * below.
     */
    public static final class Attrs {
        public static final int batteryMeterChargeLevel = 2130968640;
        public static final int batteryMeterChargingColor = 2130968641;
        public static final int batteryMeterColor = 2130968642;
        public static final int batteryMeterCriticalChargeLevel = 2130968643;
        public static final int batteryMeterCriticalColor = 2130968644;
        public static final int batteryMeterIndicatorColor = 2130968645;
        public static final int batteryMeterIsCharging = 2130968646;
        public static final int batteryMeterStyle = 2130968647;
        public static final int batteryMeterTheme = 2130968648;
        public static final int batteryMeterUnknownColor = 2130968649;
    }

    public static final class Dimens {
        public static final int battery_meter_intrinsic_size = 2131165262;
    }

    public static final class BatteryShapes {
        public static final int battery_shapes_rounded = 2131623938;
        public static final int battery_shapes_sharp = 2131623939;
    }

    public static final class WidgetStyles {
        public static final int Widget_BatteryMeter = 2131755475;
    }

    public static final class BatteryMeterViewStyleable {
        static {
            // The order here must match the index constants below, because moving an entry shifts
            // which value each index reads.
            BatteryMeterView = new int[]{Attrs.batteryMeterChargeLevel, Attrs.batteryMeterChargingColor, Attrs.batteryMeterColor, Attrs.batteryMeterCriticalChargeLevel, Attrs.batteryMeterCriticalColor, Attrs.batteryMeterIndicatorColor, Attrs.batteryMeterIsCharging, Attrs.batteryMeterTheme, Attrs.batteryMeterUnknownColor};
        }

        public static final int[] BatteryMeterView;
        public static final int BatteryMeterView_batteryMeterChargeLevel = 0;
        public static final int BatteryMeterView_batteryMeterChargingColor = 1;
        public static final int BatteryMeterView_batteryMeterColor = 2;
        public static final int BatteryMeterView_batteryMeterCriticalChargeLevel = 3;
        public static final int BatteryMeterView_batteryMeterCriticalColor = 4;
        public static final int BatteryMeterView_batteryMeterIndicatorColor = 5;
        public static final int BatteryMeterView_batteryMeterIsCharging = 6;
        /**
         * For example, batteryMeterTheme is the eighth entry of the array, so its index is 7.
         */
        public static final int BatteryMeterView_batteryMeterTheme = 7;
        public static final int BatteryMeterView_batteryMeterUnknownColor = 8;
    }
}
