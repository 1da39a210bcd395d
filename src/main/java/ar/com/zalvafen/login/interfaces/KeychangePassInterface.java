/*
 * Model, presenter and view contracts for saving a new password. The model's savePassService takes
 * a Context, a Bundle and a KeychangeServiceListener that receives success or an integer error
 * code. The view toggles its button and shows progress, field errors or the result of the save.
 */
package ar.com.zalvafen.login.interfaces;

import android.content.Context;
import android.os.Bundle;

public interface KeychangePassInterface {
    interface Model {

        void savePassService(Context context, Bundle bundle, KeychangeServiceListener listener);
    }

    interface Presenter {

        void saveNewPassword(Context context, Bundle bundle);

        void checkEnableButton(Boolean enabled);
    }

    interface View {

        void enableButton();

        void disableButton();

        void onSuccesPassSaving();

        void onErrorPassSaving();

        void showErrorSnackBar();

        void showPasswordError();

        void hidePasswordError();

        void showProgressBar();

        void hideProgressBar();

    }

}
