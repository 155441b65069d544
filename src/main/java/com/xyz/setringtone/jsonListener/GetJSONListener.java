/*
 * Callback that hands back a JSON response string once a remote call finishes.
 */
package com.xyz.setringtone.jsonListener;

public interface GetJSONListener {

    public void onRemoteCallComplete(String jsonFromNet);

}
