/*
 * Static helpers that screens call to turn integer codes and settings into display text, colours,
 * icons, formatted values, dialogs and notifications. Most helpers map an integer code (job
 * status, duty status, warning type, POI type, timecard type) to a string or drawable resource, so
 * the same code sets recur across several switches and must be kept in step. The warning-type
 * mapping is written out twice, once for the in-app dialog and once for the status-bar
 * notification. resolve lazily builds one Guice injector that all callers share.
 * showExceptionDialog and UploadLogClickListener share the exceptionDialogShown flag, so repeat
 * exception dialogs stay hidden until an upload clears it.
 */
package com.briratro.redbull.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.ToneGenerator;
import android.util.Log;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.di.ResourceBindingLookup;
import com.briratro.redbull.android.di.app.AddPOIValidationModule;
import com.briratro.redbull.android.di.app.DriverAssignmentModule;
import com.briratro.redbull.android.di.app.MapDisplayModule;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.hos.AtvHosDashboard;
import com.briratro.redbull.android.ui.activity.job.AtvJobList;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.IOException;
import java.util.Objects;

public final class AppUtils {
   /**
    * Single injector for the whole process, created on the first resolve call and reused by every
    * later call whatever context they pass.
    */
   private static Injector injector;
   /**
    * Created lazily by playBeep and kept for reuse.
    */
   private static ToneGenerator toneGenerator;

   /**
    * Whitelist scanned by hasOnlyAllowedChars; it includes the newline and the space, so
    * multi-line text with spaces can pass.
    */
   private static String allowedChars = "abcdefghikljmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ\n.,%$£€!()@|[]{}+- ¬`:;_=^# 0123456789";
   /**
    * Package-private so UploadLogClickListener can reset it; while true, showExceptionDialog
    * builds its dialog but does not show it.
    */
   static boolean exceptionDialogShown = false;

   public static int getDeviceIconRes(boolean isDesktop) {
      return isDesktop ? R.drawable.ico_desktop : R.drawable.ico_device;
   }

   /**
    * The OK button runs the caller's listener; Cancel has no listener and just dismisses. The
    * dialog is already showing when it is returned, so callers can keep it to dismiss it later.
    */
   public static AlertDialog showConfirmDialog(Activity owner, Context context, String title, String message,
                                               DialogInterface.OnClickListener listener) {
      AlertDialog dialog = (new AlertDialog.Builder(owner))
            .setMessage(message)
            .setTitle(title)
            .setPositiveButton(context.getString(R.string.confirm_dialog_ok), listener)
            .setNegativeButton(context.getString(R.string.confirm_dialog_cancel), null)
            .create();
      dialog.show();
      return dialog;
   }

   /**
    * The first call builds the injector from the three modules, which share one
    * ResourceBindingLookup read through the given context; later calls skip straight to
    * getInstance. Resource and IO failures while building are logged and their stack traces
    * printed rather than thrown.
    */
   public static Object resolve(Class typeToResolve, Context context) {
      if (injector == null) {
         try {
            Log.i("Resolver", "Loading...");
            ResourceBindingLookup resourceProvider = new ResourceBindingLookup(context);
            Log.i("Resolver", "done!");
            Log.i("IoC Container", "Initializing...");
            injector = Guice.createInjector(new AddPOIValidationModule(resourceProvider),
                  new MapDisplayModule(resourceProvider), new DriverAssignmentModule(resourceProvider));
            Log.i("IoC Container", "done!");
         } catch (Resources.NotFoundException ex) {
            Log.i("Resolver", "Not Found!");
            ex.printStackTrace();
         } catch (IOException ex) {
            Log.i("Resolver", "Unable to load!");
            ex.printStackTrace();
         }
      }

      return injector.getInstance(typeToResolve);
   }

   public static String formatMinutes(int value) {
      // The value is printed as is, with no unit conversion or rounding: 45 gives "45 min(s)".
      return String.valueOf(value) + " min(s)";
   }

