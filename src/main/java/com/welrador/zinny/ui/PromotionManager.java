/*
 * Shows promotion popups: a stack of full-screen starting popups and a single ending popup. Each
 * popup loads its image through ImageDownloader and applies its promotion either when shown or,
 * once the image has loaded, when clicked. Clicks go through handleClick, which runs
 * NZPromotion.apply off the main thread under a progress dialog and then opens the link or shows
 * an error. Open starting dialogs are kept in a shared list so that a successful link click can
 * close them all. A per-promotion preference records the day the user hid a starting popup, and
 * that popup is skipped for the rest of that day.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZPromotion;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.AppUtil;
import com.welrador.zinny.util.DisplayUtil;
import com.welrador.zinny.util.ImageDownloader;
import com.welrador.zinny.util.PreferenceUtil;
import com.welrador.zinny.util.ResourceUtil;
import com.welrador.zinny.web.WebDialogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PromotionManager {

  private static final String TAG = "PromotionManager";

  /**
   * Registry of starting dialogs that are currently open, guarded by synchronizing on the list
   * itself; each StartingPopupDialog constructor adds itself and its dismiss listener removes it.
   */
  private static final List<Dialog> startingDialogList = new ArrayList<Dialog>();

  /**
   * Builds one dialog per promotion not hidden today and queues each show on the UI thread. Note
   * that the caller's list is reordered in place by the reverse below.
   */
  public static void showStartingPromotionPopups(
      final Activity activity,
      final List<NZPromotion> promotionList) {

    NZLog.d(TAG, "showStartingPromotionPopups: " + promotionList);
    if (null == activity || null == promotionList) {
      return;
    }

    // 보여줄때는 역순으로 보여주므로, 순차적으로 보일 수 있도록 reverse 한다.
    Collections.reverse(promotionList);

    // Counts only dialogs actually created, so a skipped promotion never takes index 0; the dialog
    // at index 0 gets the dim background and reads the app's original orientation.
    int index = 0;
    for (final NZPromotion promotion : promotionList) {

      // Show 되지 않아야 할 Promotion 인지 확인한다.
      if (HidePrefManager.isHideDate(activity, promotion.getSequence())) {
        continue;
      }

      // Construction runs on the calling thread in loop order, so the first dialog reads the
      // activity's orientation before any later one changes it to a sensor orientation.
      final StartingPopupDialog dialog = new StartingPopupDialog(activity, promotion, index);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          NZLog.d(TAG, "Show Starting Promotion: " + promotion);
          try {
            dialog.show();
          } catch (Exception e) {
            NZLog.e(TAG, "Exception in StartingPopupDialog.show" + e, e);
          }
        }
      });
      index++;
    }
  }

  /**
   * Applies a clicked promotion in the background; dialog is the popup to close when the promotion
   * has no link, and the ending popup passes null, so it stays open in that case.
   */
  private static void handleClick(
      final Activity activity,
      final NZPromotion promotion,
      final Dialog dialog
  ) {
    NZLog.d(TAG, "handleClick: " + promotion);
    final CustomProgressDialog progress = new CustomProgressDialog(activity);
    AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
      @Override
      protected void onPreExecute() {
        progress.show();
      }

      @Override
      protected NZResult<Void> doInBackground(Object... params) {
        return promotion.apply();
      }

      @Override
      protected void onPostExecute(NZResult<Void> result) {
        progress.dismiss();
        // On success, a link is tried first as a platform deep link and otherwise opened in a web
        // dialog; either way every starting dialog is then closed.
        if (result.isSuccess()) {
          String linkUrl = promotion.getLinkUrl();
          if (!TextUtils.isEmpty(linkUrl)) {
            boolean isPlatformDeepLink = DeepLinkManager.handlePlatformDeepLink(activity, linkUrl);
            if (!isPlatformDeepLink) {
              WebDialogManager.show(activity, linkUrl, null);
            }
            // dismissing all dialogs
            dismissAllStartingDialogs();
          } else {
            // Without a link only the clicked dialog closes, leaving any other stacked starting
            // popups visible.
            if (null != dialog) {
              dialog.dismiss();
            }

          }

        } else {
          String errorMessage;
          // Result code 406 maps to the "promotion does not exist" message; every other failure
          // code shows the generic error text.
          switch (result.getCode()) {

            case 406:
              errorMessage = ResourceUtil.getString(activity, R.string.zinny_sdk_promotion_error_not_exist);
              break;

            default:
              errorMessage = ResourceUtil.getString(activity, R.string.zinny_sdk_error);
              break;
          }
          // The error dialog's dismiss listener does nothing, so the popup stays open after the
          // error and can be clicked again.
          DialogManager.showErrorDialog(activity, errorMessage, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
          });
        }
      }
    };
    // Scheduling is left to AsyncTaskManager; onPreExecute and onPostExecute handle the progress
    // dialog, so it is dismissed on both success and failure.
    AsyncTaskManager.execute(task);
  }

  /**
   * Walks from the end of the list; if a dismiss removes its entry at once, the lower indices
   * still to be visited do not shift.
   */
  private static void dismissAllStartingDialogs() {
    NZLog.d(TAG, "dismissAllStartingDialogs");
    synchronized (startingDialogList) {
      // the last shown first: the first dialog saved the app's own orientation and must restore it last
      for (int i = startingDialogList.size() - 1; i >= 0; i--) {
        try {
          // A failure to dismiss one dialog is swallowed so the remaining dialogs are still
          // closed.
          startingDialogList.get(i).dismiss();
        } catch (Exception e) {
          // Ignore.
        }
      }
    }
  }

  /**
   * Shows the ending popup and reports success to callback when it is dismissed, whether by OK or
   * by cancel. If building or showing throws, the error is only logged and callback is not
   * invoked.
   */
  public static void showEndingPromotionPopup(
    final Activity activity,
    final NZPromotion promotion,
    final NZResultCallback<Void> callback) {
    NZLog.d(TAG, "showEndingPromotionPopup: " + promotion);

    try {
      final EndingPopupDialog dialog = new EndingPopupDialog(activity, promotion);
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          if (callback != null) {
            NZResult<Void> result = NZResult.getSuccessResult();
            callback.onResult(result);
          }
        }
      });
      dialog.show();
    } catch (Exception e) {
      NZLog.e(TAG, "Exception in EndingPopupDialog.show" + e, e);
    }
  }

  /**
   * Stores, per promotion sequence, the yyyyMMdd date on which the user asked to hide the starting
   * popup.
   */
  private static class HidePrefManager {

    private static final String PREFERENCE_NAME = "StartingPromotionHide";

    /**
     * The date is overwritten each time, so only the most recent hide day is kept for a sequence.
     */
    static void saveHideDate(Context context, int sequence) {
      // hideDate: yyyyMMdd 형식 사용
      String key = Integer.toString(sequence);
      PreferenceUtil.setString(context, PREFERENCE_NAME, key, getCurrentDate());
    }

    static boolean isHideDate(Context context, int sequence) {
      String key = Integer.toString(sequence);
      String hideDate = PreferenceUtil.getString(context, PREFERENCE_NAME, key, "");
      // True only when the stored day equals today. A value saved on an earlier day no longer
      // matches, so the popup returns, and the empty default never matches an eight-digit date.
      return hideDate.equalsIgnoreCase(getCurrentDate());
    }

    private static String getCurrentDate() {
      // Formats with the device's default time zone, so "today" follows local time.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      return sdf.format(new Date());
    }
  }

  /**
   * Exit-confirmation dialog: OK ends the app process and cancel only closes the dialog; an
   * optional promotion image is shown above the buttons.
   */
  private static class EndingPopupDialog extends Dialog {
    private static final String TAG = "EndingPopupDialog";

    public EndingPopupDialog(final Activity activity, final NZPromotion promotion) {
      super(activity);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
      setCanceledOnTouchOutside(false);

      View mainView = ResourceUtil.getLayout(activity, R.layout.zinny_sdk_promotion_ending_popup);
      setContentView(mainView);

      final View contentView = mainView.findViewById(R.id.zinny_sdk_promotion_ending_popup_content);
      final ImageView promotionImageView = mainView.findViewById(R.id.zinny_sdk_promotion_ending_popup_image);
      View okView = mainView.findViewById(R.id.zinny_sdk_promotion_ending_popup_ok);
      View cancelView = mainView.findViewById(R.id.zinny_sdk_promotion_ending_popup_cancel);

      okView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss();
          // The process is ended right after dismiss is requested, so any work that would follow
          // the dismiss may not run.
          AppUtil.killAppProcess();
        }
      });

      cancelView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss();
        }
      });

      // With no promotion, or with no landscape image URL, the promotion area is hidden and only
      // the buttons remain.
      if (promotion != null) {
        final ImageView progressView = mainView.findViewById(R.id.zinny_sdk_promotion_ending_popup_progress);
        final Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.zinny_sdk_rotate);

        setOnShowListener(new DialogInterface.OnShowListener() {
          @Override
          public void onShow(DialogInterface dialogInterface) {
            progressView.startAnimation(rotateAnimation);
            // SHOW-type promotions are applied as soon as the dialog appears, with a null
            // callback, so their result is not checked here.
            if (promotion.getApplyType() == NZPromotion.NZPromotionApplyType.SHOW) {
              promotion.apply(null);
            }
          }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            NZLog.d(TAG, "Dismiss Ending Promotion: " + promotion);
            progressView.clearAnimation();
          }
        });

        // The ending popup always uses the landscape image, whatever the screen orientation.
        String imageUrl = promotion.getLandscapeImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
          ImageDownloader.displayImage(imageUrl, promotionImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
              NZLog.d(TAG, "onLoadingStarted: " + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              NZLog.e(TAG, "onLoadingFailed: " + imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              NZLog.d(TAG, "onLoadingComplete");
              progressView.setVisibility(View.GONE);
              progressView.clearAnimation();

              // load 된 후에 클릭할 수 있도록 한다.
              promotionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Only CLICK-type promotions react to a tap, and the listener exists only after
                  // the image has loaded.
                  if (promotion.getApplyType() == NZPromotion.NZPromotionApplyType.CLICK) {
                    handleClick(activity, promotion, null);
                  }
                }
              });


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
          });
        } else {
          contentView.setVisibility(View.GONE);
        }
      } else {
        contentView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Full-screen starting popup that locks the activity to its current orientation while open and
   * restores the saved orientation on dismiss.
   */
  private static class StartingPopupDialog extends Dialog {
    private static final String TAG = "StartingPopupDialog";

    /**
     * "Hide for today" flag; when true at dismiss time, today's date is saved for this promotion's
     * sequence.
     */
    private boolean checked = false;

    public StartingPopupDialog(final Activity activity, final NZPromotion promotion, int index) {
      super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

      // dialog 를 list 에 추가한다.
      synchronized (startingDialogList) {
        // Registration happens before any view setup, so the dialog is tracked even if later
        // construction throws.
        startingDialogList.add(this);
      }

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
      setCanceledOnTouchOutside(false);
      // Saved so onDismiss can restore it; for stacked popups only the first dialog sees the app's
      // own value.
      final int appScreenOrientation = activity.getRequestedOrientation();
      NZLog.d(TAG, "appScreenOrientation: " + appScreenOrientation);

      View mainView;
      String imageUrl;
      // Layout, image URL and locked orientation all follow the current screen shape; the sensor
      // variant allows flipping within that shape but blocks rotating into the other one.
      if (DisplayUtil.isScreenPortrait(activity)) {
        mainView = ResourceUtil.getLayout(activity, R.layout.zinny_sdk_promotion_start_popup_port);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        imageUrl = promotion.getPortraitImageUrl();
      } else {
        mainView = ResourceUtil.getLayout(activity, R.layout.zinny_sdk_promotion_start_popup_land);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        imageUrl = promotion.getLandscapeImageUrl();
      }
      setContentView(mainView);

      // 첫번째 보이는 mainView 에만 background 를 적용한다.
      if (index == 0) {
        // Alpha 144 of 255 gives roughly 56% black; later popups stay transparent so stacked
        // popups do not darken the screen further.
        int bgColor = Color.argb(144, 0, 0, 0);
        mainView.setBackgroundColor(bgColor);
      }

      final ImageView promotionImageView = mainView.findViewById(R.id.zinny_sdk_promotion_start_popup_image);

      View closeView = mainView.findViewById(R.id.zinny_sdk_promotion_start_popup_close);
      closeView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss();
        }
      });

      View checkView = mainView.findViewById(R.id.zinny_sdk_promotion_start_popup_check);
      final ImageView checkImageView = mainView.findViewById(R.id.zinny_sdk_promotion_start_popup_check_image);
      checkView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Toggling from the initial false and then dismissing means this path always reaches
          // onDismiss with checked set to true.
          checked = !checked;
          if (checked) {
            checkImageView.setImageResource(R.drawable.popup_promotion_btn_checked);
          } else {
            checkImageView.setImageResource(R.drawable.popup_promotion_btn_check);
          }
          dismiss();
        }
      });

      final ImageView progressView = mainView.findViewById(R.id.zinny_sdk_promotion_start_popup_progress);
      final Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.zinny_sdk_rotate);

      setOnShowListener(new OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          progressView.startAnimation(rotateAnimation);
          // As in the ending popup, SHOW-type promotions are applied when shown, without a
          // callback.
          if (promotion.getApplyType() == NZPromotion.NZPromotionApplyType.SHOW) {
            promotion.apply(null);
          }
        }
      });
      setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          NZLog.d(TAG, "Dismiss Starting Promotion: " + promotion);
          progressView.clearAnimation();
          // Each dismiss restores the orientation this dialog read at construction, so the
          // first-created dialog must be the last one closed for the app's own value to win.
          activity.setRequestedOrientation(appScreenOrientation);

          if (checked) {
            NZLog.d(TAG, "Save Hide Pref: " + promotion.getSequence());
            HidePrefManager.saveHideDate(activity, promotion.getSequence());
          }

          // dialog 를 list 에서 제거한다.
          synchronized (startingDialogList) {
            // Removal happens for any kind of dismiss (close, check, or
            // dismissAllStartingDialogs), keeping the registry limited to open dialogs.
            startingDialogList.remove(StartingPopupDialog.this);
          }
        }
      });

      // If loading fails, the progress spinner keeps turning and the image never becomes
      // clickable.
      ImageDownloader.displayImage(imageUrl, promotionImageView, new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
          NZLog.d(TAG, "onLoadingStarted: " + imageUri);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          NZLog.e(TAG, "onLoadingFailed: " + imageUri);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          NZLog.d(TAG, "onLoadingComplete");
          progressView.setVisibility(View.GONE);
          progressView.clearAnimation();

          // load 된 후에 클릭할 수 있도록 한다.
          promotionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (promotion.getApplyType() == NZPromotion.NZPromotionApplyType.CLICK) {
                // Passing this dialog lets handleClick close just this popup when the promotion
                // has no link.
                handleClick(activity, promotion, StartingPopupDialog.this);
              }
            }
          });
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
      });
    }
  }
}
