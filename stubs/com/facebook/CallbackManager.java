// Stand-in for the Facebook SDK's CallbackManager: no Facebook screen ever answers, so results are
// never its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false; the SDK claims its own request codes.
                    return false;
                }
            };
        }
    }
}