   /**
    * Codes 1 and 2 both read as received, and 7 and 8 both read as complete; 9 and any other
    * unlisted code fall to the unknown string. getJobStatusColor, getJobMarkerIcon and
    * getJobMapStatusColor use the same code groups.
    */
   public static String getJobStatusText(Context context, int jobStatus) {
      String statusText;

      switch (jobStatus) {
         case 1:
         case 2:
            statusText = context.getString(R.string.job_status_received);
            break;
         case 3:
            statusText = context.getString(R.string.job_status_accpeted);
            break;
         case 4:
            statusText = context.getString(R.string.job_status_en_route);
            break;
         case 5:
            statusText = context.getString(R.string.job_status_in_progress);
            break;
         case 6:
            statusText = context.getString(R.string.job_status_on_hold);
            break;
         case 7:
         case 8:
            statusText = context.getString(R.string.job_status_complete);
            break;
         case 10:
            statusText = context.getString(R.string.job_status_returned);
            break;
         default:
            statusText = context.getString(R.string.job_status_unknown);
      }

      return statusText;
   }

   /**
    * USD and CAD share the "$" symbol, and an unlisted code gives an empty string, so
    * formatCurrency then prints a bare number. currencyCode must be non-null because equals is
    * called on it.
    */
   public static String getCurrencySymbol(String currencyCode) {
      String symbol = currencyCode.equals("USD") ? "$" :
            currencyCode.equals("EUR") ? "€" :
                  currencyCode.equals("GBP") ? "£" :
                        currencyCode.equals("CAD") ? "$" : "";

      return symbol;
   }

   /**
    * Any measurementSystem other than "kmph", including null, is treated as miles; the metres are
    * first turned into kilometres, then scaled by the km-to-mile factor. Example: 1500 m gives 1.5
    * for "kmph" and 1.5 × 0.6214 ≈ 0.93, printed as "0.9", otherwise.
    */
   public static String formatDistance(String measurementSystem, double metre) {
      double value;
      if ("kmph".equals(measurementSystem)) {
         value = metre / 1000.0D;
      } else {
         value = metre / 1000.0D * 0.6213712096214294D;
      }

      // String.format uses the default locale, so the decimal separator may be a comma on some
      // devices.
      return String.format("%.1f", new Object[]{Double.valueOf(value)});
   }

   // The value is in minor units; it is padded to at least three digits before the decimal point is inserted.
   public static String formatCurrency(String currencyCode, int value) {
      String str;
      // Left-pads with zeros until the string has three characters, so at least one digit stays
      // before the point. Example: 5 becomes "005" and then "0.05"; 1234 stays "1234" and becomes
      // "12.34".
      for (str = String.valueOf(value); str.length() < 3; str = "0" + str) {
         ;
      }

      StringBuffer strBuffer = new StringBuffer(str);
      // The point goes two characters from the end, which makes the last two digits the fraction.
      strBuffer.insert(str.length() - 2, ".");

      String currencySymbol = getCurrencySymbol(currencyCode);
      return currencySymbol + strBuffer.toString();
   }

   public static void playBeep() {
      // The second argument is the volume on ToneGenerator's 0 to 100 scale, here the top value. A
      // single generator is created on the first call and reused afterwards.
      if (toneGenerator == null) {
         toneGenerator = new ToneGenerator(1, 100);
      }
      toneGenerator.startTone(27);
   }

   /**
    * The screen stack is cleared and the DataManager session is ended before the dialog appears,
    * so logout has already happened even if the user never presses OK.
    */
   public static void showForcedLogoutDialog(Activity owner, Context context, int reason) {
      AppLogger.getInstance(context);
      AppLogger.debug("Main Driver Force Logout");
      ((AppUIShareData) owner.getApplication()).getScreenStack().clear();
      DataManager dm = DataManager.getInstance(context);
      dm.logout();
      AlertDialog.Builder builder = new AlertDialog.Builder(owner);
      String message = null;
      // Reason 0 picks the security text, 1 the upgrade text and 2 the automatic text; any other
      // reason leaves the message null.
      if (reason == 0) {
         message = context.getString(R.string.forced_logout_dialog_security);
      } else if (reason == 1) {
         message = context.getString(R.string.forced_logout_dialog_upgrade);
      } else if (reason == 2) {
         message = context.getString(R.string.forced_logout_dialog_auto);
      }

      // Because the dialog cannot be cancelled, pressing OK through this listener is the only way
      // to close it.
      LoginRedirectClickListener listener = new LoginRedirectClickListener(Objects.requireNonNull(new AppUtils()), owner, context);
      AlertDialog dialog =  builder
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", listener)
            .create();
      dialog.setTitle("Logging Out");
      dialog.show();
   }

