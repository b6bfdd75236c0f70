/*
 * Receives the result of a co-driver login attempt from the serial layer and reports it back to
 * AtvCoDriverLogin through its static helper handler. On completion it first sends message 11. It
 * then builds a DriverSession from the returned details plus the entered name and password, and
 * saves it through DataManager when it qualifies. Finally it sends message 12 carrying the result
 * code in arg1.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.Message;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.serial.SerialCallback;

final class CoDriverLoginCallback implements SerialCallback {
   final AtvCoDriverLogin coDriverLogin;
   final String loginName;
   final String loginPassword;

   CoDriverLoginCallback(AtvCoDriverLogin coDriverLogin, String loginName, String loginPassword) {
      this.coDriverLogin = coDriverLogin;
      this.loginName = loginName;
      this.loginPassword = loginPassword;
   }

   @Override
   public final void onLoginResult(DriverDetails details, boolean completed) {
      // Result code: 0 = driver saved, 1 = login or save failed, 2 = driver does not match this session
      int result = 1;
      // When completed is false nothing is sent at all, so the activity receives neither message.
      if(completed) {
         AtvCoDriverLogin.helper.sendEmptyMessage(11);
         // Details are accepted only when getLicenseState equals Success; null details or any
         // other state leave the result at 1.
         if(details != null && details.getLicenseState().equals("Success")) {
            DataManager dataManager = DataManager.getInstance(this.coDriverLogin.getApplicationContext());
            DriverSession session = new DriverSession(this.coDriverLogin.getApplicationContext());
            session.setDriverId(details.getEmployeeId());
            session.setLastStatusCode(details.getFirstName());
            session.setLastStatusText(details.getLastName());
            session.setRuleSetType(details.getVersion());
            session.setDriverKey(this.loginName);
            session.setDriverName(this.loginPassword);
            session.setDeviceId(details.getEmail());
            session.setTimeZoneId(details.getPhone());
            session.setSettings(details.getExtraAttributes());
            // The session must have hours of service and the same simulation mode as the current
            // driver, otherwise 2 is sent without saving. If setDriver returns false, the result
            // stays 1.
            if(session.hasHoursOfService() && this.coDriverLogin.currentDriver.isSimulationMode() == session.isSimulationMode()) {
               if(dataManager.setDriver(session, true)) {
                  result = 0;
               }
            } else {
               result = 2;
            }
         }

         Message message = new Message();
         message.what = 12;
         message.arg1 = result;
         AtvCoDriverLogin.helper.sendMessage(message);
      }
   }
}
