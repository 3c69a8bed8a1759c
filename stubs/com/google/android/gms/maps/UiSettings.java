/* Stand-in for Google Maps (com.google.android.gms:play-services-maps; it needs the Google Play services app,
 * which a JVM does not have, and under Robolectric getMapAsync never calls back), so the app's map host is a
 * plain stand-in: views that keep the markers, lines and camera they are given, with the real coordinate
 * math the callers use):
 * the map's control switches, kept as given (nothing is drawn). */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean indoorLevelPickerEnabled = true;

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }

    public boolean isIndoorLevelPickerEnabled() {
        return indoorLevelPickerEnabled;
    }
}
