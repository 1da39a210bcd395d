/*
 * Shows the signed-in user's profile, fetched from the server, plus a button that places a phone
 * call. onCreate sets up the bar, views and listeners, then requestData starts
 * HttpGetUserDataAsyncTask with the local token. When the task finishes it parses the JSON into a
 * User and fills either a document-and-email layout or a line-number layout. On any error it
 * passes a code to ProcessError and swaps the content scroll for the info_not_available panel. The
 * activity implements RetryListener, and retry reruns requestData. Calling needs CALL_PHONE: on a
 * SecurityException the button either asks for the permission or shows a settings dialog.
 */
package com.personal.loginmobileuser.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.controllers.GetTokenPin;
import com.personal.loginmobileuser.controllers.ProcessError;
import com.personal.loginmobileuser.entity.User;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.http.Requests;
import com.personal.loginmobileuser.listeners.RetryListener;
import com.personal.loginmobileuser.manager.PermissionManager;
import com.personal.loginmobileuser.utils.Utils;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity implements RetryListener {

    // Vistas
    private TextView txtName;

    private TextView txtDni;
    private TextView lblDni;

    private TextView txtLinea;
    private TextView lblLinea;

    private TextView txtEmail;
    private TextView lblEmail;

    private LinearLayout btnChangeKey;

    private LinearLayout content_body;
    private ScrollView content_body_scroll;

    private RelativeLayout rLProgress;

    private ScrollView info_not_available;

    // Contexto
    private UserInfoActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // Inicializar la ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.activities_actionbar_grey)));
        actionBar.setHomeAsUpIndicator(R.drawable.lm_arrow_left);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // Google Analytics
        if (Utils.isConnectedToInternet(this)) {
            GoogleAnalyticsTrackerHelperLM.trackUserInfoActivityScreen();
        }

        context = this;

        // Inicializar las vistas
        initViews();

        // Inicilializar listeners
        initListeners();

        requestData();
    }

    private void requestData(){

        // Resets both panels first, so a retry after a failure shows the content area again before
        // the new result arrives.
        info_not_available.setVisibility(View.GONE);
        content_body_scroll.setVisibility(View.VISIBLE);
        // When offline no task is started. The GET_DATA_FAIL error is raised and the fallback
        // panel is shown at once.
        if (Utils.isConnectedToInternet(context)) {
            new HttpGetUserDataAsyncTask(0, GetTokenPin.getLocalToken()).execute();
        } else {
            new ProcessError(UserInfoActivity.this, context, ErrorTable.GET_DATA_FAIL, null);
            content_body_scroll.setVisibility(View.GONE);
            info_not_available.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Inicializa las vistas de layout XML
     */
    private void initViews() {
        content_body = (LinearLayout) findViewById(R.id.content_body);
        // INVISIBLE keeps the layout space but hides the empty labels until a successful response
        // fills them and makes the body visible.
        content_body.setVisibility(View.INVISIBLE);

        content_body_scroll = (ScrollView) findViewById(R.id.content_body_scroll);
        info_not_available = (ScrollView) findViewById(R.id.info_not_available);

        txtName = (TextView) findViewById(R.id.txtName);

        txtDni = (TextView) findViewById(R.id.txtDni);
        lblDni = (TextView) findViewById(R.id.lblDni);

        txtLinea = (TextView) findViewById(R.id.txtLinea);
        lblLinea = (TextView) findViewById(R.id.lblLinea);

        txtEmail = (TextView) findViewById(R.id.txtEmail);
        lblEmail = (TextView) findViewById(R.id.lblEmail);

        btnChangeKey = (LinearLayout) findViewById(R.id.btnChangeKey);

        rLProgress = (RelativeLayout) findViewById(R.id.rLProgress);
    }

    /**
     * Asigna los listeners a las vistas
     */
    private void initListeners() {

        btnChangeKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // call() throws SecurityException when CALL_PHONE has not been granted. If
                // PermissionManager.myShouldShow returns true, the permission is requested again
                // with request code 0. Otherwise PermissionManager shows its dialog that points to
                // the app settings.
                try {
                    call();
                } catch (SecurityException e) {
                    if (PermissionManager.myShouldShow(UserInfoActivity.this, Manifest.permission.CALL_PHONE)) {
                        ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                    } else {
                        PermissionManager.showGoToConfigDialog(Manifest.permission.CALL_PHONE, UserInfoActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since the button requests a single permission. An empty
        // array counts as a denial and shows the toast. requestCode is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call();
        } else {
            Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_LONG).show();
        }
    }

    private void call() {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE is needed. The analytics event is sent only if startActivity did not throw.
        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:*25283"));
        UserInfoActivity.this.context.startActivity(i);
        GoogleAnalyticsTrackerHelperLM.trackChangePassword();
    }


    /**
     * Cuando el usuario presiona el botón HOME
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void retry(int retryFrom) {
        // A retryFrom of 0 is ignored. Any other value refetches the data through requestData.
        if (retryFrom != 0) {
            requestData();
        }
    }

    /**
     * doInBackground runs off the UI thread. onPreExecute and onPostExecute run on the UI thread,
     * so only they touch views.
     */
    private class HttpGetUserDataAsyncTask extends AsyncTask<Void, Void, String> {

        private int timeout;
        private String token;

        public HttpGetUserDataAsyncTask(int timeout, String token) {
            this.timeout = timeout;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            rLProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // If IOException or URISyntaxException is thrown, the empty default is returned.
            // onPostExecute treats that as no response and raises CANT_CONNECT_VALIDA_PIN.
            String result = "";

            try {
                result = Requests.getUserDataFromServer(token, this.timeout);
            } catch (IOException| URISyntaxException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String contentJSON) {
            // null is reached only if Requests returns null, since the failure paths above return
            // "".
            if (contentJSON != null) {
                try {
                    if (!contentJSON.trim().equals("")) {
                        try {
                            // Obtener datos
                            JSONObject jObject = new JSONObject(contentJSON);

                            User user = new User(jObject);

                            // A TP user wins when both user kinds are present. The email row stays
                            // visible only in this branch.
                            if (user.getTpUser() != null) {
                                lblLinea.setVisibility(View.GONE);
                                txtLinea.setVisibility(View.GONE);
                                lblDni.setVisibility(View.VISIBLE);
                                txtDni.setVisibility(View.VISIBLE);

                                txtName.setText(user.getTpUser().getName() + " " + user.getTpUser().getLastName());
                                txtDni.setText(user.getTpUser().getDocumentType() + " " + user.getTpUser().getDocumentNumber());
                                txtEmail.setText(user.getTpUser().getEmail());
                                content_body.setVisibility(View.VISIBLE);

                            } else if (user.getLineUser() != null) {

                                // Línea
                                lblDni.setVisibility(View.GONE);
                                txtDni.setVisibility(View.GONE);

                                lblEmail.setVisibility(View.GONE);
                                txtEmail.setVisibility(View.GONE);

                                lblLinea.setVisibility(View.VISIBLE);
                                txtLinea.setVisibility(View.VISIBLE);

                                txtName.setText(user.getLineUser().getName() + " " + user.getLineUser().getLastName());
                                txtLinea.setText(user.getLineUser().getLineNumber());
                                content_body.setVisibility(View.VISIBLE);

                            } else if (!jObject.has("code")) {
                                new ProcessError(UserInfoActivity.this, context, ErrorTable.UNEXPECTED_ERROR_CODE, null);
                                content_body_scroll.setVisibility(View.GONE);
                                info_not_available.setVisibility(View.VISIBLE);
                            }

                            // Runs even after a user branch filled the body. A response with a
                            // "code" key always ends with the error shown and the body scroll
                            // hidden.
                            if (jObject.has("code")) {
                                // getInt throws JSONException if "code" is not numeric. The catch
                                // below then reports UNEXPECTED_ERROR_CODE.
                                int errorCode = jObject.getInt("code");
                                new ProcessError(UserInfoActivity.this, context, errorCode, null);
                                content_body_scroll.setVisibility(View.GONE);
                                info_not_available.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // Error del JSON
                            new ProcessError(UserInfoActivity.this, context, ErrorTable.UNEXPECTED_ERROR_CODE, null);
                            content_body_scroll.setVisibility(View.GONE);
                            info_not_available.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    } else {
                        // No devolvió nada
                        new ProcessError(UserInfoActivity.this, context, ErrorTable.CANT_CONNECT_VALIDA_PIN, null);
                        content_body_scroll.setVisibility(View.GONE);
                        info_not_available.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Cualquier otro error
                    new ProcessError(UserInfoActivity.this, context, ErrorTable.UNEXPECTED_ERROR_CODE, null);
                    content_body_scroll.setVisibility(View.GONE);
                    info_not_available.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            } else {
                // Sin respuesta
                new ProcessError(UserInfoActivity.this, context, ErrorTable.UNEXPECTED_ERROR_CODE, null);
                content_body_scroll.setVisibility(View.GONE);
                info_not_available.setVisibility(View.VISIBLE);
            }
            // Placed after every branch, so the progress overlay is hidden on success, on every
            // error path, and after either catch.
            rLProgress.setVisibility(View.INVISIBLE);
        }
    }
}
