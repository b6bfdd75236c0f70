/*
 * Listener for login results; the flag marks a co-driver result.
 */
package com.briratro.redbull.android.serial;

import com.briratro.redbull.android.data.model.DriverDetails;

public interface SerialCallback
{

   public void onLoginResult(DriverDetails currentDriver, boolean flag);
}
