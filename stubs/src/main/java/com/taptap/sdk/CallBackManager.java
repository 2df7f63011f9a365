/*
 * Stand-in for the sign-in SDK's callback manager. The stand-in's login answers without an
 * activity, so no activity result belongs to it.
 */
package com.taptap.sdk;

import android.content.Intent;

public class CallBackManager {
    public static class Factory {
        public static CallBackManager create() {
            return new CallBackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