   /**
    * Types 0 to 2 are hardware warnings with no driver name. Types 3 to 10 prefix the driver name
    * and a colon. Types 0 to 5 and 10 use the warning title, while 6 to 9 use the alert title. A
    * ruleSet of 4 or 5 selects the alternative string variants. An unlisted type leaves the title
    * and message empty, but the dialog is still shown and still beeps.
    */
   public static void showWarningDialog(Activity owner, Context context, int warningType, String driverName, boolean isOneWeekDriver,
                                        int ruleSet) {
      AlertDialog.Builder builder = new AlertDialog.Builder(owner);
      String title = "";
      String message = "";
      switch (warningType) {
         case 0:
            title = context.getString(R.string.alert_dialog_title_warning);
            message = context.getString(R.string.warning_dialog_hardware_gps);
            break;
         case 1:
            title = context.getString(R.string.alert_dialog_title_warning);
            message = context.getString(R.string.warning_dialog_hardware_bt);
            break;
         case 2:
            title = context.getString(R.string.alert_dialog_title_warning);
            message = context.getString(R.string.warning_dialog_hardware_ecm);
            break;
         case 3:
            title = context.getString(R.string.alert_dialog_title_warning);
            message = driverName + ": ";
            // Example: warningType 3 with ruleSet 5 gives the driver name, then ": ", then the
            // dr_low_texas string.
            if (ruleSet != 4 && ruleSet != 5) {
               message = message + context.getString(R.string.warning_dialog_driver_dr_low);
            } else {
               message = message + context.getString(R.string.warning_dialog_driver_dr_low_texas);
            }
            break;
         case 4:
            title = context.getString(R.string.alert_dialog_title_warning);
            message = driverName + ": ";
            if (ruleSet != 4 && ruleSet != 5) {
               message = message + context.getString(R.string.warning_dialog_driver_on_low);
            } else {
               message = message + context.getString(R.string.warning_dialog_driver_on_low_texas);
            }
            break;
         case 5:
            title = context.getString(R.string.alert_dialog_title_warning);
            message = driverName + ": ";
            // Only the one-week branch has a ruleSet variant; the week-8 text is the same for
            // every ruleSet.
            if (isOneWeekDriver) {
               if (ruleSet != 4 && ruleSet != 5) {
                  message = message + context.getString(R.string.warning_dialog_driver_week_7_on_low);
               } else {
                  message = message + context.getString(R.string.warning_dialog_driver_week_7_on_low_texas);
               }
            } else {
               message = message + context.getString(R.string.warning_dialog_driver_week_8_on_low);
            }
            break;
         case 6:
            title = context.getString(R.string.alert_dialog_title_alert);
            message = driverName + ": ";
            if (ruleSet != 4 && ruleSet != 5) {
               message = message + context.getString(R.string.warning_dialog_driver_dr_violation);
            } else {
               message = message + context.getString(R.string.warning_dialog_driver_dr_violation_texas);
            }
            break;
         case 7:
            title = context.getString(R.string.alert_dialog_title_alert);
            message = driverName + ": ";
            if (ruleSet != 4 && ruleSet != 5) {
               message = message + context.getString(R.string.warning_dialog_driver_on_violation);
            } else {
               message = message + context.getString(R.string.warning_dialog_driver_on_violation_texas);
            }
            break;
         case 8:
            title = context.getString(R.string.alert_dialog_title_alert);
            message = driverName + ": ";
            if (isOneWeekDriver) {
               if (ruleSet != 4 && ruleSet != 5) {
                  message = message + context.getString(R.string.warning_dialog_driver_week_7_on_violation);
               } else {
                  message = message + context.getString(R.string.warning_dialog_driver_week_7_on_violation_texas);
               }
            } else {
               message = message + context.getString(R.string.warning_dialog_driver_week_8_on_violation);
            }
            break;
         case 9:
            title = context.getString(R.string.alert_dialog_title_alert);
            message = driverName + ": ";
            // Mandatory-break messages have no ruleSet variant.
            message = message + context.getString(R.string.warning_dialog_driver_mandatory_break_violation);
            break;
         case 10:
            title = context.getString(R.string.alert_dialog_title_warning);
            message = driverName + ": ";
            message = message + context.getString(R.string.warning_dialog_driver_mandatory_break_violation_imminent);
      }

      // The beep sounds before the dialog is created and shown, so it plays even when the message
      // is empty.
      playBeep();
      AlertDialog dialog = builder
            .setMessage(message)
            .setCancelable(false)
            .create();
      // The OK button is added after create, with IgnoreClickListener as its handler.
      dialog.setButton(context.getString(R.string.alert_dialog_ok), new IgnoreClickListener());
      dialog.setTitle(title);
      dialog.show();
   }

