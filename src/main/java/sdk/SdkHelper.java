package sdk;

import android.content.Context;

import common.Logger;

/**
 * Ties the device to the chosen cinema for the cinema's pushes. No push service is part of this
 * project, so the binding is only logged.
 */
public class SdkHelper {

    /**
     * context is not kept.
     */
    public SdkHelper(Context context) {
    }

    /**
     * Only writes a debug log line; nothing else happens.
     */
    public void bindCinema(String cinemaId) {
        Logger.d("SdkHelper", "push tag cinema " + cinemaId);
    }
}
