package sdk;

import android.content.Context;

import com.jalladex.custom.application.LYAppContext;

import common.Logger;

/**
 * Ties the device to the chosen cinema for the cinema's pushes: the push tag is the cinema id,
 * kept with the push registration id ("jpushregisterid").
 */
public class SdkHelper {

    public SdkHelper(Context context) {
    }

    public void bindCinema(String cinemaId) {
        Logger.d("SdkHelper", "push tag cinema " + cinemaId);
        LYAppContext.getInstance().cacheStore.put("push_tag", cinemaId);
    }
}