   /**
    * The dialog is built on every call, but it is shown only while the flag is false. Setting the
    * flag here hides every later exception dialog until the flag is reset, which the Upload
    * button's listener does.
    */
   public static void showExceptionDialog(Activity owner, String className, Context context) {
      AlertDialog dialog = (new AlertDialog.Builder(owner))
            .setMessage("An exception has been caught in the following class - [" + className
                  + "]. Please press upload to upload your application log file for inspection.")
            .setCancelable(false)
            .setPositiveButton("Upload", new UploadLogClickListener(context))
            .setNegativeButton("Cancel", new CancelClickListener())
            .create();
      dialog.setTitle("Problem");
      if (!exceptionDialogShown) {
         exceptionDialogShown = true;
         dialog.show();
      }

   }

   /**
    * Each of the three counts is handled on its own. A count of zero or less posts nothing for
    * that kind, and one call can post up to three notifications. Each kind has its own fixed id,
    * so a new notification of the same kind replaces the earlier one rather than stacking.
    */
   public static void notifyJobChanges(Context context, int newJobs, int editedJobs, int deletedJobs) {
      try {
         NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         String title;
         String msg;
         if (newJobs > 0) {
            title = context.getString(R.string.notify_job_title);
            if (newJobs == 1) {
               msg = context.getString(R.string.notify_1_new_job);
            } else {
               // Plural texts carry a [JOB_COUNT] placeholder that is swapped for the number.
               // Example: newJobs 3 fills in 3, while newJobs 1 uses the separate singular string.
               msg = context.getString(R.string.notify_n_new_jobs).replace("[JOB_COUNT]", String.valueOf(newJobs));
            }

            Notification notification = new Notification(R.drawable.ico_app, title, System.currentTimeMillis());
            // Tapping any of the job notifications opens the job list screen.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                  new Intent(context, AtvJobList.class), 0);
            notification.setLatestEventInfo(context, title, msg, contentIntent);
            notification.defaults = -1;
            notificationManager.notify(1001, notification);
         }

         if (editedJobs > 0) {
            title = context.getString(R.string.notify_job_title);
            if (editedJobs == 1) {
               msg = context.getString(R.string.notify_1_modified_job);
            } else {
               msg = context.getString(R.string.notify_n_modified_jobs).replace("[JOB_COUNT]",
                     String.valueOf(editedJobs));
            }

            Notification notification = new Notification(R.drawable.ico_app, title, System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                  new Intent(context, AtvJobList.class), 0);
            notification.setLatestEventInfo(context, title, msg, contentIntent);
            notification.defaults = -1;
            notificationManager.notify(1002, notification);
         }

         if (deletedJobs > 0) {
            title = context.getString(R.string.notify_job_title);
            if (deletedJobs == 1) {
               msg = context.getString(R.string.notify_1_cancelled_job);
            } else {
               msg = context.getString(R.string.notify_n_cancelled_jobs).replace("[JOB_COUNT]",
                     String.valueOf(deletedJobs));
            }

            Notification notification = new Notification(R.drawable.ico_app, title, System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                  new Intent(context, AtvJobList.class), 0);
            notification.setLatestEventInfo(context, title, msg, contentIntent);
            notification.defaults = -1;
            notificationManager.notify(1003, notification);
         }
      } catch (Exception ex) {
         AppLogger.getInstance(context);
         AppLogger.errorWithThrowable("Exception caught", ex);
      }

   }

