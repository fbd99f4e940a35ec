/*
 * Immutable holders that pair the arguments of onActivityResult and onRequestPermissionsResult, so
 * that one object can be published on an EventBus topic.
 */
package com.alritra.gamesdk.event.data;

import android.content.Intent;

/**
 * Activity results handed on through the EventBus.
 */
public class GameEventData {

    public static class ActivityResult {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public static class ActivityPermissonResult {
        public final int requestCode;
        public final String[] permissions;
        public final int[] grantResults;

        /**
         * The arrays are stored as given, so later changes the caller makes to them show through.
         */
        public ActivityPermissonResult(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }
}
