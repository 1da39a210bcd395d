/*
 * Saves a new key for a line. It first checks the password format locally, then checks
 * connectivity, then calls the injected model with the whole Bundle. The model's result is mapped
 * to a view message: success, unauthorized, or a generic error.
 */
package ar.com.zalvafen.login.presenters;

import android.content.Context;
import android.os.Bundle;

import ar.com.zalvafen.login.interfaces.KeychangePassInterface;
import ar.com.zalvafen.login.interfaces.KeychangeServiceListener;
import ar.com.zalvafen.login.utils.Utilities;
import ar.com.zalvafen.login.utils.Validations;

public class KeychangePassPresenter implements KeychangePassInterface.Presenter {
    public KeychangePassInterface.View view;
    public KeychangePassInterface.Model model;

    public KeychangePassPresenter(KeychangePassInterface.View view, KeychangePassInterface.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void checkEnableButton(Boolean isFilled) {
        if (isFilled) view.enableButton();
        else view.disableButton();
    }

    @Override
    public void saveNewPassword(final Context context, final Bundle bundle) {
        // The new key is checked together with the line number read from the same Bundle. This
        // rejected/accepted decision happens before any network check. The model then receives the
        // whole Bundle, not just these two values.
        if (Validations.isPasswordValid(bundle.getString("newKey"), bundle.getString("lineNumber"))) {
            if (Utilities.isConnectedToInternet(context)) {
                view.showProgressBar();
                model.savePassService(context, bundle, new KeychangeServiceListener() {
                    @Override
                    public void onSuccesKeychange() {
                        view.onSuccesPassSaving();
                        view.hideProgressBar();
                    }

                    @Override
                    public void onErrorKeychange(final Integer codeResponse) {
                        // A null code is handled before the switch, because switching on a null
                        // Integer would throw.
                        if (codeResponse == null) {
                            view.showErrorSnackBar();
                        } else
                            switch (codeResponse) {
                                // Only UNAUTHORIZED gets its own message from the view. Every other
                                // code falls back to the generic snackbar.
                                case Utilities.UNAUTHORIZED:
                                    view.onErrorPassSaving();
                                    break;
                                default:
                                    view.showErrorSnackBar();
                                    break;
                            }
                        // The progress bar is hidden after whichever message was chosen, on every
                        // error path.
                        view.hideProgressBar();
                    }
                });
            } else {
                view.showErrorSnackBar();
            }
        } else {
            // A bad format only shows the password error. No progress bar is shown and no request
            // is made.
            view.showPasswordError();
        }
    }

}