   /**
    * Builds the same title and message as showWarningDialog for the same warningType, driverName,
    * isOneWeekDriver and ruleSet, so a change to one switch should be made in the other too. An
    * unlisted type still posts a notification with an empty title and text.
    */
   public static void notifyDriverAlert(Context context, int warningType, String driverName, boolean isOneWeekDriver,
                                        int ruleSet) {
      try {
         NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         String title = "";
         String msg = "";
         switch (warningType) {
            case 0:
               title = context.getString(R.string.alert_dialog_title_warning);
               msg = context.getString(R.string.warning_dialog_hardware_gps);
               break;
            case 1:
               title = context.getString(R.string.alert_dialog_title_warning);
               msg = context.getString(R.string.warning_dialog_hardware_bt);
               break;
            case 2:
               title = context.getString(R.string.alert_dialog_title_warning);
               msg = context.getString(R.string.warning_dialog_hardware_ecm);
               break;
            case 3:
               title = context.getString(R.string.alert_dialog_title_warning);
               msg = driverName + ": ";
               if (ruleSet != 4 && ruleSet != 5) {
                  msg = msg + context.getString(R.string.warning_dialog_driver_dr_low);
               } else {
                  msg = msg + context.getString(R.string.warning_dialog_driver_dr_low_texas);
               }
               break;
            case 4:
               title = context.getString(R.string.alert_dialog_title_warning);
               msg = driverName + ": ";
               if (ruleSet != 4 && ruleSet != 5) {
                  msg = msg + context.getString(R.string.warning_dialog_driver_on_low);
               } else {
                  msg = msg + context.getString(R.string.warning_dialog_driver_on_low_texas);
               }
               break;
            case 5:
               title = context.getString(R.string.alert_dialog_title_warning);
               msg = driverName + ": ";
               if (isOneWeekDriver) {
                  if (ruleSet != 4 && ruleSet != 5) {
                     msg = msg + context.getString(R.string.warning_dialog_driver_week_7_on_low);
                  } else {
                     msg = msg + context.getString(R.string.warning_dialog_driver_week_7_on_low_texas);
                  }
               } else {
                  msg = msg + context.getString(R.string.warning_dialog_driver_week_8_on_low);
               }
               break;
            case 6:
               title = context.getString(R.string.alert_dialog_title_alert);
               msg = driverName + ": ";
               if (ruleSet != 4 && ruleSet != 5) {
                  msg = msg + context.getString(R.string.warning_dialog_driver_dr_violation);
               } else {
                  msg = msg + context.getString(R.string.warning_dialog_driver_dr_violation_texas);
               }
               break;
            case 7:
               title = context.getString(R.string.alert_dialog_title_alert);
               msg = driverName + ": ";
               if (ruleSet != 4 && ruleSet != 5) {
                  msg = msg + context.getString(R.string.warning_dialog_driver_on_violation);
               } else {
                  msg = msg + context.getString(R.string.warning_dialog_driver_on_violation_texas);
               }
               break;
            case 8:
               title = context.getString(R.string.alert_dialog_title_alert);
               msg = driverName + ": ";
               if (isOneWeekDriver) {
                  if (ruleSet != 4 && ruleSet != 5) {
                     msg = msg + context.getString(R.string.warning_dialog_driver_week_7_on_violation);
                  } else {
                     msg = msg + context.getString(R.string.warning_dialog_driver_week_7_on_violation_texas);
                  }
               } else {
                  msg = msg + context.getString(R.string.warning_dialog_driver_week_8_on_violation);
               }
               break;
            case 9:
               title = context.getString(R.string.alert_dialog_title_alert);
               msg = driverName + ": ";
               msg = msg + context.getString(R.string.warning_dialog_driver_mandatory_break_violation);
               break;
            case 10:
               title = context.getString(R.string.alert_dialog_title_warning);
               msg = driverName + ": ";
               msg = msg + context.getString(R.string.warning_dialog_driver_mandatory_break_violation_imminent);
         }

         // All driver alerts share one id, so each new alert replaces the previous one, and
         // tapping opens the HOS dashboard.
         Notification notification = new Notification(R.drawable.ico_app, title, System.currentTimeMillis());
         PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
               new Intent(context, AtvHosDashboard.class), 0);
         notification.setLatestEventInfo(context, title, msg, contentIntent);
         notification.defaults = -1;
         notificationManager.notify(1000, notification);
      } catch (Exception ex) {
         AppLogger.getInstance(context);
         AppLogger.errorWithThrowable("Exception caught", ex);
      }

   }

   /**
    * The typeface is loaded from the app's assets on every call, so the font file must exist under
    * that exact path and name.
    */
   public static void applyDigitalFont(Context context, TextView txtView) {
      AssetManager am = context.getAssets();
      txtView.setTypeface(Typeface.createFromAsset(am, "font/DS-DIGIB.TTF"));
   }

   public static void showMessage(Context context, String message) {
      AlertDialog alertDialog = (new AlertDialog.Builder(context)).create();
      alertDialog.setMessage(message);
      // EmptyClickListener handles the OK button, so the caller gets no callback;
      // showMessageWithListener is the variant that passes the caller's listener instead.
      alertDialog.setButton(context.getString(R.string.alert_dialog_ok), new EmptyClickListener());
      alertDialog.show();
   }

   public static void showMessageWithListener(Context context, String message, DialogInterface.OnClickListener listener) {
      AlertDialog alertDialog = (new AlertDialog.Builder(context)).create();
      alertDialog.setMessage(message);
      alertDialog.setButton(context.getString(R.string.alert_dialog_ok), listener);
      alertDialog.show();
   }

   public static int getJobStatusColor(int jobStatus) {
      // Received is the starting value, so codes 1, 2, 9 and any other unlisted code keep the
      // received colour.
      int colorResId = R.drawable.color_job_status_received;
      switch (jobStatus) {
         case 3:
            colorResId = R.drawable.color_job_status_accepted;
            break;
         case 4:
            colorResId = R.drawable.color_job_status_en_route;
            break;
         case 5:
            colorResId = R.drawable.color_job_status_in_progress;
            break;
         case 6:
            colorResId = R.drawable.color_job_status_on_hold;
            break;
         case 7:
         case 8:
            colorResId = R.drawable.color_job_status_complete;
            break;
         case 10:
            colorResId = R.drawable.color_job_status_return_to_dispatch;
            break;
         default:
            break;
      }

      return colorResId;
   }

   /**
    * Only codes 1 to 4 and 11 have texts; every other code reads as unknown.
    */
   public static String getDriverStatusText(Context context, int hosId) {
      String statusText;
      switch (hosId) {
         case 1:
            statusText = context.getString(R.string.driver_status_off_duty);
            break;
         case 2:
            statusText = context.getString(R.string.driver_status_driving);
            break;
         case 3:
            statusText = context.getString(R.string.driver_status_on_duty);
            break;
         case 4:
            statusText = context.getString(R.string.driver_status_sleeper_berth);
            break;
         case 11:
            statusText = context.getString(R.string.driver_status_off_duty_waiting_time);
            break;
         default:
            statusText = context.getString(R.string.driver_status_unknown);
      }

      return statusText;
   }

   /**
    * Receivers must listen for this action string. The Severity extra is always true and the
    * Message extra carries the caller's text.
    */
   public static void broadcastException(Context context, String message) {
      Intent broadcastExceptionIntent = new Intent("com.briratro.redbull.android.ExceptionCaught");
      broadcastExceptionIntent.putExtra("com.briratro.redbull.android.ExceptionCaught.Severity", true);
      broadcastExceptionIntent.putExtra("com.briratro.redbull.android.ExceptionCaught.Message", message);
      context.sendBroadcast(broadcastExceptionIntent);
   }

   public static boolean isBlank(String value) {
      // trim drops the leading and trailing spaces and control characters, so null, "" and "   "
      // all count as blank.
      return value == null || value.trim().length() == 0;
   }

   public static int getJobMarkerIcon(int jobStatus) {
      // Codes with no case, such as 1, 2 and 9, keep the received marker.
      int resId = R.drawable.ico_page_job_list_marker_received;
      switch (jobStatus) {
         case 3:
            resId = R.drawable.ico_page_job_list_marker_accepted;
            break;
         case 4:
            resId = R.drawable.ico_page_job_list_marker_enroute;
            break;
         case 5:
            resId = R.drawable.ico_page_job_list_marker_inprogress;
            break;
         case 6:
            resId = R.drawable.ico_page_job_list_marker_onhold;
            break;
         case 7:
         case 8:
            resId = R.drawable.ico_page_job_list_marker_complete;
            break;
         case 10:
            resId = R.drawable.ico_page_job_list_marker_returned;
      }

      return resId;
   }

   /**
    * Reverses getPoiTypeName by comparing the name with each localized name in turn, so it only
    * matches text produced in the same locale. Any unmatched name falls back to 6, the depot id.
    * Example: the restaurant string gives 16. poiTypeName must be non-null.
    */
   public static int getPoiTypeId(Context context, String poiTypeName) {
      int poiTypeId = 6;
      if (!poiTypeName.equals(getPoiTypeName(context, 6))) {
         if (poiTypeName.equals(getPoiTypeName(context, 8))) {
            poiTypeId = 8;
         } else if (poiTypeName.equals(getPoiTypeName(context, 12))) {
            poiTypeId = 12;
         } else if (poiTypeName.equals(getPoiTypeName(context, 14))) {
            poiTypeId = 14;
         } else if (poiTypeName.equals(getPoiTypeName(context, 15))) {
            poiTypeId = 15;
         } else if (poiTypeName.equals(getPoiTypeName(context, 16))) {
            poiTypeId = 16;
         } else if (poiTypeName.equals(getPoiTypeName(context, 17))) {
            poiTypeId = 17;
         }
      }

      return poiTypeId;
   }

   /**
    * An id with no case returns an empty string, which getPoiTypeId would then map back to 6.
    */
   public static String getPoiTypeName(Context context, int poiTypeId) {
      String statusText = "";
      switch (poiTypeId) {
         case 6:
            statusText = context.getString(R.string.poi_type_depot);
            break;
         case 8:
            statusText = context.getString(R.string.poi_type_filling_station);
            break;
         case 12:
            statusText = context.getString(R.string.poi_type_residential);
            break;
         case 14:
            statusText = context.getString(R.string.poi_type_client);
            break;
         case 15:
            statusText = context.getString(R.string.poi_type_poi_company);
            break;
         case 16:
            statusText = context.getString(R.string.poi_type_restaurant);
            break;
         case 17:
            statusText = context.getString(R.string.poi_type_location);
      }

      return statusText;
   }

   // Returns false for an empty input.
   public static boolean hasOnlyAllowedChars(String input) {
      boolean textIsValid = false;

      // Each character is compared with the whitelist one by one. The first character not found
      // there stops the scan, leaving the result false. Example: "ab 1" gives true, and "a~b"
      // stops at '~' and gives false.
      for (int i = 0; i < input.length(); ++i) {
         char currentChar = input.charAt(i);
         textIsValid = false;

         for (int k = 0; k < allowedChars.length(); ++k) {
            if (currentChar == allowedChars.charAt(k)) {
               textIsValid = true;
               break;
            }
         }

         if (!textIsValid) {
            break;
         }
      }

      return textIsValid;
   }

   public static int getJobMapStatusColor(int jobStatus) {
      // Uses the same code groups as getJobStatusColor but with separate map colour resources.
      int colorResId = R.drawable.color_job_map_status_received;
      switch (jobStatus) {
         case 3:
            colorResId = R.drawable.color_job_map_status_accepted;
            break;
         case 4:
            colorResId = R.drawable.color_job_map_status_en_route;
            break;
         case 5:
            colorResId = R.drawable.color_job_map_status_in_progress;
            break;
         case 6:
            colorResId = R.drawable.color_job_map_status_on_hold;
            break;
         case 7:
         case 8:
            colorResId = R.drawable.color_job_map_status_complete;
            break;
         case 10:
            colorResId = R.drawable.color_job_map_status_return_to_dispatch;
            break;
         default:
            break;
      }

      return colorResId;
   }

   /**
    * status is compared with the three localized status strings, and anything else keeps the fixed
    * default colour value. status must be non-null.
    */
   public static int getStatusColor(Context context, String status) {
      int statusColor = -7829368;
      if (status.equals(context.getString(R.string.STATUS_STARTUP))) {
         statusColor = context.getResources().getColor(R.color.startup);
      } else if (status.equals(context.getString(R.string.STATUS_POSITION))) {
         statusColor = context.getResources().getColor(R.color.position);
      } else if (status.equals(context.getString(R.string.STATUS_SHUTDOWN))) {
         statusColor = context.getResources().getColor(R.color.shutdown);
      }

      return statusColor;
   }

   /**
    * -1 means the tap-to-punch-in prompt, 1 to 6 are the punch and break actions, and any other id
    * gives an empty string.
    */
   public static String getTimecardActionText(Context context, int typeId) {
      String actionText = "";
      switch (typeId) {
         case -1:
            actionText = context.getString(R.string.page_timecard_stauts_popup_action_tap_to_punchin);
            break;
         case 1:
            actionText = context.getString(R.string.page_timecard_stauts_popup_action_punchin);
            break;
         case 2:
            actionText = context.getString(R.string.page_timecard_stauts_popup_action_punchout);
            break;
         case 3:
            actionText = context.getString(R.string.page_timecard_stauts_popup_action_startbreak);
            break;
         case 4:
            actionText = context.getString(R.string.page_timecard_stauts_popup_action_finishbreak);
            break;
         case 5:
            actionText = context.getString(R.string.page_timecard_stauts_popup_action_startlunch);
            break;
         case 6:
            actionText = context.getString(R.string.page_timecard_stauts_popup_action_finishlunch);
      }

      return actionText;
   }

   public static int getTimecardColor(int typeId) {
      // Break ids 3 and 4 and lunch ids 5 and 6 get their own colours; every other id, including
      // -1, gets the punch-in colour.
      int colorResId = R.drawable.color_timecard_punchin;
      switch (typeId) {
         case 3:
         case 4:
            colorResId = R.drawable.color_timecard_break;
            break;
         case 5:
         case 6:
            colorResId = R.drawable.color_timecard_lunch;
      }

      return colorResId;
   }

   public static String getTimecardPopupText(Context context, int nextTypeId) {
      String popupText = "";
      // Ids 1, 4 and 6 all give the punch-in text, so finishing a break or lunch reads the same as
      // punching in. Ids 2 and 5 behave differently here: 2 is not listed and returns an empty
      // string, while 5 gives the start-lunch text.
      if (nextTypeId == 1 || nextTypeId == 4 || nextTypeId == 6) {
         popupText = context.getString(R.string.page_timecard_stauts_popup_action_punchin);
      } else if (nextTypeId == 3) {
         popupText = context.getString(R.string.page_timecard_stauts_popup_action_startbreak);
      } else if (nextTypeId == 5) {
         popupText = context.getString(R.string.page_timecard_stauts_popup_action_startlunch);
      } else if (nextTypeId == -1) {
         popupText = context.getString(R.string.page_timecard_stauts_popup_action_tap_to_punchin);
      }

      return popupText;
   }

   public static String getDistanceUnit(Context context, String measurementSystem) {
      String statusText;
      // Uses the same "kmph" test as formatDistance, so the unit label always matches the number
      // that formatDistance produced.
      if ("kmph".equals(measurementSystem)) {
         statusText = context.getString(R.string.distance_unit_km);
      } else {
         statusText = context.getString(R.string.distance_unit_miles);
      }

      return statusText;
   }
}
