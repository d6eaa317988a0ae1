/*
 * Static helpers for alert dialogs and one shared progress dialog. When finish is true, cancelling
 * an alert ends the screen: the Context versions finish the Activity, and the Fragment version
 * pops the back stack. showProgressDialog creates pd or reuses it; onCancelFinish,
 * updateProgressDialog and setCancelable act on that dialog, and hideProgressDialog dismisses and
 * clears it.
 */
package com.belrenia.view.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.belrenia.mundojuridico.R;

public class AlertUtil {
  /**
   * One dialog is shared by the whole app. The methods below that use pd directly need
   * showProgressDialog to have run first, with no hideProgressDialog since.
   */
  private static ProgressDialog pd;

  /**
   * A null context shows nothing. With finish true, context must be an Activity, because
   * cancelling casts it to finish the screen.
   */
  public static void showAlertDialog (int title, int msg, int icon, final boolean finish, final Context context) {
    if (context != null) {
      new AlertDialog.Builder(context).
          setTitle(title).
          setMessage(msg).
          setIcon(icon).
          setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel (DialogInterface arg0) {
              if (finish) {
                ((Activity) context).finish();
              }
            }
          }).show();
    }
  }

  public static void showAlertDialog (String title, String msg, final boolean finish, final Context context) {
    if (context != null) {
      new AlertDialog.Builder(context).
          setTitle(title).
          setMessage(msg).
          setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel (DialogInterface arg0) {
              if (finish) {
                ((Activity) context).finish();
              }
            }
          }).show();
    }
  }

  /**
   * A fragment with no Activity shows nothing. When msg is R.string.empty, the dialog is built
   * without a message, so only the title and icon appear; with finish true, cancelling pops the
   * fragment back stack.
   */
  public static void showAlertDialog (int title, int msg, int icon, final boolean finish, final Fragment fragment) {
    if (fragment.getActivity() != null) {
      if (msg == R.string.empty) {
        new AlertDialog.Builder(fragment.getActivity()).
            setTitle(title).
            setIcon(icon).
            setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel (DialogInterface arg0) {
                if (finish) {
                  if (fragment != null) {
                    if (fragment.getFragmentManager() != null) {
                      fragment.getFragmentManager().popBackStack();
                    }

                  }
                }
              }
            }).show();
      } else {
        new AlertDialog.Builder(fragment.getActivity()).
            setTitle(title).
            setMessage(msg).
            setIcon(icon).
            setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel (DialogInterface arg0) {
                if (finish) {
                  if (fragment != null) {
                    if (fragment.getFragmentManager() != null) {
                      fragment.getFragmentManager().popBackStack();
                    }

                  }
                }
              }
            }).show();
      }
    }
  }

  /**
   * If a progress dialog is already showing, only its message changes, so repeated calls don't
   * stack dialogs; otherwise a new indeterminate one is shown. Either way it ends cancelable.
   */
  public static void showProgressDialog (int msg, Context context) {
    if (context != null) {
      if (pd != null && pd.isShowing()) {
        updateProgressDialog(context.getString(msg), context);
      } else {
        pd = ProgressDialog.show(context, null, context.getString(msg), true);
      }
      pd.setCancelable(true);
    }
  }

  /**
   * Same as the resource-id version, but context is not checked for null.
   */
  public static void showProgressDialog (String msg, Context context) {
    if (pd != null && pd.isShowing()) {
      updateProgressDialog(msg, context);
    } else {
      pd = ProgressDialog.show(context, null, msg, true);
    }
    pd.setCancelable(true);
  }

  /**
   * With finish true, cancelling the current progress dialog pops the fragment's back stack,
   * replacing any cancel listener set on pd before.
   */
  public static void onCancelFinish (boolean finish, final Fragment fragment) {
    if (finish) {
      pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel (DialogInterface arg0) {
          fragment.getFragmentManager().popBackStack();
        }
      });
    }
  }

  /**
   * Only the message of the current dialog changes; context is not used.
   */
  public static void updateProgressDialog (String msg, Context context) {
    pd.setMessage(msg);
  }

  public static void hideProgressDialog () {
    // The reference is dropped after dismiss, so the dialog no longer holds its Activity.
    if (pd != null) {
      pd.dismiss();
      pd = null;
    }
  }

  /**
   * False before any dialog is shown and after hideProgressDialog.
   */
  public static boolean isProgressShowing () {

    return (pd != null) ? pd.isShowing() : false;
  }

  public static void setCancelable (Boolean canc) {
    pd.setCancelable(canc);
  }

}
