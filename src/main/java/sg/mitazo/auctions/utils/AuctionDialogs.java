/*
 * Builds and shows the dialogs behind the auction detail screen's actions and sends their results
 * to the server. A single-field edit dialog takes text and, by its key, hands it to one of the
 * update or cancel routines. Updates run their API call on a background Bolts task, report back on
 * the UI thread, and broadcast "request_load_auction" when they succeed. Cancel, uncancel, award
 * and restart actions use API callbacks and end in success dialogs that broadcast
 * "intent_refresh_all" and finish the Activity. The captcha dialog stores itself and its context
 * in static fields, which the submit methods and the shared captcha callback then read, so
 * showCaptchaDialog must run before either of them.
 */
package sg.mitazo.auctions.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import carro.base.util.ScreenUtils;
import carro.base.core.ApiManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AuctionApi;
import sg.mitazo.auctions.api.ListingApi;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.control.IconEditView;
import sg.mitazo.auctions.item.BidHistoryItem;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.models.AuctionDetailResponse;
import sg.mitazo.auctions.models.ConfigurationResponse;

public class AuctionDialogs {

    /**
     * The dialog is not cancelable, so only its own No and Yes buttons close it. editTextType
     * picks the title, the hint and the routine that Yes runs. The configured label, when present,
     * overrides the built-in title and hint. parent is passed unchanged to the routine, and
     * unawardRestart is read only by the "edit_cancel_award" branch.
     */
    private static void showEditDialog(final Context context, ConfigurationResponse.ScreenDisplayLabel auctionDetailLable, final String editTextType, final String editText, final String parent, final boolean unawardRestart) {
        // The button texts come from this confirmation's options string, which is split on '|'.
        ConfigurationResponse.MessageConfirmation confirmation = ConfigManager.getLogoutConfirmation();
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.view_single_edit, true)
                .cancelable(false)
                .build();
        TextView textContent = (TextView) dialog.findViewById(R.id.title_content);
        // A configured label with non-empty text wins; a null label or an empty text falls back to
        // the switch below.
        if (auctionDetailLable != null && !TextUtils.isEmpty(auctionDetailLable.label)) {
            textContent.setText(auctionDetailLable.label);
        } else {
            // Any key not listed here, "edit_sa_number" included, gets the generic "#Edit" title.
            // Yes still routes "edit_sa_number" to its own update.
            switch (editTextType) {
                case "edit_car_plate":
                    textContent.setText("#Edit Car Plate");
                    break;
                case "edit_purchase_price":
                    textContent.setText("#Edit Purchase Price");
                    break;
                case "edit_pa_number":
                    textContent.setText("#Edit PA Number");
                    break;
                case "edit_cancelled_remarks":
                    textContent.setText("#Edit Cancelled Reason");
                    break;
                case "edit_cancel_auction":
                    textContent.setText("#Cancel Auction");
                    break;
                case "edit_cancel_award":
                    textContent.setText("#Cancel Award");
                    break;
                case "edit_uncancel_auction":
                    textContent.setText("#Uncancel Auction");
                    break;
                default:
                    textContent.setText("#Edit");
                    break;
            }
        }
        final IconEditView editTxt = (IconEditView) dialog.findViewById(R.id.edit_field);
        // The literal text "null" counts as no value, so the field is left empty and the hint
        // shows instead.
        if (!editText.equals("null")) {
            editTxt.setText(editText);
        }
        editTxt.applySingleLineInput();
        // This follows the same rule as the title: the configured placeholder is used when it is
        // non-empty, and the per-key hint otherwise.
        if (auctionDetailLable != null && !TextUtils.isEmpty(auctionDetailLable.placeholder)) {
            editTxt.setHint(auctionDetailLable.placeholder);
        } else {
            switch (editTextType) {
                case "edit_car_plate":
                    editTxt.setHint("#edit car Plate");
                    break;
                case "edit_purchase_price":
                    editTxt.setHint("#input purchase price");
                    break;
                case "edit_pa_number":
                    editTxt.setHint("#input pa number");
                    break;
                case "edit_cancelled_remarks":
                    editTxt.setHint("#input cancelled reason");
                    break;
                case "edit_cancel_auction":
                    editTxt.setHint("#input cancel auction reason");
                    break;
                case "edit_cancel_award":
                    editTxt.setHint("#input cancel award reason");
                    break;
                case "edit_uncancel_auction":
                    editTxt.setHint("#input uncancel auction reason");
                    break;
                default:
                    editTxt.setHint("#input text here");
                    break;
            }
        }
        Button noBtn = (Button) dialog.findViewById(R.id.no_btn);
        // The No text is the second '|' part of the options. For example, "Yes|No" gives "No".
        // Empty options fall back to the string resource.
        String noTxt = TextUtils.isEmpty(confirmation.options) ? context.getString(R.string.no)
                : confirmation.options.split("\\|")[1];
        noBtn.setText(noTxt);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry keeps the dialog open with an error on the field and runs no
                // update.
                if (!TextUtils.isEmpty(editTxt.getText().toString())) {
                    dialog.dismiss();
                    // The dialog is dismissed before the routine starts, and each routine shows
                    // its own progress dialog. A key with no case here closes the dialog without
                    // sending anything.
                    switch (editTextType) {
                        case "edit_car_plate":
                            updateCarPlate(context, editTxt.getText().toString(), parent);
                            break;
                        case "edit_purchase_price":
                            updatePurchasePrice(context, editTxt.getText().toString(), parent);
                            break;
                        case "edit_pa_number":
                            updatePaNumber(context, editTxt.getText().toString(), parent);
                            break;
                        case "edit_sa_number":
                            updateSaNumber(context, editTxt.getText().toString(), parent);
                            break;
                        case "edit_cancelled_remarks":
                            updateCancelReason(context, editTxt.getText().toString(), parent);
                            break;
                        case "edit_cancel_auction":
                            cancelAuction(context, editTxt.getText().toString(), parent);
                            break;
                        case "edit_cancel_award":
                            cancelAward(context, editTxt.getText().toString(), parent, unawardRestart);
                            break;
                        case "edit_uncancel_auction":
                            uncancelAuction(context, editTxt.getText().toString(), parent);
                            break;
                        default:
                            break;
                    }
                } else {
                    // The error reuses the captcha-empty string resource.
                    editTxt.setError(context.getString(R.string.captcha_empty));
                }
            }
        });
        // The Yes text comes from the upload screen label under "button.quote" when that label is
        // non-empty. Otherwise the layout's own text stays.
        ConfigurationResponse.ScreenDisplayLabel uploadScreenLabel = ConfigManager.getUploadScreenLabel("button.quote");
        if (uploadScreenLabel != null && !TextUtils.isEmpty(uploadScreenLabel.label)) {
            yesBtn.setText(uploadScreenLabel.label);
        }
        dialog.show();
    }

    /**
     * txt and parent go to AuctionApi.updateCarPlate. The progress dialog shows on the calling
     * thread before the background call starts.
     */
    private static void updateCarPlate(final Context context, final String txt, final String parent) {
        final ProgressDialog pDialog = new ProgressDialog(context, R.style.MyDialogTheme);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(context.getString(R.string.please_wait));
        pDialog.show();
        // The API call runs on a Bolts background thread. Its string result goes to the
        // continuation, which runs on UI_THREAD_EXECUTOR because toasts and dialog dismissal need
        // the UI thread.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return doUpdate();
            }

            public String doUpdate() {
                return AuctionApi.updateCarPlate(context, txt, parent);
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                return handleResult(task);
            }

            public Void handleResult(Task<String> task) {
                // The call returns an error message, an empty string on success, or null when it
                // failed without a message. Only success broadcasts "request_load_auction" so
                // listeners reload the auction.
                if (task.getResult() == null) {
                    Toast.makeText(context, R.string.error_server, Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty(task.getResult())) {
                    Toast.makeText(context, task.getResult(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Successfully update car plate!!", Toast.LENGTH_LONG).show();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("request_load_auction"));
                }
                // This dismisses the progress dialog on every path, so it never stays on screen
                // after a returned result.
                pDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Uses the same flow and result handling as updateCarPlate, with AuctionApi.updatePA and a PA
     * success message.
     */
    private static void updatePaNumber(final Context context, final String text, final String parent) {
        final ProgressDialog pDialog = new ProgressDialog(context, R.style.MyDialogTheme);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(context.getString(R.string.please_wait));
        pDialog.show();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return doUpdate();
            }

            public String doUpdate() {
                return AuctionApi.updatePA(context, text, parent);
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                return handleResult(task);
            }

            public Void handleResult(Task<String> task) {
                if (task.getResult() == null) {
                    Toast.makeText(context, R.string.error_server, Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty(task.getResult())) {
                    Toast.makeText(context, task.getResult(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Successfully update pa number!!", Toast.LENGTH_LONG).show();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("request_load_auction"));
                }
                pDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Uses the same flow as updateCarPlate, with AuctionApi.updateSA. It is reached from the edit
     * dialog only through the "edit_sa_number" key.
     */
    private static void updateSaNumber(final Context context, final String text, final String parent) {
        final ProgressDialog pDialog = new ProgressDialog(context, R.style.MyDialogTheme);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(context.getString(R.string.please_wait));
        pDialog.show();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return doUpdate();
            }

            public String doUpdate() {
                return AuctionApi.updateSA(context, text, parent);
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                return handleResult(task);
            }

            public Void handleResult(Task<String> task) {
                if (task.getResult() == null) {
                    Toast.makeText(context, R.string.error_server, Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty(task.getResult())) {
                    Toast.makeText(context, task.getResult(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Successfully update sa number!!", Toast.LENGTH_LONG).show();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("request_load_auction"));
                }
                pDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Uses the same flow as updateCarPlate, with AuctionApi.updatePurchasePrice and its own
     * success message.
     */
    private static void updatePurchasePrice(final Context context, final String text, final String parent) {
        final ProgressDialog pDialog = new ProgressDialog(context, R.style.MyDialogTheme);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(context.getString(R.string.please_wait));
        pDialog.show();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return doUpdate();
            }

            public String doUpdate() {
                return AuctionApi.updatePurchasePrice(context, text, parent);
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                return handleResult(task);
            }

            public Void handleResult(Task<String> task) {
                if (task.getResult() == null) {
                    Toast.makeText(context, R.string.error_server, Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty(task.getResult())) {
                    Toast.makeText(context, task.getResult(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Successfully update purchase price!!", Toast.LENGTH_LONG).show();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("request_load_auction"));
                }
                pDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Uses the same flow as updateCarPlate, with AuctionApi.updateCancelReason.
     */
    private static void updateCancelReason(final Context context, final String text, final String parent) {
        final ProgressDialog pDialog = new ProgressDialog(context, R.style.MyDialogTheme);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(context.getString(R.string.please_wait));
        pDialog.show();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return doUpdate();
            }

            public String doUpdate() {
                // Here parent comes before the text in the argument order, unlike the other update
                // calls.
                return AuctionApi.updateCancelReason(context, parent, text);
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                return handleResult(task);
            }

            public Void handleResult(Task<String> task) {
                if (task.getResult() == null) {
                    Toast.makeText(context, R.string.error_server, Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty(task.getResult())) {
                    Toast.makeText(context, task.getResult(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Successfully update cancel reason!!", Toast.LENGTH_LONG).show();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("request_load_auction"));
                }
                pDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Unlike the update routines, this one uses a callback from AuctionApi.cancelUnAward rather
     * than a Bolts task. The "cancel_auction" action string tells the call apart from cancelAward,
     * which sends "cancel_award" to the same method.
     */
    private static void cancelAuction(final Context context, final String reason, final String parent) {
        final ProgressDialog pDialog = new ProgressDialog(context, R.style.MyDialogTheme);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(context.getString(R.string.please_wait));
        pDialog.show();
        // Each callback path except onSuccessWithId dismisses the progress dialog before it shows
        // feedback.
        AuctionApi.cancelUnAward(context, "cancel_auction", parent, reason, new AuctionApi.AuctionCallback() {
            @Override
            public void onSuccess() {
                pDialog.dismiss();
                showCancelSuccess(context);
            }

            @Override
            public void onError(String text) {
                // The error text is first looked up as a configured message key. If a message
                // exists it is shown; otherwise the raw text is shown. For example, a key with a
                // configured message shows that message, and an unknown text appears as it is.
                String errorMessage = ConfigManager.getMessage(text);
                if (!TextUtils.isEmpty(errorMessage)) {
                    pDialog.dismiss();
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    pDialog.dismiss();
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure() {
                // Failure without an error text shows the configured
                // "not_allowed_to_cancel_auction" message.
                pDialog.dismiss();
                Toast.makeText(context, ConfigManager.getMessage("not_allowed_to_cancel_auction"), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccessWithId(String id) {

            }

        });

    }

    /**
     * This mirrors cancelAuction but calls AuctionApi.uncancelAuction, which takes parent and
     * reason in that order. Success leads to the uncancel success dialog.
     */
    public static void uncancelAuction(final Context context, final String reason, final String parent) {
        final ProgressDialog pDialog = new ProgressDialog(context, R.style.MyDialogTheme);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(context.getString(R.string.please_wait));
        pDialog.show();

        AuctionApi.uncancelAuction(context, parent, reason, new AuctionApi.AuctionCallback() {
            @Override
            public void onSuccess() {
                pDialog.dismiss();
                showUncancelSuccess(context);
            }

            @Override
            public void onError(String text) {
                String errorMessage = ConfigManager.getMessage(text);
                if (!TextUtils.isEmpty(errorMessage)) {
                    pDialog.dismiss();
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    pDialog.dismiss();
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure() {
                pDialog.dismiss();
                // This reuses the same "not_allowed_to_cancel_auction" message key as
                // cancelAuction.
                Toast.makeText(context, ConfigManager.getMessage("not_allowed_to_cancel_auction"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccessWithId(String id) {

            }
        });
    }

    /**
     * When restart is true, a successful unaward goes on to the restart prompt and does not show
     * the unaward dialog straight away.
     */
    private static void cancelAward(final Context context, final String reason, final String parent, final boolean restart) {
        final ProgressDialog pDialog = new ProgressDialog(context, R.style.MyDialogTheme);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(context.getString(R.string.please_wait));
        pDialog.show();

        AuctionApi.cancelUnAward(context, "cancel_award", parent, reason, new AuctionApi.AuctionCallback() {

            @Override
            public void onSuccess() {
                pDialog.dismiss();
                // For example, restart=false shows the unaward success dialog and ends there. With
                // restart=true, restartAuction is called with showSuccess=true, so declining the
                // restart still ends on the unaward success dialog.
                if (!restart) {
                    showUnawardSuccess(context);
                } else {
                    restartAuction(context, parent, true);
                }
            }

            @Override
            public void onError(String text) {
                String errorMessage = ConfigManager.getMessage(text);
                if (!TextUtils.isEmpty(errorMessage)) {
                    pDialog.dismiss();
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    pDialog.dismiss();
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure() {
                pDialog.dismiss();
                // This failure message is a fixed English text, not a configured one.
                Toast.makeText(context, "Failed to cancel award...", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccessWithId(String id) {

            }
        });
    }

    /**
     * Asks for confirmation before restarting. Yes sends the restart and No optionally shows the
     * unaward success dialog. The dialog is not cancelable, so one of the two buttons decides the
     * outcome.
     */
    public static void restartAuction(final Context context, final String parent, final boolean showSuccess) {
        ConfigurationResponse.MessageConfirmation confirmation = ConfigManager.getLogoutConfirmation();
        // The title and the content each use the configured "restart_auction" text when it is
        // non-empty, and the restart_auction string otherwise. The buttons use the first and
        // second '|' parts of the confirmation options, for example "Yes|No".
        new MaterialDialog.Builder(context)
                .title(!TextUtils.isEmpty(ConfigManager.getTitle("restart_auction")) ? ConfigManager.getTitle("restart_auction") : context.getString(R.string.restart_auction))
                .content(!TextUtils.isEmpty(ConfigManager.getMessage("restart_auction")) ? ConfigManager.getMessage("restart_auction") : context.getString(R.string.restart_auction))
                .positiveText(!TextUtils.isEmpty(confirmation.options) ? confirmation.options.split("\\|")[0] : context.getString(R.string.yes))
                .cancelable(false)
                .positiveColor(context.getResources().getColor(R.color.colorAccent))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The confirmation dialog is already closed, and this call shows no
                        // progress dialog, so feedback comes only from the toasts or the success
                        // dialog below.
                        AuctionApi.restartAuction(context, parent, new AuctionApi.AuctionCallback() {

                            @Override
                            public void onSuccess() {
                                showRestartSuccess(context);
                            }

                            @Override
                            public void onError(String text) {
                                // This resolves the error text as a message key in the same way
                                // the cancel routines do.
                                String errorMessage = ConfigManager.getMessage(text);
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                                }

                            }

                            @Override
                            public void onFailure() {
                                // Failure shows the configured
                                // "EA_007_not_allowed_to_restart_auction" message.
                                Toast.makeText(context, ConfigManager.getMessage("EA_007_not_allowed_to_restart_auction"), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccessWithId(String id) {

                            }
                        });

                    }
                }).negativeText(!TextUtils.isEmpty(confirmation.options) ? confirmation.options.split("\\|")[1] : context.getString(R.string.no))
                .negativeColor(context.getResources().getColor(R.color.colorAccent))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // showSuccess is true when the restart prompt follows a successful
                        // unaward, so the user still gets the unaward confirmation after
                        // declining.
                        if (showSuccess) {
                            AuctionDialogs.showUnawardSuccess(context);
                        }
                    }
                })
                .show();
    }

    /**
     * OK broadcasts "intent_refresh_all" inside the app and then finishes the screen. The cast
     * means the context must be an Activity.
     */
    public static void showUnawardSuccess(final Context context) {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.success))
                .content(context.getString(R.string.success_unaward))
                .positiveText(context.getString(R.string.ok))
                .positiveColor(context.getResources().getColor(R.color.colorAccent))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_refresh_all"));
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    /**
     * This works like showUnawardSuccess, with the cancel success text. It closes the screen after
     * the refresh broadcast.
     */
    public static void showCancelSuccess(final Context context) {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.success))
                .content(context.getString(R.string.success_cancel))
                .positiveText(context.getString(R.string.ok))
                .positiveColor(context.getResources().getColor(R.color.colorAccent))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_refresh_all"));
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    /**
     * This works like showUnawardSuccess, with the restart success text.
     */
    public static void showRestartSuccess(final Context context) {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.success))
                .content(context.getString(R.string.success_restart))
                .positiveText(context.getString(R.string.ok))
                .positiveColor(context.getResources().getColor(R.color.colorAccent))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_refresh_all"));
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    /**
     * This works like showUnawardSuccess, with the uncancel success text. It is reached only from
     * uncancelAuction.
     */
    private static void showUncancelSuccess(final Context context) {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.success))
                .content(context.getString(R.string.success_uncancel))
                .positiveText(context.getString(R.string.ok))
                .positiveColor(context.getResources().getColor(R.color.colorAccent))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_refresh_all"));
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    /**
     * Two keys serve different roles here. dialogKey picks the action, title and hint fallbacks,
     * and valueKey picks the configured label. For example, dialogKey "edit_cancel_award" with a
     * valueKey that has a label shows that label but still runs cancelAward.
     */
    public static void showEditDialogForKey(final Context context, final String dialogKey, final String valueKey, final String value, final String parent, final boolean unawardRestart) {
        showEditDialog(context, ConfigManager.getAuctionDetailLabel(valueKey), dialogKey, value, parent, unawardRestart);
    }

    /**
     * Adds a menu item for each of keys that the auction's available actions allow, titled by its
     * configured label. actionList gets the keys in the order of the items' ids.
     */
    public static void addActionItems(Menu menu, AuctionDetailResponse detail, String[] keys, List<String> actionList) {
        // actionList is cleared first, so a call that returns early still leaves it empty and in
        // step with the menu items added here.
        actionList.clear();
        // With no detail or no actions map, no items are added.
        if (detail == null || detail.auction.auctionMeta.actions == null) {
            return;
        }
        for (String key : keys) {
            // Boolean.TRUE.equals treats a missing key or a null value as not allowed. Only an
            // explicit true adds the item.
            if (Boolean.TRUE.equals(detail.auction.auctionMeta.actions.get(key))) {
                ConfigurationResponse.ScreenDisplayLabel label = ConfigManager.getAuctionDetailLabel(key);
                // The item id equals the key's index in actionList. For example, with keys
                // {"a","b","c"} and only a and c true, the ids are 0 and 1 and actionList is
                // ["a","c"], so a selected id indexes straight into actionList.
                menu.add(Menu.NONE, actionList.size(), Menu.NONE,
                        label != null && !TextUtils.isEmpty(label.label) ? label.label : key);
                actionList.add(key);
            }
        }
    }

    /**
     * Offers to call a bidder; the name is taken from the bid with this contact. Yes opens the
     * dialer with the number.
     */
    public static void showCallDialog(final Context context, final String contact, List<BidHistoryItem> bids) {
        // The name starts as the contact itself and stays that way when no bid matches, or when
        // bids or contact is null.
        String name = contact;
        if (bids != null) {
            // The loop does not stop at the first match, so when several bids share the contact,
            // the last one's bidder name is used.
            for (BidHistoryItem bid : bids) {
                if (contact != null && contact.equals(bid.bidderContact)) {
                    name = bid.bidder;
                }
            }
        }
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.call))
                .content(DateUtils.formatCallMessage(context, name, contact))
                .positiveText(context.getString(R.string.call))
                .negativeText(context.getString(R.string.cancel))
                .positiveColor(context.getResources().getColor(R.color.colorAccent))
                .negativeColor(context.getResources().getColor(R.color.colorAccent))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // ACTION_DIAL opens the dialer with the number filled in and leaves the
                        // user to place the call.
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact)));
                    }
                })
                .show();
    }

    /**
     * This is the open captcha dialog. It is set by showCaptchaDialog and dismissed by
     * captchaCallback.
     */
    public static MaterialDialog captchaDialog;
    /**
     * This context is the one from the latest showCaptchaDialog call. The submit methods and
     * captchaCallback use it for API calls, toasts and broadcasts.
     */
    public static Context context;

    /**
     * type decides which submit path runs: "flag_with_listing_id" sends only the captcha with
     * parent, and "flag_no_listing_id" also sends payload. Each call overwrites both static
     * fields, so only the latest captcha dialog is tracked.
     */
    public static void showCaptchaDialog(final Context dialogContext, Bitmap captchaBmp, final String parent, final JSONObject payload, final String type) {
        context = dialogContext;
        captchaDialog = new MaterialDialog.Builder(dialogContext)
                .customView(R.layout.view_captcha, false)
                .cancelable(false)
                .build();
        final ProgressBar loading = (ProgressBar) captchaDialog.findViewById(R.id.loading);
        ImageView captchaImg = (ImageView) captchaDialog.findViewById(R.id.captcha_image);
        captchaImg.setImageBitmap(captchaBmp);
        ImageView cancelBtn = (ImageView) captchaDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captchaDialog.dismiss();
            }
        });
        final IconEditView captchaEdit = (IconEditView) captchaDialog.findViewById(R.id.edit_captcha);
        captchaEdit.setHint(dialogContext.getString(R.string.captcha_hint));
        captchaEdit.centerText();
        captchaEdit.setMaxLines(1);
        final Button submitButton = (Button) captchaDialog.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is checked in order: empty first, then under 5 characters. For
                // example, "abcd" gets the minimum length error, and "abcde" is submitted.
                if (TextUtils.isEmpty(captchaEdit.getText())) {
                    captchaEdit.setError(dialogContext.getString(R.string.captcha_empty));
                } else if (captchaEdit.getText().length() < 5) {
                    captchaEdit.setError(dialogContext.getString(R.string.error_text_min_5));
                } else {
                    // The cast requires dialogContext to be an Activity.
                    ScreenUtils.hideKeyboard((Activity) dialogContext);
                    // The submit button is swapped for the spinner so the captcha cannot be sent
                    // twice. Both stay that way until captchaCallback dismisses the dialog.
                    loading.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                    String captchaTxt = captchaEdit.getText().toString();
                    if (type.equals("flag_with_listing_id")) {
                        submitFlagWithListingId(captchaTxt, parent);
                    } else if (type.equals("flag_no_listing_id")) {
                        submitFlagNoListingId(captchaTxt, payload, parent);
                    }
                }
            }
        });
        // This clears the custom view padding and the window background, so the layout's own look
        // fills the dialog.
        captchaDialog.getCustomView().setPadding(0, 0, 0, 0);
        captchaDialog.getWindow().setBackgroundDrawable(null);
        captchaDialog.show();
    }

    /**
     * This reads the static context, so it depends on showCaptchaDialog having run first. The
     * outcome arrives through captchaCallback.
     */
    public static void submitFlagWithListingId(final String captchaTxt, final String parent) {
        ListingApi.sendCaptcha(context, captchaTxt, parent, captchaCallback);
    }

    /**
     * The third parameter goes to the API as the flag id. In showCaptchaDialog it receives parent.
     */
    public static void submitFlagNoListingId(final String captchaTxt, final JSONObject payload, final String flagId) {
        ListingApi.submitCaptchaNoListing(context, payload, captchaTxt, flagId, captchaCallback);
    }

    // Handles the outcome of a captcha submission for the open captcha dialog.
    public static ListingApi.ListingCallback captchaCallback = new ListingApi.ListingCallback() {
        @Override
        public void onError(String text) {
            // The dialog is dismissed on every error before the message is chosen.
            captchaDialog.dismiss();
            // The "CAPTCHA" match is case-sensitive. Either case broadcasts
            // "intent_reload_captcha" so a listener can fetch a new image.
            if (text.equals("redo_captcha") || text.contains("CAPTCHA")) {
                Toast.makeText(context, ConfigManager.getTitle("invalid_captcha"), Toast.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_reload_captcha"));
            } else if (!text.equals("error")) {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, ConfigManager.getMessage("invalid_captcha"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onListing(ListingItem listing) {
            captchaDialog.dismiss();
            // A non-null listing is serialized with the ApiManager's Gson into the "extra_listing"
            // extra, for receivers of "intent_refresh_listing". A null listing only closes the
            // dialog.
            if (listing != null) {
                Intent intent = new Intent("intent_refresh_listing");
                intent.putExtra("extra_listing", ApiManager.getInstance().getGson().toJson(listing));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    };

}
